// Stand-in for a Play Billing internal: the billing results it answers with, by response code.
package c.a.a.a;

public class y {
    public static final g_2 b = new g_2(-2); // feature not supported (acknowledge)
    public static final g_2 c = new g_2(3); // billing unavailable
    public static final g_2 d = new g_2(5); // developer error: already connecting
    public static final g_2 e = new g_2(5); // developer error: no product type
    public static final g_2 g = new g_2(5); // developer error: no purchase token
    public static final g_2 i = new g_2(0); // OK: already connected
    public static final g_2 j = new g_2(-1); // service disconnected
    public static final g_2 o = new g_2(-2); // feature not supported (product details)
}
