// Stand-in for Play Billing 3's table of fixed BillingResults (obfuscated b.a.a.a.n).
package b.a.a.a;

public class n {
    public static final e e = of(5);   // developer error
    public static final e f = of(-2);  // feature not supported
    public static final e g = of(-2);
    public static final e i = of(0);   // ok
    public static final e j = of(-1);  // service disconnected
    public static final e k = of(-3);  // service timeout
    public static final e l = of(-2);
    public static final e m = of(-2);

    private static e of(int code) {
        e result = new e();
        result.a = code;
        return result;
    }
}
