/*
 * Binds a fixed item position to a click callback: each instance is created for one position, and
 * onClick forwards that position together with the clicked view.
 */
package gallery.listener;

import android.view.View;

/**
 * Callback for item clicks.
 */
public final class ItemClickListener implements View.OnClickListener {
  public interface ItemClickCallback {
    void onItemClick(int position, View view);
  }

  public final ItemClickCallback callback;
  public final int position;

  public ItemClickListener(ItemClickCallback callback, int position) {
    this.callback = callback;
    this.position = position;
  }

  @Override public void onClick(View v) {
    this.callback.onItemClick(this.position, v);
  }
}
