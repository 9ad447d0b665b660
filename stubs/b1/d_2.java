// Stand-in for Play Billing's BillingFlowParams, by the fields the code sets and reads.
package b1;

import com.google.android.gms.internal.play_billing.w2_2;

import java.util.List;

import q.f_2;

public class d_2 {
    public boolean a;
    public String b;
    public String c;
    public f_2 d;
    public w2_2 e;
    public List f;
    public boolean g;
}
