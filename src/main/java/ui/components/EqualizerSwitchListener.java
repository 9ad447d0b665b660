/*
 * Passes the switch's checked state to the premium screen's equalizer; with a null equalizer the
 * switch changes nothing.
 */
package ui.components;

import android.widget.CompoundButton;

import hearingaid.app.PremiumActivity;

/**
 * Turns the equalizer effect on or off with the switch.
 */
public class EqualizerSwitchListener implements CompoundButton.OnCheckedChangeListener
{
	public final PremiumActivity activity;

	public EqualizerSwitchListener(PremiumActivity activity)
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
		}
		catch (Exception unused)
		{
			// A failing effect call turns the equalizer off through the screen.
			activity.disableEqualizer();
		}
	}
}
