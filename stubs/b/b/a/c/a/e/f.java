// Stand-in for Play in-app review's ReviewManager (obfuscated b.b.a.c.a.e.f): there is no Play Store here,
// so every request fails and no review flow shows.
package b.b.a.c.a.e;

import android.app.Activity;

public class f {
    public f(j connection) {
    }

    /** Asks for the review info: fails. */
    public ReviewTask b() {
        return new ReviewTask();
    }

    /** Launches the review flow: fails, nothing shows. */
    public ReviewTask a(Activity activity, Object reviewInfo) {
        return new ReviewTask();
    }
}
