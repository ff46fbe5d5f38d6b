/*
 * Checks StandardCropActivity with native graphics on a 500x300 two-halves picture: the 16:9
 * preset frame and the crop it hands to ResultActivity, the custom ratio dialog's input rules,
 * two-finger turning of the picture, and the guide dialog across a recreate. The tests read
 * cropView's frameLayer rectangle and imageLayer matrix directly rather than comparing drawn
 * pixels. The second test also checks the screen leaves the default EventBus once destroyed.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.Touches;
import com.lanbenia.crop.ui.activity.ResultActivity;
import com.lanbenia.crop.ui.activity.StandardCropActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandardCropTest {

    /**
     * The w360dp-h800dp qualifier makes the crop view taller than wide, so the wide 16:9 frame has
     * to fit its width and sit centred in its height.
     */
    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void ratioFrameSitsOnATallViewAndTheCropOpensTheResult() throws Exception {
        Intent start = new Intent().setData(Images.twoHalves(500, 300));
        StandardCropActivity screen = Robolectric.buildActivity(StandardCropActivity.class, start).setup().get();
        Images.settle();

        // After rb_l169 the frame must be centred within 1 px on both axes and lie wholly inside
        // the view's bounds.
        screen.findViewById(R.id.rb_l169).performClick();
        RectF frame = screen.cropView.frameLayer.getRect();
        assertEquals(screen.cropView.getWidth() / 2f, frame.centerX(), 1);
        assertEquals(screen.cropView.getHeight() / 2f, frame.centerY(), 1);
        assertTrue(new RectF(0, 0, screen.cropView.getWidth(), screen.cropView.getHeight()).contains(frame));
        // The crop button hands the crop to ResultActivity with EXTRA_RESULT_FROM "standard" and
        // the image as the intent's data.
        screen.findViewById(R.id.btn_crop).performClick();
        Images.settle();

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("standard", result.getStringExtra("EXTRA_RESULT_FROM"));
        Bitmap crop = Images.read(result.getData());
        // 16:9 is about 1.778; the 0.02 tolerance allows a pixel or so of rounding in either side.
        assertEquals(16 / 9.0, (double) crop.getWidth() / crop.getHeight(), 0.02);
        // the frame lies on the picture: its corners are the picture's two halves
        assertEquals(Images.LEFT, crop.getPixel(2, 2));
        // Pixels two and three in from opposite corners keep the check clear of the crop's
        // outermost rows and columns.
        assertEquals(Images.RIGHT, crop.getPixel(crop.getWidth() - 3, crop.getHeight() - 3));

        // rb_custom opens the dialog tagged "CustomAspectRatioDialog"; idling the main looper
        // commits it so the tag lookup finds it.
        screen.findViewById(R.id.rb_custom).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View dialog = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("CustomAspectRatioDialog")).requireView();
        android.widget.EditText width = dialog.findViewById(R.id.widthEt);
        ((android.widget.EditText) dialog.findViewById(R.id.heightEt)).setText("1");
        // a side of 0, or one past an int, is no ratio: the dialog stays open
        for (String refused : new String[]{"0", "99999999999"}) {
            // With height 1, each refused width leaves the dialog in place after confirm and an
            // idle; 99999999999 is above Integer.MAX_VALUE, 2147483647.
            width.setText(refused);
            dialog.findViewById(R.id.confirmTv).performClick();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            assertNotNull(screen.getSupportFragmentManager().findFragmentByTag("CustomAspectRatioDialog"));
        }
        // Width 2 with height 1 is accepted, and the frame's width over height becomes 2.0 within
        // 0.01.
        width.setText("2");
        dialog.findViewById(R.id.confirmTv).performClick();
        frame = screen.cropView.frameLayer.getRect();
        assertEquals(2.0, frame.width() / frame.height(), 0.01);

        // two fingers, the first lifts and another lands: the picture turns with them
        Matrix before = new Matrix(screen.cropView.imageLayer.getMatrix());
        // The gesture is centred on the middle of the crop view, where the picture lies.
        Touches.firstOfTwoLiftsAndAThirdTurns(screen.cropView, screen.cropView.getWidth() / 2f, screen.cropView.getHeight() / 2f);
        // The comparison is against the copy taken before the gesture, so it holds even if
        // getMatrix returns the same object the gesture changed.
        assertNotEquals(before, screen.cropView.imageLayer.getMatrix());
    }

    @Test
    public void theGuideOutlivesARecreateAndALeftScreenTakesNoResult() throws Exception {
        ActivityController<StandardCropActivity> controller = Robolectric.buildActivity(StandardCropActivity.class,
                new Intent().setData(Images.twoHalves(500, 300))).setup();
        // the guide opens on the first visit and is still there once the screen is recreated, as on a rotation
        controller.recreate();
        // After recreate(), get() returns the rebuilt activity, so every check below runs on the
        // new instance.
        StandardCropActivity screen = controller.get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The guide is looked up by tag "WorkingManualDialog" in the rebuilt fragment manager, and
        // its title must be the standard crop guide text.
        DialogFragment guide = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("WorkingManualDialog");
        assertEquals("标准抠图操作指南", ((TextView) guide.requireView().findViewById(R.id.titleTv)).getText().toString());
        // dismissTv closes the guide; after an idle the tag no longer resolves.
        guide.requireView().findViewById(R.id.dismissTv).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("WorkingManualDialog"));

        // Destroying the rebuilt instance must leave it unregistered from the default EventBus.
        controller.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(screen));
    }
}
