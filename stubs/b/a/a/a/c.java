// Stand-in for Play Billing 3's BillingClientStateListener (obfuscated b.a.a.a.c).
package b.a.a.a;

public interface c {
    void a(e billingResult);
}
