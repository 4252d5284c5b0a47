/*
 * Drives the tone list through Device.start and taps, then reads back what the rows show. rows()
 * renders each position as its title, or as "[actions]" for the child row, which has no
 * header_title. icon() gives the resource that a play button's drawable came from, and
 * equalizerShown() gives a row's equalizer visibility. The tests cover expanding one row at a
 * time, preview play, pause and completion, the interstitial count, and the completion listener on
 * an image outside the list.
 */
package ringtone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The tone list: expanding rows, previews and the interstitial. */
@RunWith(RobolectricTestRunner.class)
public class ListTest {

    private ActivityMain app;
    private RecyclerView list;

    @Before
    public void start() throws Exception {
        app = Device.start();
        list = app.findViewById(R.id.recyclerView);
    }

    /**
     * findViewHolderForAdapterPosition returns null for a position that is not laid out, so this
     * works only for rows that are on screen.
     */
    private View row(int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String rows() {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            TextView title = row(i).findViewById(R.id.header_title);
            rows.append(title == null ? "[actions] " : title.getText() + " ");
        }
        return rows.toString().trim();
    }

    private int icon(int position) {
        ImageView play = row(position).findViewById(R.id.btn_play);
        // The resource id that the drawable was inflated from, which can be compared directly with
        // R.drawable.ic_play or ic_pause.
        return shadowOf(play.getDrawable()).getCreatedFromResId();
    }

    private boolean equalizerShown(int position) {
        return row(position).findViewById(R.id.equalizer_view).getVisibility() == View.VISIBLE;
    }

    @Test
    public void tapExpandsAndCollapsesOneRowAtATime() {
        Device.tap(app, 0, R.id.relativeFull);
        assertEquals("Bell [actions] Chime Beep", rows());
        Device.tap(app, 0, R.id.relativeFull);
        assertEquals("Bell Chime Beep", rows());

        // Chime is opened first, which puts its actions at 2 and moves Beep to 3; tapping Beep
        // then moves the single child row below Beep rather than adding a second one.
        Device.tap(app, 1, R.id.relativeFull);
        Device.tap(app, 3, R.id.relativeFull);
        assertEquals("Bell Chime Beep [actions]", rows());
        Device.tap(app, 0, R.id.relativeFull);
        assertEquals("Bell [actions] Chime Beep", rows());
    }

    @Test
    public void playButtonPreviewsAndStopsTone() {
        Device.tap(app, 0, R.id.btn_play);
        assertTrue(iPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause, icon(0));
        assertTrue(equalizerShown(0));

        // Tapping Chime's play area while Bell plays switches the preview: row 0 goes back to the
        // play icon with no equalizer, and row 1 shows pause.
        Device.tap(app, 1, R.id.relViewPlayButton);
        assertEquals(R.drawable.ic_play, icon(0));
        assertFalse(equalizerShown(0));
        assertEquals(R.drawable.ic_pause, icon(1));

        Device.tap(app, 1, R.id.btn_play);
        assertFalse(iPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(1));

        Device.tap(app, 2, R.id.btn_play);
        // Waiting TONE_MS (1500 ms) lets the tone reach its end, so completion alone resets the
        // icon and hides the equalizer.
        Device.idle(Device.TONE_MS);
        assertFalse(iPlayer.isPlaying());
        assertEquals(R.drawable.ic_play, icon(2));
        assertFalse(equalizerShown(2));
    }

    @Test
    public void everyEighthPreviewShowsTheLoadedAd() {
        // Taps alternate between rows 0 and 1 through i % 2, one preview per tap, and stop one
        // short of SHOW_COUNT; the final tap falls on Chime.
        for (int i = 1; i < CONST.SHOW_COUNT; i++) {
            Device.tap(app, i % 2, R.id.btn_play);
        }
        assertEquals("tone_chime.mp3", AdapterExpandableRecyclerView.playingFileName);
        assertTrue(ActivityMain.interstitialAd.isAdLoaded());

        // This tap reaches SHOW_COUNT, so the loaded ad is shown and used up and the counter goes
        // back to 1; the tone does not change and Chime stays current.
        Device.tap(app, 2, R.id.btn_play);
        assertFalse(ActivityMain.interstitialAd.isAdLoaded());
        assertEquals(1, CONST.CURRENT_COUNT);
        assertEquals("tone_chime.mp3", AdapterExpandableRecyclerView.playingFileName);

        // The next tap on the same row previews Beep and counts as the first after the ad, giving
        // 2.
        Device.tap(app, 2, R.id.btn_play);
        assertEquals("tone_beep.mp3", AdapterExpandableRecyclerView.playingFileName);
        assertEquals(2, CONST.CURRENT_COUNT);
    }

    @Test
    public void completionListenerShowsPlayIconOnGivenImage() {
        Device.tap(app, 0, R.id.btn_play);
        ImageView image = new ImageView(app);
        image.setImageResource(R.drawable.ic_pause);
        // The image is not part of the list, so the assertion shows that the listener updates
        // whichever image it is given once the tone ends.
        iPlayer.notifyOnCompleteChangeSetRingtoneActivity(image);
        Device.idle(Device.TONE_MS);
        assertEquals(R.drawable.ic_play, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
