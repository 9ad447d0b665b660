// Stand-in for Play Billing 3's AcknowledgePurchaseResponseListener.
package b.a.a.a;

public interface g {
    void a(e billingResult);
}
