/*
 * Hosts the tone list and finishes the flows that the list's actions start. onCreate stores the
 * activity in a static field, creates and loads the static interstitial, and binds an adapter over
 * CONST.getRingtone's tones to a vertical RecyclerView. openDialogForPermission is static and
 * works through the stored activity, so it can only be called after onCreate has run.
 * onActivityResult completes the contact pick by writing CONST.SELECTED_URL as that contact's
 * custom ringtone, so that value has to be set before the picker opens.
 */
package ringtone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.facebook.ads.InterstitialAd;

/**
 * Starts the app: shows the tone list, loads the interstitial and answers the permission dialog
 * and the contact pick that the adapter and SetTone start.
 */
public class ActivityMain extends Activity {

    /**
     * Static so other code can check and show the ad that onCreate loaded; each onCreate replaces
     * it with a new instance.
     */
    public static InterstitialAd interstitialAd;
    /**
     * The activity on screen, for the static openDialogForPermission.
     */
    private static ActivityMain activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first so that the static dialog method has an activity to build on; each new
        // instance replaces the one before it.
        activity = this;
        setContentView(R.layout.activity_main);

        // Loading starts at once so that an ad can be ready by the time previews begin counting
        // toward one.
        interstitialAd = new InterstitialAd(this, getPackageName());
        interstitialAd.loadAd();

        AdapterExpandableRecyclerView adapter = new AdapterExpandableRecyclerView(this, CONST.getRingtone(this));
        // The player has to exist before the first bind, which asks iPlayer.isPlaying().
        new iPlayer(adapter);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // A linear manager gives one row per adapter position, top to bottom, which is how the
        // tests read the rows back.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }

    public static void openDialogForPermission() {
        new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_message)
                .setPositiveButton(R.string.permission_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // WRITE_SETTINGS cannot be granted through requestPermissions, so this
                        // app's manage-write-settings screen is opened straight after, from the
                        // same click.
                        activity.requestPermissions(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_CONTACTS }, CONST.REQUEST_FOR_BASIC_PERMISSIONS);
                        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                                Uri.parse("package:" + activity.getPackageName())), CONST.REQUEST_FOR_WRITE_SETTINGS);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick arrives with null data and is ignored, so no update is made; testing
        // resultCode first also keeps data.getData() from running on that null intent.
        if (requestCode == CONST.REQUEST_FOR_PICK_CONTACT && resultCode == RESULT_OK) {
            // The picked contact gets the tone that SetTone registered.
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, CONST.SELECTED_URL);
            // data.getData() is the picked contact's URI, such as the contacts content URI ending
            // in "/7", and the update is made on that row alone.
            getContentResolver().update(data.getData(), values, null, null);
        }
    }
}
