// Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served in that version): the members this
// app calls, written from its callers.
package com.chad.library.adapter.base.entity;

/** An item of a multi-type list: its type picks the row layout. */
public interface MultiItemEntity {
    int getItemType();
}
