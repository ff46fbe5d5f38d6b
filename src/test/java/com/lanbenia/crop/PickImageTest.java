/*
 * Covers picking from the media store: the home screen's standard-crop button opens
 * GalleryActivity, which lists albums and dated images from a fake store, and the chosen image
 * comes back to home, which starts StandardCropActivity on it; a second pick through PictureUtils
 * checks that a cancelled result reaches the listener's onCancel.
 */
package com.lanbenia.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.draveto.module.gallery.GalleryActivity;
import com.lanbenia.crop.testing.Images;
import com.lanbenia.crop.testing.TestMediaStore;
import com.lanbenia.crop.ui.activity.MainActivity;
import com.lanbenia.crop.ui.activity.StandardCropActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.util.List;

import app.gallery.list.MediaListAdapter;
import app.picker.PictureUtils;

@RunWith(RobolectricTestRunner.class)
public class PickImageTest {

    /**
     * Records only cancellations; results are ignored because the test only cancels through it.
     */
    static class Recorder implements OnResultCallbackListener<LocalMedia> {
        int cancels;

        @Override
        public void onResult(List<LocalMedia> result) {
        }

        @Override
        public void onCancel() {
            cancels++;
        }
    }

    /**
     * An 8 × 8 PNG, enough for the store to hold a decodable image.
     */
    static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void homeButtonPicksAMediaStoreImageAndBackCancels() throws Exception {
        TestMediaStore store = TestMediaStore.install();
        // Timestamps are in seconds: the Camera image's 1_600_000_000 is the oldest, the Download
        // image's 1_700_000_000 the newest and the third lies between, which fixes the
        // newest-first order of albums and images.
        Uri older = store.addImage(png(), 1_600_000_000L, 1, "Camera");
        store.addImage(png(), 1_700_000_000L, 2, "Download");
        store.addImage(png(), 1_668_168_000L, 3, "Snapseed");
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        Recorder recorder = new Recorder();

        screen.findViewById(R.id.btn_standard_crop).performClick();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(GalleryActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<GalleryActivity> gallery = Robolectric.buildActivity(GalleryActivity.class, request).setup();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView albums = gallery.get().findViewById(R.id.album_list);
        RecyclerView media = gallery.get().findViewById(R.id.media_list);
        // Three albums for three buckets; newest first puts Download at 0, the third bucket at 1
        // and Camera at 2.
        assertEquals(3, albums.getAdapter().getItemCount());
        // camera tile, then each image under its own date: newest first
        assertEquals(7, media.getAdapter().getItemCount());
        // albums newest first: Snapseed, then Camera; a reused date row shows the album's own date
        for (int album : new int[]{1, 2}) {
            albums.findViewHolderForAdapterPosition(album).itemView.performClick();
            Images.settle();
        }
        // With Camera chosen the list is its camera tile, one date row and one image; the date is
        // the bucket's time in milliseconds formatted as yyyy-MM-dd in the default locale.
        assertEquals(3, media.getAdapter().getItemCount());
        assertEquals(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(new java.util.Date(1_600_000_000_000L)),
                ((MediaListAdapter.DateViewHolder) media.findViewHolderForAdapterPosition(1)).getBinding().titleView.getText().toString());
        media.findViewHolderForAdapterPosition(2).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(gallery.get().isFinishing());
        // Robolectric doesn't deliver results between activities by itself, so the gallery's
        // result code and intent are passed to home by hand.
        shadowOf(screen).receiveResult(request, shadowOf(gallery.get()).getResultCode(), shadowOf(gallery.get()).getResultIntent());
        Intent crop = shadowOf(screen).getNextStartedActivity();
        assertEquals(StandardCropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(older, crop.getData());

        PictureUtils.selectPictureDefault(screen, recorder);
        Intent second = shadowOf(screen).getNextStartedActivityForResult().intent;
        // A cancel with no data must reach onCancel exactly once.
        shadowOf(screen).receiveResult(second, Activity.RESULT_CANCELED, null);
        assertEquals(1, recorder.cancels);
    }
}
