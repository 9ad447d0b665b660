/*
 * On a spinner selection, switches the activity's equalizer to that preset, moves each band's bar
 * to the preset level and records the position. Any exception disables the equalizer instead.
 */
package soundmagnifier.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.SeekBar;

import hearingaid.app.FreemiumActivity;

/**
 * Applies the chosen equalizer preset and moves each band bar (view id = band number) to the
 * preset's level.
 */
public class EqualizerPresetListener implements AdapterView.OnItemSelectedListener
{
	public final FreemiumActivity activity;

	public EqualizerPresetListener(FreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			if (activity.equalizer != null)
			{
				activity.equalizer.usePreset((short) position);
				// The bars start at zero, so each band level is shifted by the lowest allowed
				// level; with a range of -1500 to 1500, a level of 300 becomes progress 1800.
				short minRange = activity.equalizer.getBandLevelRange()[0];
				for (short b = 0; b < activity.equalizer.getNumberOfBands(); b++)
				{
					SeekBar seekBar = activity.findViewById(b);
					seekBar.setProgress(activity.equalizer.getBandLevel(b) - minRange);
				}
			}
			// The position is kept even with no equalizer, but not if a step above throws.
			activity.presetPosition = position;
		} catch (Exception ignored)
		{
			activity.disableEqualizer();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
