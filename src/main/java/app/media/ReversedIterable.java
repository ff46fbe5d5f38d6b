/*
 * Iterates a list from last to first without copying it. Changes made to the list elsewhere show
 * through this view.
 */
package app.media;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

public class ReversedIterable<T> implements Iterable<T> {
    public final List<T> items;

    public ReversedIterable(List<T> list) {
        this.items = list;
    }

    public static <T> ReversedIterable<T> of(List<T> list) {
        return new ReversedIterable<>(list);
    }

    @Override
    public Iterator<T> iterator() {
        // Starting the ListIterator at size() puts its cursor past the last element, so each
        // previous() walks backwards.
        final ListIterator<T> reverse = items.listIterator(items.size());
        return new Iterator<T>() {
            @Override
            public boolean hasNext() {
                return reverse.hasPrevious();
            }

            @Override
            public T next() {
                return reverse.previous();
            }

            @Override
            public void remove() {
                // Removes the element most recently returned by next(), from the shared list.
                reverse.remove();
            }
        };
    }
}
