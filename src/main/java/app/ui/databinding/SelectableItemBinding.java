/*
 * Declares the binding for the selectable_item layout: an image view, a SelectedStateView, and two
 * bindable values, an ImageItem and the ImageClickListener that receives its taps. The static
 * inflate methods build an instance from LayoutIds.selectable_item. Callers then supply values
 * through setListener and setItem, which subclasses implement.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.ui.media.gallery.LayoutIds;
import app.gallery.list.MediaListAdapter;
import app.gallery.list.MediaListAdapter.ListItem.ImageItem;
import com.draveto.module.gallery.widget.SelectedStateView;

public abstract class SelectableItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;
  @NonNull
  public final SelectedStateView selectedView;

  @Bindable
  public MediaListAdapter.ImageClickListener listener;
  @Bindable
  public ImageItem item;

  public SelectableItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, SelectedStateView selectedView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.selectedView = selectedView;
  }

  /**
   * In SelectableItemBindingImpl this records the listener, sets dirty bit 0x1 and requests a
   * rebind; the listener is read only when the row is tapped.
   */
  public abstract void setListener(@Nullable MediaListAdapter.ImageClickListener listener);

  /**
   * The item is handed to the listener on each tap, and a null item is passed on unchanged.
   */
  public abstract void setItem(@Nullable ImageItem item);

  @NonNull
  public static SelectableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static SelectableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot controls whether the inflated view is added to root, and the result is cast to
    // this binding type.
    return (SelectableItemBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.selectable_item, root, attachToRoot, component);
  }
}
