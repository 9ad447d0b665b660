/*
 * Turns the activity's equalizer on or off to match the switch. With no equalizer nothing happens,
 * and if the call throws, disableEqualizer runs instead.
 */
package soundmagnifier.ui;

import android.widget.CompoundButton;

import hearingaid.app.FreemiumActivity;

/**
 * Turns the equalizer effect on or off with the switch.
 */
public class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener
{
	public final FreemiumActivity activity;

	public EqualizerSwitchListener(FreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked)
	{
		try
		{
			if (activity.equalizer != null)
				activity.equalizer.setEnabled(checked);
		} catch (Exception ignored)
		{
			activity.disableEqualizer();
		}
	}
}
