package soundmagnifier.ui;

import android.media.AudioManager;
import android.widget.SeekBar;

import hearingaid.app.FreemiumActivity;

/**
 * Sets the music stream's volume to the bar's value (one step per volume index).
 */
public class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener
{
	public final FreemiumActivity activity;

	public VolumeSeekListener(FreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		activity.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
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
