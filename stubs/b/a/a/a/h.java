// Stand-in for Play Billing 3's PurchasesUpdatedListener (obfuscated b.a.a.a.h).
package b.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface h {
    void w(e billingResult, List<Purchase> purchases);
}
