// Stand-in for BaseRecyclerViewAdapterHelper 3.x (not served in that version): the members this
// app calls, written from its callers.
package com.chad.library.adapter.base.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/** A row holder that finds its views by id. */
public class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View view) {
        super(view);
    }

    public <T extends View> T getView(int viewId) {
        // A missing id gives null here; the library throws instead.
        return itemView.findViewById(viewId);
    }
}
