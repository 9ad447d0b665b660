// Stand-in for Play Billing 3's BillingClient (obfuscated b.a.a.a.a): no Play Store billing service here.
package b.a.a.a;

public abstract class a_2 {
    /** Connects to the billing service and tells the listener how it went. */
    public abstract void a(c listener);
}
