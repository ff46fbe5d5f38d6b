/*
 * Lets a caller pick images and receive their URIs. An options bundle under extra_data in the
 * launch extras sets the minimum and maximum counts and the confirm text. When more than one image
 * may be picked, an album fragment that receives those options is shown in the container. The
 * activity-scoped AlbumViewModel gets maxCount as its selection limit. Once its item list reaches
 * that size, the selected URIs go back under extra_data with RESULT_OK and the activity finishes,
 * unless extra_mode holds a value other than 0.
 */
package com.draveto.module.gallery;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.os.BundleKt;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelLazy;

import kotlin.Lazy;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

import lib.common.module.gallery.LayoutIds;
import lib.common.module.gallery.ViewIds;
import lib.common.module.gallery.databinding.ActivityGalleryBindingBase;
import app.gallery.list.GalleryAlbumFragment;
import gallery.model.AlbumViewModel;

import java.util.ArrayList;

/**
 * 相册调用入口。
 */
public final class GalleryActivity extends AppCompatActivity {

    public static final Companion Companion = new Companion(null);

    public final Lazy viewModel;

    /**
     * Selection bounds, which default to 1 and 1 from the constructor; maxCount decides both
     * whether the fragment is shown and when the result is returned.
     */
    public int minCount;
    public int maxCount;
    public String confirmText;

    private static final String EXTRA_MIN_COUNT = "extra_min_count";
    private static final String EXTRA_MAX_COUNT = "extra_max_count";
    private static final String EXTRA_CONFIRM_TEXT = "extra_confirm_text";

    private static final String EXTRA_DATA = "extra_data";
    private static final String EXTRA_MODE = "extra_mode";
    private static final int MODE_RETURN = 0;

    /**
     * The view model is not created here. ViewModelLazy builds it on the first getViewModel call,
     * using this activity's store and default factory through the two provider objects.
     */
    public GalleryActivity() {
        minCount = 1;
        maxCount = 1;

        viewModel = new ViewModelLazy<>(Reflection.getOrCreateKotlinClass(AlbumViewModel.class),
                new ViewModelStoreProvider(this),
                new ViewModelFactoryProvider(this));
    }

    public final AlbumViewModel getViewModel() {
        return (AlbumViewModel) viewModel.getValue();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The feature request must come before super.onCreate and setContentView, since a window
        // does not accept feature requests once its content is set.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.hide();
        }

        super.onCreate(savedInstanceState);
        ActivityGalleryBindingBase binding = DataBindingUtil.setContentView(
                this, LayoutIds.activityGallery);
        confirmText = getString(android.R.string.ok);

        Bundle args = getIntent().getExtras();
        if (args != null) {
            Bundle options = args.getBundle(EXTRA_DATA);
            if (options != null) {
                // Absent keys fall back to 1 and the ok string, the same as having no options
                // bundle at all.
                minCount = options.getInt(EXTRA_MIN_COUNT, 1);
                maxCount = options.getInt(EXTRA_MAX_COUNT, 1);
                confirmText = options.getString(EXTRA_CONFIRM_TEXT, getString(android.R.string.ok));
            }
        }
        // With maxCount 1 no fragment is added, and the first selected item alone ends the
        // activity.
        if (maxCount > 1) {
            Bundle data = BundleKt.bundleOf(
                    TuplesKt.to(EXTRA_CONFIRM_TEXT, confirmText),
                    TuplesKt.to(EXTRA_MIN_COUNT, minCount),
                    TuplesKt.to(EXTRA_MAX_COUNT, maxCount)
            );

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction tx = fm.beginTransaction();
            // The fragment is added only on the first create; on recreation the fragment manager
            // restores it.
            if (savedInstanceState == null) {
                tx.add(ViewIds.containerViewId, GalleryAlbumFragment.class, data);
            }
            tx.commit();
            binding.container.setVisibility(View.VISIBLE);
        }

        getViewModel().setSelectionLimit(maxCount);
        // The observer fires on each change to the items. With maxCount 3, the third item returns
        // the selected URIs, which are read from the view model rather than from result.
        getViewModel().getItems().observe(this, result -> {
            if (result.size() >= maxCount) {
                ArrayList<Uri> uris = getViewModel().getSelectedUris();
                Bundle extras = getIntent().getExtras();
                int mode = MODE_RETURN;
                if (extras != null) {
                    mode = extras.getInt(EXTRA_MODE, MODE_RETURN);
                }
                // Any other extra_mode leaves the activity open with no result set.
                if (mode == MODE_RETURN) {
                    Intent intent = new Intent()
                            .putParcelableArrayListExtra(EXTRA_DATA, uris);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    public static final class Companion {
        public Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
