/*
 * Decodes Base32 text into bytes through one shared instance built on the standard 32-letter
 * alphabet, which the static decode uses for every call. The constructor works out the bits per
 * letter, a mask and a letter-to-value map. decodeBytes then cleans up the input and feeds letters
 * through a bit buffer, writing out one byte each time eight bits have been collected.
 */
package com.meltera.enterprisetwo.otputils;

import java.util.HashMap;
import java.util.Locale;

/**
 * Base32 string decoding utility.
 */
public class Base32String {
  private static final Base32String defaultInstance
      = new Base32String("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567");

  static Base32String getInstance() {
    return defaultInstance;
  }

  public static class DecodingException extends Exception {
    public DecodingException(String message) {
      super(message);
    }
  }

  private String alphabet;
  private char[] alphabetChars;
  private int mask;
  private int bitsPerChar;
  private HashMap<Character, Integer> charIndexMap;

  protected Base32String(final String alphabet) {
    this.alphabet = alphabet;
    // Calculate bits per character from the length (power of 2)
    this.alphabetChars = this.alphabet.toCharArray();
    // With 32 letters the mask is 31 and bitsPerChar is 5; both assume the alphabet length is a
    // power of two.
    this.mask = alphabetChars.length - 1;
    this.bitsPerChar = Integer.numberOfTrailingZeros(alphabetChars.length);

    charIndexMap = new HashMap<Character, Integer>();
      for (int i = 0; i < alphabetChars.length; i++) {
          charIndexMap.put(alphabetChars[i], i);
      }
  }

  /** Decode bytes from a Base32 string */
  public static byte[] decode(String encoded) throws DecodingException {
      return getInstance().decodeBytes(encoded);
  }

  /** Decode bytes from a Base32 string */
  protected byte[] decodeBytes(String encoded) throws DecodingException {
    // Canonicalize
    encoded = encoded.trim()
        .replaceAll("-", "").replaceAll(" ", "")
        .replaceFirst("[=]*$", "")
        .toUpperCase(Locale.US);
    // Input made only of spaces, hyphens or trailing '=' also ends up empty here.
    if (encoded.length() == 0) {
        return new byte[0];
    }

    // Decode
    byte[] result = new byte[encoded.length() * bitsPerChar / 8];
    char[] chars = encoded.toCharArray();
    int buffer = 0;
    int bitsLeft = 0;
    int nextByte = 0;
    for (char c : chars) {
        // Letters were already uppercased, so only characters outside the alphabet, such as 0, 1,
        // 8 or 9, fail here.
        if (!charIndexMap.containsKey(c)) {
            throw new DecodingException("Illegal character: " + c);
        }
        buffer <<= bitsPerChar;
        buffer |= charIndexMap.get(c) & mask; // 只取最后bitsPerChar位， 其他全部置0
        bitsLeft += bitsPerChar;

        // The output holds floor(letters*5/8) bytes, and leftover bits at the end are dropped; for
        // "MY", M=12 then Y=24 gives a buffer of 408 holding 10 bits, and 408 >> 2 = 102 is the
        // single byte.
        if (bitsLeft >= 8) {
            result[nextByte] = (byte) (buffer >> (bitsLeft - 8));
            bitsLeft -= 8;
            nextByte++;
        }
    }

    // Done
    return result;
  }

  // Prevents cloning for our singleton
  @Override
  public Object clone() throws CloneNotSupportedException {
      throw new CloneNotSupportedException();
  }
}
