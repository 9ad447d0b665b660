// Stand-in for a Play Billing internal: makes an unmodifiable copy of a list.
package c.b.a.a.a.a;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class s {
    public static <E> List<E> j(Collection<E> elements) {
        return Collections.unmodifiableList(new ArrayList<>(elements));
    }
}
