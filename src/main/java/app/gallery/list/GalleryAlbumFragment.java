/*
 * Queries every image in MediaStore into one newest-first list. It groups that list into albums
 * keyed by bucket id for the horizontal row, and filters it by the shown album for the grid. The
 * grid starts with a camera tile and puts a date header before each new day. A ContentObserver
 * reruns the query whenever the image collection changes, and the shown album is kept across
 * reloads. A tapped image or a new photo goes to the activity-scoped AlbumViewModel, whose
 * selection counts are pushed back to the grid adapter.
 */
package app.gallery.list;

import android.content.ContentUris;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.media.MediaStoreUris;
import gallery.camera.PhotoCaptureHelper;
import gallery.camera.UriUtilsKt;
import gallery.model.AlbumViewModel;
import gallery.model.MediaStoreAlbum;
import gallery.model.MediaStoreImage;
import kotlin.Unit;
import lib.common.module.gallery.databinding.FragmentGalleryAlbumListBinding;

/**
 * The picker page: the albums of MediaStore in a row, and the images of the chosen album (all
 * images at first) by date, after a camera tile. A tapped image, or a photo just taken, is picked
 * into the screen's AlbumViewModel.
 */
public class GalleryAlbumFragment extends Fragment {
    /**
     * Number of grid columns; a date header spans all of them, so it fills its own row.
     */
    private static final int SPAN_COUNT = 4;

    private FragmentGalleryAlbumListBinding binding;
    private AlbumViewModel viewModel;
    private PhotoCaptureHelper photoCaptureHelper;
    private MediaListAdapter mediaListAdapter;
    private AlbumListAdapter albumListAdapter;
    private ContentObserver contentObserver;
    /**
     * Filled by loadImages and read by showAlbum, so both lists come from this one list.
     */
    private final List<MediaStoreImage> images = new ArrayList<>();
    /**
     * Null means all albums; it is kept so a reload shows the same album again.
     */
    private Long shownBucketId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the activity, so fragments of the same activity share this instance and its
        // picks.
        viewModel = new ViewModelProvider(requireActivity()).get(AlbumViewModel.class);
        photoCaptureHelper = new PhotoCaptureHelper(this, viewModel::selectUri);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentGalleryAlbumListBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        albumListAdapter = new AlbumListAdapter(new AlbumListAdapter.AlbumClickListener(item -> {
            showAlbum(item.getAlbum().id);
            return Unit.INSTANCE;
        }));
        binding.albumList.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        binding.albumList.setAdapter(albumListAdapter);

        mediaListAdapter = new MediaListAdapter(new MediaListAdapter.ImageClickListener(item -> {
            viewModel.selectUri(item.getImage().contentUri);
            return Unit.INSTANCE;
        }), new MediaListAdapter.CameraClickListener(() -> {
            photoCaptureHelper.openCamera();
            return Unit.INSTANCE;
        }));
        GridLayoutManager layoutManager = new GridLayoutManager(requireContext(), SPAN_COUNT);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Date rows span the full width; camera and image tiles take one column each.
                return mediaListAdapter.getItemViewType(position) == MediaListAdapter.ListItem.DateItem.TYPE ? SPAN_COUNT : 1;
            }
        });
        binding.mediaList.setLayoutManager(layoutManager);
        binding.mediaList.setAdapter(mediaListAdapter);

        // Each change to the picked items refreshes the per-Uri counts shown on the tiles.
        viewModel.getItems().observe(getViewLifecycleOwner(), items -> mediaListAdapter.setSelectionMap(viewModel.getCountsByUri()));
        // Registered for each view and unregistered in onDestroyView; any change to the image
        // collection triggers a full reload.
        contentObserver = UriUtilsKt.registerObserver(requireContext().getContentResolver(),
                MediaStoreUris.getImageCollectionUri(), selfChange -> {
                    loadImages();
                    return Unit.INSTANCE;
                });
        loadImages();
    }

    @Override
    public void onDestroyView() {
        requireContext().getContentResolver().unregisterContentObserver(contentObserver);
        super.onDestroyView();
    }

    private void loadImages() {
        // Cleared first so that a reload replaces the list instead of appending to it.
        images.clear();
        Uri collection = MediaStoreUris.getImageCollectionUri();
        String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        // Newest-first order matters: showAlbum adds a header only when the date differs from the
        // previous image, so each day's images must be adjacent.
        try (Cursor cursor = requireContext().getContentResolver().query(collection, projection, null, null,
                MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            // A null cursor leaves the list empty, and both lists then show no images.
            while (cursor != null && cursor.moveToNext()) {
                long id = cursor.getLong(0);
                // Column indexes follow the projection order. DATE_ADDED is in seconds, so it is
                // multiplied by 1000 for Date; for example, 60 becomes 60000 ms.
                images.add(new MediaStoreImage(id, new Date(cursor.getLong(1) * 1000),
                        ContentUris.withAppendedId(collection, id), cursor.getLong(2), cursor.getString(3)));
            }
        }

        // A LinkedHashMap keeps albums in the order first met, so the album of the newest image
        // comes first and each album's cover is its newest image.
        Map<Long, MediaStoreAlbum> albums = new LinkedHashMap<>();
        for (MediaStoreImage image : images) {
            MediaStoreAlbum album = albums.get(image.bucketId);
            if (album == null) {
                albums.put(image.bucketId, new MediaStoreAlbum(image.bucketId, image.bucketDisplayName, image.contentUri, 1));
            } else {
                album.setCount(album.getCount() + 1);
            }
        }
        List<AlbumListAdapter.ListItem> albumItems = new ArrayList<>();
        for (MediaStoreAlbum album : albums.values()) {
            albumItems.add(new AlbumListAdapter.ListItem.AlbumItem(album.id, album));
        }
        albumListAdapter.submitList(albumItems);
        // Reapplies the current filter to the fresh images; on the first load it is null, so all
        // images show.
        showAlbum(shownBucketId);
    }

    /**
     * Lists the images of one album, or of all albums for null, each day under its date.
     */
    private void showAlbum(Long bucketId) {
        shownBucketId = bucketId;
        // The pattern groups images by calendar day in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        List<MediaListAdapter.ListItem> items = new ArrayList<>();
        // The camera tile comes first even when the album has no images.
        items.add(new MediaListAdapter.ListItem.CameraItem());
        String lastDate = null;
        for (MediaStoreImage image : images) {
            // A null bucketId skips this filter, so every image passes.
            if (bucketId != null && !bucketId.equals(image.bucketId)) continue;
            String date = format.format(image.dateAdded);
            if (!date.equals(lastDate)) {
                items.add(new MediaListAdapter.ListItem.DateItem(date));
                lastDate = date;
            }
            items.add(new MediaListAdapter.ListItem.ImageItem(image));
        }
        mediaListAdapter.submitList(items);
    }
}
