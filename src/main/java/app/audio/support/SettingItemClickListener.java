/*
 * Applies a tapped SavedSetting through the screen's widgets. It sets the volume bar's progress
 * and the preset spinner's selection, stores the preset position on the screen, moves each band
 * bar, and shows a toast naming the setting.
 */
package app.audio.support;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.melnevio.soundmagnifier.PremiumActivity;
import com.melnevio.soundmagnifier.R;

/** A tap on a saved setting applies it: volume, equalizer preset and band positions. */
public class SettingItemClickListener implements AdapterView.OnItemClickListener {

    public SettingItemClickListener(PremiumActivity.SettingsLoadTask task) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The casts require the list to sit in a PremiumActivity and to hold SavedSetting items;
        // anything else throws ClassCastException.
        PremiumActivity activity = (PremiumActivity) parent.getContext();
        SavedSetting setting = (SavedSetting) parent.getItemAtPosition(position);
        ((SeekBar) activity.findViewById(R.id.seekbar_volume)).setProgress(setting.volumeLevel);
        ((Spinner) activity.findViewById(R.id.spinner_preset)).setSelection(setting.presetPosition);
        activity.presetPosition = setting.presetPosition;
        for (int band = 0; band < setting.bandProgress.length; band++) {
            // Band bars are found by a view id equal to the band index, 0 to 4; a band with no
            // such view is skipped without error.
            SeekBar bandBar = activity.findViewById(band);
            if (bandBar != null) {
                bandBar.setProgress(setting.bandProgress[band]);
            }
        }
        Toast.makeText(activity, setting.name + " applied.", Toast.LENGTH_SHORT).show();
    }
}
