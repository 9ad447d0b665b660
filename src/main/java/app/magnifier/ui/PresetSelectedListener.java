/*
 * Applies the preset at the picked spinner position to the screen's equalizer, using the position
 * itself as the preset number. The equalizer must exist whenever a selection arrives, or usePreset
 * is called on null.
 */
package app.magnifier.ui;

import android.view.View;
import android.widget.AdapterView;

import com.melnevio.soundmagnifier.FreemiumActivity;

/** Applies the equalizer preset picked in the preset spinner. */
public class PresetSelectedListener implements AdapterView.OnItemSelectedListener {
    public final FreemiumActivity activity;

    public PresetSelectedListener(FreemiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.equalizer.usePreset((short) position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
