/*
 * Static image helpers. encode compresses a bitmap to JPEG and returns the bytes as one Base64
 * line. rotate returns a newly created rotated bitmap. setBitmap keeps one bitmap in a static
 * field.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片处理：Base64 编码、旋转，并保存最近一张证件照片
 */
public class ImageHolder {

    /**
     * Holds only the bitmap from the latest setBitmap call; each call replaces it.
     */
    private static Bitmap bitmap;

    /**
     * JPEG at quality 100, Base64 without line breaks.
     */
    public static String encode(Bitmap bmp) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } finally {
            // Closed in finally so the stream is released even when compressing or encoding
            // throws.
            out.close();
        }
    }

    public static Bitmap rotate(Bitmap bmp, float degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The source bitmap is not modified. The result takes the rotated bounds, e.g. a 100x50
        // bitmap turned 90 degrees comes back 50x100. filter true smooths the resampled pixels.
        return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
    }

    public static void setBitmap(Bitmap bmp) {
        bitmap = bmp;
    }

}
