/*
 * Declares the binding for the title layout: one TextView and a bindable DateItem whose date
 * string fills it. The inflate methods build it from LayoutIds.title. setItem, implemented in
 * TitleBindingImpl, supplies the item.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.ui.media.gallery.LayoutIds;
import app.gallery.list.MediaListAdapter.ListItem.DateItem;

public abstract class TitleBinding extends ViewDataBinding {
  @NonNull
  public final TextView titleView;

  @Bindable
  public DateItem item;

  public TitleBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView titleView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.titleView = titleView;
  }

  /**
   * In TitleBindingImpl a null item sets the title text to null.
   */
  public abstract void setItem(@Nullable DateItem item);

  @NonNull
  public static TitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static TitleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The inflated binding is cast to this type, and attachToRoot decides whether it is added to
    // root.
    return (TitleBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.title, root, attachToRoot, component);
  }
}
