/*
 * Copies the selected raw clip in the background to a folder on external storage named after the
 * app. Then, on the main thread, it registers that file in MediaStore and applies the action
 * chosen in CONST.SELECTED_TYPE. The adapter sets CONST's SELECTED_* fields before calling execute
 * and both steps read them, so changing them while a task runs changes what it applies. The copied
 * file's path is kept in savedFile between the two steps, and on FAIL_TASK nothing after the copy
 * is done.
 */
package ringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetTone extends AsyncTask<String, String, String> {

    private Context _context;
    private File savedFile;

    SetTone(Context context){
        _context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        try {
            File sdCardDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + _context.getResources().getString(R.string.app_name));
            // mkdir returns false when the folder already exists. The result is not needed,
            // because the FileOutputStream below reports failure through an IOException.
            sdCardDirectory.mkdir();
            savedFile = new File(sdCardDirectory, CONST.SELECTED_RAW_FILE_NAME);
            // An existing copy is reused, so repeated actions on the same clip skip the copy.
            if(savedFile.exists()) return CONST.SUCCESS_TASK;

            AssetFileDescriptor descriptor = null;
            try {
                // The android.resource URI names the raw resource by file name without its
                // extension, for example raw/tone for tone.mp3.
                descriptor = _context.getContentResolver()
                        .openAssetFileDescriptor(Uri.parse("android.resource://" + _context.getPackageName()
                                + "/raw/" + CONST.SELECTED_RAW_FILE_NAME.substring(0,
                                CONST.SELECTED_RAW_FILE_NAME.lastIndexOf('.'))), "r");
            } catch (FileNotFoundException ignored) {}

            FileInputStream inputStream = descriptor.createInputStream();
            FileOutputStream outputStream = new FileOutputStream(savedFile);
            int read;
            // Copies 1 KB at a time; read returns -1 at the end of the stream, which ends the
            // loop.
            byte[] bytes = new byte[1024];

            try {
                while ((read = inputStream.read(bytes)) > 0) outputStream.write(bytes, 0, read);
            } finally {
                // The streams and the descriptor are closed whether or not the copy throws.
                inputStream.close();
                outputStream.close();
                descriptor.close();
            }

        } catch (IOException e) {
            // A partial copy would be reused as complete by the exists() check above.
            savedFile.delete();
            return CONST.FAIL_TASK;
        }

        return CONST.SUCCESS_TASK;
    }

    @Override
    protected void onPostExecute(String result) {
        if (result.equals(CONST.SUCCESS_TASK)) {

            ContentResolver resolver = _context.getContentResolver();
            ContentValues contentValues = new ContentValues();

            // All three flags are cleared first and at most one is set below. Contact and share
            // leave all three false, and only the three system types show a toast.
            contentValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, false);
            contentValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, false);
            contentValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, false);

            String message = CONST.SELECTED_SHOW_FILE_NAME;

            switch (CONST.SELECTED_TYPE) {
                case RingtoneManager.TYPE_RINGTONE:
                    contentValues.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
                    message += _context.getString(R.string.info_set_ringtone);
                    Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    contentValues.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
                    message += _context.getString(R.string.info_set_notification);
                    Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
                    break;
                case RingtoneManager.TYPE_ALARM:
                    contentValues.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
                    message += _context.getString(R.string.info_set_alarm);
                    Toast.makeText(_context, message, Toast.LENGTH_SHORT).show();
                    break;
            }

            contentValues.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
            contentValues.put(MediaStore.Audio.AudioColumns.ARTIST, _context.getString(R.string.app_name));
            contentValues.put(MediaStore.MediaColumns.DATA, savedFile.getAbsolutePath());
            contentValues.put(MediaStore.MediaColumns.TITLE, CONST.SELECTED_SHOW_FILE_NAME);
            contentValues.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
            contentValues.put(MediaStore.MediaColumns.SIZE, savedFile.length());

            // Looks the file up by its path: an existing row is updated and its id appended to the
            // URI; otherwise a new row is inserted and the URI returned by insert is used.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(savedFile.getAbsolutePath());
            Cursor cursor = resolver.query(uri, new String[] { MediaStore.MediaColumns._ID },
                    MediaStore.MediaColumns.DATA + "=?",
                    new String[] { savedFile.getAbsolutePath() }, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                long rowId = cursor.getLong(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // An update failure is ignored; the row id still yields a URI.
                try {
                    resolver.update(uri, contentValues, MediaStore.MediaColumns.DATA + "=?",
                            new String[] { savedFile.getAbsolutePath() });
                } catch (Exception ignored) {}
                uri = ContentUris.withAppendedId(uri, rowId);
                cursor.close();
            } else {
                if (cursor != null) cursor.close();
                uri = resolver.insert(uri, contentValues);
            }

            // A null URI, from a failed insert, skips the action.
            if (uri != null) {
                switch (CONST.SELECTED_TYPE){
                    case CONST.TYPE_CONTACT:

                        // The contact case stores the URI for the handler of the pick result.
                        // Given the cast, it needs _context to be the ActivityMain.
                        CONST.SELECTED_URL = uri.toString();

                        Intent pickContact = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                        ((ActivityMain) _context).startActivityForResult(pickContact, CONST.REQUEST_FOR_PICK_CONTACT);

                        break;

                    case CONST.TYPE_SHARE:

                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.putExtra(Intent.EXTRA_STREAM, uri);
                        share.setType("audio/mp3");
                        // Lets the receiving app read the MediaStore URI.
                        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        _context.startActivity(Intent.createChooser(share, CONST.SHARE_AUDIO_TITLE));

                        break;
                    default:
                        // The remaining types are the RingtoneManager ones, passed through as the
                        // type argument.
                        RingtoneManager.setActualDefaultRingtoneUri(_context, CONST.SELECTED_TYPE, uri);

                }

            }
        }
    }
}
