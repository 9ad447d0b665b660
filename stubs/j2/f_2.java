// Stand-in for Play review's request-review-flow call on the review service. Never run here.
package j2;

import o2.d_2;

import r2.g_2;

public class f_2 implements Runnable {
    public f_2(d_2 manager, g_2 source, g_2 result, int which) {
    }

    @Override
    public void run() {
    }
}
