// Stand-in for three Play internals under one name: Play Billing's ProductDetailsParams builder
// (product details a, offer token b), its event logger (k, which drops entries) and Play review's
// ReviewManager wrapper (a the manager).
package androidx.appcompat.widget;

import com.google.android.gms.internal.play_billing.z1_2;

public class z_2 {
    public Object a;
    public String b;

    public z_2() {
    }

    public z_2(Object a) {
        this.a = a;
    }

    public void k(z1_2 entry) {
    }
}
