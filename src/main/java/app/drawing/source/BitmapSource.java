package app.drawing.source;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.util.Size;

import app.editor.element.GlUtil;
import app.geometry.MatrixTransform;
import app.geometry.UriStreamOpener;
import app.media.ImageUtils;

import com.blankj.utilcode.util.CloseUtils;
import com.blankj.utilcode.util.LogUtils;
import com.bumptech.glide.Glide;

import java.io.InputStream;

/**
 * Provides a bitmap image that is decoded at a reduced
 * resolution matching the largest size at which it has been drawn,
 * to save memory.
 */

public class BitmapSource {

    /**
     * Exactly one of uri and bitmap is set, depending on the constructor used.
     */
    public Uri uri;
    public Bitmap bitmap, scaledBitmap;
    /**
     * width and height are the full image size; loadedWidth and loadedHeight are the largest drawn
     * size so far, capped at the full size.
     */
    public int width, height, loadedWidth, loadedHeight;


    public BitmapSource(Context context, Uri uri){
        bitmap = null;
        width = Integer.MIN_VALUE;
        height = Integer.MIN_VALUE;
        loadedHeight = 0;
        loadedWidth = 0;
        scaledBitmap = null;

        Size s = ImageUtils.getImageSize(context, uri);
        this.uri = uri;
        this.width = s.getWidth();
        this.height = s.getHeight();
    }

    public BitmapSource(Bitmap bitmap){
        uri = null;
        this.bitmap = bitmap;
        width = Integer.MIN_VALUE;
        height = Integer.MIN_VALUE;
        loadedWidth = 0;
        loadedHeight = 0;
        scaledBitmap = null;

        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
    }

    /**
     * Calculates the sample size according to the dimensions
     * of the bitmap.
     */
    public final int calculateSampleSize(){

        int inSampleSize = 1;
        if (this.height > this.loadedHeight || this.width > this.loadedWidth)
        {
            int halfHeight = this.height / 2;
            int halfWidth = this.width / 2;

            while ((halfHeight / inSampleSize) >= this.loadedHeight
                    && (halfWidth / inSampleSize) >= this.loadedWidth)
            {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;

    }

    /**
     * Draws the bitmap onto the given Canvas.
     *
     * @param canvas The Canvas to use for drawing the bitmap.
     * @param matrix The transformation to apply to the Bitmap
     * @param paint  The paint to paint the bitmap with.
     * @param flags Flags that influence how the bitmap is rendered; flag 2 allows decoding a sharper bitmap while drawing.
     * @param context A Context to provide asset access.
     * @return 0 if the bitmap was drawn at sufficient resolution, 1 if it was drawn at a lower resolution,
     *         2 if no bitmap was available.
     */
    public int draw(Canvas canvas, Matrix matrix, Paint paint, int flags, Context context){


        //scale the matrix according to the current zoom (if any) to compare with current image resolution
        int scaleX = (int) (this.width * (new MatrixTransform(matrix)).getScaleX() * (new MatrixTransform(canvas.getMatrix())).getScaleX());
        // The needed size only grows, so zooming out never makes a later decode smaller.
        if (scaleX > this.loadedWidth) this.loadedWidth = Math.min(scaleX, this.width);

        int scaleY = (int) (this.height * (new MatrixTransform(matrix)).getScaleY() * (new MatrixTransform(canvas.getMatrix())).getScaleY());
        if (scaleY > this.loadedHeight) this.loadedHeight = Math.min(scaleY, this.height);


        //scale up or down if necessary
        Bitmap tmp;
        // Decoding only happens when flag 2 is set; the result is drawn but not stored in
        // scaledBitmap.
        if ((flags & 2) != 0 && needsRescale()){
            tmp = decodeScaled(context);
        }else tmp = this.scaledBitmap;

        //if no bitmap is available, return
        if (tmp == null) return 2;


        //scale the matrix according to the bitmap size to avoid scaling of the Bitmap
        Matrix m = new Matrix();
        // Stretches the decoded bitmap back to full-image units so the caller's matrix stays
        // independent of the decoded resolution.
        m.postScale((float) this.width/tmp.getWidth(), (float) this.height/tmp.getHeight());
        m.postConcat(matrix);


        canvas.drawBitmap(tmp, m, paint);

        //report whether the drawn bitmap had sufficient resolution
        return tmp.getWidth() >= loadedWidth && tmp.getHeight() >= loadedHeight ? 0 : 1;
    }

    public int getHeight() {
        return this.height;
    }

    public int getWidth() {
        return this.width;
    }


    /**
     * Decodes at the sampled size; returns null if nothing could be decoded.
     */
    public final Bitmap decodeScaled(Context context){

        Bitmap decoded = null;

        int sampleSize = this.calculateSampleSize();

        int w = this.width/sampleSize;
        int h = this.height/sampleSize;

        if (this.bitmap != null){

            decoded = Bitmap.createScaledBitmap(this.bitmap, w, h, false);

        }else if (this.uri != null){

            try{
                // Only the longer side is passed, capped at the GL maximum texture size, with 0
                // for the other side.
                if (h > w){
                    if (h > GlUtil.getMaxTextureSize()) h = GlUtil.getMaxTextureSize();
                    LogUtils.i(w,h);
                    decoded = Glide.with(context).asBitmap().load(this.uri).submit(0,h).get();
                    LogUtils.i(decoded.getWidth(), decoded.getHeight());
                } else {
                    if (w > GlUtil.getMaxTextureSize()) w = GlUtil.getMaxTextureSize();
                    LogUtils.i(w,h);
                    decoded = Glide.with(context).asBitmap().load(this.uri).submit(w,0).get();

                    LogUtils.i(decoded.getWidth(), decoded.getHeight());
                }


            } catch (Exception e) {
                e.printStackTrace();

                try{

                    InputStream is = new UriStreamOpener(uri).openStream(context);
                    if (is != null){
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = false;
                        options.inSampleSize = sampleSize;
                        decoded = BitmapFactory.decodeStream(is, null, options);
                        CloseUtils.closeIOQuietly(is);
                        // If the ratios differ, the decoded image is taken to be rotated relative
                        // to width and height, so it is turned 90 degrees.
                        int deltaW = this.height / decoded.getHeight();
                        int deltaH = this.width / decoded.getWidth();
                        if (deltaW != deltaH){
                            Matrix m = new Matrix();
                            m.postRotate(90);
                            decoded = Bitmap.createBitmap(decoded, 0,0,decoded.getWidth(), decoded.getHeight(), m, true);
                        }
                    }

                }catch (Exception f){
                    f.printStackTrace();
                }
            }


        }

        return decoded;

    }

    /**
     * Stores a new decode only when the current one is smaller than the needed size.
     */
    public void ensureScaled(Context context){

        if (!needsRescale()) return;
        scaledBitmap = decodeScaled(context);

    }

    public boolean needsRescale(){
        int w = scaledBitmap != null ? scaledBitmap.getWidth() : 0;
        int h = scaledBitmap != null ? scaledBitmap.getHeight() : 0;
        // True when nothing is decoded yet and any size has been drawn.
        return w < loadedWidth || h < loadedHeight;
    }
}
