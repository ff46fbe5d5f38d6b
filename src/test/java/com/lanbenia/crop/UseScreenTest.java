/*
 * Drives UseCropActivity, where the cut-out of a 200x200 two-halves picture is composed with a
 * background, image stickers and text, then exported into a TestMediaStore and shared.
 * openUseScreen() sets the texture limit, installs the store and starts the screen before each
 * test; openBackgroundMenu() picks an entry from the background popup, and export() saves through
 * the resize dialog and reads the new image back from the store. Results are judged by searching
 * the exported bitmap for colours with Images.contains, and by reading the selected layer and its
 * matrix from EditView's editInfo.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.draveto.module.editview.EditView;
import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.TestMediaStore;
import com.lanbenia.crop.testing.Touches;
import com.lanbenia.crop.ui.activity.BuiltInBgActivity;
import com.lanbenia.crop.ui.activity.ShareActivity;
import com.lanbenia.crop.ui.activity.UseCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import app.crop.dialog.ResizeDialog;
import app.editor.element.GlUtil;
import app.overlay.TransformBox;
import app.sticker.layer.StickerLayer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UseScreenTest {
    /**
     * The colour the export must contain after the swatch at adapter position 7 is chosen.
     */
    private static final int GREEN = 0xFF4CAF50;
    /**
     * Installed fresh before each test; export() compares its count before and after a save.
     */
    private TestMediaStore store;
    private UseCropActivity screen;

    @Before
    public void openUseScreen() throws Exception {
        // The static limit is assigned before the activity is built so it is in place when the
        // screen starts.
        GlUtil.maxTextureSize = 4096;
        store = TestMediaStore.install();
        screen = Robolectric.buildActivity(UseCropActivity.class, new Intent().setData(Images.twoHalves(200, 200)))
                .setup().get();
        Images.settle();
    }

    /**
     * rb_bg shows a PopupWindow, fetched from the application's shadow; firstIv leads to the
     * colour swatches and secondtIv to BuiltInBgActivity, as the tests use them.
     */
    private void openBackgroundMenu(int entry) throws Exception {
        Touches.tap(screen.findViewById(R.id.rb_bg));
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        Touches.tap(menu.getContentView().findViewById(entry));
        Images.settle();
    }

    /**
     * Save opens a ResizeDialog whose Done button writes the image; the store must grow by exactly
     * one, and the row read back is id before + 1, so ids must follow the count: with 0 rows
     * before, id 1 is read.
     */
    private Bitmap export() throws Exception {
        int before = store.count();
        Touches.tap(screen.findViewById(R.id.btn_save));
        ((ResizeDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.buttonDone).performClick();
        Images.settle();
        assertEquals(before + 1, store.count());
        return Images.read(ContentUris.withAppendedId(
                MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), before + 1));
    }

    @Test
    public void composesColourTextAndImageExportsAndShares() throws Exception {
        // firstIv shows the colour swatch list.
        openBackgroundMenu(R.id.firstIv);
        RecyclerView swatches = screen.findViewById(R.id.color_list);
        GradientDrawable black = (GradientDrawable) ((ImageView) swatches.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.color_icon)).getDrawable();
        GradientDrawable white = (GradientDrawable) ((ImageView) swatches.findViewHolderForAdapterPosition(2)
                .itemView.findViewById(R.id.color_icon)).getDrawable();
        // Swatches 1 and 2 must draw different colours, so the list holds distinct choices.
        assertNotEquals(black.getColor(), white.getColor());
        // Swatch 7 sets the background that must show as GREEN in the export.
        swatches.findViewHolderForAdapterPosition(7).itemView.performClick();

        Uri sticker = store.addImage(png(Images.plain(Color.YELLOW)), 1_700_000_000L, 1, "Camera");
        // rb_image starts a picker for a result; the test answers RESULT_OK with the picked URIs
        // as a parcelable list under "extra_data".
        Touches.tap(screen.findViewById(R.id.rb_image));
        Intent pick = shadowOf(screen).getNextStartedActivityForResult().intent;
        ArrayList<Uri> picked = new ArrayList<>();
        picked.add(sticker);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("extra_data", picked));
        Images.settle();
        // the new sticker lies over the cut-out: drag it down
        android.view.View canvas = screen.findViewById(R.id.edit_view);
        // x is the canvas's horizontal centre; the drag goes from 20% through 45% to 70% of its
        // height.
        float x = canvas.getWidth() / 2f;
        Touches.drag(canvas, new float[][]{{x, canvas.getHeight() * 0.2f}, {x, canvas.getHeight() * 0.45f}, {x, canvas.getHeight() * 0.7f}});
        Images.settle();
        // two fingers on it, the first lifts and another lands: the sticker turns with them
        StickerLayer image = (StickerLayer) ((EditView) canvas).editInfo.getSelectedTool();
        // The copy keeps the matrix as it was, so the compare below can detect the turn.
        Matrix before = new Matrix(image.matrix);
        // The turn is centred at 70% of the height, where the drag left the sticker.
        Touches.firstOfTwoLiftsAndAThirdTurns(canvas, x, canvas.getHeight() * 0.7f);
        Images.settle();
        assertNotEquals(before, image.matrix);

        // rb_text opens a dialog tagged "addTextDialog", found after idling the main looper.
        Touches.tap(screen.findViewById(R.id.rb_text));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment textDialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("addTextDialog");
        ((EditText) textDialog.requireView().findViewById(R.id.add_text_edittext)).setText("HELLO WORLD");
        // okIv adds the text, which becomes the selected tool read below as a TransformBox.
        Touches.tap(textDialog.requireView().findViewById(R.id.okIv));
        Images.settle();
        // a tap on the edit handle, drawn on the sticker's bottom-left corner, opens the text editor
        EditView editView = (EditView) canvas;
        TransformBox text = (TransformBox) editView.editInfo.getSelectedTool();
        // postConcat applies the canvas matrix after the box's own, so points in the box's
        // coordinates come out in view coordinates.
        Matrix toScreen = new Matrix(text.getMatrix());
        toScreen.postConcat(editView.editInfo.getMatrix(editView.targetContext));
        // (0, height of the text block) is the box's bottom-left corner in its own coordinates.
        float[] editHandle = {0, text.getTextBlock().getHeight()};
        toScreen.mapPoints(editHandle);
        // A drag that starts and ends on the same point acts as a tap on the handle.
        Touches.drag(canvas, new float[][]{editHandle, editHandle});
        Images.settle();
        // The text stays among the tools, and a new addTextDialog instance opens filled with its
        // text.
        assertTrue(editView.editInfo.tools.contains(text));
        DialogFragment editor = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("addTextDialog");
        assertNotEquals(textDialog, editor);
        assertEquals("HELLO WORLD", ((EditText) editor.requireView().findViewById(R.id.add_text_edittext)).getText().toString());
        // closeIv shuts the editor without a change before the export.
        Touches.tap(editor.requireView().findViewById(R.id.closeIv));

        // The export must show the green background, both halves of the cut-out, the yellow
        // sticker and black pixels.
        Bitmap exported = export();
        assertTrue(Images.contains(exported, GREEN));
        assertTrue(Images.contains(exported, Images.LEFT));
        assertTrue(Images.contains(exported, Images.RIGHT));
        assertTrue(Images.contains(exported, Color.YELLOW));
        assertTrue(Images.contains(exported, Color.BLACK));

        // After export the screen starts ShareActivity with the image.
        Intent toShare = shadowOf(screen).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), toShare.getComponent().getClassName());
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Sharing starts an ACTION_CHOOSER wrapping an ACTION_SEND, whose EXTRA_STREAM must still
        // show the green background.
        share.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Bitmap shared = Images.read(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(Images.contains(shared, GREEN));
    }

    @Test
    public void builtInBackgroundReplacesTheBackground() throws Exception {
        // secondtIv starts BuiltInBgActivity for a result.
        openBackgroundMenu(R.id.secondtIv);
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BuiltInBgActivity.class.getName(), request.getComponent().getClassName());
        BuiltInBgActivity backgrounds = Robolectric.buildActivity(BuiltInBgActivity.class, request).setup().get();
        Images.settle();
        RecyclerView items = backgrounds.findViewById(R.id.item_list);
        // Picking item 1 finishes that activity; its result code and intent are then passed to the
        // use screen by hand, as Robolectric does not deliver results between activities built
        // apart.
        items.findViewHolderForAdapterPosition(1).itemView.performClick();
        Images.settle();
        assertTrue(backgrounds.isFinishing());
        shadowOf(screen).receiveResult(request, shadowOf(backgrounds).getResultCode(), shadowOf(backgrounds).getResultIntent());
        Images.settle();

        Bitmap exported = export();
        // The export must contain the colour 0xFF64B5F6 and no white pixel anywhere.
        assertTrue(Images.contains(exported, 0xFF64B5F6));
        assertFalse(Images.contains(exported, Color.WHITE));
    }

    /**
     * Encodes the bitmap losslessly; the quality of 100 has no effect on PNG.
     */
    private static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
