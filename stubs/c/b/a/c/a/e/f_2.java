// Stand-in for a Play in-app review internal: the review manager. With no Play Store the review
// request fails, so nothing shows.
package c.b.a.c.a.e;

import android.app.Activity;

public class f_2 {
    public f_2(j service) {
    }

    /** Requests the review flow: the returned task has failed. */
    public o b() {
        return new o();
    }

    /** Launches the review flow of a granted request: never reached here. */
    public o a(Activity activity, Object reviewInfo) {
        return new o();
    }
}
