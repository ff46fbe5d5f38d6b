/*
 * Draws one image, known by its Uri, at a resolution that follows the largest size it has been
 * shown at. drawTo records that on-screen size in drawnWidth and drawnHeight, which only grow and
 * never exceed the image's own width and height. It draws from scaledBitmap, or from a freshly
 * sampled bitmap when flag 2 is set. updateScaledBitmap reloads scaledBitmap through
 * loadSampledBitmap whenever it is smaller than the recorded size, and calculateSampleSize picks
 * the power-of-two reduction for that load. Loads go through Glide and fall back to BitmapFactory
 * on any exception.
 */
package app.image.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Size;

import app.geometry.MatrixTransform;
import app.geometry.UriStreamOpener;
import app.media.ImageUtils;

import com.blankj.utilcode.util.CloseUtils;
import com.bumptech.glide.Glide;

import java.io.InputStream;

public class ImageSource {

    public Uri uri = null;

    /**
     * When set, both loaders use this in-memory bitmap instead of reading the Uri.
     */
    public Bitmap bitmap = null;

    public int width = Integer.MIN_VALUE;
    public int height = Integer.MIN_VALUE;
    /**
     * Largest on-screen size seen so far by drawTo, capped at width and height; zero until the
     * first draw.
     */
    public int drawnWidth = 0;
    public int drawnHeight = 0;
    
    /**
     * Reduced-resolution copy used for ordinary draws; it is replaced only by updateScaledBitmap.
     */
    public Bitmap scaledBitmap = null;


    public ImageSource(Context context, Uri uri) {
        super();
        Size imageSize = ImageUtils.getImageSize(context, uri);
        this.uri = uri;
        this.width = imageSize.getWidth();
        this.height = imageSize.getHeight();
    }
    
    
    /**
     * Doubles the factor while halving the image still leaves at least the drawn size. Example:
     * 4000x3000 drawn at 1000x750 gives halves 2000x1500; factor 2 gives 1000x750, which passes,
     * and factor 4 gives 500x375, which fails, so 4 is returned and the load is 1000x750.
     */
    public final int calculateSampleSize() {
        int inSampleSize = 1;
        if (height > drawnHeight || width > drawnWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= drawnHeight && (halfWidth / inSampleSize) >= drawnWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
    
    

    
    /**
     * Returns 0 when drawn at full resolution, 1 when drawn from a smaller bitmap
     * and 2 when no bitmap is available. Flag 2 allows loading a larger bitmap.
     */
    public int drawTo(Canvas canvas, Matrix canvasInImageMatrix, Paint paint, int flags, Context context) {

        // Image width multiplied by the x scale reported for both matrices; the drawn size is
        // raised only when this is larger, and never past the image's width.
        int transformedWidth = (int) (width * (new MatrixTransform(canvasInImageMatrix)).getScaleX() * (new MatrixTransform(canvas.getMatrix())).getScaleX());
        if (transformedWidth > drawnWidth)
            drawnWidth = Math.min(transformedWidth, width);

        int transformedHeight = (int) (height * (new MatrixTransform(canvasInImageMatrix)).getScaleY() * (new MatrixTransform(canvas.getMatrix())).getScaleY());
        if (transformedHeight > drawnHeight)
            drawnHeight = Math.min(transformedHeight, height);

        Bitmap activeBitmap = null;
        // Without flag 2, or when scaledBitmap is already large enough, no loading happens during
        // the draw. A bitmap loaded here is used for this draw only and is not stored.
        if (((flags & 2) != 0) && needsScaling())
            activeBitmap = loadSampledBitmap(context);
        else
            activeBitmap = scaledBitmap;

        if (activeBitmap == null)
            return 2;

        Matrix mat = new Matrix();
        // Stretches the bitmap back to the image's full size before the image-to-canvas matrix
        // applies; a 1000-pixel-wide bitmap of a 4000-pixel image is scaled by 4.
        mat.postScale((float) width / activeBitmap.getWidth(), (float) height / activeBitmap.getHeight());
        mat.postConcat(canvasInImageMatrix);
        canvas.drawBitmap(activeBitmap, mat, paint);

        // 0 means the bitmap covers the drawn size in both dimensions; 1 means it falls short in
        // either one.
        if (activeBitmap.getWidth() >= drawnWidth && activeBitmap.getHeight() >= drawnHeight)
            return 0;
        else
            return 1;
    }

    public int getHeight() {
        return height;
    }

    public boolean needsScaling() {
        // A missing scaledBitmap counts as 0x0, so it needs scaling as soon as anything has been
        // drawn.
        int scaledBitmapWidth = scaledBitmap != null ? scaledBitmap.getWidth() : 0;
        int scaledBitmapHeight = scaledBitmap != null ? scaledBitmap.getHeight() : 0;
        return (scaledBitmapWidth < drawnWidth) || (scaledBitmapHeight < drawnHeight);
    }


    /**
     * Loads the image at full size, blocking on Glide; the result is returned but not kept in the
     * bitmap field.
     */
    public Bitmap loadBitmap(Context context) {
        if (bitmap != null)
            return bitmap;

        Bitmap result = null;
        try {
            result = (Bitmap) Glide.with(context)
                    .asBitmap()
                    .load(uri)
                    .submit()
                    .get();
        } catch (Exception e) {
            InputStream imageStream = (new UriStreamOpener(uri)).openStream(context);
            if (imageStream != null) {
                result = BitmapFactory.decodeStream(imageStream, null, null);
                CloseUtils.closeIOQuietly(imageStream);
                // size mismatch with the reported dimensions means the decoded image is rotated;
                // an image that does not decode stays null
                if (result != null && (height/result.getHeight()) != (width/result.getWidth())) {

                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix,true);
                }

            }
        }

        return result;
    }
    
    
    /**
     * The target size is the reported size divided by the sample factor, so the drawn size
     * recorded by drawTo decides the resolution.
     */
    public final Bitmap loadSampledBitmap(Context context) {
        int samplingFactor = calculateSampleSize();
        int targetWidth = width / samplingFactor;
        int targetHeight = height / samplingFactor;

        Bitmap result = null;
        if (bitmap != null)
            result = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, false);
        else if (uri != null) {
            try {
                result = (Bitmap) Glide.with(context)
                        .asBitmap()
                        .load(uri)
                        .submit(targetWidth, targetHeight)
                        .get();
            } catch (Exception e) {
                InputStream imageStream = (new UriStreamOpener(uri)).openStream(context);
                if (imageStream != null) {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inSampleSize = samplingFactor;

                    result = BitmapFactory.decodeStream(imageStream, null, options);
                    CloseUtils.closeIOQuietly(imageStream);
                    // size mismatch with the reported dimensions means the decoded image is
                    // rotated; an image that does not decode stays null
                    if (result != null && (height/result.getHeight()) != (width/result.getWidth())) {

                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);

                        result = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), matrix,true);
                    }

                }
            }


        }

        return result;
    }
    

    public void updateScaledBitmap(Context context) {
        if (!needsScaling())
            return;

        Bitmap newBitmap = loadSampledBitmap(context);
        // A failed load sets scaledBitmap to null, and drawTo then returns 2 until a bitmap loads
        // again.
        scaledBitmap = newBitmap;
    }

    public int getWidth() {
        return width;
    }

}
