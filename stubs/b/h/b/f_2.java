// Stand-in for a NotificationCompat internal: reads a built notification's extras.
package b.h.b;

import android.app.Notification;
import android.os.Bundle;

public class f_2 {
    public static Bundle z(Notification notification) {
        return notification.extras;
    }
}
