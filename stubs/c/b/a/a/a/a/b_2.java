// Stand-in for a Play Billing internal: holds the empty list (g) of an answer with no items.
package c.b.a.a.a.a;

import java.util.Collections;
import java.util.List;

public class b_2 {
    @SuppressWarnings("rawtypes")
    public static final List g = Collections.emptyList();
}
