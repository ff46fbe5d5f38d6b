package gallery.camera;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import androidx.annotation.NonNull;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.io.IOException;
import java.io.InputStream;

import app.geometry.UriStreamOpener;

public final class UriUtilsKt {

    /**
     * Probe a URI to see if it can be opened without a crash.
     */
    public static final boolean canOpen(@NonNull Uri uri, @NonNull Context context) {

        // A failure or null stream while opening leaves this false. A failure in close comes after
        // the flag is set, so the method still returns true.
        boolean canOpen = false;

        try {
            final InputStream inputStream = UriUtilsKt.openUriStream(uri, context);

            canOpen = inputStream != null;
            if (inputStream != null) {
                inputStream.close();
            }
        }
        catch(Exception anyError) {
        }

        return canOpen;
    }

    /**
     * Registers a content observer on the uri that forwards changes to the callback.
     */
    public static final ContentObserver registerObserver(@NonNull ContentResolver resolver,
                                                         @NonNull Uri uri,
                                                         @NonNull Function1<? super Boolean, Unit> observer) {

        // A Handler built without a looper binds to the calling thread's looper, so onChange runs
        // on that thread. Calling this from a thread without a looper throws.
        final var handler = new Handler();

        final var contentObserver = new ContentObserver(handler) {

            @Override
            public void onChange(boolean selfChange) {

                observer.invoke(selfChange); }
        };

        // Passing true also reports changes to descendant URIs. The caller owns the returned
        // observer and must unregister it.
        resolver.registerContentObserver(uri, true, contentObserver);

        return contentObserver;
    }

    /**
     * Open file as a stream; also supports "file:///android_asset/".
     */
    public static final InputStream openUriStream(Uri uri, Context context) throws IOException {

        // A URI is treated as an asset only when its scheme is "file" and its first path segment
        // is android_asset. The asset path is the URI string with its first ASSET_PREFIX_LENGTH
        // characters cut off.
        if ("file".equals(uri.getScheme()) && !uri.getPathSegments().isEmpty() && "android_asset".equals(uri.getPathSegments().get(0))) {
            return context.getAssets().open(uri.toString().substring(UriStreamOpener.ASSET_PREFIX_LENGTH));
        } else {
            return context.getContentResolver().openInputStream(uri);
        }
    }
}
