/*
 * Passes each progress value of the boost bar straight to the activity's setBoostGain, including
 * changes made in code; the touch start and stop callbacks do nothing.
 */
package ui.components;

import android.widget.SeekBar;

import hearingaid.app.PremiumActivity;

/**
 * Applies the boost bar's value as the loudness gain.
 */
public class BoostSeekBarListener implements SeekBar.OnSeekBarChangeListener
{
	public final PremiumActivity activity;

	public BoostSeekBarListener(PremiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		activity.setBoostGain(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
