/*
 * A binding with no variables: the constructor forwards component and root, and ViewOnlyBinding
 * supplies every binding method.
 */
package app.ui.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;

public class FragmentGalleryAlbumDetailsBinding extends ViewOnlyBinding {
  public FragmentGalleryAlbumDetailsBinding(DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root);
  }
}
