/*
 * Loads an image file into a Bitmap sized for saving without decoding more pixels than needed.
 * scaleDownImage first reads only the bounds, then asks getRotation for the EXIF turn so the size
 * limits apply to the upright image. It decodes with a power-of-two sample size and finishes the
 * exact size and the rotation in a single matrix pass.
 */
package app.com.studentsandtutors.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.IOException;

public class ImageUtils {

    /**
     * Decodes the image file upright (by its EXIF orientation) and shrinks it to fit within width x
     * height, keeping its aspect ratio. It is never enlarged, and a width or height of 0 or less
     * keeps the full size. Returns null when the file is not an image.
     */
    public static Bitmap scaleDownImage(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // After a bounds-only decode, a file that cannot be decoded leaves outWidth and outHeight
        // at -1 or 0, so this check is the "not an image" test.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }

        int rotation = getRotation(path);
        // For a 90 or 270 degree turn, the stored width is the upright height, so the two are
        // swapped before they are compared with width x height.
        boolean sideways = rotation == 90 || rotation == 270;
        int srcWidth = sideways ? options.outHeight : options.outWidth;
        int srcHeight = sideways ? options.outWidth : options.outHeight;

        float scale = 1f;
        if (width > 0 && height > 0) {
            // Example: an upright 4000x3000 image into 1000x1000 gives min(0.25, 0.333) = 0.25.
            // The cap at 1 means small images are never enlarged.
            scale = Math.min(1f, Math.min((float) width / srcWidth, (float) height / srcHeight));
        }

        // Decode at the largest power-of-two reduction that still leaves at least the target size.
        int sampleSize = 1;
        // Continuing the example, with a target of 1000x750: size 2 leaves 2000x1500, size 4
        // leaves 1000x750, and size 8 would leave 500, which is too small. The loop stops at 4.
        while (srcWidth / (sampleSize * 2) >= srcWidth * scale && srcHeight / (sampleSize * 2) >= srcHeight * scale) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }

        int decodedWidth = sideways ? decoded.getHeight() : decoded.getWidth();
        // remaining is the scale the matrix still has to apply, 1000/1000 = 1 in the example. It
        // uses the width actually decoded, in upright orientation, because the decoder's sampled
        // size is not assumed.
        float remaining = (srcWidth * scale) / decodedWidth;
        // decoded is returned as is only when no shrink and no turn is needed. A remaining above 1
        // is never applied, so the image is never upscaled.
        if (remaining >= 1f && rotation == 0) {
            return decoded;
        }
        Matrix matrix = new Matrix();
        if (remaining < 1f) {
            matrix.postScale(remaining, remaining);
        }
        matrix.postRotate(rotation);
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        // createBitmap can return the source itself when the matrix changes nothing, and recycling
        // it then would destroy the result.
        if (result != decoded) {
            decoded.recycle();
        }
        return result;
    }

    /**
     * Maps the EXIF orientation to degrees. Flipped or transposed orientations, and unreadable
     * EXIF, give 0, so such images are used as stored.
     */
    private static int getRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
