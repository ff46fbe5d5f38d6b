package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;

import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.ui.activity.ResultActivity;
import com.lanbenia.crop.ui.activity.StandardCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StandardCropTest {

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    public void ratioFrameSitsOnATallViewAndTheCropOpensTheResult() throws Exception {
        Intent start = new Intent().setData(Images.twoHalves(500, 300));
        StandardCropActivity screen = Robolectric.buildActivity(StandardCropActivity.class, start).setup().get();
        Images.settle();

        screen.findViewById(R.id.rb_l169).performClick();
        RectF frame = screen.cropView.frameLayer.getRect();
        assertEquals(screen.cropView.getWidth() / 2f, frame.centerX(), 1);
        assertEquals(screen.cropView.getHeight() / 2f, frame.centerY(), 1);
        assertTrue(new RectF(0, 0, screen.cropView.getWidth(), screen.cropView.getHeight()).contains(frame));
        screen.findViewById(R.id.btn_crop).performClick();
        Images.settle();

        Intent result = shadowOf(screen).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals("standard", result.getStringExtra("EXTRA_RESULT_FROM"));
        Bitmap crop = Images.read(result.getData());
        assertEquals(16 / 9.0, (double) crop.getWidth() / crop.getHeight(), 0.02);
        // the frame lies on the picture: its corners are the picture's two halves
        assertEquals(Images.LEFT, crop.getPixel(2, 2));
        assertEquals(Images.RIGHT, crop.getPixel(crop.getWidth() - 3, crop.getHeight() - 3));

        screen.findViewById(R.id.rb_custom).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        android.view.View dialog = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager()
                .findFragmentByTag("CustomAspectRatioDialog")).requireView();
        ((android.widget.EditText) dialog.findViewById(R.id.widthEt)).setText("2");
        ((android.widget.EditText) dialog.findViewById(R.id.heightEt)).setText("1");
        dialog.findViewById(R.id.confirmTv).performClick();
        frame = screen.cropView.frameLayer.getRect();
        assertEquals(2.0, frame.width() / frame.height(), 0.01);
    }
}
