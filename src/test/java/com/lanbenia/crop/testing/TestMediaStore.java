/*
 * Plays MediaStore's image provider for tests. install registers it under MediaStore's authority,
 * rows live in an in-memory SQLite table, and each row's bytes live in a cache file named from the
 * row id. addImage inserts a row and then writes that file, so query, openFile and count see the
 * image as they would any inserted one. update, delete and the item branch of query all act on the
 * numeric id at the end of the Uri.
 */
package com.lanbenia.crop.testing;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * MediaStore's images for tests: Robolectric has no media provider, so this one keeps the rows in
 * SQLite and each image's bytes in a file.
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Only these keys are copied from caller values on insert and update, so width, height and
     * orientation stay null, and _data is set by insert itself. Each value is stored as a string,
     * and the INTEGER columns' affinity turns numeric text such as 1700000000 back into an
     * integer.
     */
    private static final String[] COLUMNS = {MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.DATE_ADDED,
            MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.RELATIVE_PATH,
            MediaStore.MediaColumns.IS_PENDING, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
    /**
     * Created in onCreate with a null path, which gives an in-memory database, so rows last only
     * as long as this provider instance.
     */
    private SQLiteDatabase db;

    /**
     * Robolectric creates the provider, calls onCreate and registers it for MediaStore.AUTHORITY,
     * so the app's content resolver reaches it.
     */
    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, MediaStore.AUTHORITY);
    }

    /** Adds an image row with the given file contents, as a camera app or another app would. */
    public Uri addImage(byte[] bytes, long dateAddedSeconds, long bucketId, String bucketName) throws Exception {
        ContentValues values = new ContentValues();
        // The name comes from the timestamp, e.g. 1700000000 gives image1700000000.png. Two images
        // added at the same second share a name but get distinct ids.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, "image" + dateAddedSeconds + ".png");
        values.put(MediaStore.MediaColumns.DATE_ADDED, dateAddedSeconds);
        values.put(MediaStore.Images.Media.BUCKET_ID, bucketId);
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, bucketName);
        // The row must exist before the write, because the file name is taken from the id in the
        // returned Uri. Observers are notified here, before the bytes are written.
        Uri uri = insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
        java.nio.file.Files.write(file(uri).toPath(), bytes);
        return uri;
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        // AUTOINCREMENT keeps ids of deleted rows from being reused, so a new row never takes an
        // old row's cache file name.
        db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _display_name TEXT, date_added INTEGER,"
                + " mime_type TEXT, relative_path TEXT, is_pending INTEGER, bucket_id INTEGER, bucket_display_name TEXT, _data TEXT, width INTEGER, height INTEGER, orientation INTEGER)");
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues();
        for (String column : COLUMNS) {
            if (values.containsKey(column)) row.put(column, values.getAsString(column));
        }
        long id = db.insert("images", null, row);
        // The new id is appended to the caller's Uri, e.g. id 3 on the external images Uri gives
        // that Uri ending in /3.
        Uri inserted = ContentUris.withAppendedId(uri, id);
        // _data holds the cache file path, so a reader of that column finds the same bytes
        // openFile serves.
        db.execSQL("UPDATE images SET _data = ? WHERE _id = ?", new Object[]{file(inserted).getPath(), id});
        getContext().getContentResolver().notifyChange(uri, null);
        return inserted;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // For an item Uri, its id replaces any caller selection and arguments, so a query on a Uri
        // ending in /3 returns only row 3. A collection Uri passes projection, selection and sort
        // order straight to SQLite.
        if (isItem(uri)) {
            selection = "_id=" + ContentUris.parseId(uri);
            selectionArgs = null;
        }
        return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = new ContentValues();
        for (String column : COLUMNS) {
            if (values.containsKey(column)) row.put(column, values.getAsString(column));
        }
        // With no known column in the values, the table is left untouched and 1 is still returned.
        return row.size() == 0 ? 1 : db.update("images", row, "_id=" + ContentUris.parseId(uri), null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Deletes by the Uri's id and ignores the selection and its arguments.
        return db.delete("images", "_id=" + ContentUris.parseId(uri), null);
    }

    @Override
    public String getType(Uri uri) {
        // Every Uri reports PNG, matching the .png display names addImage gives.
        return "image/png";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // The mode string is parsed, e.g. "r" opens read-only and "w" opens for writing. Opening a
        // missing file for reading throws FileNotFoundException.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
    }

    public int count() {
        // Counts every row in the table, whatever its pending flag.
        try (Cursor cursor = db.query("images", null, null, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * True only when the last path segment is all digits, e.g. a Uri ending in /42, but not one
     * ending in /media.
     */
    private static boolean isItem(Uri uri) {
        return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
    }

    /**
     * Id 42 gives media-42 in the cache directory. insert, addImage and openFile all derive the
     * path from the same id.
     */
    private File file(Uri uri) {
        return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(uri));
    }
}
