/*
 * Holds the images the user has picked as a list of SelectedItem, capped by selectedLimit. After
 * selectUri, removeItem or clearSelection, it publishes a fresh copy through liveItems. Readers
 * can get the live list, copies, the URIs in order, or per-URI counts. With a limit of 1 a new
 * pick replaces the old one; with a higher limit, picks beyond it are refused.
 */
package gallery.model;

import android.app.Application;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class AlbumViewModel extends AndroidViewModel {

    /**
     * Each post is a new list, so observers never hold the mutable backing list. postValue
     * delivers on the main thread, possibly after the call returns.
     */
    public final MutableLiveData<List<SelectedItem>> liveItems = new MutableLiveData<>();

    public ArrayList<SelectedItem> selectedItems = new ArrayList<SelectedItem>();

    /**
     * setSelectionLimit changes this but does not trim items already selected.
     */
    public int selectedLimit = 1;

    public AlbumViewModel(@NonNull Application application) { super(application); }

    /**
     * Example: with limit 3 and 3 items, this returns false and posts nothing. With limit 1 and 1
     * item, it clears that item, adds the new one and returns true. Nothing checks for duplicates,
     * so the same URI can be added more than once.
     */
    public boolean selectUri(@NonNull Uri uri) {

        if (this.selectedItems.size() >= selectedLimit) {

            // selection limit reached
            if (selectedLimit == 1) {

                // replace the existing item when only one may be selected
                this.selectedItems.clear();
            }
            else {
                return false;
            }
        }

        this.selectedItems.add(new SelectedItem(uri));

        ArrayList<SelectedItem> updated = new ArrayList<>();
        updated.addAll(this.selectedItems);
        this.liveItems.postValue(updated);

        return true;
    }

    public @NonNull LiveData<List<SelectedItem>> getItems() {
        return this.liveItems; }

    public @NonNull List<SelectedItem> getSelectedItemsCopy() {

        ArrayList<SelectedItem> copyList = new ArrayList<SelectedItem>();
        copyList.addAll(this.getSelectedItems());

        return copyList;
    }

    /**
     * Counts how often each URI appears; picking A, B, A under limit 3 gives {A=2, B=1}. An empty
     * selection gives an empty map.
     */
    public HashMap<Uri, Integer> getCountsByUri() {

        HashMap<Uri, Integer> uniqueCounter = new HashMap<>();

        for(SelectedItem currentItem : this.getSelectedItems()) {

            Uri uri = currentItem.getUri();

            Integer currentCount = uniqueCounter.get(currentItem.getUri());
            if (currentCount == null)
                currentCount = 0;

            uniqueCounter.put(uri, currentCount + 1);
        }

        return uniqueCounter;
    }

    /**
     * Returns the backing list itself; editing it skips the limit check and the LiveData update.
     */
    public @NonNull ArrayList<SelectedItem> getSelectedItems() {
        return this.selectedItems;
    }

    public @NonNull ArrayList<Uri> getSelectedUris() {

        ArrayList<Uri> uriArray = new ArrayList<>();

        for (SelectedItem currentItem : this.getSelectedItemsCopy())
            uriArray.add(currentItem.getUri());

        return uriArray;
    }

    public void clearSelection() {

        this.selectedItems.clear();
        this.liveItems.postValue(this.getSelectedItemsCopy());
    }

    /**
     * Only the first equal item is removed. Breaking right after the removal keeps the for-each
     * from continuing over the modified list. The copy is posted even when nothing matched.
     */
    public void removeItem(SelectedItem selectedItem) {

        for (SelectedItem currentItem : this.selectedItems) {

            if (currentItem.equals(selectedItem)) {

                this.selectedItems.remove(currentItem);
                break;
            }
        }

        this.liveItems.postValue(this.getSelectedItemsCopy());
    }

    public void setSelectionLimit(int limit) {

        this.selectedLimit = limit;
    }
}
