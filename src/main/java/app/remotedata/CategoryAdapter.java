/*
 * Shows category names in a RecyclerView, highlights the one chosen with setSelectedCategory, and
 * reports row taps to a CategoryClickListener. Rows come from a caller-built list of ListItem
 * entries whose viewType picks the holder; only type 1, backed by CategoryListItem, is handled.
 * Changing the items or the selection rebinds every row.
 */
package app.remotedata;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface CategoryClickListener {

        void onCategoryClick(RemoteCategory category);
    }

    public static class ListItem {

        /**
         * Type 1 is the only value onCreateViewHolder accepts; any other value throws when its row
         * is created.
         */
        public int viewType;

        public ListItem(int viewType) {
            this.viewType = viewType;
        }

        public static class CategoryListItem extends ListItem {

            public RemoteCategory category;

            public CategoryListItem(RemoteCategory category) {
                super(1);
                this.category = category;
            }
        }
    }

    public static class CategoryViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final TextView titleView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.titleView = itemView.findViewById(IdResources.titleText);
        }

        public static CategoryViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.categoryItem, parent, false);
            return new CategoryViewHolder(itemView);
        }

        public void bind(RemoteCategory category, CategoryClickListener listener, boolean selected) {
            this.titleView.setText(category.getCategoryName());
            // The title view's selected state carries the adapter's selection flag for this row.
            this.titleView.setSelected(selected);
            // The listener is captured at bind time, so one set later only reaches rows bound
            // after that; a null listener makes taps do nothing.
            this.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onCategoryClick(category);
                }
            });
        }
    }

    /**
     * Starts empty, so getItemCount is 0 before setItems; setItems keeps the caller's list itself,
     * so later changes to it show only after a notify call.
     */
    public ArrayList<ListItem> items = new ArrayList<>();
    public CategoryClickListener listener;

    /**
     * Null means no row is highlighted.
     */
    public RemoteCategory selected = null;

    public void setListener(CategoryClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedCategory(RemoteCategory category) {
        this.selected = category;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        ListItem item = this.items.get(position);
        return item.viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return CategoryViewHolder.create(parent);
            default:
                throw new ClassCastException("Unknown viewType");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ListItem listItem = this.items.get(position);

        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                // An item with viewType 1 must be a CategoryListItem, or this cast throws.
                ListItem.CategoryListItem categoryListItem = (ListItem.CategoryListItem) listItem;
                categoryViewHolder.bind(categoryListItem.category, this.listener,
                    this.selected != null
                        && this.selected.getCategoryName().equals(categoryListItem.category.getCategoryName()));
                break;

        }
    }
}
