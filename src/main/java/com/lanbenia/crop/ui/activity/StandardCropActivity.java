/*
 * Opens the intent's image in a StandardCropView, where the user drags a crop frame and picks a
 * preset or custom aspect ratio, then saves the crop and opens ResultActivity to show it. The
 * intent's type, kept in fromSource, decides two things: whether leaving shows the
 * back-to-homepage popup ad first, and whether the result page receives an extra naming the
 * caller. The activity registers with EventBus in onCreate and unregisters in onDestroy. While
 * registered, a ResultShouZhangEvent ends it and returns the event's file as a readable result to
 * the activity that started it.
 */
package com.lanbenia.crop.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import com.lanbenia.crop.BaseActivity;
import com.lanbenia.crop.InitApp;
import com.lanbenia.crop.R;
import com.lanbenia.crop.model.event.ResultShouZhangEvent;
import com.draveto.module.crop.standardcrop.StandardCropView;

import app.pref.SmartPrefs;
import app.crop.dialog.LoadingDialog;
import app.crop.dialog.SizeInputDialog;
import app.crop.dialog.VideoDialog;

import com.blankj.utilcode.util.UriUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class StandardCropActivity extends BaseActivity {


    public StandardCropView cropView;
    public RadioGroup ratioGroup;

    /**
     * Data URI of the image to crop; without one, onCreate finishes at once and sets up nothing
     * else.
     */
    public Uri sourceUri = null;
    /**
     * Intent type of the launch. When it is null, both back paths show the popup ad before
     * closing; any value is forwarded to ResultActivity as EXTRA_SHOUZHANG_FROM.
     */
    public String fromSource = null;

    /**
     * Created on first use and kept, so later custom-ratio taps reuse the same dialog instance.
     */
    public SizeInputDialog aspectRatioDialog = null;

    public boolean dialogShown = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard_crop);
        sourceUri = getIntent().getData();
        fromSource = getIntent().getType();

        if (sourceUri == null) {
            finish();
            return;
        }

        cropView = (StandardCropView) findViewById(R.id.crop_view);
        cropView.setSourceImage(sourceUri);
        cropView.scheduleRefresh();

        bindClickListeners();

        // The guide opens by itself only while this flag is unset; showManualDialog stores true,
        // so after that the guide appears only from the help button.
        dialogShown = SmartPrefs.getPrefs().getBoolean("STANDARD_CROP_DIALOG_STATE");
        if (!dialogShown) {
            showManualDialog();
        }

        // Preloaded under the same key that both back paths later pass to showPopupAd.
        getAdHelper().preloadPopupAd("ad_popup_back_to_homepage");

        EventBus.getDefault().register(this);
    }



    public final void showManualDialog() {
        VideoDialog cropDialog = new VideoDialog(StandardCropActivity.this,"标准抠图操作指南","拖动边框，自定义尺寸扣取图片指定区域！","standard_crop",new VideoDialog.DismissListener() {
            @Override
            public void onDismissed(VideoDialog dialog) {
                dialog.dismiss();
            }
        });
        cropDialog.show(getSupportFragmentManager(),"WorkingManualDialog");
        // Stored whether the guide was opened automatically or from the help button.
        SmartPrefs.putBoolean("STANDARD_CROP_DIALOG_STATE", true);
    }

    public final void bindClickListeners() {
        View backButton = findViewById(R.id.btn_back);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as onBackPressed: a null type shows the ad and finishes in its
                // callback, while any other type finishes at once.
                if (fromSource == null) {
                    getAdHelper().showPopupAd("ad_popup_back_to_homepage", showAd -> finish());
                } else {
                    finish();
                }
            }
        });

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cropView.fitLayers();
            }
        });

        findViewById(R.id.btn_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showManualDialog();
            }
        });

        findViewById(R.id.rb_custom).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showAspectRatioDialog();
            }
        });

        ratioGroup = (RadioGroup) findViewById(R.id.crop_ratios);
        ratioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Nothing happens for the custom button here; it opens its dialog from its click
                // listener, which also fires when it is tapped while already checked and no change
                // is reported.
                if (checkedId == R.id.rb_custom) {
                    // handled by its click listener
                } else if (checkedId == R.id.rb_square) {
                    // Each preset passes width then height, the same order applyCustomAspectRatio
                    // uses, so rb_p34 asks for a 3:4 frame that is taller than wide and rb_l43 for
                    // a 4:3 one.
                    cropView.setCropSize(1, 1, true);
                } else if (checkedId == R.id.rb_p34) {
                    cropView.setCropSize(3, 4, true);
                } else if (checkedId == R.id.rb_l43) {
                    cropView.setCropSize(4, 3, true);
                } else if (checkedId == R.id.rb_p916) {
                    cropView.setCropSize(9, 16, true);
                } else if (checkedId == R.id.rb_l169) {
                    cropView.setCropSize(16, 9, true);
                }
            }
        });

        View saveButton = findViewById(R.id.btn_crop);
        saveButton.setOnClickListener(v -> saveCropImage(v));
    }

    public final void showAspectRatioDialog() {
        if (aspectRatioDialog == null) {
            aspectRatioDialog = new SizeInputDialog();
        }
        // The listener is set again on every showing, and the chosen pair goes to the same
        // setCropSize call the presets use.
        aspectRatioDialog.setListener((widthRatio, heightRatio) -> applyCustomAspectRatio(widthRatio, heightRatio));
        aspectRatioDialog.show(getSupportFragmentManager(), "CustomAspectRatioDialog");
    }

    @Override
    public void onBackPressed() {

        if (fromSource == null) {
            getAdHelper().showPopupAd("ad_popup_back_to_homepage", showAd -> {
                // The default back handling runs inside the ad callback, not straight away.
                super.onBackPressed();
            });
        } else {
            finish();
        }
    }

    private void saveCropImage(View view) {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setMessage(getString(R.string.msg_crop_image));
        loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
        // saveScaled reports success and the saved URI through this callback; the result is routed
        // through InitApp.runOnMain before the loading dialog is dismissed and the next screen is
        // started.
        cropView.saveScaled(getApplicationContext(), (success, uri) -> {
            InitApp.runOnMain(() -> {
                openResultPage(loadingDialog, success, uri);
            });
        });
    }

    private void applyCustomAspectRatio(int widthRatio, int heightRatio) {
        cropView.setCropSize(widthRatio, heightRatio, true);
    }

    private void openResultPage(LoadingDialog loadingDialog, boolean success, Uri uri) {
        loadingDialog.dismiss();

        // On failure only the loading dialog is closed, and the user stays on the crop screen.
        if (success) {
            Intent intent = new Intent(StandardCropActivity.this, ResultActivity.class);
            intent.putExtra("EXTRA_RESULT_FROM", "standard");
            intent.setData(uri);
            if (fromSource != null) {
                intent.putExtra("EXTRA_SHOUZHANG_FROM", fromSource);
            }
            startActivity(intent);
        }
    }

    /**
     * Delivered on the main thread while this activity is registered; it closes this screen with
     * RESULT_OK so the file URI reaches the activity that launched it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultShouZhangEvent resultShouZhangEvent) {
        // The event's URI is converted through UriUtils before being returned to the caller.
        Uri fileUri = UriUtils.file2Uri(UriUtils.uri2File(resultShouZhangEvent.getResultUri()));

        Intent data = new Intent();
// 设置包含文件 URI 的数据
        data.setData(fileUri);//返回文件

// 添加临时权限给接收意图的应用
        data.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDestroy() {
        // Pairs with the register call in onCreate, so no events are delivered to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
