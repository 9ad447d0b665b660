// Stand-in for Play Billing's internal list marker (b).
package s2;

public class h_2 {
    public static int b = 0;
}
