/*
 * Builds a composite image on an EditEngine that an EditView displays. The intent's image is
 * placed over a white solid layer. The user can then set a background from a swatch or picked
 * colour, a built-in background or a gallery image, add and edit text boxes, and add more images.
 * Each edit changes the engine's layers and then asks the view to redraw; the view is bound to the
 * engine when the engine's first renderAndSave callback completes. Export asks for an output size,
 * saves a resized JPEG through the storage permission helper, and hands a rendered bitmap to
 * ShareActivity through a sticky EventBus event.
 */
package com.lanbenia.crop.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.luck.picture.lib.entity.LocalMedia;
import com.lanbenia.crop.BaseActivity;
import com.lanbenia.crop.R;
import com.lanbenia.crop.model.event.SubmitContentBitmapEvent;
import com.lanbenia.crop.ui.widget.colorpick.ColorPickerView;
import com.draveto.module.editview.EditView;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.LogUtils;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import app.crop.dialog.MenuPopup;
import app.crop.dialog.ResizeDialog;
import app.crop.dialog.TextStickerDialog;
import app.crop.core.ui.sheet.ColorPickerSheet;
import app.picker.PictureUtils;
import app.crop.core.util.StoragePermission;
import app.picker.adapter.BaseRecyclerAdapter;
import app.picker.adapter.BaseViewHolder2;
import app.editor.element.EditEngine;
import app.drawing.source.BitmapSource;
import app.sticker.layer.StickerLayer;
import app.overlay.TextBlock;
import app.overlay.TransformBox;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UseCropActivity extends BaseActivity implements View.OnClickListener {

    public EditView editView;
    /**
     * Holds every layer. It is created only after initViews has a source URI, and onActivityResult
     * checks it for null.
     */
    public EditEngine imageEditor;
    public RecyclerView colorList;

    public Uri sourceUri;
    public ImageView backButton;
    public ImageView saveButton;
    public RadioButton backgroundButton;
    public RadioButton addTextButton;
    public RadioButton imageButton;
    /**
     * Built lazily by showColorPicker and reused on later openings.
     */
    public ColorPickerSheet colorPickerSheet;
    /**
     * Replaced on each export; kept in a field so the size listener can dismiss it.
     */
    public ResizeDialog exportDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_use);
        initViews();
    }

    public final void initViews() {
        sourceUri = getIntent().getData();

        // With no image there is nothing to edit, so the activity closes before any view or the
        // editor is set up.
        if (sourceUri == null) {
            finish();
            return;
        }

        backButton = findViewById(R.id.btn_back);
        saveButton = findViewById(R.id.btn_save);

        backButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        colorList = findViewById(R.id.color_list);
        setupColorList();
        // The swatch strip starts hidden. Only the background menu's first item shows it, and the
        // other tool buttons hide it again.
        colorList.setVisibility(View.GONE);

        backgroundButton = findViewById(R.id.rb_bg);
        addTextButton = findViewById(R.id.rb_text);
        imageButton = findViewById(R.id.rb_image);

        backgroundButton.setOnClickListener(this);
        addTextButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);

        editView = findViewById(R.id.edit_view);
        setupEditor();

    }


    public final void setupEditor() {
        imageEditor = new EditEngine();
        // The view receives the engine through setEditInfo only when this callback completes,
        // whatever value succeed has.
        imageEditor.renderAndSave(editView.getTargetContext(), new EditEngine.SaveCallback() {
            @Override
            public void onComplete(boolean succeed) {
                editView.setEditInfo(imageEditor);
            }
        });

        imageEditor.setEditListener(new EditEngine.EditListener() {
            @Override
            public void onTextEdited(TransformBox textObject) {
                TextStickerDialog dialog = new TextStickerDialog(textObject);
                dialog.setCallback((input, backgroundColor, textColor, fontPath) -> {
                    imageEditor.replaceText(textObject, textObject.getTextBlock().update(input, backgroundColor, textColor, fontPath));

                    editView.invalidate();
                });
                dialog.show(getSupportFragmentManager(), "addTextDialog");
            }

            @Override
            public void onImageEdited(StickerLayer sticker) {

            }
        });
        // Posted so it runs after layout, when the view's measured size is known; before layout
        // both sizes can still be zero and the division below would not give a usable ratio.
        editView.post(new Runnable() {
            @Override
            public void run() {
                // sourceHeight holds the view's height-to-width ratio, not a height: a 1080 by
                // 1620 view gives 1.5, which becomes the engine's scale.
                float sourceHeight = (editView.getMeasuredHeight()) / (editView.getMeasuredWidth() * 1.0f);
                LogUtils.iTag("edit_view", "sourceHeight:" + sourceHeight);
                imageEditor.setScale(sourceHeight);

                // The white solid layer is added before the source image; it is the same kind of
                // layer that setEditorColor adds for a chosen colour.
                imageEditor.addSolidLayer(Color.WHITE);
                imageEditor.addImage(UseCropActivity.this, sourceUri, editView);
                editView.scheduleRefresh();
            }
        });
    }

    public final void setupColorList() {
        List<Integer> colors = new ArrayList<>();

        // -2 marks the entry that opens the custom color picker
        colors.add(-2);

        colors.add(ContextCompat.getColor(this, R.color.black));
        colors.add(ContextCompat.getColor(this, R.color.white));
        colors.add(ContextCompat.getColor(this, R.color.color_red));
        colors.add(ContextCompat.getColor(this, R.color.color_orange));
        colors.add(ContextCompat.getColor(this, R.color.color_yellow));
        colors.add(ContextCompat.getColor(this, R.color.color_light_green));
        colors.add(ContextCompat.getColor(this, R.color.color_green));
        colors.add(ContextCompat.getColor(this, R.color.color_green_blue));
        colors.add(ContextCompat.getColor(this, R.color.color_cyan));
        colors.add(ContextCompat.getColor(this, R.color.color_deep_blue));
        colors.add(ContextCompat.getColor(this, R.color.color_violet));
        colors.add(ContextCompat.getColor(this, R.color.color_fuchsia));
        colors.add(ContextCompat.getColor(this, R.color.color_brown));
        colors.add(ContextCompat.getColor(this, R.color.color_gray));

        // Swatches scroll sideways, and list order is display order, so the picker entry comes
        // first.
        colorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        BaseRecyclerAdapter<Integer> adapter = new BaseRecyclerAdapter<Integer>(this, colors, R.layout.item_color_list) {

            @Override
            public void convert(BaseViewHolder2 baseViewHolder2, Integer colorId, int position) {
                ImageView colorIcon = (ImageView) baseViewHolder2.getView(R.id.color_icon);

                // colorId holds a colour value, not a resource id; the -2 entry shows the picker
                // icon instead of a tinted swatch.
                if (colorId == -2) {
                    colorIcon.setImageResource(R.drawable.ic_color_customize);
                } else {
                    int colorValue = colorId;

                    // getDrawable returns drawables that share their constant state; mutate gives
                    // each swatch its own, so each sets its own colour.
                    GradientDrawable soild = (GradientDrawable) UseCropActivity.this.getDrawable(R.drawable.btn_icon_color).mutate();
                    soild.setColor(colorValue);
                    colorIcon.setImageDrawable(soild);
                }
            }
        };
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView parent, BaseViewHolder2 holder, int position) {
                // The tapped entry is either the -2 marker, which opens the full picker, or a
                // colour that goes straight to the background.
                int colorValue = adapter.getItem(position);

                if (colorValue == -2) {
                    showColorPicker();
                } else {
                    setEditorColor(colorValue);
                }
            }
        });
        colorList.setAdapter(adapter);
    }

    /**
     * Shared by swatch taps and the picker, which calls it on every colour change while dragging;
     * each call passes the colour to addSolidLayer and schedules a redraw.
     */
    public final void setEditorColor(int colorValue) {
        imageEditor.addSolidLayer(colorValue);
        editView.scheduleRefresh();
    }

    private void addTextElement(EditText editText, int backgroundColor, int textColor, String fontPath) {
        // addText returns the new element, which is passed to selectTool straight away so the new
        // text becomes the selected element.
        imageEditor.selectTool(imageEditor.addText(TextBlock.fromEditText(editText, backgroundColor, textColor, fontPath), editView));

        editView.scheduleRefresh();
    }

    public final void showColorPicker() {
        // The sheet, its picker and its callbacks are built once; later calls only show the kept
        // sheet again.
        if (colorPickerSheet == null) {
            View view = LayoutInflater.from(this)
                    .inflate(R.layout.dialog_color_picker2, null, false);

            View touchInterceptPanel = view.findViewById(R.id.touch_intercept_panel);
            ColorPickerView uiColorPicker = view.findViewById(R.id.color_picker_view);

            // Spacing and panel widths are given in dp and converted to pixels for the current
            // screen.
            uiColorPicker.setPanelSpacing(PictureUtils.dp2px(this, 35.0F));
            uiColorPicker.setAlphaPanelWidth(PictureUtils.dp2px(this, 8.0F));
            uiColorPicker.setHuePanelWidth(PictureUtils.dp2px(this, 8.0F));
            uiColorPicker.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
                @Override
                public void onColorChanged(int newColor) {
                    setEditorColor(newColor);
                }
            });

            colorPickerSheet = new ColorPickerSheet(this, R.style.BottomSheetTransparentStyle2);
            colorPickerSheet.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            colorPickerSheet.setContentView(view);
            BottomSheetBehavior behavior = colorPickerSheet.getBehavior();

            // The sheet is hideable only while the user holds the touch panel. Settling collapsed
            // or expanded turns hiding off again, and reaching the hidden state turns it off and
            // dismisses the dialog.
            behavior.addBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    LogUtils.i("color_dialog", "onStateChanged:" + newState);
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_EXPANDED) {
                        behavior.setHideable(false);
                    } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {

                        behavior.setHideable(false);
                        PictureUtils.dismissDialog(colorPickerSheet);
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                }
            });
            // the sheet may only be dragged away while this panel is pressed
            touchInterceptPanel.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Pressing the panel allows drag-to-hide and lifting the finger disallows it
                    // again; returning true keeps the whole gesture on this panel.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            behavior.setHideable(true);
                            LogUtils.i("color_dialog", "ACTION_DOWN");
                            break;
                        case MotionEvent.ACTION_UP:
                            behavior.setHideable(false);
                            LogUtils.i("color_dialog", "ACTION_UP");
                            break;
                    }

                    return true;
                }
            });


            colorPickerSheet.setCancelable(true);
            // Starts non-hideable, so dragging elsewhere on the sheet cannot hide it, while
            // tapping outside or pressing back still cancels the dialog.
            behavior.setHideable(false);
            colorPickerSheet.setCanceledOnTouchOutside(true);
        }
        colorPickerSheet.show();
        PictureUtils.setFullScreen(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // imageEditor is null only when initViews returned early, so a result cannot be applied
        // and the screen closes instead.
        if (imageEditor == null) {
            finishWithAnim(false);

            return;
        }

        // Request code 1 is the built-in background screen started from the background menu; its
        // result carries a file path in EXTRA_BG_NAME.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String fileName = data.getStringExtra("EXTRA_BG_NAME");
            Uri imageUri = Uri.fromFile(new File(fileName));
            try {
                // The decoded file becomes a new image layer, and the stream is closed quietly
                // right after decoding. A file that cannot be opened ends the activity.
                InputStream fis = getContentResolver().openInputStream(imageUri);
                Bitmap bitmap = BitmapFactory.decodeStream(fis);
                CloseUtils.closeIOQuietly(fis);

                BitmapSource imageSource = new BitmapSource(bitmap);
                imageEditor.addImageLayer(imageSource);

                editView.scheduleRefresh();
            } catch (FileNotFoundException e) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while PictureUtils.isFastClick returns true are ignored for every
        // button handled here.
        if (PictureUtils.isFastClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.rb_bg:
                colorList.setVisibility(View.GONE);
                // The background menu offers three sources: the swatch strip, the built-in
                // background screen under request code 1, or a gallery image added as an image
                // layer.
                PopupWindow popupWindow = new MenuPopup(this, new MenuPopup.MenuListener() {
                    @Override
                    public void onFirstClick() {
                        colorList.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSecondClick() {
                        Intent intent = new Intent(UseCropActivity.this, BuiltInBgActivity.class);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.pop_in, R.anim.none);
                    }

                    @Override
                    public void onThirdClick() {
                        PictureUtils.selectPictureDefault(UseCropActivity.this, new OnResultCallbackListener<LocalMedia>() {
                            @Override
                            public void onResult(List<LocalMedia> value) {
                                // Only the first picked item is used, and a null path adds
                                // nothing. Unlike the image button, this path adds an image layer
                                // and does not select it.
                                LocalMedia localMedia = value.get(0);
                                String mediaPath = localMedia.getPath();
                                if (mediaPath != null) {
                                    // 添加其他图像元素
                                    imageEditor.addImageLayer(new BitmapSource(UseCropActivity.this, Uri.parse(mediaPath)));
                                    editView.scheduleRefresh();

                                }
                            }

                            @Override
                            public void onCancel() {
                            }
                        });
                    }
                });
                View contentView = popupWindow.getContentView();
                // The popup has not been shown yet, so its content is measured here to learn its
                // height for placement.
                contentView.measure(toMeasureSpec(popupWindow.getWidth()), toMeasureSpec(popupWindow.getHeight()));
                // showAsDropDown puts the popup's top at the anchor's bottom; moving up by the
                // content height plus the anchor height places it just above the button. A 300 px
                // menu over a 120 px button gives -420.
                int offsetY = -contentView.getMeasuredHeight() - v.getHeight();
                // Horizontally, the popup starts at the button's centre minus 17 dp.
                popupWindow.showAsDropDown(v, (v.getWidth() / 2) - PictureUtils.dp2px(this, 17.0F), offsetY);
                break;
            case R.id.rb_text:
                colorList.setVisibility(View.GONE);
                // A text dialog created with no existing box; on confirm the text is added as a
                // fresh element.
                TextStickerDialog dialog = new TextStickerDialog();
                dialog.setCallback((input, backgroundColor, textColor, fontPath) -> {
                    addTextElement(input, backgroundColor, textColor, fontPath);
                });
                dialog.show(getSupportFragmentManager(), "addTextDialog");
                break;
            case R.id.rb_image:
                colorList.setVisibility(View.GONE);
                PictureUtils.selectPictureDefault(UseCropActivity.this, new OnResultCallbackListener<LocalMedia>() {
                    @Override
                    public void onResult(List<LocalMedia> value) {
                        LocalMedia localMedia = value.get(0);
                        String mediaPath = localMedia.getPath();
                        if (mediaPath != null) {
                            // 添加其他图像元素
                            imageEditor.selectTool(imageEditor.addImage(UseCropActivity.this, Uri.parse(mediaPath), editView));
                            editView.scheduleRefresh();

                        }
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                break;
            case R.id.btn_save:
                exportImage();
                break;
        }
    }

    /**
     * Builds a MeasureSpec from a popup dimension: -2 is measured UNSPECIFIED, and any other value
     * keeps the mode set first. getSize drops any mode bits, so a width of 500 gives a spec of
     * size 500.
     */
    public static int toMeasureSpec(int size) {
        int mode = 1073741824;
        if (size == -2) {
            mode = View.MeasureSpec.UNSPECIFIED;
        }
        return View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(size), mode);
    }

    public final void exportImage() {
        // This default-size render is the bitmap sent to ShareActivity; the album copy is rendered
        // again at the chosen size.
        final Bitmap bitmap = imageEditor.createBitmap(this);

        int srcWidth = 1440;
        // Height follows the render's aspect at a width of 1440. Multiplying before dividing keeps
        // precision, so a 1000 by 1500 render proposes 1440 by 2160.
        int srcHeight = srcWidth * bitmap.getHeight() / bitmap.getWidth();

        exportDialog = new ResizeDialog(this, srcWidth, srcHeight);
        exportDialog.setListener(new ResizeDialog.ResizeListener() {

            @Override
            public void onModeChanged(String mode) {

            }

            @Override
            public void onSizeSelected(String mode, int targetWidth, int targetHeight) {
                // A zero side is rejected with a toast, and the dialog stays open for another
                // choice.
                if (targetWidth == 0 || targetHeight == 0) {
                    ToastUtils.showShort("图片分辨率不合法");
                    return;
                }
                exportDialog.dismiss();

                // saveToAlbum is passed as the first callback and the saved-message toast as the
                // second.
                StoragePermission.request(UseCropActivity.this,
                        () -> saveToAlbum(targetWidth, targetHeight),
                        () -> ToastUtils.showShort("图片已保存到系统相册")
                );

                // These steps run right after request returns, whether or not the album save has
                // happened yet.
                logEvent("um_event_save_image");
                // Posted sticky so the share screen can still receive the bitmap after it starts.
                EventBus.getDefault().postSticky(new SubmitContentBitmapEvent(bitmap));
                Intent intent = new Intent(UseCropActivity.this,ShareActivity.class);
                startActivityWithAnim(intent);
            }

            private void saveToAlbum(int targetWidth, int targetHeight) {
                // A fresh render at the chosen size, saved as a JPEG in an album named after the
                // app.
                Bitmap saveBitmap = imageEditor.createBitmap(UseCropActivity.this, targetWidth, targetHeight);

                String albumName = getString(R.string.app_name);
                ImageUtils.save2Album(saveBitmap, albumName, Bitmap.CompressFormat.JPEG);
            }

        });
        PictureUtils.showDialog(exportDialog);
    }
}
