package app.audio.support;

import android.view.View;
import android.widget.AdapterView;

import com.melnevio.soundmagnifier.PremiumActivity;

/** Applies the equalizer preset picked in the preset spinner and remembers it for saved settings. */
public class PresetSelectionListener implements AdapterView.OnItemSelectedListener {
    public final PremiumActivity activity;

    public PresetSelectionListener(PremiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stored before usePreset, so the position is kept even if applying the preset throws.
        activity.presetPosition = position;
        // The spinner position is used directly as the preset index.
        activity.equalizer.usePreset((short) position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
