/*
 * Shows the background categories in a horizontal list and the picked category's images in a
 * three-column grid under a full-width title. RemoteDataLoader supplies the categories from its
 * cache and from its remote source. Each callback rebuilds both lists on the UI thread, so
 * whichever arrives later replaces the earlier one. Tapping an image loads the original behind a
 * progress dialog. The resulting Uri is turned into a file and returned as the screen's result.
 */
package com.lanbenia.crop.ui.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.ToastUtils;
import com.lanbenia.crop.BaseActivity;
import com.lanbenia.crop.R;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import app.media.AssetUtils;
import app.remotedata.CategoryAdapter;
import app.remotedata.LoadingDialogFragment;
import app.remotedata.RemoteCategory;
import app.remotedata.RemoteDataLoader;
import app.remotedata.RemoteItem;
import app.remotedata.RemoteItemAdapter;

/**
 * The built-in backgrounds by category, from the bundled list; a picked one is fetched (from the
 * assets, the cache or its URL) and returned as a file path in EXTRA_BG_NAME.
 */
public class BuiltInBgActivity extends BaseActivity {
    /**
     * Drives the horizontal category list and remembers which category is selected.
     */
    private final CategoryAdapter categoryAdapter = new CategoryAdapter();
    /**
     * Holds the title row and image cells of the selected category.
     */
    private final RemoteItemAdapter itemAdapter = new RemoteItemAdapter();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_built_in_bg);

        RecyclerView categoryList = findViewById(R.id.category_list);
        categoryList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        categoryList.setAdapter(categoryAdapter);
        // A tapped category replaces the grid's content.
        categoryAdapter.setListener(this::showCategory);

        RecyclerView itemList = findViewById(R.id.item_list);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Items of view type 1 take a whole row of 3 columns; all others take one cell.
                return itemAdapter.getItemViewType(position) == 1 ? 3 : 1;
            }
        });
        itemList.setLayoutManager(layoutManager);
        // Each image cell keeps a 3:4 width-to-height shape.
        itemAdapter.setDimensionRatio("3:4");
        itemAdapter.setListener(this::pick);
        itemList.setAdapter(itemAdapter);

        // The category list is read from the bundled asset path given here.
        new RemoteDataLoader(getApplicationContext(), null, "remotedata/bg_list.json", new RemoteDataLoader.DataListener() {
            @Override
            public void onRemoteLoaded(ArrayList<RemoteCategory> categories) {
                // Loader callbacks may come from a worker thread, so adapter updates are posted to
                // the UI thread.
                runOnUiThread(() -> showCategories(categories));
            }

            @Override
            public void onCacheLoaded(ArrayList<RemoteCategory> categories) {
                runOnUiThread(() -> showCategories(categories));
            }
        }).start();
    }

    private void showCategories(ArrayList<RemoteCategory> categories) {
        ArrayList<CategoryAdapter.ListItem> items = new ArrayList<>();
        for (RemoteCategory category : categories) {
            items.add(new CategoryAdapter.ListItem.CategoryListItem(category));
        }
        categoryAdapter.setItems(items);
        // The first category is selected automatically; an empty list leaves the grid as it was.
        if (!categories.isEmpty()) {
            showCategory(categories.get(0));
        }
    }

    private void showCategory(RemoteCategory category) {
        categoryAdapter.setSelectedCategory(category);
        ArrayList<RemoteItemAdapter.AdapterItem> items = new ArrayList<>();
        // The title goes first, so position 0 is the full-width row.
        items.add(new RemoteItemAdapter.AdapterItem.TitleItem(category));
        for (RemoteItem item : category.getItems()) {
            items.add(new RemoteItemAdapter.AdapterItem.ImageItem(item));
        }
        itemAdapter.setItems(items);
    }

    private void pick(RemoteItem item) {
        LoadingDialogFragment dialog = new LoadingDialogFragment();
        item.loadOriginal(this, new RemoteItem.DownloadCallback() {
            @Override
            public void onStart() {
                // The dialog appears only once the loader reports a start.
                dialog.show(getSupportFragmentManager(), "download");
            }

            @Override
            public void onProgress(long downloadedSize, long totalSize) {
                // An unknown total (0 or less) leaves the bar unchanged. Example: 512 of 2048
                // bytes gives 100 * 512 / 2048 = 25.
                if (totalSize > 0) {
                    dialog.updateProgress((int) (100 * downloadedSize / totalSize));
                }
            }

            @Override
            public void onResult(Uri result) {
                // The dialog may never have been shown or may already be gone, and dismissing it
                // then is avoided.
                if (dialog.isAdded()) {
                    dialog.dismiss();
                }
                // A null Uri or a failed asset copy both end in the toast below.
                File file = result == null ? null : toFile(result);
                if (file == null) {
                    ToastUtils.showShort(R.string.download_failed);
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("EXTRA_BG_NAME", file.getPath()));
                finish();
            }

            @Override
            public boolean isCancelled() {
                // Reports to the loader whether the user cancelled the dialog.
                return dialog.isCancelled();
            }
        });
    }

    /**
     * A bundled background is copied out of the assets, since the caller reads a file.
     */
    private File toFile(Uri uri) {
        // Any Uri outside the assets is taken as a local file path.
        if (!uri.toString().startsWith(AssetUtils.assetUriPrefix)) {
            return new File(uri.getPath());
        }
        // Strips the asset prefix, so prefix + "bg/a.jpg" opens "bg/a.jpg" in the assets.
        String assetPath = uri.toString().substring(AssetUtils.assetUriPrefix.length());
        File file = AssetUtils.getCacheFile(this, assetPath);
        try (InputStream in = getAssets().open(assetPath)) {
            // Creates the cache folders first; REPLACE_EXISTING overwrites a copy left by an
            // earlier pick.
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return file;
        } catch (Exception e) {
            // Any read or write failure yields null, which the caller reports as a failed
            // download.
            return null;
        }
    }
}
