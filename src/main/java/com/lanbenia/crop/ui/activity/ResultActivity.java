/*
 * Result screen for a finished crop: it shows the cut image from the intent data in an EditView
 * and offers back, save and use. The crop screen named in EXTRA_RESULT_FROM sets the flow: 'brush'
 * results show a reward ad before save or use, and 'shape' results log the chosen shape. When
 * EXTRA_SHOUZHANG_FROM is present, use posts a ResultShouZhangEvent with the image instead of
 * opening UseCropActivity, so a listening crop screen can return it. Saving decodes the image to
 * size a ResizeDialog, then renders the editor's bitmap at the picked size and writes it to the
 * album.
 */
package com.lanbenia.crop.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.crop.BaseActivity;
import com.lanbenia.crop.model.event.ResultShouZhangEvent;
import com.draveto.module.editview.EditView;
import com.lanbenia.crop.R;

import app.crop.dialog.ResizeDialog;
import app.privacy.RatingHelper;
import app.picker.PictureUtils;
import app.crop.core.util.StoragePermission;
import app.editor.element.EditEngine;
import app.drawing.source.BitmapSource;
import com.blankj.utilcode.util.ImageUtils;

import org.greenrobot.eventbus.EventBus;
import promo.dialog.RateUsDialog;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ResultActivity extends BaseActivity {

    public Uri sourceUri;
    /**
     * Non-null only when the crop screen was opened from another app; it switches the use button
     * to posting the event.
     */
    public String shouzhangFrom = null;
    public ResizeDialog saveDialog;
    public EditView editView;
    public EditEngine editInfo;
    /**
     * Set only when from is 'shape'; it is the preset path or 'custom' sent by PathCropActivity.
     */
    public String shape;
    public String from;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        if (ensureExtras()) {
            from = getIntent().getStringExtra("EXTRA_RESULT_FROM");
            // The save and use handlers and reportShapeSelection all branch on from.
            if (from.equals("shape")) {
                shape = getIntent().getStringExtra("EXTRA_RESULT_FROM_PATH_SHAPE");
            }

            shouzhangFrom = getIntent().getStringExtra("EXTRA_SHOUZHANG_FROM");
        }

        sourceUri = getIntent().getData();
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Brush results are saved only after the reward ad completes; other sources save
                // at once.
                if (from.equals("brush")) {
                    showRewardAd("ad_reward_save_or_use_image", new com.draveto.module.smartapp.base.BaseActivity.Callback() {
                        @Override
                        public void onComplete() {
                            saveBitmap();
                        }
                    });
                } else {
                    saveBitmap();
                }
            }
        });

        findViewById(R.id.btn_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shouzhangFrom == null) {
                    if (from.equals("brush")) {
                        showRewardAd("ad_reward_save_or_use_image", new com.draveto.module.smartapp.base.BaseActivity.Callback() {
                            @Override
                            public void onComplete() {
                                // 友盟日志
                                logEvent("um_event_use_image");
                                reportShapeSelection();
                                startActivity(new Intent(ResultActivity.this, UseCropActivity.class)
                                        .setData(sourceUri));
                            }
                        });
                    } else {
                        // 友盟日志
                        logEvent("um_event_use_image");
                        reportShapeSelection();
                        startActivity(new Intent(ResultActivity.this, UseCropActivity.class)
                                .setData(sourceUri));
                    }
                } else {
                    // The image goes to the registered subscriber,
                    // PathCropActivity.onMessageEvent, which returns it to its caller, and this
                    // screen closes.
                    EventBus.getDefault().post(new ResultShouZhangEvent(sourceUri));
                    finish();
                }
            }
        });

        editView = findViewById(R.id.edit_view);
        initEditor();
    }

    public final void initEditor() {
        editInfo = new EditEngine();
        // The engine is handed to the view only in the renderAndSave callback, while the image
        // layer below is added straight away.
        editInfo.renderAndSave(editView.getTargetContext(), new EditEngine.SaveCallback() {
            @Override
            public void onComplete(boolean success) {
                editView.setEditInfo(editInfo);
            }
        });

        BitmapSource bitmapSource = new BitmapSource(this, sourceUri);
        editInfo.addImageLayer(bitmapSource);
        editView.scheduleRefresh();
    }

    public final void saveBitmap() {
        reportShapeSelection();
        try {
            // The full image is decoded only to read its width and height for the suggested size.
            InputStream openInputStream = getContentResolver().openInputStream(sourceUri);
            Bitmap bitmap = BitmapFactory.decodeStream(openInputStream);
            CloseUtils.closeIOQuietly(openInputStream);

            // The suggested size keeps 1440 as the first value and scales the second by height
            // over width in integer math: a 1000x2000 bitmap gives exW = 1440*2000/1000 = 2880.
            int maxSide = 1440;
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int exH = maxSide;
            int exW = maxSide * height / width;

            saveDialog = new ResizeDialog(ResultActivity.this, exH, exW);
            saveDialog.setListener(new ResizeDialog.ResizeListener() {

                private void saveImage(final int width, final int height) {
                    // The editor renders a new bitmap at the chosen size, and it is saved as JPEG
                    // to an album named after the app.
                    Bitmap bitmap = editInfo.createBitmap(ResultActivity.this, width, height);
                    ImageUtils.save2Album(bitmap, getString(R.string.app_name), Bitmap.CompressFormat.JPEG);
                }

                @Override
                public void onSizeSelected(final String sizeType,final int width,final int height) {
                    // A zero width or height from the dialog is rejected with a toast, and the
                    // dialog stays open.
                    if (width != 0 && height != 0) {
                        saveDialog.dismiss();
                        // StoragePermission.request is given the save action and a follow-up that
                        // shows the saved toast and may offer the rating dialog.
                        StoragePermission.request(ResultActivity.this, () -> {
                            saveImage(width, height);
                        }, () -> {
                            ToastUtils.showShort("图片已保存到系统相册");
                            if (RatingHelper.shouldShowRate(ResultActivity.this, "save_image")) {
                                new RateUsDialog().show(getSupportFragmentManager(), "rateUsDialog");
                            }
                        });
                        return;
                    }
                    ToastUtils.showShort("图片分辨率不合法");
                }

                @Override
                public void onModeChanged(final String sizeType) {

                }
            });

            PictureUtils.showDialog(saveDialog);

        } catch (FileNotFoundException e) {
            // If the image cannot be opened, only the stack trace is printed and no dialog
            // appears.
            e.printStackTrace();
        }

    }

    /**
     * Only 'shape' results are logged, and both save and use call this, so one result can log
     * twice.
     */
    public final void reportShapeSelection() {
        //友盟日志
        if (from.equals("shape")) {
            Map<String, Object> properties = new HashMap<>();
            properties.put("shape", shape);
            logEventWithParams("um_event_select_shape", properties);
        }
    }

}
