// Stand-in for Play Billing's table of ready-made billing results, by the fields the code reads.
package b1;

public class n_2 {
    public static final e_2 a = make(0, "");
    public static final e_2 b = make(-2, "Acknowledge is not supported.");
    public static final e_2 e = make(5, "Invalid product type.");
    public static final e_2 f = make(-2, "Extra params for buy intent are not supported.");
    public static final e_2 g = make(5, "Invalid purchase token.");
    public static final e_2 j = make(-1, "Service connection is disconnected.");
    public static final e_2 k = make(-3, "Timeout communicating with service.");
    public static final e_2 l = make(-2, "Subscriptions are not supported.");
    public static final e_2 m = make(-2, "Multi-item purchases are not supported.");
    public static final e_2 n = make(-2, "Offer tokens are not supported.");
    public static final e_2 o = make(-2, "Purchases with product details are not supported.");

    static e_2 make(int code, String message) {
        e_2 result = new e_2();
        result.b = code;
        result.c = message;
        return result;
    }
}
