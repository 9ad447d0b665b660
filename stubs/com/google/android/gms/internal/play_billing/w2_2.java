// Stand-in for Play Billing's internal immutable list: b the empty one, k() a copy of a collection.
package com.google.android.gms.internal.play_billing;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class w2_2 extends u2_2 {
    public static final w2_2 b = new w2_2(new ArrayList<>());
    private final List<Object> items;

    private w2_2(List<Object> items) {
        this.items = items;
    }

    public static w2_2 k(Collection items) {
        return new w2_2(new ArrayList<Object>(items));
    }

    @Override
    public Object get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
