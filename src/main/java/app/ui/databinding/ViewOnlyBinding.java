/*
 * Passes zero observed fields to ViewDataBinding and answers each binding call with nothing to do.
 * setVariable refuses every id by returning false, no bindings are ever pending, and
 * executeBindings does nothing.
 */
package app.ui.databinding;

import android.view.View;

import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding of a gallery layout that has views but no variables: nothing to rebind.
 */
public abstract class ViewOnlyBinding extends ViewDataBinding {

  public ViewOnlyBinding(@Nullable DataBindingComponent bindingComponent, View root) {
    super(bindingComponent, root, 0);
    // Tags the root with this binding so DataBindingUtil can find it again from the view.
    setRootTag(root);
  }

  @Override
  public void invalidateAll() {
  }

  @Override
  public boolean hasPendingBindings() {
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    return false;
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
  }
}
