// Stand-in for a Play Billing internal: an unmodifiable list of one element.
package c.b.b.a;

import java.util.AbstractCollection;

public class l<E> extends AbstractCollection<E> {
    public E element;

    public l(E element) {
        this.element = element;
    }

    @Override
    public i<E> iterator() {
        return new i<>(element);
    }

    @Override
    public int size() {
        return 1;
    }
}
