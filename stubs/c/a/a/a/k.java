// Stand-in for a Play Billing internal: the purchases updated listener.
package c.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface k {
    void A(g_2 billingResult, List<Purchase> purchases);
}
