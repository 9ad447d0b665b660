package soundmagnifier.ui;

import android.view.View;
import android.widget.Toast;

import com.melnevio.soundmagnifier.R;

import c.a.a.a.d_2;
import c.a.a.a.g_2;
import c.a.a.a.y;

import hearingaid.app.FreemiumActivity;

/**
 * Starts the Play Store purchase of the premium product; the purchase comes back through the
 * activity's purchase handler. Without the product's details (no Play Store) it says so.
 */
public class UpgradeClickListener implements View.OnClickListener
{
	public final FreemiumActivity activity;

	public UpgradeClickListener(FreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		// With no product details, nothing is launched and y.c is taken as the result.
		g_2 result = activity.billingListener == null ? y.c : ((d_2) activity.billingClient).c(activity, activity.billingListener);
		// Only a nonzero result shows the toast. On success the purchase returns through the
		// purchase handler.
		if (result.a_3 != 0)
			Toast.makeText(activity, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
	}
}
