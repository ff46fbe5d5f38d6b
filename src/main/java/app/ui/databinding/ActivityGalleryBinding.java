/*
 * Adds nothing to ActivityGalleryBindingBase; the constructor passes the component and root view
 * straight through.
 */
package app.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import lib.common.module.gallery.databinding.ActivityGalleryBindingBase;

public class ActivityGalleryBinding extends ActivityGalleryBindingBase {
  public ActivityGalleryBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
