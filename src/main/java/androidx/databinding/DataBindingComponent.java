package androidx.databinding;

/**
 * The app's binding component, which data binding's code generator would write: the app declares
 * no instance binding adapters, so it has no members.
 */
public interface DataBindingComponent {
}
