package ui.components;

import android.widget.CompoundButton;

import hearingaid.app.PremiumActivity;

/**
 * Re-applies the current gain, which turns the loudness effect on or off with the switch.
 */
public class BoostSwitchListener implements CompoundButton.OnCheckedChangeListener
{
	public final PremiumActivity activity;

	public BoostSwitchListener(PremiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked)
	{
		// The checked value is not used; the stored level is applied again, and on or off follows
		// from it.
		activity.setBoostGain(activity.boostLevel);
	}
}
