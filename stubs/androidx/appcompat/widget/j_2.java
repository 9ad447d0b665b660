// Stand-in for Play Billing's main-thread callbacks (deliver a result or a timeout to a listener),
// picked by the int. With no Play Store service nothing posts them.
package androidx.appcompat.widget;

public class j_2 implements Runnable {
    public j_2(Object client, Object value, int which) {
    }

    @Override
    public void run() {
    }
}
