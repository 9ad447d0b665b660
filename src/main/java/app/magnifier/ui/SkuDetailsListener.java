package app.magnifier.ui;

import com.android.billingclient.api.SkuDetails;
import com.melnevio.soundmagnifier.FreemiumActivity;

import java.util.List;

import b.a.a.a.e;
import b.a.a.a.q;

/**
 * Keeps the details of the full version's SKU once the store sends them; billing is ready then, and a purchase
 * the user asked for meanwhile starts.
 */
public class SkuDetailsListener implements q {
    public final FreemiumActivity activity;

    public SkuDetailsListener(FreemiumActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(e billingResult, List<SkuDetails> skuDetailsList) {
        // Any nonzero response code, or no details, clears billingReady. Details kept from an
        // earlier answer stay in the map.
        if (billingResult.a != 0 || skuDetailsList == null || skuDetailsList.isEmpty()) {
            activity.billingReady = false;
            return;
        }
        for (SkuDetails details : skuDetailsList) {
            activity.skuDetailsMap.put(details.a(), details);
        }
        activity.billingReady = true;
        // A purchase asked for before billing was ready starts now. purchaseRequested is not
        // cleared here.
        if (activity.purchaseRequested) {
            activity.launchBillingFlow();
        }
    }
}
