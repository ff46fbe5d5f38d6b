/*
 * Checks the path an outside caller takes: MainActivity, started with ACTION_MAIN and an image
 * whose type string names a crop screen, hands the image on to that screen and finishes, and the
 * shape-crop chain then ends with the crop screen returning RESULT_OK and a readable image.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;


import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.Touches;
import com.lanbenia.crop.ui.activity.MainActivity;
import com.lanbenia.crop.ui.activity.PathCropActivity;
import com.lanbenia.crop.ui.activity.ResultActivity;
import com.lanbenia.crop.ui.activity.StandardCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OutsideCallerTest {

    /**
     * The type argument is a screen's class name, not a MIME type; launch checks that home
     * finishes at once and passes the same Uri on with FLAG_ACTIVITY_FORWARD_RESULT, so whatever
     * the next screen returns goes to the original caller.
     */
    private static Intent launch(Uri image, String type) {
        MainActivity home = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN).setDataAndType(image, type))
                .setup().get();
        assertTrue(home.isFinishing());
        Intent forwarded = shadowOf(home).getNextStartedActivity();
        assertEquals(image, forwarded.getData());
        assertTrue((forwarded.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        return forwarded;
    }

    @Test
    public void shapeCropHandsTheCutOutBackToTheCaller() throws Exception {
        Uri image = Images.twoHalves(400, 400);
        Intent forwarded = launch(image, "PathCropActivity");
        assertEquals(PathCropActivity.class.getName(), forwarded.getComponent().getClassName());

        PathCropActivity crop = Robolectric.buildActivity(PathCropActivity.class, forwarded).setup().get();
        Images.settle();
        // In this mode the crop screen hides its bottom sheet.
        assertEquals(View.GONE, crop.findViewById(R.id.bottomSheet).getVisibility());
        View view = crop.findViewById(R.id.path_crop_view);
        Touches.drag(view, Touches.squareAroundCentre(view));
        Images.settle();
        crop.findViewById(R.id.btn_save).performClick();
        Images.settle();
        Intent toResult = shadowOf(crop).getNextStartedActivity();
        // The forwarded screen's class name goes into this extra for the result screen.
        assertEquals("PathCropActivity", toResult.getStringExtra("EXTRA_SHOUZHANG_FROM"));

        ResultActivity result = Robolectric.buildActivity(ResultActivity.class, toResult).setup().get();
        Images.settle();
        result.findViewById(R.id.btn_use).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Pressing use on the result screen must finish the crop screen with RESULT_OK and a Uri
        // that decodes to an image.
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Uri returned = shadowOf(crop).getResultIntent().getData();
        assertNotNull(Images.read(returned));
    }

    @Test
    public void standardTypeOpensTheStandardCrop() throws Exception {
        Intent forwarded = launch(Images.twoHalves(100, 100), "StandardCropActivity");
        assertEquals(StandardCropActivity.class.getName(), forwarded.getComponent().getClassName());
    }
}
