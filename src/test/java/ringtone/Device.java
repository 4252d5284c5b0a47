package ringtone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import device.MediaStoreProvider;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The device's part in a run: media that the player can open, the media store, and a start of the
 * app from its manifest's launcher activity, as in a new process.
 */
final class Device {

    static final int TONE_MS = 1500;

    static ActivityMain start() throws ClassNotFoundException {
        // Every source reports TONE_MS, so a preview ends on its own after idle(TONE_MS).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(TONE_MS, 0));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // AsyncTasks run inline, so their work is done before tap returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Frames come with the clock, not ahead of it, so a running equalizer does not end the tone.
        ShadowChoreographer.setPaused(true);
        // Statics outlive a test in the same JVM; resetting them gives each run a count of 1 and
        // no playing tone.
        CONST.CURRENT_COUNT = 1;
        AdapterExpandableRecyclerView.playingFileName = null;

        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Taken from the manifest, so a changed launcher activity fails the cast below.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityMain app = (ActivityMain) Robolectric.buildActivity(launcher, launch).setup().get();
        idle(0);
        return app;
    }

    /** Lets the main thread run what is due within ms milliseconds, layout included. */
    static void idle(long ms) {
        // The extra 20 ms moves the paused clock past a frame, so layout runs even for idle(0).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms + 20));
    }

    /** Taps the view with that id in the list row at position, and lets the app answer. */
    static void tap(ActivityMain app, int position, int id) {
        RecyclerView list = app.findViewById(R.id.recyclerView);
        // Only bound rows have a holder; an off-screen position throws a NullPointerException.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick();
        idle(0);
    }
}
