/*
 * Shape-crop screen: it shows the intent's image in a PathCropView and lets the user draw a custom
 * outline or pick a preset shape from a horizontal list. It then saves the cut and opens
 * ResultActivity with it. A drawn outline comes back through the view's listener and is kept in
 * cutLayout, so choosing the custom item restores it. A non-null intent type marks a launch from
 * another app: the preset list is hidden, back and cancel finish without the popup ad, and the
 * type is passed on to ResultActivity. When a ResultShouZhangEvent later arrives, this screen
 * returns the saved image as its result and finishes.
 */
package com.lanbenia.crop.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.lanbenia.crop.BaseActivity;
import com.lanbenia.crop.InitApp;
import com.lanbenia.crop.model.CropInfo;
import com.lanbenia.crop.model.event.ResultShouZhangEvent;
import com.draveto.module.crop.pathcrop.PathCropView;
import com.lanbenia.crop.R;

import app.pref.SmartPrefs;
import app.crop.adapter.CropListAdapter;
import app.crop.dialog.LoadingDialog;
import app.crop.dialog.VideoDialog;
import app.picker.PictureUtils;
import app.crop.shape.ShapeSet;
import app.media.AssetUtils;
import com.blankj.utilcode.util.LogUtils;
import com.blankj.utilcode.util.UriUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PathCropActivity extends BaseActivity {
    public Uri sourceUri = null;

    /**
     * Null when opened from the home buttons; set when MainActivity forwards an image from another
     * app.
     */
    public String mimeType = null;

    public PathCropView pathCropView;

    public RecyclerView recyclerView;
    public CropListAdapter cropAdapter;

    /**
     * Last outline drawn in CUT mode; null until one is drawn and again after reset.
     */
    public ShapeSet cutLayout;

    /**
     * Shape name sent on to the result screen: 'custom' or a preset's asset path, and empty if no
     * list item was ever tapped.
     */
    public String cropPath = "";

    public boolean isDialogState = false;

    /**
     * Entry 0 is the custom-drawing item; the rest are presets from the crop config.
     */
    public List<CropInfo> cropList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_path_crop);

        sourceUri = getIntent().getData();
        mimeType = getIntent().getType();

        if (sourceUri == null) {
            // No image to crop
            finish();
            return;
        }

        pathCropView = findViewById(R.id.path_crop_view);
        pathCropView.setSourceImage(sourceUri);
        pathCropView.scheduleInvalidate();
        pathCropView.setListener(new PathCropView.CutListener() {
            @Override
            public void onCutLayout(final ShapeSet cutLayout) {
                applyCutLayout(cutLayout);
            }
        });

        // bindViews must run before loadCropList, because it creates cropAdapter and loadCropList
        // calls notifyDataSetChanged on it.
        bindViews();

        loadCropList();

        // 判断该界面，之前是否弹出过对话框
        isDialogState = SmartPrefs.getPrefs().getBoolean("PATH_CROP_DIALOG_STATE");
        if (!isDialogState) showWorkingManual();

        // Preloads the popup that back and cancel show for home-screen launches.
        getAdManager().preloadPopup("ad_popup_back_to_homepage");

        // Registration lets the result screen's event reach onMessageEvent; it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    /**
     * 加载裁剪列表
     */
    public final void loadCropList() {
        // Cleared first so a repeated call does not duplicate entries.
        cropList.clear();
        // Option 0 with null fields is the custom entry that the click handler maps to CUT mode.
        cropList.add(new CropInfo(0, null, null));

        for (CropInfo info : PictureUtils.loadCropConfig().getCropList()) {
            // Every config entry is forced to option 1, the preset branch in the click handler,
            // and starts inactive.
            info.setCrop_option(1);
            info.setActive(false);
            cropList.add(info);
        }

        cropAdapter.notifyDataSetChanged();
    }

    /**
     * 弹出 VideoDialog
     */
    public final void showWorkingManual() {
        VideoDialog workingManualDialog = new VideoDialog(this, "图形抠图操作指南", "手绘任意形状，常用图形扣取形状内图片。", "path_crop", new VideoDialog.DismissListener() {
            @Override
            public void onDismissed(VideoDialog dialog) {
                dialog.dismiss();
            }
        });
        workingManualDialog.show(getSupportFragmentManager(), "WorkingManualDialog");
        // The flag is stored as soon as the dialog is shown, not when it is dismissed.
        SmartPrefs.putBoolean("PATH_CROP_DIALOG_STATE", true);
    }

    /**
     * 记下当前形状并交给裁剪视图
     */
    private void applyCutLayout(ShapeSet cutLayout) {
        this.cutLayout = cutLayout;
        pathCropView.setCutLayout(cutLayout);
    }

    private void exitActivity(boolean complete){
        // The popup's completion flag is not used; the screen finishes either way.
        finish();
    }

    @Override
    public void onBackPressed() {
        // Home-screen launches leave through the popup ad, while launches from another app close
        // at once.
        if (mimeType == null) {
            getAdManager().showPopup("ad_popup_back_to_homepage", complete -> exitActivity(complete));

            return;
        }
        finish();
    }

    public final void bindViews() {
        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mimeType == null) {
                    getAdManager().showPopup("ad_popup_back_to_homepage", complete -> exitActivity(complete));
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.setMessage(getString(R.string.loading));
                loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
                // The save result is moved to the main thread through InitApp.runOnMain before the
                // dialog is dismissed or an activity started.
                pathCropView.saveCropAsync(getApplicationContext(), (success, resultUri) -> {
                    runResultOnMain(loadingDialog, success, resultUri);
                });
            }

            private void runResultOnMain(final LoadingDialog loadingDialog, final boolean success, final Uri resultUri) {
                InitApp.runOnMain(() -> {
                    openResult(loadingDialog, success, resultUri);
                });
            }

            private void openResult(final LoadingDialog loadingDialog, final boolean success, final Uri resultUri) {
                loadingDialog.dismiss();
                // On failure the dialog just closes and the user stays here to try again.
                if (success) {
                    Intent intent = new Intent(PathCropActivity.this, ResultActivity.class);
                    intent.putExtra("EXTRA_RESULT_FROM", "shape");
                    // ResultActivity logs this shape name; the MIME type extra makes its use
                    // button post the event back here instead of opening its editor.
                    intent.putExtra("EXTRA_RESULT_FROM_PATH_SHAPE", cropPath);
                    if (mimeType != null) {
                        intent.putExtra("EXTRA_SHOUZHANG_FROM", mimeType);
                    }
                    intent.setData(resultUri);
                    startActivity(intent);
                }
            }

        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset returns to drawing mode and forgets the drawn outline, so a later tap on
                // the custom item restores nothing.
                pathCropView.setMode(PathCropView.CropMode.CUT);
                pathCropView.setCutLayout(null);
                cutLayout = null;
            }
        });

        findViewById(R.id.btn_working_manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWorkingManual();
            }
        });

        View bottomSheet = findViewById(R.id.bottomSheet);
        // The preset list is hidden for images from another app, leaving only free drawing.
        if (mimeType == null) {
            bottomSheet.setVisibility(View.VISIBLE);
        } else {
            bottomSheet.setVisibility(View.GONE);
        }

        recyclerView = findViewById(R.id.rv_crop_list);
        LinearLayoutManager mgr = new LinearLayoutManager(this);
        mgr.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(mgr);
        cropAdapter = new CropListAdapter(cropList, this);
        cropAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter<?, ?> adapter,@NonNull View view, int position) {
                final CropInfo item = cropList.get(position);
                if (item != null) {
                    // The custom entry goes back to CUT mode and restores the last drawn outline,
                    // which may be null.
                    if (item.getCrop_option() == 0) {
                        pathCropView.setMode(PathCropView.CropMode.CUT);
                        pathCropView.setCutLayout(cutLayout);
                        cropPath = "custom";
                    } else if (item.getCrop_option() == 1) {
                        pathCropView.setMode(PathCropView.CropMode.PREVIEW);

                        // A preset's shape is read from assets under layout/, so a path of
                        // heart.json reads layout/heart.json, and the view shows it in PREVIEW
                        // mode.
                        ShapeSet mCutLayout = new ShapeSet(AssetUtils.readAssetText(getApplicationContext(), String.format("layout/%s", item.getPath())));
                        pathCropView.setCutLayout(mCutLayout);
                        cropPath = item.getPath();
                    }
                }
            }
        });
        recyclerView.setAdapter(cropAdapter);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final ResultShouZhangEvent event) {
        // The result Uri goes to a File and back to a Uri before being returned with read
        // permission; through MainActivity's forward-result flag this reaches the app that sent
        // the image.
        Uri savedUri = UriUtils.file2Uri(UriUtils.uri2File(event.getResultUri()));
        LogUtils.i(savedUri);

        Intent intent = new Intent();
        intent.setData(savedUri);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onDestroy() {
        // Unregistered before the base teardown so no event is delivered to a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
