package helpers;

import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.widget.SeekBar;

import com.melnevio.soundmagnifier.MainActivity;

import timber.log.Timber;

/**
 * The volume bar: up to volumeMax (stream maximum x 100) it sets the music stream volume; above it the stream
 * stays at its maximum and the rest is extra gain (loudnessGain, in dB), applied to the listening session.
 */
public class GainChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final MainActivity activity;
    private LoudnessEnhancer enhancer;
    private int sessionId;

    public GainChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int volumeMax = activity.getVolumeMax();
        // Stream maximum 15 gives volumeMax 1500; progress 1200 sets stream volume 12 and no extra
        // gain.
        activity.getAudioManager().setStreamVolume(AudioManager.STREAM_MUSIC, Math.min(progress, volumeMax) / 100, 0);
        // Progress 2350 keeps the stream at 15 and gives gain 8 dB; integer division drops the
        // remaining 50.
        activity.setLoudnessGain(Math.max(0, progress - volumeMax) / 100);
        // Stream volume and gain are stored even when not listening; only the enhancer waits for a
        // session.
        if (!activity.isListening()) return;
        try {
            // A new session id releases the old enhancer and creates one on the new session.
            if (enhancer == null || sessionId != activity.getAudioSessionId()) {
                if (enhancer != null) enhancer.release();
                sessionId = activity.getAudioSessionId();
                enhancer = new LoudnessEnhancer(sessionId);
            }
            // setTargetGain takes millibels, hence dB times 100.
            enhancer.setTargetGain(activity.getLoudnessGain() * 100);
            enhancer.setEnabled(activity.getLoudnessGain() > 0);
        } catch (RuntimeException e) {
            Timber.e(e);
            enhancer = null;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
