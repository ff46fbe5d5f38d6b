/*
 * Checks shape cropping in PathCropActivity with native graphics, on a 400x400 picture from
 * Images.twoHalves whose halves have the colours Images.LEFT and Images.RIGHT. One test picks the
 * circle preset and inspects pixels of the cut-out, the other draws a freehand square and checks
 * its centre is kept; save() is the shared step from the save button to the decoded result bitmap.
 * The first test also checks the screen leaves the default EventBus once destroyed.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.Touches;
import com.lanbenia.crop.ui.activity.PathCropActivity;
import com.lanbenia.crop.ui.activity.ResultActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShapeCropTest {

    /**
     * The started intent must name ResultActivity and carry EXTRA_RESULT_FROM "shape"; its data
     * URI is decoded into the returned cut-out.
     */
    static Bitmap save(PathCropActivity screen) throws Exception {
        screen.findViewById(R.id.btn_save).performClick();
        Images.settle();
        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("shape", result.getStringExtra("EXTRA_RESULT_FROM"));
        return Images.read(result.getData());
    }

    @Test
    public void presetCircleCutsOutTheImageInsideIt() throws Exception {
        Intent start = new Intent().setData(Images.twoHalves(400, 400));
        ActivityController<PathCropActivity> controller = Robolectric.buildActivity(PathCropActivity.class, start).setup();
        PathCropActivity screen = controller.get();
        Images.settle();
        RecyclerView list = screen.findViewById(R.id.rv_crop_list);
        // Adapter position 1 is the circle preset, confirmed by cropPath becoming "circle.json".
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("circle.json", screen.cropPath);

        Bitmap cut = save(screen);
        // the circle spans the whole cut-out: its middle row reaches both edges, its corners are empty
        assertEquals(cut.getWidth(), cut.getHeight(), 2);
        // One pixel in from each side on the middle row, the left end shows the left half's colour
        // and the right end the right half's, so the circle covers the picture's full width.
        assertEquals(Images.LEFT, cut.getPixel(1, cut.getHeight() / 2));
        assertEquals(Images.RIGHT, cut.getPixel(cut.getWidth() - 2, cut.getHeight() / 2));
        assertEquals(Color.TRANSPARENT, cut.getPixel(0, 0));
        assertEquals(Color.TRANSPARENT, cut.getPixel(cut.getWidth() - 1, cut.getHeight() - 1));

        // a screen the user has left takes no result meant for a later one
        controller.pause().stop().destroy();
        // After destroy the screen must no longer be registered on the default EventBus.
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }

    @Test
    public void freehandOutlineGivesACutOut() throws Exception {
        Intent start = new Intent().setData(Images.twoHalves(400, 400));
        PathCropActivity screen = Robolectric.buildActivity(PathCropActivity.class, start).setup().get();
        Images.settle();
        View view = screen.findViewById(R.id.path_crop_view);
        // The drag replays the points squareAroundCentre gives as one gesture, so the outline
        // encloses the view's centre.
        Touches.drag(view, Touches.squareAroundCentre(view));
        Images.settle();

        Bitmap cut = save(screen);
        // Only the centre pixel is checked: the area inside the outline must not be transparent.
        assertNotEquals(Color.TRANSPARENT, cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2));
    }
}
