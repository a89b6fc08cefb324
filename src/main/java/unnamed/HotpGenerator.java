package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Generates one-time passwords based on HMAC counters.
 */
public class HotpGenerator {
    public interface MacFunction {
        byte[] hash(byte[] input);
    }

    private static final int[] POWERS_OF_TEN = {
            1,
            10,
            100,
            1000,
            10000,
            100000,
            1000000,
            10000000,
            100000000,
            1000000000
    };

    private final MacFunction macFunction;
    private final int passCodeLength;

    /**
     * @param macFunction      The function to use to hash the counter, e.g. HmacSHA1.
     * @param passCodeLength   The amount of characters in the final passCode.
     */
    public HotpGenerator(MacFunction macFunction, int passCodeLength) {

        if (passCodeLength < 0 || passCodeLength > 9) {
            throw new IllegalArgumentException("PassCodeLength must be between 1 and " + 9 + " digits.");
        }

        this.macFunction = macFunction;
        this.passCodeLength = passCodeLength;
    }

    private String leftPadZeros(int number) {
        String passCode = Integer.toString(number);
        while (passCode.length() < passCodeLength) {
            passCode = "0" + passCode;
        }

        return passCode;
    }

    /**
     * Generates a passCode based on the counter
     */
    public String generateForCounter(long counter) {
        byte[] counterBytes = ByteBuffer.allocate(8)
                .putLong(counter)
                .array();

        return generateFromMac(counterBytes);
    }

    /**
     * Generates a passCode based on the counter and an optional seed
     */
    public String generateForCounterAndSeed(long counter, byte[] seed) {
        if (seed == null) {
            return generateForCounter(counter);
        }

        byte[] counterBytes = ByteBuffer.allocate(8 + seed.length)
                .putLong(counter)
                .put(seed, 0, seed.length)
                .array();

        return generateFromMac(counterBytes);
    }

    /**
     * @param mac   Input to run through the MAC function
     * @return      A passCode consisting of {@code passCodeLength} digits
     */
    public String generateFromMac(byte[] mac) {
        mac = macFunction.hash(mac);
        final int offset = mac[mac.length - 1] & 0x0F;
        final int truncatedHash = readIntAt(mac, offset);
        final int positiveHash = truncatedHash & 0x7FFFFFFF; // drop msb
        final int passCode = positiveHash % POWERS_OF_TEN[passCodeLength];
        return leftPadZeros(passCode);
    }

    private int readIntAt(byte[] array, int offset) {
        DataInput in = new DataInputStream(new ByteArrayInputStream(array, offset, array.length - offset));
        int result;
        try {
            result = in.readInt();
        } catch (IOException e) {
            // should never happen
            throw new IllegalStateException(e);
        }

        return result;
    }
}
