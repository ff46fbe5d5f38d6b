/*
 * Shows categories as a flat RecyclerView list of section titles and image cards. The caller
 * builds it as AdapterItem entries, where type 1 is a TitleItem and type 2 an ImageItem. Image
 * rows load their preview, show a VIP badge and report taps to an ItemClickListener. The aspect
 * ratio and corner radius are set once on the adapter and applied to each image card when it is
 * bound.
 */
package app.remotedata;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class RemoteItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ItemClickListener {

        void onItemClick(RemoteItem item);
    }

    public static class AdapterItem {

        /**
         * Must be 1 or 2 and match the subclass, 1 for TitleItem and 2 for ImageItem; other values
         * throw when the row is created, and a mismatched subclass throws when bound.
         */
        public int viewType;

        public AdapterItem(int viewType) {
            this.viewType = viewType;
        }

        public static class TitleItem extends AdapterItem {

            public RemoteCategory category;

            public TitleItem(RemoteCategory category) {
                super(1);
                this.category = category;
            }
        }

        public static class ImageItem extends AdapterItem {

            public RemoteItem item;

            public ImageItem(RemoteItem item) {
                super(2);
                this.item = item;
            }
        }
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(IdResources.titleText);
        }

        public static TitleViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.titleItem, parent, false);
            return new TitleViewHolder(itemView);
        }

        public void bind(RemoteCategory category) {
            this.titleView.setText(category.getCategoryName());
        }
    }

    public static class ImageViewHolder extends RecyclerView.ViewHolder {

        public final View itemView;
        public final ImageView coverView;
        public final ImageView badgeView;
        public final CardView cardView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.coverView = itemView.findViewById(IdResources.coverImage);
            this.badgeView = itemView.findViewById(IdResources.vipBadge);
            this.cardView = itemView.findViewById(IdResources.cardView);
        }

        public static ImageViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutResources.imageItem, parent, false);
            return new ImageViewHolder(itemView);
        }

        public void bind(RemoteItem item, ItemClickListener listener, String dimensionRatio, float cornerRadius) {
            // An empty or null ratio leaves the layout's own ratio in place.
            if (!TextUtils.isEmpty(dimensionRatio)) {
                // The cast requires the card's parent to be a ConstraintLayout, and the ratio uses
                // its dimensionRatio text, such as "3:4".
                ConstraintLayout.LayoutParams params = (
                    (ConstraintLayout.LayoutParams) this.cardView.getLayoutParams());
                params.dimensionRatio = dimensionRatio;
                this.cardView.setLayoutParams(params);
            }

            // Zero means leave the card's radius as it is, so the adapter cannot set a radius of
            // 0; a recycled card keeps the value applied before, which is the same adapter-wide
            // value.
            if (cornerRadius != 0) {
                this.cardView.setRadius(cornerRadius);
            }

            item.loadPreview(this.coverView);
            // Set on every bind, both ways, since a recycled holder may still show the badge from
            // another item.
            this.badgeView.setVisibility(item.isVip() ? View.VISIBLE : View.GONE);
            // A null listener at bind time makes taps do nothing; the listener used is the one set
            // when the row was bound.
            this.itemView.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            });
        }
    }

    public ArrayList<AdapterItem> items = new ArrayList<>();

    /**
     * The setters here do not notify the adapter, so set the ratio, listener and radius before
     * setItems, or rows already bound keep old values.
     */
    public String dimensionRatio;
    public ItemClickListener listener;

    /**
     * 0 by default, which bind treats as no radius change.
     */
    public float cornerRadius;


    public void setDimensionRatio(String dimensionRatio) {
        this.dimensionRatio = dimensionRatio;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    /**
     * Keeps the caller's list itself and rebinds every row.
     */
    public void setItems(ArrayList<AdapterItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        AdapterItem item = this.items.get(position);
        return item.viewType;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case 1:
                return TitleViewHolder.create(parent);
            case 2:
                return ImageViewHolder.create(parent);
            default:
                // Any viewType other than 1 or 2 fails here.
                throw new ClassCastException("Unknown viewType");
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AdapterItem adapterItem = this.items.get(position);

        int viewType = getItemViewType(position);
        switch (viewType) {
            case 1:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                AdapterItem.TitleItem titleItem = (AdapterItem.TitleItem) adapterItem;
                titleViewHolder.bind(titleItem.category);
                break;
            case 2:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                AdapterItem.ImageItem imageItem = (AdapterItem.ImageItem) adapterItem;
                imageViewHolder.bind(imageItem.item, this.listener, this.dimensionRatio, this.cornerRadius);
                break;

        }
    }
}
