/*
 * Wraps one static MediaPlayer shared by the whole app for previewing clips. The constructor must
 * run first, since isPlaying and createPath use the player without a null check, and it stores the
 * adapter that the list completion listener refreshes. For each clip, createPath replaces the
 * player and fetches the AudioManager; requestAudioFocus, startPlayer and one of the two
 * completion setters then follow. The player keeps only one completion listener, so the setter
 * called last is the one that applies.
 */
package ringtone;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.widget.ImageView;

public class iPlayer {
    private static AudioManager audioManager;
    private static AudioFocusRequest mFocusRequest;
    private static AudioAttributes mPlaybackAttributes;
    private static MediaPlayer mediaPlayer;
    private static AdapterExpandableRecyclerView adapterRingtone;

    public iPlayer(AdapterExpandableRecyclerView adapter) {
        mediaPlayer = new MediaPlayer();
        adapterRingtone = adapter;
    }

    /**
     * Acts only while playing; a player that is stopped or paused is left alone.
     */
    public static void stopPlaying() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.stop();
        }
    }

    public static boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    public static void createPath(Context _context, int resId) {
        stopPlaying();
        // The old player is released before MediaPlayer.create builds a new one for the resource.
        mediaPlayer.release();
        mediaPlayer = MediaPlayer.create(_context, resId);

        audioManager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static void startPlayer() {
        mediaPlayer.start();
    }

    /**
     * Stops playback and rebinds the list when the clip ends, so the header loses its pause icon.
     */
    public static void notifyDataOnCompletionListener() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
                adapterRingtone.notifyDataSetChanged();
            }
        });
    }

    public static void requestAudioFocus() {
        // API 26 and later use an AudioFocusRequest that accepts delayed gain; earlier versions
        // use the stream-based call. Both listeners do nothing on focus changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mPlaybackAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build();
            mFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(mPlaybackAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(new AudioManager.OnAudioFocusChangeListener() {
                        @Override
                        public void onAudioFocusChange(int focusChange) {
                        }
                    }, new Handler()).build();
            audioManager.requestAudioFocus(mFocusRequest);
        } else {

            audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                }
            }, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        }
    }

    /**
     * The same end-of-clip handling for a single play button outside the list, resetting that
     * button's icon.
     */
    public static void notifyOnCompleteChangeSetRingtoneActivity(final ImageView iv) {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                stopPlaying();
                iv.setImageResource(R.drawable.ic_play);
            }
        });
    }
}
