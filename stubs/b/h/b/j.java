// Stand-in for a NotificationCompat internal: action extras for platforms that keep them apart.
package b.h.b;

import android.os.Bundle;
import android.util.SparseArray;

import java.util.List;

public class j {
    /** The non-null extras by action index, or null when there are none. */
    public static SparseArray<Bundle> a(List<Bundle> actionExtras) {
        SparseArray<Bundle> array = null;
        for (int i = 0; i < actionExtras.size(); i++) {
            if (actionExtras.get(i) != null) {
                if (array == null) {
                    array = new SparseArray<>();
                }
                array.put(i, actionExtras.get(i));
            }
        }
        return array;
    }

    /** An action's remote inputs as bundles: the actions here carry none. */
    public static Bundle[] b(Object[] remoteInputs) {
        return null;
    }
}
