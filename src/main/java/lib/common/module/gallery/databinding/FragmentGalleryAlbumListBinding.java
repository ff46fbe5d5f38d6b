/*
 * Binds the album-list fragment layout, whose album row and media grid are looked up by id when
 * the binding is constructed, and offers a static inflate that goes through the data-binding
 * runtime with its default component.
 */
package lib.common.module.gallery.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.databinding.ViewOnlyBinding;
import com.lanbenia.crop.R;
import lib.common.module.gallery.LayoutIds;

/**
 * Binding of the picker page: the album row and the image grid.
 */
public class FragmentGalleryAlbumListBinding extends ViewOnlyBinding {
  public final RecyclerView albumList;
  public final RecyclerView mediaList;

  public FragmentGalleryAlbumListBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    albumList = root.findViewById(R.id.album_list);
    mediaList = root.findViewById(R.id.media_list);
  }

  public static FragmentGalleryAlbumListBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // The cast holds only while the binder mapper builds this class for
    // LayoutIds.fragmentGalleryAlbumList.
    return (FragmentGalleryAlbumListBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.fragmentGalleryAlbumList,
        root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }
}
