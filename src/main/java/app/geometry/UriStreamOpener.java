/*
 * Opens read or write streams for a Uri through a Context, returning null instead of throwing when
 * opening fails.
 */
package app.geometry;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;

public class UriStreamOpener {
	public static final String ASSET_PREFIX = String.format("%s:///%s/", "file", "android_asset");
	public static final int ASSET_PREFIX_LENGTH = ASSET_PREFIX.length();
	public final Uri uri;
	
	public UriStreamOpener(Uri uri) {
		this.uri = uri;
	}
	
	public InputStream openStream(Context context) {
		// Check local assets
		if ("file".equals(this.uri.getScheme()) && !this.uri.getPathSegments().isEmpty() && this.uri.getPathSegments().get(0).equals("android_asset")) {
			try {
				AssetManager assets = context.getAssets();
		        return assets.open(this.uri.toString().substring(ASSET_PREFIX_LENGTH));
			} catch (Exception ex) {
			}
		} else {
			// Check external source resources
			try {
				// Every other Uri, including non-asset file Uris, is opened through the content
				// resolver.
				return context.getContentResolver().openInputStream(this.uri);
			} catch (Exception ex) {
			}
		}
        return null;
	}
	
	public OutputStream openOutputStream(Context context) {
		try {
			return context.getContentResolver().openOutputStream(this.uri);
		} catch (Exception ex) {
		}
		return null;
	}
}
