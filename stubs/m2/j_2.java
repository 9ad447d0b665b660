// Stand-in for Play review's connection to the Play Store review service. Never made here.
package m2;

import r2.g_2;

public class j_2 {
    public void b(Runnable request, g_2 taskSource) {
    }
}
