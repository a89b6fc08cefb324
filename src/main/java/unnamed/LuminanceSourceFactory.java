package unnamed;

/**
 * Builds the luminance source DecodeHandler decodes a camera frame from.
 */
final class LuminanceSourceFactory {

    private static final LuminanceSourceFactory INSTANCE = new LuminanceSourceFactory();

    private LuminanceSourceFactory() {
    }

    static LuminanceSourceFactory getInstance() {
        return INSTANCE;
    }

    FrameLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        return new FrameLuminanceSource(data, width, height);
    }
}
