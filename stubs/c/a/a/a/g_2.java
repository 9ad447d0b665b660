// Stand-in for a Play Billing internal: a billing result; a_3 is its response code (0 = OK).
package c.a.a.a;

public class g_2 {
    public int a_3;

    public g_2(int responseCode) {
        a_3 = responseCode;
    }
}
