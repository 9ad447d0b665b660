package soundmagnifier.ui;

import android.widget.CompoundButton;

import hearingaid.app.FreemiumActivity;

/**
 * Re-applies the current gain, which turns the loudness effect on or off with the switch.
 */
public class BoostSwitchListener implements CompoundButton.OnCheckedChangeListener
{
	public final FreemiumActivity activity;

	public BoostSwitchListener(FreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onCheckedChanged(CompoundButton button, boolean checked)
	{
		// The checked value is not used; the stored gain is applied again, and the on or off state
		// follows from that.
		activity.applyBoostGain(activity.boostGain);
	}
}
