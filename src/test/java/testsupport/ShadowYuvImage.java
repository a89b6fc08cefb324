package testsupport;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Test support for the host (Robolectric), used by the tests and the start command
 * (robolectric.properties): the host does not implement YuvImage.compressToJpeg, so this encodes
 * the NV21 camera frame's rectangle as a JPEG, as the phone does.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {

    @RealObject
    private YuvImage realImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] nv21 = realImage.getYuvData();
        int width = realImage.getWidth();
        int height = realImage.getHeight();
        BufferedImage picture = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = rectangle.top; y < rectangle.bottom; y++) {
            for (int x = rectangle.left; x < rectangle.right; x++) {
                // NV21: a full-size luma plane, then interleaved V and U for each 2 x 2 block.
                int luma = nv21[y * width + x] & 0xff;
                int chroma = width * height + (y / 2) * width + (x & ~1);
                int v = (nv21[chroma] & 0xff) - 128;
                int u = (nv21[chroma + 1] & 0xff) - 128;
                int red = clamp(luma + 1.402f * v);
                int green = clamp(luma - 0.344f * u - 0.714f * v);
                int blue = clamp(luma + 1.772f * u);
                picture.setRGB(x - rectangle.left, y - rectangle.top, red << 16 | green << 8 | blue);
            }
        }
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam settings = writer.getDefaultWriteParam();
        settings.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        settings.setCompressionQuality(quality / 100f);
        try (ImageOutputStream out = ImageIO.createImageOutputStream(stream)) {
            writer.setOutput(out);
            writer.write(null, new IIOImage(picture, null, null), settings);
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            writer.dispose();
        }
    }

    private static int clamp(float value) {
        return Math.max(0, Math.min(255, Math.round(value)));
    }
}
