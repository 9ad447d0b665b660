package soundmagnifier.ui;

import java.util.List;

import c.a.a.a.g_2;
import c.a.a.a.h;
import c.a.a.a.i;

import hearingaid.app.FreemiumActivity;

/**
 * Keeps the premium product's details the Play Store returned, which the upgrade button buys.
 */
public class ProductDetailsListener implements i
{
	public final FreemiumActivity activity;

	public ProductDetailsListener(FreemiumActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void a(g_2 billingResult, List<h> productDetailsList)
	{
		// Only a zero result with a non-empty list is kept. The first entry wins, and other
		// results leave the earlier details.
		if (billingResult.a_3 == 0 && !productDetailsList.isEmpty())
			activity.billingListener = productDetailsList.get(0);
	}
}
