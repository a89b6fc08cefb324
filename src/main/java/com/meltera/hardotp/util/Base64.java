/*
 * Static Base64 helpers that hand all work to one shared Base64Encoder. The methods that return
 * arrays collect output in a ByteArrayOutputStream sized from the input length and rethrow
 * IOException as RuntimeException. The stream methods pass IOException on and return the count the
 * encoder reports.
 */
package com.meltera.hardotp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class Base64 {

    private final static Base64Encoder encoder = new Base64Encoder();

    public static byte[] encode(byte[] dat) {

        // This sets the initial capacity only: every 3 input bytes become 4 characters, rounded
        // up, so 5 bytes give (5 + 2) / 3 * 4 = 8.
        int len = (dat.length + 2) / 3 * 4;

        ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
        try {
            encoder.encode(dat, 0, dat.length, baos);
        } catch (IOException e) {
            // Only the exception's text goes into the message; the exception is not attached as
            // the cause.
            throw new RuntimeException("exception encoding base64 string: " + e);
        }
        return baos.toByteArray();
    }


    public static int encode(byte[] dat, OutputStream out) throws IOException {
        return encoder.encode(dat, 0, dat.length, out);
    }


    public static int encode(byte[] data, int off, int length, OutputStream out) throws IOException {
        return encoder.encode(data, off, length, out);
    }


    public static byte[] decode(byte[] dat) {

        // This is a capacity estimate: 8 characters give 6 bytes. Padding can make the real output
        // shorter, and the stream grows if the output is longer.
        int len = (dat.length / 4) * 3;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
        try {
            encoder.decode(dat, 0, dat.length, baos);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }
        return baos.toByteArray();
    }


    public static byte[] decode(String data) {
        int len = (data.length() / 4) * 3;
        ByteArrayOutputStream baos = new ByteArrayOutputStream(len);
        try {
            encoder.decode(data, baos);
        } catch (IOException e) {
            throw new RuntimeException("exception decoding base64 string: " + e);
        }
        return baos.toByteArray();
    }

    public static int decode(String data, OutputStream out) throws IOException {
        return encoder.decode(data, out);
    }
}
