/*
 * Computes an HMAC-SHA1 of a string under a string key, taking both as UTF-8 bytes and returning
 * the raw 20-byte MAC from Mac.doFinal.
 */
package com.xm.crypto;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class HmacSha1Signer {
    private static final String ALGORITHM = "HmacSHA1";
    private static final String CHARSET_NAME = "UTF-8";

    private static byte[] hmacSha1(String value, String key) {
        byte[] bkey = null;
        byte[] bvalue = null;
        Mac mac = null;
        try {
            // The key's UTF-8 bytes are used as they are; HMAC hashes keys longer than SHA-1's
            // 64-byte block first.
            bkey = key.getBytes(CHARSET_NAME);
            SecretKey sk = new SecretKeySpec(bkey, ALGORITHM);
            mac = Mac.getInstance(ALGORITHM);
            mac.init(sk);
            bvalue = value.getBytes(CHARSET_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mac.doFinal(bvalue);
    }
}
