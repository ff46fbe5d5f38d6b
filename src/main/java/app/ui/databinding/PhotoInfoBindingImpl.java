/*
 * Binds an album row: the root layout forwards taps to an AlbumClickListener, and two text views
 * show the album's display name and item count. Construction maps four view slots, passes the two
 * text views and the icon to BaseBinding and calls invalidateAll, setting bit 0x4. setListener
 * sets bit 0x1 and setItem sets bit 0x2. executeBindings rewrites both texts whenever 0x2 or 0x4
 * is set and reattaches the click listener only for 0x4. The listener and item are read fresh in
 * onItemClick, so changing the listener needs no view update.
 */
package app.ui.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.ui.media.gallery.BR;
import app.ui.media.gallery.ViewIds;
import gallery.listener.ItemClickListener;
import app.gallery.list.AlbumListAdapter.AlbumClickListener;
import app.gallery.list.AlbumListAdapter.ListItem;
import gallery.model.MediaStoreAlbum;

public class PhotoInfoBindingImpl extends BaseBinding implements ItemClickListener.ItemClickCallback {

  @Nullable
  public static final IncludedLayouts includes = null;
  @Nullable
  public static final SparseIntArray viewsWithIds = new SparseIntArray();

  static {
    // Only the icon is looked up by id, into slot 3; slots 1 and 2 hold the two text views and
    // slot 0 the root.
    viewsWithIds.put(ViewIds.icon, 3);
  }

  @NonNull
  public final ConstraintLayout rootLayout;
  @Nullable
  public final android.view.View.OnClickListener clickListener;
  public long dirtyFlags = -1L;

  public PhotoInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 4, includes, viewsWithIds));
  }

  public PhotoInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0, (TextView) bindings[2], (TextView) bindings[1], (ImageView) bindings[3]);
    // Each bound view's tag is cleared once mapBindings has located it.
    countView.setTag(null);
    nameView.setTag(null);
    rootLayout = (ConstraintLayout) bindings[0];
    rootLayout.setTag(null);
    setRootTag(root);
    // listeners
    clickListener = new ItemClickListener(this, 1);
    invalidateAll();
  }

  @Override
  public final void onItemClick(int position, View view) {
    // Locals give one consistent listener and item pair per tap; a null listener drops the tap,
    // while a null item is still passed through.
    final AlbumClickListener listener1 = listener;
    final ListItem.AlbumItem item1 = item;
    boolean listenerNonNull = (listener1 != null);
    if (listenerNonNull) {
      listener1.onItemClick(item1);
    }
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // 0x4 alone does not cover text: bit 0x2 is needed for the texts, so texts stay empty until
      // setItem runs.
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
    // Any other variable id returns false.
    if (BR.listener == variableId) {
      setListener((AlbumClickListener) variable);
    } else if (BR.item == variableId) {
      setItem((ListItem.AlbumItem) variable);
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
    // The flags are snapshotted and cleared under the lock, so a setter that runs during this pass
    // sets its bit for the next pass.
    synchronized (this) {
      dirtyFlags = this.dirtyFlags;
      this.dirtyFlags = 0;
    }
    java.lang.String itemAlbumCount = null;
    java.lang.String itemAlbumName = null;
    ListItem.AlbumItem item1 = item;
    int itemAlbumIntCount = 0;

    // Mask 0x6 covers both setItem (0x2) and invalidateAll (0x4), so the texts are written on the
    // first pass even before any item is set; setListener's 0x1 alone skips this block.
    if ((dirtyFlags & 0x6L) != 0) {
      // read item.album
      final MediaStoreAlbum itemAlbum = (item1 != null) ? item1.getAlbum() : null;

      // A null item or album leaves the name null and the int count at 0, so the count text
      // becomes "0"; an album whose count is 12 yields "12".
      if(itemAlbum != null) {
        // read item.album.name
        itemAlbumName = itemAlbum.getDisplayName();
        // read item.album.count
        itemAlbumIntCount = itemAlbum.getCount();
      }
      // read String.valueOf(item.album.count)
      itemAlbumCount = String.valueOf(itemAlbumIntCount);
    }
    if ((dirtyFlags & 0x6L) != 0) {
      // TextViewBindingAdapter.setText skips the update when the text is unchanged, and a null
      // name is passed as is.
      TextViewBindingAdapter.setText(this.countView, itemAlbumCount);
      TextViewBindingAdapter.setText(this.nameView, itemAlbumName);
    }
    if ((dirtyFlags & 0x4L) != 0) {
      // The click listener is attached only on a full invalidation, because the same
      // ItemClickListener object is kept for the life of the binding.
      this.rootLayout.setOnClickListener(clickListener);
    }
  }

  @Override
  public void setListener(@Nullable AlbumClickListener listener) {
    this.listener = listener;
    // The bit is set under the same lock that executeBindings uses to read and clear the flags.
    synchronized (this) {
      dirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.listener);
    super.requestRebind();
  }

  @Override
  public void setItem(@Nullable ListItem.AlbumItem item) {
    this.item = item;
    synchronized (this) {
      dirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }
}
