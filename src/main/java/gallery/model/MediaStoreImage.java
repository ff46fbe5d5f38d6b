/*
 * Record of one MediaStore image row: id, date added, content Uri, and the bucket id and display
 * name, with value equality over all five fields. bucketId and bucketDisplayName may be null and
 * are compared and hashed null-safely. dateAdded and contentUri are compared null-safely but
 * hashed without a null check.
 */
package gallery.model;

import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class MediaStoreImage{

    public final long id;
    /**
     * Date is mutable, so changing the referenced object after construction changes equals and
     * hashCode even though the field is final.
     */
    public final Date dateAdded;
    public final Uri contentUri;
    /**
     * Boxed so a missing bucket can be null. Intrinsics.areEqual compares Long values, not
     * references, so two separately boxed equal ids match.
     */
    public final Long bucketId;
    public final String bucketDisplayName;

    public MediaStoreImage(long id, Date dateAdded, Uri contentUri, Long bucketId, String bucketDisplayName){
        this.id = id;
        this.dateAdded = dateAdded;
        this.contentUri = contentUri;
        this.bucketId = bucketId;
        this.bucketDisplayName = bucketDisplayName;
    }

    public String getBucketDisplayName() {
        return bucketDisplayName;
    }

    public Long getBucketId() {
        return bucketId;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public long getId() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MediaStoreImage)) {
            return false;
        }
        if (id != ((MediaStoreImage)other).id){
            return false;
        }
        if (!Intrinsics.areEqual(dateAdded,((MediaStoreImage)other).dateAdded )){
            return false;
        }
        if (!Intrinsics.areEqual(contentUri, (((MediaStoreImage)other).contentUri))){
            return false;
        }

        if (!Intrinsics.areEqual(bucketId, (((MediaStoreImage)other).bucketId))){
            return false;
        }

        if (!Intrinsics.areEqual(bucketDisplayName, (((MediaStoreImage)other).bucketDisplayName))){
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the fields with the usual multiply-by-31 scheme, so objects that are equal
        // under equals produce equal hashes.
        int result = ((Long)id).hashCode();
        // dateAdded and contentUri must be non-null here, or hashCode throws.
        result = result*31+dateAdded.hashCode();
        result = result*31+contentUri.hashCode();
        result = result*31+(bucketId==null ? 0 : bucketId.hashCode());
        result = result*31+(bucketDisplayName==null ? 0 : bucketDisplayName.hashCode());
        return result;
    }

    @Override
    public String toString() {
        return "MediaStoreImage(id=" + id + ", dateAdded=" + dateAdded + ", contentUri=" + contentUri + ", bucketId=" + bucketId + ", bucketDisplayName=" + bucketDisplayName + ")";
    }
}
