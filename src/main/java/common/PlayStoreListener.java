package common;

import androidx.emoji2.text.t_2;

import b1.b_2;
import b1.e_2;
import b1.h_2;

import hearingaid.app.MainActivity;

import java.util.List;

/**
 * Hears the Play Store for the main screen: the billing connection (once connected, the owned
 * purchases and the details of the product the screen sells are queried), the product details
 * (kept on the screen, which goes on to the purchase flow if Upgrade waited for them), the answers
 * of purchase queries (each purchase goes to the screen's purchase handling) and the end of the
 * in-app review request. A failed connection or review request changes nothing.
 */
public class PlayStoreListener implements b_2.Listener, b_2.ProductDetailsListener, t_2.Listener {
    public final MainActivity activity;

    public PlayStoreListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSetupFinished(e_2 billingResult) {
        // Only response code 0 queries; any other code leaves everything as it is.
        if (billingResult.b == 0) {
            activity.queryPurchases("subs");
            activity.queryPurchases("inapp");
            activity.billingClient.queryProductDetails("sound_magnifier_premium_monthly", "subs", this);
        }
    }

    @Override
    public void onProductDetailsResponse(e_2 billingResult, List<h_2> productDetails) {
        // Only the first product is kept. An empty answer keeps any earlier details and does not
        // start a waiting purchase.
        if (!productDetails.isEmpty()) {
            activity.productDetails = productDetails.get(0);
            // The purchase Upgrade waited for starts as soon as the details arrive.
            if (activity.purchaseRetryPending) {
                MainActivity.launchBillingFlow(activity);
            }
        }
    }

    @Override
    public void onDisconnected() {
    }

    /** The answer of a purchases query or an acknowledgement. */
    public void d(e_2 billingResult, List purchases) {
        activity.r(billingResult, purchases);
    }

    @Override
    public void onComplete(t_2 task) {
    }
}
