/*
 * Forwards component and root to ViewOnlyBinding, whose empty binding methods serve this layout as
 * they stand.
 */
package app.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentGalleryMediaListBinding extends ViewOnlyBinding {
  public FragmentGalleryMediaListBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
