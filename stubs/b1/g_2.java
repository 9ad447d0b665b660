// Stand-in for Play Billing's offer details of a product: its offer token (a).
package b1;

public class g_2 {
    public String a;
}
