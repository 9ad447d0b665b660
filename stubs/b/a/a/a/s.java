// Stand-in for Play Billing 3's legacy buy-intent call (obfuscated b.a.a.a.s): no service, no buy intent.
package b.a.a.a;

import android.os.Bundle;

import com.android.billingclient.api.SkuDetails;

import java.util.concurrent.Callable;

public class s implements Callable<Bundle> {
    public s(b_2 client, SkuDetails skuDetails, String skuType) {
    }

    @Override
    public Bundle call() {
        return null;
    }
}
