/*
 * Holds the three views of the album row and its two bindable variables, with setListener and
 * setItem left to subclasses. The constructor only stores views that were already found;
 * _localFieldCount, the number of observable fields the subclass watches, goes on to
 * ViewDataBinding. inflate inflates the album row layout through the default DataBindingComponent
 * and casts the result, so the binding the mapper creates for that layout must extend this class.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.gallery.list.AlbumListAdapter.AlbumClickListener;
import app.gallery.list.AlbumListAdapter.ListItem;
import app.ui.media.gallery.LayoutIds;

/**
 * Base binding for the album row: name and count texts, the cover image, the album item and its
 * click listener.
 */
public abstract class BaseBinding extends ViewDataBinding {
  @NonNull
  public final TextView nameView;
  @NonNull
  public final TextView countView;
  @NonNull
  public final ImageView icon;

  @Bindable
  public AlbumClickListener listener;
  @Bindable
  public ListItem.AlbumItem item;

  public BaseBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nameView, TextView countView, ImageView icon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameView = nameView;
    this.countView = countView;
    this.icon = icon;
  }

  public abstract void setListener(@Nullable AlbumClickListener listener);

  public abstract void setItem(@Nullable ListItem.AlbumItem item);

  @NonNull
  public static BaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return (BaseBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.album_item, root, attachToRoot,
        DataBindingUtil.getDefaultComponent());
  }
}
