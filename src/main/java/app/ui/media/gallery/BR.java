package app.ui.media.gallery;

/**
 * Binding variable ids of the gallery's layouts, as DataBinderMapperImpl.BrIdNames names them.
 */
public final class BR {
    /**
     * _all (0) stands for every variable when a change is notified.
     */
    public static final int _all = 0;
    public static final int listener = 1;
    public static final int fragment = 2;
    public static final int item = 3;
}
