// Stand-in for Play in-app review's connection to the Play Store (obfuscated b.b.a.c.a.e.j).
package b.b.a.c.a.e;

import android.content.Context;

public class j {
    public j(Context context) {
    }
}
