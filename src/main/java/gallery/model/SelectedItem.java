package gallery.model;

import android.net.Uri;

import androidx.annotation.NonNull;

/**
 * One picked image. Two picks of the same Uri are equal.
 */
public final class SelectedItem {
    private final Uri uri;

    public SelectedItem(@NonNull Uri uri) {
        this.uri = uri;
    }

    public @NonNull Uri getUri() {
        return uri;
    }

    @Override
    public boolean equals(Object other) {
        // Equality and hash follow the Uri only, so a set holds one item per picked Uri.
        return other instanceof SelectedItem && uri.equals(((SelectedItem) other).uri);
    }

    @Override
    public int hashCode() {
        return uri.hashCode();
    }
}
