/*
 * The activity wires buttons to BrushCropView, which holds the strokes, undo history, automatic
 * mask and saving. After each change the activity refreshes the undo and redo buttons. Save writes
 * the masked image asynchronously and opens ResultActivity with its Uri. When the intent carried a
 * type, that type travels on as EXTRA_SHOUZHANG_FROM. A ResultShouZhangEvent arriving over
 * EventBus then ends this screen with the image as its result. Back on a normal launch shows a
 * popup ad before closing.
 */
package com.lanbenia.crop.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.blankj.utilcode.util.ToastUtils;
import com.blankj.utilcode.util.UriUtils;
import com.draveto.module.crop.brushcrop.BrushCropView;
import com.lanbenia.crop.BaseActivity;
import com.lanbenia.crop.InitApp;
import com.lanbenia.crop.R;
import com.lanbenia.crop.model.event.ResultShouZhangEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.crop.dialog.LoadingDialog;
import app.crop.dialog.VideoDialog;
import app.crop.model.EditMode;
import app.pref.SmartPrefs;

/**
 * Screen for cutting out the part of one image, given as the launching intent's data, that the
 * user paints or the automatic cut finds; the intent's type, when set, marks a caller expecting
 * the image back.
 */
public class BrushCropActivity extends BaseActivity {

    public BrushCropView brushCropView;
    public TextView undoButton;
    public TextView redoButton;
    public Uri sourceUri = null;
    /**
     * Non-null means another app launched the crop and waits for a result; this also skips the
     * back ad.
     */
    public String fromSource = null;
    /**
     * Flipped by the preview button and passed to the view as mask visibility.
     */
    public boolean previewing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brush_crop);
        sourceUri = getIntent().getData();
        fromSource = getIntent().getType();

        // Without an image the screen closes before any view is bound.
        if (sourceUri == null) {
            finish();
            return;
        }

        brushCropView = findViewById(R.id.brush_crop_view);
        brushCropView.setSourceImage(sourceUri);
        // The image loads off the caller's thread; a redraw is scheduled when loading ends,
        // whether or not it succeeded.
        brushCropView.prepareSourceAsync(getApplicationContext(), success -> brushCropView.scheduleRedraw());
        // Layout changes in the view refresh the undo and redo buttons.
        brushCropView.setLayoutChangeListener(this::updateUndoRedo);

        bindViews();
        // Sets the buttons' state before any edit.
        updateUndoRedo();

        // The guide opens by itself only on the first visit; the help button reopens it any time.
        if (!SmartPrefs.getPrefs().getBoolean("BRUSH_CROP_DIALOG_STATE")) {
            showWorkingManual();
        }

        // Preloaded here so the popup in onBackPressed can show without waiting.
        getAdManager().preloadPopup("ad_popup_back_to_homepage");
        // Receives ResultShouZhangEvent on the main thread while this screen exists.
        EventBus.getDefault().register(this);
    }

    public final void showWorkingManual() {
        VideoDialog dialog = new VideoDialog(this, "精准抠图操作指南", "涂抹要保留的部分，或一键智能抠图。", "brush_crop",
                VideoDialog::dismiss);
        dialog.show(getSupportFragmentManager(), "WorkingManualDialog");
        // Set on showing, not on closing, so the guide counts as seen even if dismissed at once.
        SmartPrefs.putBoolean("BRUSH_CROP_DIALOG_STATE", true);
    }

    public final void bindViews() {
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.btn_help).setOnClickListener(v -> showWorkingManual());
        findViewById(R.id.btn_cut).setOnClickListener(v -> brushCropView.setBrushMode(EditMode.CUT));
        findViewById(R.id.btn_erase).setOnClickListener(v -> brushCropView.setBrushMode(EditMode.ERASE));
        findViewById(R.id.btn_preview).setOnClickListener(v -> {
            previewing = !previewing;
            brushCropView.setMaskVisible(previewing);
        });
        findViewById(R.id.btn_auto_cut).setOnClickListener(v -> autoCut());
        findViewById(R.id.btn_clear).setOnClickListener(v -> {
            brushCropView.clearAll();
            updateUndoRedo();
        });
        undoButton = findViewById(R.id.btn_undo);
        undoButton.setOnClickListener(v -> {
            brushCropView.undo();
            updateUndoRedo();
        });
        redoButton = findViewById(R.id.btn_redo);
        redoButton.setOnClickListener(v -> {
            brushCropView.redo();
            updateUndoRedo();
        });
        ((SeekBar) findViewById(R.id.seekbar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The seek bar's progress is passed straight through as the brush size.
                brushCropView.setActionSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(v -> save());
    }

    /**
     * Undo counts the strokes and a shown automatic mask; redo what was undone.
     */
    public final void updateUndoRedo() {
        // Example: right after a successful auto cut with no strokes, the undo count is 0 but a
        // mask layout exists, so undo is enabled.
        undoButton.setEnabled(brushCropView.getUndoCount() > 0 || !brushCropView.hasNoMaskLayout());
        redoButton.setEnabled(brushCropView.getRedoCount() > 0 || !brushCropView.hasNoPendingMask());
    }

    private void autoCut() {
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setMessage(getString(R.string.loading));
        loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
        // The result may arrive off the main thread, so dialog and view work is posted to the main
        // looper.
        brushCropView.extractMaskAsync((success, mask) -> InitApp.runOnMain(() -> {
            loadingDialog.dismiss();
            if (success) {
                // The found mask becomes the mask layout, which then counts for undo.
                brushCropView.setMaskLayout(mask);
                updateUndoRedo();
            } else {
                ToastUtils.showShort(R.string.auto_cut_failed);
            }
        }));
    }

    private void save() {
        // Nothing painted or masked means nothing to save, so no dialog is shown.
        if (!brushCropView.hasVisibleContent()) {
            ToastUtils.showShort(R.string.brush_nothing_selected);
            return;
        }
        LoadingDialog loadingDialog = new LoadingDialog();
        loadingDialog.setMessage(getString(R.string.msg_crop_image));
        loadingDialog.show(getSupportFragmentManager(), "loadingDialog");
        // On failure only the dialog is dismissed; no message is shown.
        brushCropView.saveMaskedImageAsync(getApplicationContext(), (success, uri) -> InitApp.runOnMain(() -> {
            loadingDialog.dismiss();
            if (success) {
                Intent intent = new Intent(BrushCropActivity.this, ResultActivity.class);
                intent.putExtra("EXTRA_RESULT_FROM", "brush");
                // Passed on only in caller mode so the result screen can send the image back
                // instead of continuing in the app.
                if (fromSource != null) {
                    intent.putExtra("EXTRA_SHOUZHANG_FROM", fromSource);
                }
                intent.setData(uri);
                startActivity(intent);
            }
        }));
    }

    @Override
    public void onBackPressed() {
        if (fromSource == null) {
            // The screen finishes when the popup reports back, whatever its outcome.
            getAdManager().showPopup("ad_popup_back_to_homepage", complete -> finish());
        } else {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResultShouZhangEvent event) {
        Intent data = new Intent();
        // Rebuilds the Uri from the file the event's Uri points to. The flag lets the calling app
        // read it.
        data.setData(UriUtils.file2Uri(UriUtils.uri2File(event.getResultUri())));
        data.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onDestroy() {
        // Unregistered before super so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
