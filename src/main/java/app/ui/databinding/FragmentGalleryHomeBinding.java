/*
 * Like the other fragment bindings, it only passes its component and root view to ViewOnlyBinding.
 */
package app.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentGalleryHomeBinding extends ViewOnlyBinding {
  public FragmentGalleryHomeBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
