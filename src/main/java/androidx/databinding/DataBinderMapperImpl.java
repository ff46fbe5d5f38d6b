package androidx.databinding;

/**
 * The app's binder mapper, which data binding's code generator would write: it registers the
 * gallery module's mapper, through which DataBindingUtil finds each gallery binding.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    /**
     * Package-private: only code in the androidx.databinding package creates it.
     */
    DataBinderMapperImpl() {
        // Every gallery binding is found through this one added mapper.
        addMapper(new com.draveto.module.gallery.DataBinderMapperImpl());
    }
}
