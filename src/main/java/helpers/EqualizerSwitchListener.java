/*
 * Passes the EQ switch state straight to the activity's equalizer, if there is one; the mode
 * spinner's choice is not checked here.
 */
package helpers;

import android.widget.CompoundButton;

import com.melnevio.soundmagnifier.MainActivity;

import timber.log.Timber;

/** The EQ switch: enables or disables the session's equalizer. */
public class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    private final MainActivity activity;

    public EqualizerSwitchListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (activity.getEqualizer() == null) return;
        try {
            activity.getEqualizer().setEnabled(isChecked);
        } catch (RuntimeException e) {
            // A refused change is logged, and the switch stays where the user put it.
            Timber.e(e);
        }
    }
}
