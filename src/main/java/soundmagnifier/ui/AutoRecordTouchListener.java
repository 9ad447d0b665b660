package soundmagnifier.ui;

import android.view.MotionEvent;
import android.view.View;

import hearingaid.app.FreemiumActivity;

/**
 * Auto record is a premium feature: touching its switch opens the upgrade panel and the touch is
 * consumed, so the switch does not change.
 */
public class AutoRecordTouchListener implements View.OnTouchListener
{
	public final FreemiumActivity activity;

	public AutoRecordTouchListener(FreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		activity.showUpgradePanel();
		// Returning true consumes the touch, so the switch never toggles and only the upgrade
		// panel opens.
		return true;
	}
}
