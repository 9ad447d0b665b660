/*
 * Turns the platform's AutomaticGainControl effect on the current listening session on or off from
 * a switch. It keeps one effect instance and rebuilds it when the activity's audio session id
 * changes.
 */
package helpers;

import android.media.audiofx.AutomaticGainControl;
import android.widget.CompoundButton;

import com.melnevio.soundmagnifier.MainActivity;

import timber.log.Timber;

/** The auto-gain switch: turns the device's automatic gain control of the listening session on or off. */
public class AutoGainSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final MainActivity activity;
    private AutomaticGainControl gainControl;
    private int sessionId;

    public AutoGainSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Without a running session there is nothing to attach to, so a toggle while idle is not
        // applied.
        if (!activity.isListening() || !AutomaticGainControl.isAvailable()) return;
        try {
            // A changed session id means the kept effect belongs to an old session; it is released
            // and a new one is created for the current id.
            if (gainControl == null || sessionId != activity.getAudioSessionId()) {
                if (gainControl != null) gainControl.release();
                sessionId = activity.getAudioSessionId();
                gainControl = AutomaticGainControl.create(sessionId);
            }
            if (gainControl != null) gainControl.setEnabled(isChecked);
        } catch (RuntimeException e) {
            Timber.e(e);
            // Dropping the instance makes the next toggle try to create a fresh effect.
            gainControl = null;
        }
    }
}
