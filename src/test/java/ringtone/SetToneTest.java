/*
 * Exercises the actions in the child row under Bell; start expands row 0, so those actions sit at
 * position 1. copy is where the app is expected to write Bell's audio, and media is the
 * media-store URI for that path. mediaRows reads the audio rows at that URI, and toneUri turns the
 * first row's _id into that row's content URI. The tests cover each default-sound kind, the
 * permission dialog when system settings may not be written, the contact pick, and sharing.
 */
package ringtone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

/** The child row's actions: set as ringtone, notification or alarm, contact and share. */
@RunWith(RobolectricTestRunner.class)
public class SetToneTest {

    private ActivityMain app;
    private File copy;
    private Uri media;

    @Before
    public void start() throws Exception {
        app = Device.start();
        // The copy's expected path is the app-name folder in external storage, e.g. <external
        // storage>/<app_name>/tone_bell.mp3.
        copy = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/tone_bell.mp3");
        // getContentUriForPath returns the external audio URI for a path under external storage
        // and the internal one otherwise; here it is the external one.
        media = MediaStore.Audio.Media.getContentUriForPath(copy.getAbsolutePath());
        Device.tap(app, 0, R.id.relativeFull);
    }

    private Cursor mediaRows() {
        return app.getContentResolver().query(media,
                new String[] { "_id", "_data", "is_ringtone", "is_notification", "is_alarm" }, null, null, null);
    }

    /** The media-store URI of the one row that the app registered. */
    private String toneUri() {
        try (Cursor rows = mediaRows()) {
            rows.moveToFirst();
            // With _id 1 this gives the media URI followed by "/1", the same form the app stores
            // in settings, contacts and share intents.
            return media + "/" + rows.getLong(0);
        }
    }

    @Test
    public void setsToneAsEachDefaultKind() throws Exception {
        int[] actions = { R.id.relativeViewRingtone, R.id.relativeViewNotification, R.id.relativeViewAlaram };
        String[] settings = { Settings.System.RINGTONE, Settings.System.NOTIFICATION_SOUND, Settings.System.ALARM_ALERT };
        int[] messages = { R.string.info_set_ringtone, R.string.info_set_notification, R.string.info_set_alarm };
        // All three kinds are set for the same tone in turn. After each tap there must still be
        // exactly one media row, with only the current kind's flag set, so the app replaces its
        // row rather than adding another.
        for (int kind = 0; kind < 3; kind++) {
            Device.tap(app, 1, actions[kind]);

            // The toast is the tone's title followed directly by the message, with no separator,
            // e.g. "Bell" plus the ringtone message.
            assertEquals("Bell" + app.getString(messages[kind]), ShadowToast.getTextOfLatestToast());
            try (InputStream raw = app.getResources().openRawResource(R.raw.tone_bell)) {
                assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
            }
            try (Cursor rows = mediaRows()) {
                assertEquals(1, rows.getCount());
                rows.moveToFirst();
                assertEquals(copy.getAbsolutePath(), rows.getString(1));
                for (int flag = 0; flag < 3; flag++) {
                    // Columns 2 to 4 are is_ringtone, is_notification and is_alarm; for kind 1
                    // (notification) the expected flags are 0, 1, 0.
                    assertEquals(flag == kind ? 1 : 0, rows.getInt(2 + flag));
                }
                // The system setting holds a media URI whose last segment must be the row's _id.
                Uri tone = Uri.parse(Settings.System.getString(app.getContentResolver(), settings[kind]));
                assertEquals(rows.getLong(0), Long.parseLong(tone.getLastPathSegment()));
            }
        }
    }

    @Test
    public void permissionDialogAsksWhenSettingsMayNotBeWritten() {
        // Putting the write-settings app op in MODE_ERRORED denies this app the right to write
        // system settings, so the ringtone tap has to stop and ask.
        shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(),
                AppOpsManager.MODE_ERRORED);
        Device.tap(app, 1, R.id.relativeViewRingtone);
        // Nothing is copied while the dialog is up, so the tone is written only once settings may
        // be changed.
        assertFalse(copy.exists());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The positive button both requests the basic permissions and opens the write-settings
        // screen, each with its own request code.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idle(0);
        assertEquals(CONST.REQUEST_FOR_BASIC_PERMISSIONS, shadowOf(app).getLastRequestedPermission().requestCode);
        IntentForResult settings = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.intent.getAction());
        assertEquals(CONST.REQUEST_FOR_WRITE_SETTINGS, settings.requestCode);

        // Once all three permissions are granted, the same tap goes through and the copy is made.
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.WRITE_SETTINGS);
        Device.tap(app, 1, R.id.relativeViewRingtone);
        assertTrue(copy.exists());
    }

    @Test
    public void pickedContactGetsTheTone() {
        Device.tap(app, 1, R.id.relativeContact);
        IntentForResult pick = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.intent.getData());

        // A cancelled pick with null data has to leave the contacts untouched, so no update
        // statement is recorded.
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(shadowOf(app.getContentResolver()).getUpdateStatements().isEmpty());
        Uri contact = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7");
        // Contact 7 is returned as picked; the single update goes to that URI and sets
        // CUSTOM_RINGTONE to the media URI of the row that the contact action registered.
        shadowOf(app).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
        ShadowContentResolver.UpdateStatement update = shadowOf(app.getContentResolver()).getUpdateStatements().get(0);
        assertEquals(contact, update.getUri());
        assertEquals(toneUri(), update.getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
    }

    @Test
    public void shareOpensChooserWithTheTone() {
        // The chooser wraps an ACTION_SEND of type audio/mp3 that grants read access to the stream
        // URI, and that URI is the tone's media-store row.
        Device.tap(app, 1, R.id.relativeShare);
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(CONST.SHARE_AUDIO_TITLE, chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mp3", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri tone = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(toneUri(), tone.toString());
    }
}
