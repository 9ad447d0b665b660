// Stand-in for Play Billing's internal single-item immutable list.
package s2;

import java.util.ArrayList;

/**
 * Unlike the immutable list it imitates, this one stays modifiable.
 */
public class m extends ArrayList<Object> {
    public m(Object item) {
        add(item);
    }
}
