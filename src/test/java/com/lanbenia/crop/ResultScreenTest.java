/*
 * Exercises ResultActivity on a 400 × 200 cut-out from the standard crop against a fake media
 * store: saving through the resize dialog, the reward gate on the larger sizes, rejecting a zero
 * width, handing the image to UseCropActivity and showing the rating dialog after saves until the
 * user rates. The save helper accepts the dialog's default mode; unlockDialogButton and rateDialog
 * reach dialog fragments by their tags.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.TestMediaStore;
import com.lanbenia.crop.ui.activity.ResultActivity;
import com.lanbenia.crop.ui.activity.UseCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.crop.dialog.ResizeDialog;
import app.editor.element.GlUtil;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultScreenTest {

    @Test
    public void savesAtTheChosenSizeRefusesZeroAndUsesTheImage() throws Exception {
        // No GPU under Robolectric: the texture limit a device reports
        GlUtil.maxTextureSize = 4096;
        // count() tells how many images were written to the store so far.
        TestMediaStore store = TestMediaStore.install();
        Uri cutOut = Images.twoHalves(400, 200);
        Intent start = new Intent().setData(cutOut).putExtra("EXTRA_RESULT_FROM", "standard");
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, start).setup().get();
        Images.settle();

        save(screen);
        assertEquals(1, store.count());
        Uri saved = ContentUrisOfFirstRow(screen);
        Bitmap album = Images.read(saved);
        // The default mode saves 1440 × 720, keeping the cut-out's 2:1 ratio.
        assertEquals(1440, album.getWidth());
        assertEquals(720, album.getHeight());

        screen.findViewById(R.id.btn_save).performClick();
        ResizeDialog custom = (ResizeDialog) ShadowDialog.getLatestDialog();
        RecyclerView modes = custom.findViewById(R.id.recyclerView);
        // Measuring and laying out the list makes RecyclerView create its view holders; without it
        // findViewHolderForAdapterPosition returns null.
        modes.measure(0, 0);
        modes.layout(0, 0, 1000, 1000);
        // HD and custom sizes stand behind a reward: cancelling it saves nothing
        modes.findViewHolderForAdapterPosition(1).itemView.performClick();
        custom.findViewById(R.id.buttonDone).performClick();
        unlockDialogButton(screen, R.id.dismiss_button);
        Images.settle();
        // After the declined unlock the resize dialog stays open and the store still holds one
        // image.
        assertTrue(custom.isShowing());
        assertEquals(1, store.count());

        // Mode 2 takes typed sides; a width of 0 passes the unlock but is then refused with a
        // toast, leaving the dialog open and the store unchanged.
        modes.findViewHolderForAdapterPosition(2).itemView.performClick();
        ((EditText) custom.findViewById(R.id.widthEditText)).setText("0");
        custom.findViewById(R.id.buttonDone).performClick();
        unlockDialogButton(screen, R.id.action_button);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(custom.isShowing());
        assertEquals("图片分辨率不合法", ((android.widget.TextView) ShadowToast.getLatestToast().getView()
                .findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, store.count());

        screen.findViewById(R.id.btn_use).performClick();
        Intent use = shadowOf(screen).getNextStartedActivity();
        assertEquals(UseCropActivity.class.getName(), use.getComponent().getClassName());
        // Use passes on the screen's input Uri, not the copy saved to the store.
        assertEquals(cutOut, use.getData());

        // a dialog with no base size takes typed sides without dividing by it
        ResizeDialog unsized = new ResizeDialog(screen);
        ((EditText) unsized.findViewById(R.id.heightEditText)).setText("10");
        ((EditText) unsized.findViewById(R.id.widthEditText)).setText("10");
        // Setting the width rewrote the height typed before it to 0.
        assertEquals("0", ((EditText) unsized.findViewById(R.id.heightEditText)).getText().toString());
    }

    @Test
    public void aSaveAsksForARatingUntilRated() throws Exception {
        // The texture size is static, so each test sets it itself rather than relying on the order
        // tests run in.
        GlUtil.maxTextureSize = 4096;
        TestMediaStore.install();
        Intent start = new Intent().setData(Images.twoHalves(400, 200)).putExtra("EXTRA_RESULT_FROM", "standard");
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, start).setup().get();
        Images.settle();

        save(screen);
        // Later dismisses the rating dialog without ending the prompts, so the next save shows it
        // again.
        rateDialog(screen).findViewById(R.id.later_button).performClick();
        save(screen);
        rateDialog(screen).findViewById(R.id.rate_button).performClick();
        // Rating opens the store page for the app's own package.
        assertEquals("market://details?id=" + screen.getPackageName(),
                shadowOf(screen).getNextStartedActivity().getDataString());
        save(screen);
        // After rating, a save shows no rating dialog.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("rateUsDialog"));
    }

    private static void save(ResultActivity screen) throws Exception {
        screen.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonDone).performClick();
        Images.settle();
    }

    private static void unlockDialogButton(ResultActivity screen, int button) {
        // Idling the main looper first lets the dialog fragment's transaction commit so the tag
        // lookup finds it.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("unlockDialog"))
                .requireView().findViewById(button).performClick();
    }

    private static android.view.View rateDialog(ResultActivity screen) {
        return ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("rateUsDialog")).requireView();
    }

    /**
     * Builds the content Uri of the first row in the primary external images collection; with one
     * saved image that is the saved one.
     */
    private static Uri ContentUrisOfFirstRow(ResultActivity screen) {
        Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
        try (Cursor cursor = screen.getContentResolver().query(collection, new String[]{"_id"}, null, null, null)) {
            cursor.moveToFirst();
            return android.content.ContentUris.withAppendedId(collection, cursor.getLong(0));
        }
    }
}
