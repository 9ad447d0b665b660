/*
 * Forwards every progress change of the boost bar to the activity's applyBoostGain, whether it
 * comes from a drag or from code.
 */
package soundmagnifier.ui;

import android.widget.SeekBar;

import hearingaid.app.FreemiumActivity;

/**
 * Applies the boost bar's value as the loudness gain.
 */
public class BoostSeekListener implements SeekBar.OnSeekBarChangeListener
{
	public final FreemiumActivity activity;
	public final SeekBar seekBar;

	public BoostSeekListener(FreemiumActivity activity, SeekBar seekBar)
	{
		this.activity = activity;
		this.seekBar = seekBar;
	}

	@Override
	public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
	{
		// Progress is read from the bar held since construction, not the callback's argument; the
		// two match only when this listener is registered on that bar.
		activity.applyBoostGain(seekBar.getProgress());
	}

	@Override
	public void onStartTrackingTouch(SeekBar bar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar bar)
	{
	}
}
