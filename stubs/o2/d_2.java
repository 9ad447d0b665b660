// Stand-in for Play review's ReviewManager internals: package name (b), the Play Store review
// service (a: null, there is no Play Store here) and the logger (c).
package o2;

import android.content.Context;

import b1.a_2;

import m2.j_2;

public class d_2 {
    public static final a_2 c = new a_2(0);
    public final String b;
    public final j_2 a = null;

    public d_2(Context context) {
        b = context.getPackageName();
    }
}
