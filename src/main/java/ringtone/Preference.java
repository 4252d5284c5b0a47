/*
 * Wraps the app's private SharedPreferences for boolean flags, which read as false when never set.
 */
package ringtone;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {

    private SharedPreferences pref;
    private SharedPreferences.Editor editor;

    Preference(Context context) {
        pref = context.getSharedPreferences("com.mobile.ringtone.studio.love.ringtones1", Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    void setBoolean(String key, Boolean value){
        editor.putBoolean(key, value);
        // commit writes synchronously before it returns.
        editor.commit();
    }

    boolean getBoolean(String key){
        return pref.getBoolean(key,false);
    }
}
