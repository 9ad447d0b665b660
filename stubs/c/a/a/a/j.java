// Stand-in for a Play Billing internal: the purchases query response listener.
package c.a.a.a;

import com.android.billingclient.api.Purchase;

import java.util.List;

public interface j {
    void a(g_2 billingResult, List<Purchase> purchases);
}
