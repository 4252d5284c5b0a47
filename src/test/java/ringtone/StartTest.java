/*
 * Starts the app the way the launcher would, through Device.start, and prints each row's title on
 * the first screen. It checks that the titles match the show_ringtone array, in the same order.
 * Because it counts the RecyclerView's attached children, every tone's row must be laid out on
 * screen after start.
 */
package ringtone;

import static org.junit.Assert.assertArrayEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as the device does and prints the rows on its screen (the README's start). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void listsOneRowPerTone() throws Exception {
        ActivityMain app = Device.start();
        RecyclerView list = app.findViewById(R.id.recyclerView);
        String[] rows = new String[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getChildAt(i).findViewById(R.id.header_title)).getText().toString();
            System.out.println("row " + i + ": " + rows[i]);
        }
        assertArrayEquals(app.getResources().getStringArray(R.array.show_ringtone), rows);
    }
}
