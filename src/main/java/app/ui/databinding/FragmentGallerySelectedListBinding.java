/*
 * Adds nothing to ViewOnlyBinding: component and root pass through, and every variable set is
 * refused there.
 */
package app.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentGallerySelectedListBinding extends ViewOnlyBinding {
  public FragmentGallerySelectedListBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
