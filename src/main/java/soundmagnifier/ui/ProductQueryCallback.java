package soundmagnifier.ui;

import com.android.billingclient.api.Purchase;

import java.util.List;

import c.a.a.a.g_2;
import c.a.a.a.j;

import hearingaid.app.FreemiumActivity;

/**
 * Hands each purchase the Play Store reports for a product type to the activity's purchase
 * handler.
 */
public class ProductQueryCallback implements j
{
	public final FreemiumActivity activity;
	public final BillingProduct product;

	public ProductQueryCallback(FreemiumActivity activity, BillingProduct product)
	{
		this.activity = activity;
		this.product = product;
	}

	@Override
	public void a(g_2 billingResult, List<Purchase> purchases)
	{
		// A null list is skipped. Every purchase is passed on, whatever its state.
		if (billingResult.a_3 == 0 && purchases != null)
		{
			for (Purchase purchase : purchases)
				activity.handlePurchase(purchase);
		}
	}
}
