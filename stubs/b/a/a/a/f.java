// Stand-in for Play Billing 3's AcknowledgePurchaseParams (obfuscated b.a.a.a.f): the purchase token.
package b.a.a.a;

public class f {
    public String a;
}
