// Stand-in for the PremiumHelper SDK's stored values (o5.a_2, read through a_2.a_3.a): nothing is stored, so
// every read returns its default. Written from the callers only.
package o5;

public class a_2 {
    public static class a_3 {
        public static String a(a_2 values, String key, String defaultValue) {
            return defaultValue;
        }
    }
}
