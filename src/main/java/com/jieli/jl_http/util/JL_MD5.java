/*
 * Builds the timestamp and nonce used to sign server requests.
 */
package com.jieli.jl_http.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signing: the nonce is the MD5 of key, secret and timestamp.
 */
public class JL_MD5 {

    /**
     * Returns whole seconds since the epoch as a decimal string, so 1700000000123 ms gives
     * "1700000000".
     */
    public static String getJLTimestamp() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    /**
     * Hashes apiKey + secretKey + timestamp as UTF-8 and returns 32 lowercase hex digits, two per
     * digest byte.
     */
    public static String getJLNonce(String apiKey, String secretKey, String timestamp) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((apiKey + secretKey + timestamp).getBytes(Charset.forName("UTF-8")));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff turns a negative byte such as -1 into 255, so it prints as ff rather
                // than a sign-extended value.
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
