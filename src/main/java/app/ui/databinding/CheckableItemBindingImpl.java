/*
 * Wires the checkable_item layout so that a tap anywhere on the root layout reaches the bound
 * CheckState together with the current Item. Construction maps the layout's views into a bindings
 * array, hands the two image views to the base class and calls invalidateAll, which sets bit 0x4
 * and schedules executeBindings to attach the click listener. setCheckState and setCheckItem only
 * record values and set bits 0x1 and 0x2. executeBindings acts on 0x4 alone, so both values are
 * read at tap time in onItemClick rather than pushed into views.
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
import app.gallery.list.CheckModels.CheckState;
import app.gallery.list.CheckModels.ListItem.Item;

public class CheckableItemBindingImpl extends CheckableItemBinding implements ItemClickListener.ItemClickCallback {

  @Nullable
  public static final IncludedLayouts includes = null;
  @Nullable
  public static final SparseIntArray viewsWithIds = new SparseIntArray();

  static {
    // Slot 1 holds the view with id icon and slot 2 the checkIcon view; slot 0 is the root, which
    // is why mapBindings is asked for 3 slots.
    viewsWithIds.put(ViewIds.icon, 1);
    viewsWithIds.put(ViewIds.checkIcon, 2);
  }

  @NonNull
  public final ConstraintLayout rootLayout;
  @Nullable
  public final android.view.View.OnClickListener clickListener;
  public long dirtyFlags = -1L;

  public CheckableItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, includes, viewsWithIds));
  }

  public CheckableItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The slots cross over here: slot 2 becomes checkIcon, while slot 1, the view with id icon,
    // becomes actionIcon.
    super(bindingComponent, root, 0, (ImageView) bindings[2], (ImageView) bindings[1]);
    rootLayout = (ConstraintLayout) bindings[0];
    rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new ItemClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public final void onItemClick(int position, View view) {
    // Both fields are copied to locals first so one tap sees a consistent pair; a null CheckState
    // drops the tap, while a null Item is still passed on.
    final CheckState checkState1 = checkState;
    final Item checkItem1 = checkItem;
    boolean checkStateNonNull = (checkState1 != null);
    if (checkStateNonNull) {
      checkState1.onItemClick(checkItem1);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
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
    // The listener variable id feeds setCheckState and the item id feeds setCheckItem; any other
    // id returns false so the caller knows it was not consumed.
    if (BR.listener == variableId) {
      setCheckState((CheckState) variable);
    } else if (BR.item == variableId) {
      setCheckItem((Item) variable);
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
    // The flags are snapshotted and cleared under the lock, so a setter racing with this pass
    // leaves its bit for the next pass instead of losing it.
    long dirtyFlags = 0;
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    // Example: after only setCheckItem, dirtyFlags is 0x2 and 0x2 & 0x4 is 0, so nothing is
    // touched; the listener is attached once, after invalidateAll.
    if ((dirtyFlags & 0x4L) != 0) {
      this.rootLayout.setOnClickListener(clickListener);
    }
  }

  @Override
  public void setCheckState(@Nullable CheckState checkState) {
    this.checkState = checkState;
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.listener);
    super.requestRebind();
  }

  @Override
  public void setCheckItem(@Nullable Item checkItem) {
    this.checkItem = checkItem;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }
}
