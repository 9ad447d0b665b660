package common;

import android.view.View;
import android.widget.AdapterView;

import hearingaid.app.MainActivity;

/**
 * Main screen spinners; the int picks the body. 3: the preset spinner. "OFF" (0) turns the
 * equalizer off, any other entry is the equalizer's preset before it; the choice is kept for the
 * next session.
 */
public class PresetSelectedListener implements AdapterView.OnItemSelectedListener {
    public final int which;
    public final MainActivity activity;

    public PresetSelectedListener(int which, MainActivity activity) {
        this.which = which;
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (which != 3) {
            return;
        }
        activity.presetIndex = position;
        if (activity.equalizer == null) {
            return;
        }
        try {
            // Entry 0 is OFF, so entry n selects preset n-1; entry 3, for example, applies preset
            // 2.
            if (position > 0) {
                activity.equalizer.usePreset((short) (position - 1));
            }
            activity.equalizer.setEnabled(position > 0 && activity.isEnabled);
        } catch (RuntimeException e) {
            // A failing equalizer is dropped. presetIndex is already stored, so the choice still
            // applies to the next session's equalizer.
            activity.equalizer = null;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
