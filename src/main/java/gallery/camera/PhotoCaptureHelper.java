/*
 * Drives a photo capture from a fragment. openCamera checks storage write permission and either
 * launches the camera or asks for the permission first. The permission result then either launches
 * the camera or shows a dialog that leads to the app's system settings. launchCamera inserts an
 * empty MediaStore image row and hands its URI to the camera app; the capture result deletes that
 * row on failure or passes the URI to the callback on success. Both launchers are registered in
 * the constructor, so the helper has to be built during the fragment's initialization, as the
 * activity result API requires. temporaryPhotoUri is the state that links launchCamera to the
 * capture result.
 */
package gallery.camera;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.media.AssetUtils;
import app.media.MediaStoreUris;

import gallery.CommonStrings;

public final class PhotoCaptureHelper {

    /**
     * Row created for the capture in progress; launchCamera sets it and the picture result reads
     * it after the camera app returns.
     */
    public Uri temporaryPhotoUri;

    public Fragment fragment;
    public PhotoCallback callback;

    public ActivityResultLauncher<Uri> takePictureLauncher;
    public final ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * Registers the picture and permission launchers on the given fragment.
     */
    public PhotoCaptureHelper(@NonNull Fragment fragment,
                              @NonNull PhotoCallback callback) {

        this.fragment = fragment;
        this.callback = callback;

        // On failure the pre-inserted MediaStore row is deleted, so no empty image entry stays
        // behind. On success the callback receives the URI and the field is cleared.
        this.takePictureLauncher = fragment.registerForActivityResult(new ActivityResultContracts.TakePicture(), success -> {
            if (!success) {
                if (temporaryPhotoUri != null) {
                    getFragment().requireContext().getContentResolver().delete(temporaryPhotoUri, null, null);
                }
            }
            else {
                if (temporaryPhotoUri != null) {
                    getCallback().onImageReady(this.temporaryPhotoUri);
                }
                temporaryPhotoUri = null;
            }
        });

        // A denial shows a dialog whose OK button opens this app's details page in system
        // settings, where the permission can be granted by hand. That page is addressed as
        // "package:" plus the package name.
        this.requestPermissionLauncher = fragment.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> {
            // storage permission granted?
            if (granted) {
                this.launchCamera();
            }
            else {
                new AlertDialog.Builder(getFragment().requireActivity())
                        .setMessage(CommonStrings.common_permissions_not_ready)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            Intent settingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            settingsIntent.setData(Uri.parse("package:" + getFragment().requireContext().getPackageName()));
                            getFragment().startActivity(settingsIntent);
                        }).show();
            }
        });
    }

    /**
     * From Android 10 (Q) on this returns true without checking anything. Below that, the result
     * depends on whether WRITE_EXTERNAL_STORAGE is currently granted.
     */
    public boolean hasWritePermission(@NonNull Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return true;
        }
        else {
            int permissionCheckResult = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            return permissionCheckResult == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * The row is inserted into the image collection before launching, with a timestamped ".jpg"
     * display name, because TakePicture needs an existing output URI for the camera app to write
     * into.
     */
    public void launchCamera() {

        final Context context = this.getFragment().requireContext();

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, AssetUtils.createTimestampName(".jpg"));
        // temporary URI that the camera app writes the image to
        this.temporaryPhotoUri = context.getContentResolver().insert(MediaStoreUris.getImageCollectionUri(), values);
        takePictureLauncher.launch(this.temporaryPhotoUri);
    }

    /**
     * Entry point for callers; the permission prompt appears only where hasWritePermission returns
     * false.
     */
    public void openCamera() {

        final Context context = this.getFragment().requireContext();

        if (hasWritePermission(context)) {
            this.launchCamera();
        }
        else {
            // prompt for storage permission
            requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    public PhotoCallback getCallback() {
        return callback;
    }

    public Fragment getFragment() {
        return fragment;
    }

    /**
     * Called only after a successful capture, with the URI of the MediaStore row the camera app
     * wrote.
     */
    public interface PhotoCallback {

        /**
         * Triggered when the camera is done writing an image.
         */
        void onImageReady(@NonNull Uri photoUri);
    }
}
