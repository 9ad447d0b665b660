// Stand-in for Play Billing's Purchase: a purchase as the Play Store's JSON describes it (c).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    public final JSONObject c;

    /**
     * The signature is ignored here, while Play Billing's Purchase keeps it.
     */
    public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
        c = new JSONObject(jsonPurchaseInfo);
    }
}
