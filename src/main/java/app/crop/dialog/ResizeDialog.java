/*
 * A bottom-sheet dialog for choosing the output size of an image whose base width and height come
 * from the constructor. A list offers the three MODES with single selection. The third mode
 * reveals two linked fields that keep the base aspect ratio as either one is typed, and the done
 * button turns the choice into a size. The first mode reports the base size and closes the dialog;
 * the other two first play a rewarded ad through the host activity and report the size only when
 * it completes.
 */
package app.crop.dialog;

import android.app.Dialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.crop.R;
import com.draveto.module.smartapp.app.QXActivity;
import com.draveto.module.smartapp.base.BaseActivity;

import app.picker.adapter.BaseRecyclerAdapter;
import app.picker.adapter.BaseViewHolder2;
import app.picker.adapter.SelectableAdapter;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class ResizeDialog extends Dialog {

    public interface ResizeListener {
        void onSizeSelected(String mode, int w, int h);
        void onModeChanged(String mode);
    }

    /**
     * Order matters: index 0 is the default selection and the only mode without an ad, and the
     * done handler and the list binding match the modes by position.
     */
    public static final String[] MODES = {
            "标准",
            "超高清",
            "自定义"
    };

    /**
     * The host activity supplies the ad manager that decides whether the reward icon shows and
     * plays the rewarded ad.
     */
    public final QXActivity activity;

    /**
     * The base size is reported as-is by the first mode and sets the ratio for the second mode and
     * for the linked fields. It stays 0 until the three-argument constructor sets it.
     */
    public int baseWidth;
    public int baseHeight;

    public View customSizeView;
    public EditText widthEdit;
    public EditText heightEdit;
    public RecyclerView recyclerView;
    public SelectableAdapter<String, BaseViewHolder2> adapter;

    public ResizeDialog(@NonNull QXActivity activity, int width, int height) {
        // The chained constructor builds the views and watchers before the base size is stored.
        // The watchers and the done handler read it only when they fire, so they see these values.
        this(activity);
        baseWidth = width;
        baseHeight = height;
    }

    public ResizeDialog(@NonNull QXActivity activity) {
        super(activity, R.style.BottomDialogStyle);
        this.activity = activity;

        setContentView(R.layout.dialog_size);
        initViews();

        Window window = this.getWindow();

        // Stretches the window across the screen width and lets its height follow the content.
        if (null != window) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();

        System.gc();
    }

    /**
     * Each watcher detaches the other while it writes the other field, so the two edits don't keep
     * triggering each other.
     */
    public TextWatcher heightWatcher;
    public TextWatcher widthWatcher;

    public ResizeListener listener;

    public final void initViews() {
        widthEdit = findViewById(R.id.widthEditText);
        heightEdit = findViewById(R.id.heightEditText);
        customSizeView = findViewById(R.id.customSizeView);

        findViewById(R.id.buttonDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The adapter starts with the first mode selected and routes clicks through
                // selectSingle; first() takes the selected mode.
                TreeSet<String> item = adapter.getSelectedItems();
                // Done does nothing with no selection or while the base size is unknown, which
                // also keeps the width nonzero for the ratio in the second mode.
                if (item.isEmpty() || baseHeight == 0 || baseWidth == 0) {
                    return;
                }
                final String mode = item.first();

                final int width = baseWidth;
                final int height = baseHeight;

                if (listener != null) {
                    // The listener learns the mode on every done tap that passes the check above,
                    // even if custom input later turns out to be missing or invalid.
                    listener.onModeChanged(mode);
                }

                if (MODES[0].equals(mode)) {
                    if (listener != null) {
                        listener.onSizeSelected(mode, width, height);
                    }

                    ResizeDialog.this.dismiss();
                } else if (MODES[1].equals(mode)) {
                    // The second mode fixes the width at 1920 and scales the height by the base
                    // ratio in float, then truncates. For example, a base of 1000x500 gives
                    // 1920x960.
                    final int realWidth = 1920;
                    final int realHeight = (int)(1920f * ((float)height / width));

                    showRewardAndApply(mode, realWidth, realHeight);

                } else if (MODES[2].equals(mode)) {
                    // The third mode uses the typed values as they stand; the watchers keep them
                    // at the base ratio whenever either field is edited.
                    String widthText = widthEdit.getText().toString();
                    String heightText = heightEdit.getText().toString();

                    if (!TextUtils.isEmpty(widthText) && !TextUtils.isEmpty(heightText)) {
                        int realWidth = 0;
                        int realHeight = 0;
                        // Non-numeric or too-large text shows a toast and leaves the dialog open.
                        try {
                            realWidth = Integer.parseInt(widthText);
                            realHeight = Integer.parseInt(heightText);
                        } catch (Exception e) {
                            ToastUtils.showShort("请输入正确的宽高");
                            return;
                        }

                        showRewardAndApply(mode, realWidth, realHeight);
                    } else {
                        ToastUtils.showShort("请输入宽高");
                    }
                }
            }
        });

        heightWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The width watcher is detached while this writes the width, and reattached after
                // the write.
                widthEdit.removeTextChangedListener(widthWatcher);
                int height = 0;
                try {
                    // Unparseable text, such as an empty field after a delete, counts as 0, so the
                    // other field shows 0.
                    height = Integer.parseInt(s.toString());
                } catch (Exception e) {
                }

                // Height to width in base ratio, e.g. base 1000x500, height 200 gives 400; integer
                // division truncates. A zero base height gives 0, which done refuses.
                int width = baseHeight == 0 ? 0 : height * baseWidth / baseHeight;
                widthEdit.setText(String.valueOf(width));
                widthEdit.addTextChangedListener(widthWatcher);
            }
        };

        widthWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                heightEdit.removeTextChangedListener(heightWatcher);
                int width = 0;
                try {
                    width = Integer.parseInt(s.toString());
                } catch (Exception e) {
                }

                // Width to height in the base ratio; for example, base 1000x500 and width 400 give
                // 200, with truncating integer division.
                int height = baseWidth == 0 ? 0 : width * baseHeight / baseWidth;
                heightEdit.setText(String.valueOf(height));
                heightEdit.addTextChangedListener(heightWatcher);
            }
        };

        widthEdit.addTextChangedListener(widthWatcher);
        heightEdit.addTextChangedListener(heightWatcher);

        //激励广告是否可以播放
        final boolean showRewardIcon = activity != null ? activity.getAdManager().isRewardReady("ad_reward_save_high_definition_photo") : false;

        List<String> modes = Arrays.asList(MODES);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SelectableAdapter<String, BaseViewHolder2>(getContext(), R.layout.item_size, modes) {

            // Starts at 0 to match the first mode selected below, so the first click redraws that
            // row and clears its radio button.
            public int lastSelected = 0;

            @Override
            public void onItemClicked(RecyclerView parent, BaseViewHolder2 holder, int position) {
                super.onItemClicked(parent, holder, position);

                // The old row is redrawn before selectSingle, and the clicked row after it, so
                // both radio buttons repaint.
                if (lastSelected != -1) {
                    notifyItemChanged(lastSelected);
                }

                selectSingle(getItem(position));
                lastSelected = position;
                notifyItemChanged(position);
            }

            @Override
            public void convert(BaseViewHolder2 helper, String item, int position) {
                helper.setText(R.id.modeRbtn, item);
                RadioButton radioButton = helper.getView(R.id.modeRbtn);
                radioButton.setChecked(selectedItems.contains(item));

                // The reward icon shows on the second and third modes only when the ad was ready
                // at build time, and never on the first mode.
                helper.getView(R.id.hdCategoryIv).setVisibility(
                        MODES[0].equals(item) ? View.GONE : showRewardIcon ? View.VISIBLE : View.GONE);
            }
        };

        // Marks the first mode selected before any click, in step with lastSelected being 0.
        adapter.getSelectedItems().add(modes.get(0));

        SimpleItemAnimator animator = (SimpleItemAnimator) recyclerView.getItemAnimator();
        if (animator != null) {
            // Turning off change animations makes notifyItemChanged repaint the radio buttons in
            // place instead of cross-fading them.
            animator.setSupportsChangeAnimations(false);
        }

        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder2 holder, int position) {
                String mode = adapter.getItem(position);
                // The custom fields show only for the third mode. INVISIBLE keeps their space, so
                // the dialog height doesn't jump between modes.
                if (MODES[2].equals(mode)) {
                    customSizeView.setVisibility(View.VISIBLE);
                } else {
                    customSizeView.setVisibility(View.INVISIBLE);
                }
            }
        });

        recyclerView.setAdapter(adapter);
    }

    public void setListener(ResizeListener listener) {
        this.listener = listener;
    }

    public final void showRewardAndApply(final String mode, final int width, final int height) {

        // No ad plays and no size is reported if the host is missing or finishing.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        //激励视频广告验证
        activity.showRewardAd("ad_reward_save_high_definition_photo", new BaseActivity.Callback() {
            @Override
            public void onComplete() {
                // Size is reported only after the ad completes; the listener closes the dialog
                // once it accepts the size.
                if (listener != null) {
                    listener.onSizeSelected(mode, width, height);
                }
            }
        });
    }
}
