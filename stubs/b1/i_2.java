// Stand-in for Play Billing's PurchasesUpdatedListener: r(result, purchases).
package b1;

import java.util.List;

public interface i_2 {
    void r(e_2 billingResult, List purchases);
}
