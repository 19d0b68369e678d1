/*
 * Builds the parts of the request signature: a random nonce, a UTC creation timestamp, and the
 * digest over both plus the secret. doPasswordDigest has to receive exactly the nonce and
 * timestamp strings sent with the request, or anyone recomputing it gets a different value.
 */
package com.jieli.ai.deepbrain.utils;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The request signature of the cloud services: a password digest, Base64(SHA-1(nonce + created + secret)).
 */
public class SecretUtil {
    private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static String generateNonceStr(int len) {
        StringBuilder sb = new StringBuilder(len);
        // Each character is drawn uniformly from the 62 letters and digits; a len of 0 gives an
        // empty string.
        for (int i = 0; i < len; i++) {
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    public static String getCreatedTime() {
        // SimpleDateFormat keeps mutable state, so a new one is made per call; the literal Z
        // matches the UTC zone set next.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String doPasswordDigest(String nonce, String created, String secret) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest((nonce + created + secret).getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            // SHA-1 and UTF-8 are required on every Java platform, so this only turns the checked
            // exceptions into an unchecked one.
            throw new IllegalStateException(e);
        }
    }
}
