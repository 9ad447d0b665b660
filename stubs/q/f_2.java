// Stand-in for Play Billing's BillingFlowParams.SubscriptionUpdateParams: old purchase token (c),
// proration mode (a), replacement mode (b), original external transaction id (d).
package q;

public class f_2 {
    public Object c;
    public Object d;
    public int a;
    public int b;

    public f_2(int kind) {
    }
}
