// Stand-in for Play Billing's BillingResult and its builder (b() makes one, a() builds it):
// a response code (b) and a debug message (c).
package b1;

public class e_2 {
    public int b;
    public String c = "";

    public static e_2 b() {
        return new e_2();
    }

    public e_2 a() {
        e_2 result = new e_2();
        result.b = b;
        result.c = c;
        return result;
    }
}
