/*
 * Reads the beep preference and creates the media player for the beep sound when the beep is
 * wanted.
 */
package ocr.capture.engine.core.support;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.qualara.sgptoto4d.R;

/**
 * Holds the beep that a capture plays, when the preferences ask for it.
 */
public final class BeepManager {
    public final Activity activity;
    public MediaPlayer mediaPlayer;
    public boolean playBeep;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public void updatePrefs() {
        // Defaults to true when the preference has never been set.
        playBeep = PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("preferences_play_beep", true);
        // The player is created once; turning the beep off later leaves an existing player in
        // place.
        if (playBeep && mediaPlayer == null) {
            // Routes the volume keys to the music stream, the stream the beep is expected to play
            // on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = MediaPlayer.create(activity, R.raw.beep);
        }
    }
}
