// Stand-in for Play Billing's BillingFlowParams.ProductDetailsParams: product details (a) and offer token (b).
package b1;

import androidx.appcompat.widget.z_2;

public class c_2 {
    public final h_2 a;
    public final String b;

    public c_2(z_2 builder) {
        a = (h_2) builder.a;
        b = builder.b;
    }
}
