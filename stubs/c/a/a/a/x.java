// Stand-in for a Play Billing internal: the connection to the Play Store billing service. Nothing
// binds it here (no Play Store).
package c.a.a.a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class x implements ServiceConnection {
    public x(d_2 client, e_2 listener) {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
