/*
 * Declares the binding for the thumbnail layout, whose only bindable value is a
 * CameraClickListener. The inflate methods build it from LayoutIds.thumbnail, and callers supply
 * the listener through setListener.
 */
package app.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.ui.media.gallery.LayoutIds;
import app.gallery.list.MediaListAdapter.CameraClickListener;

public abstract class ThumbnailBinding extends ViewDataBinding {
  @Bindable
  public CameraClickListener listener;

  public ThumbnailBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  /**
   * ThumbnailBindingImpl stores the listener and sets dirty bit 0x1; the listener is read at tap
   * time and not copied into any view.
   */
  public abstract void setListener(@Nullable CameraClickListener listener);

  @NonNull
  public static ThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ThumbnailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The result is cast to this binding type, and attachToRoot decides whether the view joins
    // root.
    return (ThumbnailBinding) ViewDataBinding.inflateInternal(inflater, LayoutIds.thumbnail, root, attachToRoot, component);
  }
}
