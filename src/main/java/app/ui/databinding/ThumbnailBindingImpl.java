/*
 * Binds the thumbnail layout so that a tap on its root calls the bound CameraClickListener. Only
 * one view slot exists, the root, because viewsWithIds is null. Bit 0x1 marks setListener and bit
 * 0x2 marks invalidateAll. executeBindings attaches the click listener only when 0x2 is set, and
 * the listener itself is looked up when a tap arrives.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.media.gallery.BR;
import gallery.listener.ItemClickListener;
import app.gallery.list.MediaListAdapter.CameraClickListener;

public class ThumbnailBindingImpl extends ThumbnailBinding implements ItemClickListener.ItemClickCallback {

  @Nullable
  public static final IncludedLayouts includes = null;
  @Nullable
  public static final SparseIntArray viewsWithIds = null;

  @NonNull
  public final ConstraintLayout rootLayout;
  @Nullable
  public final android.view.View.OnClickListener clickListener;
  public long dirtyFlags = -1L;

  public ThumbnailBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // A single slot is mapped: the root ConstraintLayout at index 0.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 1, includes, viewsWithIds));
  }

  public ThumbnailBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0);
    rootLayout = (ConstraintLayout) bindings[0];
    rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new ItemClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public final void onItemClick(int position, View view) {
    // The listener is read into a local once, so the null check and the call use the same object.
    final CameraClickListener listener1 = listener;
    boolean listenerNonNull = (listener1 != null);
    if (listenerNonNull) {
      // Position and view are ignored, and a null listener makes the click do nothing.
      listener1.onClick();
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Here the full-invalidation bit is 0x2, one place above the single listener bit 0x1.
      dirtyFlags = 0x2;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return dirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    // Only the listener id is accepted; every other id returns false.
    if (BR.listener == variableId) {
      setListener((CameraClickListener) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // The flags are snapshotted and cleared under the lock, so a setter that runs mid-pass keeps
    // its bit.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // Example: setListener alone leaves 0x1, and 0x1 & 0x2 is 0, so the listener attached on the
    // first pass stays and nothing is redone.
    if ((dirtyFlags & 0x2L) != 0) {
      this.rootLayout.setOnClickListener(clickListener);
    }
  }

  @Override
  public void setListener(@Nullable CameraClickListener listener) {
    this.listener = listener;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.listener);
    super.requestRebind();
  }
}
