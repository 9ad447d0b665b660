// Stand-in for a Play Billing internal: the details of a product on sale.
package c.a.a.a;

public class h {
}
