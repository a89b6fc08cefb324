/*
 * Wraps a full-frame PlanarYUVLuminanceSource (crop at 0,0 covering width by height, not mirrored)
 * and delegates rows and the matrix to it, so ZXing decodes the Y plane of the whole frame.
 */
package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;

/**
 * Luminance of a whole YUV camera frame (the Y plane), which can also be drawn as a greyscale
 * bitmap of the decoded frame.
 */
final class FrameLuminanceSource extends LuminanceSource {

    private final PlanarYUVLuminanceSource yuv;

    FrameLuminanceSource(byte[] yuvData, int width, int height) {
        super(width, height);
        yuv = new PlanarYUVLuminanceSource(yuvData, width, height, 0, 0, width, height, false);
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        return yuv.getRow(y, row);
    }

    @Override
    public byte[] getMatrix() {
        return yuv.getMatrix();
    }

    Bitmap getBitmap() {
        int width = getWidth();
        int height = getHeight();
        byte[] luminance = getMatrix();
        // One ARGB pixel per luminance byte, in the same row-major order as the matrix.
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // Masking with 0xff turns the signed byte into 0 to 255; multiplying by 0x010101
            // copies it into red, green and blue, e.g. grey 0x80 gives opaque 0xFF808080.
            int grey = luminance[i] & 0xff;
            pixels[i] = 0xFF000000 | (grey * 0x00010101);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }
}
