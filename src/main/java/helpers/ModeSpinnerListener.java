/*
 * Sets the activity's equalizer mode from the mode spinner. When an equalizer exists, it is
 * enabled only if the mode uses it and the EQ checkbox is ticked.
 */
package helpers;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.melnevio.soundmagnifier.MainActivity;
import com.melnevio.soundmagnifier.R;

import timber.log.Timber;

/** The mode spinner: EQ (0) and hearing aid + EQ (2) use the equalizer, hearing aid alone (1) does not. */
public class ModeSpinnerListener implements AdapterView.OnItemSelectedListener {
    private final MainActivity activity;

    public ModeSpinnerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only position 1 turns the mode off; every other position counts as an equalizer mode.
        activity.setEqualizerMode(position != 1);
        // The mode is stored before this check, so it is kept even when no equalizer exists yet.
        if (activity.getEqualizer() == null) return;
        try {
            activity.getEqualizer().setEnabled(activity.isEqualizerMode()
                    && ((CompoundButton) activity.findViewById(R.id.checkboxEQ)).isChecked());
        } catch (RuntimeException e) {
            Timber.e(e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
