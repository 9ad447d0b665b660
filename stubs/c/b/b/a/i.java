// Stand-in for a Play Billing internal: the iterator of a one-element list (l).
package c.b.b.a;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class i<E> implements Iterator<E> {
    public E element;
    public boolean done;

    public i(E element) {
        this.element = element;
    }

    @Override
    public boolean hasNext() {
        return !done;
    }

    @Override
    public E next() {
        if (done) {
            throw new NoSuchElementException();
        }
        done = true;
        return element;
    }
}
