/*
 * Lists membership plans in a RecyclerView, one row per VipItem, and forwards row taps to the
 * OnPlanClickListener given at construction. The row whose selected flag is set gets the
 * highlight. The adapter never changes selection itself: the owner updates the items' flags and
 * then calls a notify method so the rows rebind.
 */
package vip.center.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.user.storage.VipItem;
import promo.dialog.DimenIds;
import promo.dialog.LayoutIds;
import promo.dialog.ViewIds;

import java.util.ArrayList;

public class PlanAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holds the caller's list by reference, since setItems only assigns it, so changes the owner
     * makes to these items appear after the next notify.
     */
    public ArrayList<VipItem> items;
    public final OnPlanClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return PlanAdapter.PlanViewHolder.create(parent);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public void setItems(ArrayList<VipItem> items) {
        this.items = items;
        // Uses a full refresh because a replaced list may differ in size and content at any
        // position.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VipItem item = this.items.get(position);
        // The cast holds because onCreateViewHolder returns a PlanViewHolder for every view type.
        PlanViewHolder planHolder = (PlanViewHolder) holder;
        planHolder.bind(item, this.listener);
    }

    public PlanAdapter(OnPlanClickListener listener) {
        this.items = new ArrayList<>();
        this.listener = listener;
    }

    public interface OnPlanClickListener {
        void onClick(VipItem item);
    }

    public static class PlanViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView nameText;
        public TextView descText;
        public TextView priceText;
        public ImageView checkIcon;

        public static PlanAdapter.PlanViewHolder create(ViewGroup parent) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.itemVipPlan, parent, false);
            return new PlanAdapter.PlanViewHolder(itemView);
        }

        public PlanViewHolder(View itemView) {
            super(itemView);
            this.root = itemView;
            this.nameText = itemView.findViewById(ViewIds.planNameText);
            this.descText = itemView.findViewById(ViewIds.planDescText);
            this.priceText = itemView.findViewById(ViewIds.planPriceText);
            this.checkIcon = itemView.findViewById(ViewIds.planCheckIcon);
        }

        public void bind(VipItem item, PlanAdapter.OnPlanClickListener listener) {
            // Holders are recycled across positions, so the click handler is set again on every
            // bind to capture the item now shown.
            this.root.setOnClickListener((clicked) -> {
                listener.onClick(item);
            });
            this.nameText.setText(item.name);
            this.descText.setText(item.description);
            this.priceText.setText("¥" + item.price);
            // Both branches set the icon and the background, so a recycled row never keeps the
            // previous item's highlight.
            if (item.selected) {
                this.checkIcon.setVisibility(View.VISIBLE);
                this.root.setBackgroundResource(DimenIds.planBackgroundSelected);
            } else {
                this.checkIcon.setVisibility(View.GONE);
                this.root.setBackgroundResource(DimenIds.planBackground);
            }

        }
    }
}
