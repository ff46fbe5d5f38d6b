/*
 * Declares the binding for the checkable_item layout: two image views plus two bindable values, an
 * Item and the CheckState that receives its clicks. Subclasses supply the two setters, and the
 * static inflate methods build an instance from LayoutIds.checkable_item, which the caller then
 * fills through setCheckItem and setCheckState.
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
import app.gallery.list.CheckModels.CheckState;
import app.gallery.list.CheckModels.ListItem.Item;

public abstract class CheckableItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView checkIcon;
  @NonNull
  public final ImageView actionIcon;

  @Bindable
  public Item checkItem;
  @Bindable
  public CheckState checkState;

  public CheckableItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView checkIcon, ImageView actionIcon) {
    super(_bindingComponent, _root, _localFieldCount);
    this.checkIcon = checkIcon;
    this.actionIcon = actionIcon;
  }

  /**
   * In CheckableItemBindingImpl this stores the value, sets dirty bit 0x2 and requests a rebind;
   * the item is read only when the row is tapped.
   */
  public abstract void setCheckItem(@Nullable Item checkItem);

  public abstract void setCheckState(@Nullable CheckState checkState);

  @NonNull
  public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Delegates to the four-argument overload with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static CheckableItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // attachToRoot decides whether the inflated view is added to root, and the result is cast to
    // this binding type.
    return (CheckableItemBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.checkable_item, root, attachToRoot, component);
  }
}
