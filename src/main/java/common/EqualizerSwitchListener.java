package common;

import android.widget.CompoundButton;

import com.melnevio.soundmagnifier.R;

import hearingaid.app.MainActivity;

/**
 * Main screen switches; the int picks the body. 4: the equalizer switch turns the equalizer and
 * its preset spinner on or off (the "OFF" preset keeps the equalizer off).
 */
public class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final int which;
    public final MainActivity activity;

    public EqualizerSwitchListener(int which, MainActivity activity) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (which != 4) {
            return;
        }
        // isEnabled is kept so that a later preset pick applies the switch state. The equalizer
        // runs only with the switch on and a preset other than OFF.
        activity.isEnabled = checked;
        activity.findViewById(R.id.spinner_preset).setEnabled(checked);
        if (activity.equalizer != null) {
            activity.equalizer.setEnabled(checked && activity.presetIndex > 0);
        }
    }
}
