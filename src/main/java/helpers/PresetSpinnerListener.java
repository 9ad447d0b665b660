package helpers;

import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import com.melnevio.soundmagnifier.MainActivity;

import timber.log.Timber;

/** The preset spinner: keeps the position, applies that equalizer preset and moves the band bars to its levels. */
public class PresetSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final MainActivity activity;

    public PresetSpinnerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Stored before the equalizer check, so the position is kept even without an equalizer.
        activity.setPresetPosition(position);
        Equalizer equalizer = activity.getEqualizer();
        if (equalizer == null) return;
        try {
            // Positions beyond the device's presets are stored but not applied.
            if (position >= equalizer.getNumberOfPresets()) return;
            equalizer.usePreset((short) position);
            short minEQ = equalizer.getBandLevelRange()[0];
            for (short band = 0; band < equalizer.getNumberOfBands(); band++) {
                // the band bars carry their band index as view id
                SeekBar bar = activity.findViewById(band);
                // Progress is the level above the range minimum: -300 with minimum -1500 gives
                // 1200, as BandChangeListener reads it back.
                if (bar != null) bar.setProgress(equalizer.getBandLevel(band) - minEQ);
            }
        } catch (RuntimeException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
