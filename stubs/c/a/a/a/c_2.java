// Stand-in for a Play Billing internal: the billing client type; d_2 is the only client.
package c.a.a.a;

public abstract class c_2 {
}
