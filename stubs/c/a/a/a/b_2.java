// Stand-in for a Play Billing internal: the acknowledge-purchase response listener.
package c.a.a.a;

public interface b_2 {
    void a(g_2 billingResult);
}
