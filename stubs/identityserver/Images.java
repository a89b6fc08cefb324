// Part of the stand-in for the company's identity server (see IdentityServer): the PNG images it
// serves. An invitation's QR code is drawn with zxing core from the text the app scans; a logo
// that the server's data names is a small placeholder, a square in a colour taken from its name.
package identityserver;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

final class Images {

    static final String PNG_TYPE = "image/png";
    static final int LOGO_SIZE = 64;

    private Images() {
    }

    /** Whether one of the items (apps or bookmarks) has the path as its logoUrl. */
    static boolean isLogo(String path, List<?> items) {
        for (Object item : items) {
            if (path.equals(((Map<?, ?>) item).get("logoUrl"))) {
                return true;
            }
        }
        return false;
    }

    /** The QR code of the text, black on white, size by size pixels. */
    static byte[] qrCode(String text, int size) {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints);
        } catch (WriterException e) {
            throw new IllegalArgumentException(e);
        }
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        return png(image);
    }

    /** A logo's placeholder: a square in the colour of the name's hash, with a white frame. */
    static byte[] placeholder(String name) {
        int colour = name.hashCode() & 0x7F7F7F;
        BufferedImage image = new BufferedImage(LOGO_SIZE, LOGO_SIZE, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < LOGO_SIZE; y++) {
            for (int x = 0; x < LOGO_SIZE; x++) {
                boolean frame = x < 4 || y < 4 || x >= LOGO_SIZE - 4 || y >= LOGO_SIZE - 4;
                image.setRGB(x, y, frame ? 0xFFFFFF : colour);
            }
        }
        return png(image);
    }

    private static byte[] png(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
