// A small replacement for the outside library d.ju, written from its callers.
package d.ju;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A read-only iterator that cycles over a list: {@link #next()} wraps round to the first item
 * after the last. As an {@link Iterable} it gives each item once.
 */
public class RoCycleIter<T> implements Iterator<T>, Iterable<T> {

    private final List<T> list;

    /**
     * Index of the current item; -1 before any is taken.
     */
    private int index = -1;

    public RoCycleIter(List<T> list) {
        this.list = list;
    }

    @Override
    public boolean hasNext() {
        return !list.isEmpty();
    }

    @Override
    public T next() {
        index = (index + 1) % list.size();
        return list.get(index);
    }

    /**
     * @return the current item, or the first one when none has been taken yet.
     */
    public T currentOrNext() {
        return index < 0 ? next() : list.get(index);
    }

    /**
     * @throws UnsupportedOperationException always: the list is read-only.
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }

    /**
     * @return a one-pass, read-only iterator over the items.
     */
    @Override
    public Iterator<T> iterator() {
        return Collections.unmodifiableList(list).iterator();
    }
}
