// Stand-in for Play's TaskCompletionSource: its task (a).
package r2;

import androidx.emoji2.text.t_2;

public class g_2 {
    public final t_2 a = new t_2();
}
