/*
 * Base binding for the gallery activity that looks up the container view once, at construction,
 * through ViewIds; the field is null when the inflated root holds no such view.
 */
package lib.common.module.gallery.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

import app.ui.databinding.ViewOnlyBinding;
import lib.common.module.gallery.ViewIds;

/**
 * Binding of the gallery screen: the container that multi-selection shows.
 */
public abstract class ActivityGalleryBindingBase extends ViewOnlyBinding {
  public final View container;

  public ActivityGalleryBindingBase(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
    container = root.findViewById(ViewIds.containerViewId);
  }
}
