/*
 * Three unmodifiable format sets, one per symbology group, built once as static constants.
 */
package unnamed;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

/**
 * Barcode format groups DecodeThread falls back to when no formats are given.
 */
final class ScanFormats {

    /**
     * Wrapped read-only because the sets are shared statics; a caller that needs to add formats
     * must copy them first.
     */
    static final Collection<BarcodeFormat> oneDFormats = Collections.unmodifiableSet(EnumSet.of(
            BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
            BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39,
            BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR));

    static final Collection<BarcodeFormat> qrCodeFormats =
            Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.QR_CODE));

    static final Collection<BarcodeFormat> dataMatrixFormats =
            Collections.unmodifiableSet(EnumSet.of(BarcodeFormat.DATA_MATRIX));

    /**
     * Not instantiable; only the static sets are used.
     */
    private ScanFormats() {
    }
}
