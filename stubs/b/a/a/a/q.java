// Stand-in for Play Billing 3's SkuDetailsResponseListener.
package b.a.a.a;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface q {
    void a(e billingResult, List<SkuDetails> skuDetailsList);
}
