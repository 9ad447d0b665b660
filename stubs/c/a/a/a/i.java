// Stand-in for a Play Billing internal: the product details response listener.
package c.a.a.a;

import java.util.List;

public interface i {
    void a(g_2 billingResult, List<h> productDetailsList);
}
