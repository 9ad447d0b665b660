// Stand-in for Play Billing 3's buy-intent call (obfuscated b.a.a.a.y): no service, no buy intent.
package b.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class y implements Callable<Bundle> {
    public y(b_2 client, int apiVersion, SkuDetails skuDetails, String skuType, d params, Bundle extraParams) {
    }

    @Override
    public Bundle call() {
        return null;
    }
}
