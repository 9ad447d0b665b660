/*
 * Applies the bass bar to a BassBoost effect on the listening session. The effect is created on
 * the first change made while listening and rebuilt when the session id changes.
 */
package helpers;

import android.media.audiofx.BassBoost;
import android.widget.SeekBar;

import com.melnevio.soundmagnifier.MainActivity;

import timber.log.Timber;

/** The bass bar (0..10): the bass boost strength (x 100, of 1000) on the listening session. */
public class BassBoostChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final MainActivity activity;
    private BassBoost bassBoost;
    private int sessionId;

    public BassBoostChangeListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // A move while not listening sets nothing here.
        if (!activity.isListening()) return;
        try {
            if (bassBoost == null || sessionId != activity.getAudioSessionId()) {
                if (bassBoost != null) bassBoost.release();
                sessionId = activity.getAudioSessionId();
                // The effect is created with priority 0 on the current session.
                bassBoost = new BassBoost(0, sessionId);
            }
            // Progress 0..10 scales to strength 0..1000 in steps of 100, so 7 gives 700; at 0 the
            // effect is disabled instead.
            bassBoost.setStrength((short) (progress * 100));
            bassBoost.setEnabled(progress > 0);
        } catch (RuntimeException e) {
            Timber.e(e);
            // Cleared so that the next move builds a new effect.
            bassBoost = null;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
