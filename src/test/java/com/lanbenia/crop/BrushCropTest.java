/*
 * Drives the brush-crop screen under Robolectric with native graphics: each test builds the
 * activity on an image Uri, paints through simulated drags or taps the automatic cut, then saves
 * and checks pixels of the cut-out handed to ResultActivity. Images.settle runs between steps so
 * pending work finishes before anything is read.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.draveto.module.crop.brushcrop.BrushCropView;
import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.Touches;
import com.lanbenia.crop.ui.activity.BrushCropActivity;
import com.lanbenia.crop.ui.activity.ResultActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrushCropTest {

    /**
     * Drags the brush icon, which sits beside the brush circle, by (dx, dy); the circle starts in
     * the middle of the view and is now (atX, 0) from there.
     */
    private static void brush(BrushCropView view, float atX, float dx, float dy) {
        // The 34 and 20 offsets move the first touch from the circle, atX right of the view
        // centre, onto the icon beside it.
        float x = view.getWidth() / 2f + atX + 34;
        float y = view.getHeight() / 2f + 20;
        // Six points split the drag into five equal steps; for dx = -60 the x offsets run 0, -12,
        // -24, -36, -48, -60.
        float[][] points = new float[6][];
        for (int i = 0; i < points.length; i++) {
            points[i] = new float[]{x + dx * i / 5, y + dy * i / 5};
        }
        Touches.drag(view, points);
    }

    private static Bitmap save(BrushCropActivity screen) throws Exception {
        screen.findViewById(R.id.btn_save).performClick();
        Images.settle();
        // getNextStartedActivity takes the intent off Robolectric's queue, so a later call sees
        // only screens started after it.
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("brush", result.getStringExtra("EXTRA_RESULT_FROM"));
        return Images.read(result.getData());
    }

    @Test
    public void homeButtonOffersPayOrRewardThenThePicker() throws Exception {
        com.lanbenia.crop.ui.activity.MainActivity home =
                Robolectric.buildActivity(com.lanbenia.crop.ui.activity.MainActivity.class).setup().get();
        home.findViewById(R.id.btn_brush_crop).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Nothing starts before the dialog's choice; the main looper was idled so the dialog
        // fragment is added and can be found by its tag.
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        ((androidx.fragment.app.DialogFragment) home.getSupportFragmentManager().findFragmentByTag("payOrRewardDialog"))
                .requireView().findViewById(R.id.reward_button).performClick();
        Images.settle();
        Intent picker = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(com.draveto.module.gallery.GalleryActivity.class.getName(), picker.getComponent().getClassName());
    }

    @Test
    public void brushedRegionIsKeptAndEraseUndoRedoCount() throws Exception {
        Intent start = new Intent().setData(Images.twoHalves(400, 400));
        BrushCropActivity screen = Robolectric.buildActivity(BrushCropActivity.class, start).setup().get();
        Images.settle();
        BrushCropView view = screen.brushCropView;

        // The first stroke runs from the centre 60 pixels to the left in draw mode; the erase
        // stroke then starts at -60 and moves 30 back.
        brush(view, 0, -60, 0);
        assertEquals(1, view.getUndoCount());
        screen.findViewById(R.id.btn_erase).performClick();
        brush(view, -60, 30, 0);
        assertEquals(2, view.getUndoCount());
        screen.findViewById(R.id.btn_undo).performClick();
        assertEquals(1, view.getUndoCount());
        assertEquals(1, view.getRedoCount());
        screen.findViewById(R.id.btn_redo).performClick();
        assertEquals(2, view.getUndoCount());
        // The final undo leaves only the first stroke, so the saved cut is that stroke with no
        // erased part.
        screen.findViewById(R.id.btn_undo).performClick();

        Bitmap cut = save(screen);
        // the stroke crossed the middle of the picture: red on its left, blue on its right
        assertEquals(Images.LEFT, cut.getPixel(cut.getWidth() / 4, cut.getHeight() / 2));
        assertEquals(Images.RIGHT, cut.getPixel(cut.getWidth() - 10, cut.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, cut.getPixel(0, 0));
    }

    @Test
    public void aStrokeOnAPictureWiderThanTheViewKeepsItsThickness() throws Exception {
        int width = 1200;
        Intent start = new Intent().setData(Images.twoHalves(width, 300));
        BrushCropActivity screen = Robolectric.buildActivity(BrushCropActivity.class, start).setup().get();
        Images.settle();
        BrushCropView view = screen.brushCropView;

        ((android.widget.SeekBar) screen.findViewById(R.id.seekbar)).setProgress(30);
        brush(view, 0, -60, 0);
        Bitmap cut = save(screen);
        // 30 view pixels at the scale that fits the picture's width into the view
        assertEquals(30f * (width - 1) / (view.getWidth() - 1), cut.getHeight(), 4);
        assertEquals(Images.LEFT, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, cut.getPixel(0, 0));
    }

    @Test
    public void automaticCutFindsTheSubject() throws Exception {
        // A white 300 × 300 picture with a red 100 × 100 square covering columns and rows 100 to
        // 199 gives the automatic cut one clear subject.
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        for (int x = 100; x < 200; x++) {
            for (int y = 100; y < 200; y++) {
                picture.setPixel(x, y, Color.RED);
            }
        }
        // The picture goes through a PNG in the cache directory because the activity loads its
        // image from the intent's Uri.
        java.io.File file = new java.io.File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "subject.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BrushCropActivity screen = Robolectric.buildActivity(BrushCropActivity.class,
                new Intent().setData(Uri.fromFile(file))).setup().get();
        Images.settle();

        screen.findViewById(R.id.btn_auto_cut).performClick();
        Images.settle();
        // The automatic cut must have produced a mask before saving; the saved width then matches
        // the square within 3 pixels.
        assertFalse(screen.brushCropView.hasNoMaskLayout());

        Bitmap cut = save(screen);
        assertEquals(100, cut.getWidth(), 3);
        assertEquals(Color.RED, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
    }
}
