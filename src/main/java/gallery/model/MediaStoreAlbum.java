/*
 * Value object for one album: its id, display name, first image Uri and image count, with equals
 * and hashCode over all four fields. displayName and count are mutable and both feed hashCode.
 * Changing either while the album is a key in a hash map or set makes it unfindable there.
 */
package gallery.model;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class MediaStoreAlbum{

    public final long id;

    // Display name of the album.
    public String displayName;

    // The Uri of the first image.
    public final Uri firstImageUri;

    public MediaStoreAlbum(long id, String displayName, Uri firstImageUri, int count){
        this.id = id;
        this.displayName = displayName;
        this.firstImageUri = firstImageUri;
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    public int count;

    public String getDisplayName() {
        return displayName;
    }

    public Uri getFirstImageUri() {
        return firstImageUri;
    }

    public void setCount(int count){
        this.count = count;
    }

    @Override
    public String toString() {
        return "MediaStoreAlbum(id=" + id + ", displayName=" + displayName + ", firstImageUri=" + firstImageUri + ", count=" + count + ")";
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaStoreAlbum)) {
            return false;
        }
        if (id != ((MediaStoreAlbum)other).id){
            return false;
        }
        // Intrinsics.areEqual treats two nulls as equal, so albums with null names can still
        // match.
        if (!Intrinsics.areEqual(displayName,((MediaStoreAlbum)other).displayName )){
            return false;
        }
        if (!Intrinsics.areEqual(firstImageUri, (((MediaStoreAlbum)other).firstImageUri))){
            return false;
        }
        if (count != ((MediaStoreAlbum)other).count){
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int result = ((Long)id).hashCode();
        // A null name hashes as 0, as equals accepts it.
        result = result*31+(displayName == null ? 0 : displayName.hashCode());
        // hashCode requires a non-null firstImageUri, while equals accepts null there.
        result = result*31+firstImageUri.hashCode();
        result = result*31+count;
        return result;
    }
}
