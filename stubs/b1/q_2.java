// Stand-in for Play Billing's background calls (query purchases, acknowledge, buy intent), picked by
// the int. With no Play Store service nothing runs them.
package b1;

import java.util.concurrent.Callable;

public class q_2 implements Callable<Object> {
    public q_2(b_2 client, Object first, Object second, int which) {
    }

    @Override
    public Object call() {
        return null;
    }
}
