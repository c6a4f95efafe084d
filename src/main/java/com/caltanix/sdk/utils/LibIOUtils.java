/*
 * Reads a whole stream into a string in one call, decoding with the charset that the caller names.
 */
package com.caltanix.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LibIOUtils {

    /**
     * Reads the stream to its end and closes it.
     */
    public static String toString(InputStream input, String charsetName) throws IOException {
        // Try-with-resources closes the caller's stream even when reading or decoding throws.
        try (InputStream in = input) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // All bytes are decoded at once, so a multi-byte character split across two 4096-byte
            // reads stays whole; an unknown charset name throws.
            return out.toString(charsetName);
        }
    }
}
