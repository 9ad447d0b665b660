// Stand-in for Play Billing's ProductDetails: JSON (b), id (c), type (d), token (f), doc id (g),
// subscription offers (h) and the one-time offer (a()). Nothing makes one here: no Play Store.
package b1;

import org.json.JSONObject;

import java.util.List;

public class h_2 {
    public JSONObject b;
    public String c;
    public String d;
    public String f;
    public String g;
    public List h;

    public g_2 a() {
        return null;
    }
}
