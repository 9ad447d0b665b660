// Stand-in for a Play Billing internal: the billing client state listener (setup finished).
package c.a.a.a;

public interface e_2 {
    void a(g_2 billingResult);
}
