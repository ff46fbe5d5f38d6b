package app.gallery.list;

/**
 * Rows of the picked-images list and the handler of a tap on one.
 */
public final class CheckModels {

    /**
     * Called with the tapped row of the picked-images list.
     */
    public interface CheckState {
        void onItemClick(ListItem.Item item);
    }

    public abstract static class ListItem {
        public static final class Item extends ListItem {
        }
    }
}
