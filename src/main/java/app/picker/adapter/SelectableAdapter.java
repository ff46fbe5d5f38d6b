/*
 * Adds a set of selected items; selectSingle clears the set before adding, so exactly one item
 * remains. A TreeSet with no comparator needs T to be Comparable, or adding throws
 * ClassCastException.
 */
package app.picker.adapter;

import android.content.Context;

import java.util.List;
import java.util.TreeSet;

/**
 * A list adapter that keeps which of its items are selected.
 */
public abstract class SelectableAdapter<T, VH extends BaseViewHolder2> extends BaseRecyclerAdapter<T> {
    protected final TreeSet<T> selectedItems = new TreeSet<>();

    public SelectableAdapter(Context context, int layoutId, List<T> items) {
        super(context, items, layoutId);
    }

    public TreeSet<T> getSelectedItems() {
        return selectedItems;
    }

    public void selectSingle(T item) {
        selectedItems.clear();
        selectedItems.add(item);
    }
}
