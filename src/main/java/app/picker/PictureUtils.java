package app.picker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.draveto.module.gallery.GalleryActivity;
import com.google.gson.Gson;
import com.blankj.utilcode.util.Utils;
import com.lanbenia.crop.model.CropConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.media.AssetUtils;
import promo.dialog.ClickThrottle;

/**
 * Helpers of the screens: picking an image through the app's gallery, tap throttling, sizes and
 * dialogs.
 */
public class PictureUtils {

    /**
     * Opens the gallery for one image. The listener gets it as a LocalMedia whose path is the
     * image's content Uri, or onCancel when the gallery closes without a pick.
     */
    public static void selectPictureDefault(ComponentActivity activity, OnResultCallbackListener<LocalMedia> listener) {
        // A list, so that the result callback can reach the launcher returned by this same
        // register call.
        List<ActivityResultLauncher<Intent>> launcher = new ArrayList<>();
        // Registered by key without a lifecycle owner, so it must be unregistered by hand.
        launcher.add(activity.getActivityResultRegistry().register("select_picture",
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Unregistered first, so the next call can register the key afresh.
                    launcher.get(0).unregister();
                    ArrayList<Uri> uris = result.getData() == null ? null
                            : result.getData().getParcelableArrayListExtra("extra_data");
                    // Only the first Uri of the gallery's result is used. A missing or empty
                    // result counts as a cancel.
                    if (result.getResultCode() == Activity.RESULT_OK && uris != null && !uris.isEmpty()) {
                        listener.onResult(Collections.singletonList(new LocalMedia(uris.get(0).toString())));
                    } else {
                        listener.onCancel();
                    }
                }));
        launcher.get(0).launch(new Intent(activity, GalleryActivity.class));
    }

    /**
     * The preset shapes of the shape crop, from the asset crop_config.json.
     */
    public static CropConfig loadCropConfig() {
        // Reads and parses the asset on every call.
        return new Gson().fromJson(AssetUtils.readAssetText(Utils.getApp(), "crop_config.json"), CropConfig.class);
    }

    public static boolean isFastClick() {
        return ClickThrottle.isRapidTap();
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 rounds to the nearest pixel: 10 dp at density 2.625 gives 26.25 + 0.5, so 26
        // px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void setFullScreen(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void showDialog(Dialog dialog) {
        dialog.show();
    }

    public static void dismissDialog(Dialog dialog) {
        dialog.dismiss();
    }
}
