/*
 * Connects the selectable_item layout to an ImageClickListener: a tap on the root layout calls the
 * listener with the current ImageItem. Construction maps three view slots, hands icon and
 * selectedView to the base class and calls invalidateAll, which sets bit 0x4 so the next
 * executeBindings attaches the click listener. setListener and setItem set bits 0x1 and 0x2 and
 * request a rebind. executeBindings acts only on 0x4, so neither value changes any view here; both
 * are read at tap time.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.media.gallery.BR;
import app.ui.media.gallery.ViewIds;
import gallery.listener.ItemClickListener;
import app.gallery.list.MediaListAdapter.ImageClickListener;
import app.gallery.list.MediaListAdapter.ListItem;
import com.draveto.module.gallery.widget.SelectedStateView;

public class SelectableItemBindingImpl extends SelectableItemBinding implements ItemClickListener.ItemClickCallback {

  @Nullable
  public static final IncludedLayouts includes = null;
  @Nullable
  public static final SparseIntArray viewsWithIds = new SparseIntArray();

  static {
    // icon goes to slot 1 and selectedView to slot 2, matching the casts in the constructor; slot
    // 0 is the root.
    viewsWithIds.put(ViewIds.icon, 1);
    viewsWithIds.put(ViewIds.selectedView, 2);
  }

  @NonNull
  public final ConstraintLayout rootLayout;
  @Nullable
  public final android.view.View.OnClickListener clickListener;
  public long dirtyFlags = -1L;

  public SelectableItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
  }

  public SelectableItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (ImageView) bindings[1], (SelectedStateView) bindings[2]);
    rootLayout = (ConstraintLayout) bindings[0];
    rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new ItemClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public final void onItemClick(int position, View view) {
    // Locals fix the listener and item for this tap; a null listener drops it, while a null item
    // is still passed on.
    final ImageClickListener listener1 = listener;
    final ListItem.ImageItem item1 = item;
    boolean listenerNonNull = (listener1 != null);
    if (listenerNonNull) {
      listener1.onItemClick(item1);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x4 replaces any pending bits rather than adding to them, and nothing is lost because
      // executeBindings tests only 0x4.
      dirtyFlags = 0x4;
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
    // The listener id feeds setListener and the item id feeds setItem; any other id returns false.
    if (BR.listener == variableId) {
      setListener((ImageClickListener) variable);
    } else if (BR.item == variableId) {
      setItem((ListItem.ImageItem) variable);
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
    // The flags are snapshotted and cleared under the lock, so a concurrent setter's bit survives
    // for the next pass.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // Example: after setItem alone, dirtyFlags is 0x2 and 0x2 & 0x4 is 0, so the pass clears the
    // flags and changes nothing.
    if ((dirtyFlags & 0x4L) != 0) {
      this.rootLayout.setOnClickListener(clickListener);
    }
  }

  @Override
  public void setListener(@Nullable ImageClickListener listener) {
    this.listener = listener;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.listener);
    super.requestRebind();
  }

  @Override
  public void setItem(@Nullable ListItem.ImageItem item) {
    this.item = item;
    // The bit is set under the same lock that executeBindings reads and clears.
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }
}
