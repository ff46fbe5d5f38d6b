/*
 * Memory-maps a model asset read-only, so its bytes are read in place without being copied onto
 * the heap.
 */
package app.media;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.util.Log;

import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

public class ModelFileLoader {
    public static MappedByteBuffer mapModelFile(Context context, String modelName) {
        // openFd only works for assets stored uncompressed in the APK; a compressed asset throws
        // and yields null.
        try (AssetFileDescriptor fileDescriptor = context.getAssets().openFd(modelName)) {
            FileInputStream inputStream = new FileInputStream(fileDescriptor.getFileDescriptor());
            FileChannel fileChannel = inputStream.getChannel();
            // The asset sits inside the APK file, so only the region from its start offset with
            // its declared length is mapped.
            return fileChannel.map(FileChannel.MapMode.READ_ONLY, fileDescriptor.getStartOffset(), fileDescriptor.getDeclaredLength());
        } catch (Exception e) {
            Log.e("FileUtils", "loadModelFile failed", e);
            return null;
        }
    }
}
