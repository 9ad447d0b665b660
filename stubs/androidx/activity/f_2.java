// Stand-in for Play Billing's outlined cast of an item of the old SkuDetails list (always empty here).
package androidx.activity;

public class f_2 {
    public static void j(Object item) {
    }
}
