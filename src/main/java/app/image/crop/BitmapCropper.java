package app.image.crop;

import android.graphics.Bitmap;
import android.graphics.Rect;

import java.util.Arrays;

/**
 * Scans whole rows and columns inward from each edge; each compare reads a full line of pixels
 * into a reusable buffer.
 */
public class BitmapCropper {

    /** Returns the bounds of the non-transparent content, or null if the bitmap is fully transparent. */
    public static Rect cropToContent(Bitmap bitmap){

        int lastY = bitmap.getHeight();
        int lastX = bitmap.getWidth();

        int[] transRow = new int[bitmap.getWidth()];
        int[] row = new int[bitmap.getWidth()];

        // A row counts as empty only when every pixel is 0, so transparent pixels with non-zero
        // color bits count as content.
        Arrays.fill(transRow, 0);

        // first row from the top that is not fully transparent
        int firstY = 0;
        while (true) {
            if (firstY >= bitmap.getHeight()) {
                firstY = -1;
                break;
            }

            // get that row
            bitmap.getPixels(row, 0, bitmap.getWidth(), 0, firstY, bitmap.getWidth(), 1);

            // if not equal to the transparent row
            if(!Arrays.equals(transRow, row))
                break;

            firstY++;
        }

        if (firstY == -1) //means it's all transparent
            return null;

        // last row from the bottom that is not fully transparent
        for(int y = bitmap.getHeight() - 1; y >= firstY;y--){

            // get the row
            bitmap.getPixels(row, 0, bitmap.getWidth(), 0, y, bitmap.getWidth(), 1);

            // if it's not the transparent row
            if(!Arrays.equals(transRow, row)) {
                lastY = y;
                break;
            }
        }

        // Column buffers cover only the content rows, so columns are tested only between firstY
        // and lastY inclusive.
        transRow= new int[lastY - firstY + 1];
        row= new int[lastY - firstY + 1];

        Arrays.fill(transRow, 0);
        // first column from the left that has data within the content rows
        int firstX = 0;
        while (true) {
            if (firstX >= bitmap.getWidth()) {
                // Unreachable in practice: at least one content row exists, so some column in that
                // band has a non-zero pixel.
                firstX = 0;
                break;
            }

            // get that column
            bitmap.getPixels(row, 0, 1, firstX, firstY, 1, lastY - firstY + 1);

            // if not equal to the transparent column
            if(!Arrays.equals(transRow, row))
                break;

            firstX++;
        }

        Arrays.fill(transRow, 0);
        // last column from the right that has data within the content rows
        for(int x = bitmap.getWidth() - 1; x >= firstX;x--){

            // get the column
            bitmap.getPixels(row, 0, 1, x, firstY, 1, lastY - firstY + 1);

            // if it's not the transparent column
            if(!Arrays.equals(transRow, row)) {
                lastX = x;
                break;
            }
        }

        // Right and bottom are one past the last content column and row, as Rect bounds are.
        return new Rect(firstX, firstY, lastX + 1, lastY + 1);
    }

}
