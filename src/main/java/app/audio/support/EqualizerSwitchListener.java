/*
 * Mirrors the switch onto the screen's shared equalizer; until the screen has made one, a toggle
 * changes only the switch itself.
 */
package app.audio.support;

import android.widget.CompoundButton;

import com.melnevio.soundmagnifier.PremiumActivity;

/** Turns the equalizer on the output track on and off. */
public class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final PremiumActivity activity;

    public EqualizerSwitchListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (activity.equalizer != null) {
            activity.equalizer.setEnabled(isChecked);
        }
    }
}
