// Stand-in for Play Billing's internal holder of the empty purchase list (e).
package com.google.android.gms.internal.play_billing;

import java.util.List;

public class b_2 {
    public static final List e = w2_2.b;
}
