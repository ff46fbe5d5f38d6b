/*
 * Subclasses supply only convert(), which fills a row from its item. The adapter inflates the one
 * layout for every row, counts and fetches items from the list it was given, and wires a click
 * handler to each row's root. A click goes through the public onItemClicked hook to the optional
 * listener, along with the RecyclerView captured when the adapter was attached.
 */
package app.picker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter over items that all use one row layout; a tap on a row reaches onItemClicked,
 * then the listener.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder2> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, BaseViewHolder2 holder, int position);
    }

    protected final Context context;
    /**
     * Held by reference, so later changes to the caller's list show here once the adapter is
     * notified.
     */
    protected final List<T> items;
    protected final int layoutId;
    private OnItemClickListener onItemClickListener;
    private RecyclerView recyclerView;

    public BaseRecyclerAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    public abstract void convert(BaseViewHolder2 holder, T item, int position);

    public T getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void onItemClicked(RecyclerView parent, BaseViewHolder2 holder, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(parent, holder, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Kept so that clicks can pass the parent list; it stays null until the adapter is
        // attached.
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public BaseViewHolder2 onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder2 holder = new BaseViewHolder2(LayoutInflater.from(context).inflate(layoutId, parent, false));
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, not at bind time, so a moved row reports its
            // current index; NO_POSITION, as during removal, is ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                onItemClicked(recyclerView, holder, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder2 holder, int position) {
        convert(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
