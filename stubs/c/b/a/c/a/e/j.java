// Stand-in for a Play in-app review internal: the review service of the Play Store, which is not
// here.
package c.b.a.c.a.e;

import android.content.Context;

public class j {
    public j(Context context) {
    }
}
