// Stand-in for Play Billing 3's BillingResult (obfuscated b.a.a.a.e): a response code.
package b.a.a.a;

public class e {
    public int a;
}
