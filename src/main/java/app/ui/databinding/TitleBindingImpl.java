/*
 * Shows a DateItem's date string in the title TextView. Construction maps two slots, the root and
 * the title view, and calls invalidateAll, setting bit 0x2, while setItem sets bit 0x1.
 * executeBindings writes the text when either bit is set, so the first pass runs even before an
 * item exists.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.media.gallery.BR;
import app.gallery.list.MediaListAdapter.ListItem.DateItem;

public class TitleBindingImpl extends TitleBinding {

  @Nullable
  public static final IncludedLayouts includes = null;
  @Nullable
  public static final SparseIntArray viewsWithIds = null;

  @NonNull
  public final ConstraintLayout rootLayout;
  public long dirtyFlags = -1L;

  public TitleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    // Two slots are mapped, the root at 0 and the title view at 1, with no lookup by id since
    // viewsWithIds is null.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, includes, viewsWithIds));
  }

  public TitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[1]);
    rootLayout = (ConstraintLayout) bindings[0];
    rootLayout.setTag(null);
    titleView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // This overwrites any pending bits, but mask 0x3 in executeBindings includes 0x2, so the
      // text is still rewritten.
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
    if (BR.item == variableId) {
      setItem((DateItem) variable);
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
    // The flags are snapshotted and cleared under the lock, so an item set mid-pass keeps its bit
    // for the next pass.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String itemGetDate = null;
    DateItem item1 = item;

    // A null item gives a null date; otherwise getDate() is shown exactly as returned.
    if ((dirtyFlags & 0x3L) != 0) {
      // read item.getDate()
      itemGetDate = (item1 != null) ? item1.getDate() : null;


    }
    if ((dirtyFlags & 0x3L) != 0) {
      // The text is reassigned on every pass that has bit 0x1 or 0x2 set, even when it is
      // unchanged.
      this.titleView.setText(itemGetDate);
    }
  }

  @Override
  public void setItem(@Nullable DateItem item) {
    this.item = item;
    synchronized (this) {
      // The bit is set under the same lock that executeBindings reads and clears.
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }
}
