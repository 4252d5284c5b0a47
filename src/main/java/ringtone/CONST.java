/*
 * Holds app-wide static state and the ringtone catalogue. The SELECTED_* fields carry the user's
 * choice from the adapter to SetTone, and CURRENT_COUNT with SHOW_COUNT spaces out the
 * interstitial ads.
 */
package ringtone;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CONST {

    public static String SELECTED_URL;
    public static String SELECTED_SHOW_FILE_NAME;
    public static String SELECTED_RAW_FILE_NAME;
    public static int SELECTED_TYPE;
    public static final String SUCCESS_TASK = "SUCCESS";
    public static final String FAIL_TASK = "FAIL";

    public static String SHARE_AUDIO_TITLE = "Share Audio File";
    public static String RATE = "RATE1";


    public static final int REQUEST_FOR_BASIC_PERMISSIONS = 101;
    public static final int REQUEST_FOR_PICK_CONTACT = 505;
    public static final int REQUEST_FOR_WRITE_SETTINGS = 404;

    /**
     * These stay distinct from RingtoneManager's TYPE_RINGTONE, TYPE_NOTIFICATION and TYPE_ALARM
     * (1, 2, 4) because SELECTED_TYPE holds both kinds and SetTone switches on it.
     */
    public static final int TYPE_SHARE = 105;
    public static final int TYPE_CONTACT = 104;

    public static final int DO_NOT_SHOW = 15;
    public static int CURRENT_COUNT = 1;
    public static final int SHOW_COUNT = 8;

    public static List<GSRingtone> getRingtone(Context context) {

        String[] file_name = context.getResources().getStringArray(R.array.show_ringtone);
        String[] save_name = context.getResources().getStringArray(R.array.raw_file_ringtone);

        List<GSRingtone> ringtones = new ArrayList<>();

        // The two arrays are paired by index, so raw_file_ringtone needs at least as many entries
        // as show_ringtone. Each header starts closed, holding one hidden child with the same
        // names.
        for (int i = 0; i < file_name.length; i++) {

            String raw_file_name = save_name[i] + ".mp3";

            GSRingtone rSection = new GSRingtone(raw_file_name, file_name[i], AdapterExpandableRecyclerView.HEADER);
            rSection.invisibleChildren = new ArrayList<>();
            rSection.invisibleChildren.add(new GSRingtone(raw_file_name, file_name[i], AdapterExpandableRecyclerView.CHILD));
            ringtones.add(rSection);
        }

        return ringtones;
    }
}
