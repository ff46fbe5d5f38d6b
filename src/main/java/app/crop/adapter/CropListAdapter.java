/*
 * Shows a list of crop layouts as divider rows and image rows, and keeps at most one item marked
 * active. A click clears the flag on the old selection, sets it on the new one and redraws both
 * rows. convert then paints the active or normal background and loads the item's preview from the
 * app's bundled assets.
 */
package app.crop.adapter;

import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.lanbenia.crop.BaseActivity;
import com.lanbenia.crop.R;
import com.lanbenia.crop.model.CropInfo;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;

import java.util.List;

public class CropListAdapter extends BaseMultiItemQuickAdapter<CropInfo, BaseViewHolder> {
    /**
     * -1 means nothing is selected yet, so the first click has no old row to clear.
     */
    public int selectedPosition = -1;
    public BaseActivity activity;

    public CropListAdapter(List<CropInfo> data, BaseActivity activity) {
        super(data);
        this.activity = activity;

        // View type 0 is a divider row and type 1 an image row; convert binds only type 1.
        addItemType(0, R.layout.item_crop_divider);
        addItemType(1, R.layout.item_crop_image);
    }

    @Override
    public void setOnItemClick(View view, int position) {
        // The old row is redrawn with its flag cleared before the new index is stored, so both
        // rows repaint.
        if (selectedPosition != -1) {
            getData().get(selectedPosition).setActive(false);
            notifyItemChanged(selectedPosition);
        }
        selectedPosition = position;
        getData().get(selectedPosition).setActive(true);
        notifyItemChanged(selectedPosition);
        super.setOnItemClick(view, position);
    }

    @Override
    public void convert(BaseViewHolder helper, CropInfo item) {
        switch (helper.getItemViewType()) {
            case 1:
                ImageView imageView = helper.getView(R.id.image);
                View background = helper.getView(R.id.background);
                if (item.isActive()) {
                    background.setBackgroundResource(R.drawable.mode_bg_active);
                } else {
                    background.setBackgroundResource(R.drawable.mode_bg);
                }
                Glide.with(activity).load(String.format("file:///android_asset/layout/%s", item.getImg())).into(imageView);
                break;
        }
    }
}
