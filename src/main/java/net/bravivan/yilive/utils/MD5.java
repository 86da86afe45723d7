package net.bravivan.yilive.utils;

import java.security.MessageDigest;

/**
 * MD5 digests of text, used for passwords and request signatures.
 */
public class MD5 {

    /**
     * Lower-case hex MD5 of the UTF-8 text, e.g. "abc" gives "900150983cd24fb0d6963f7d28e17f72".
     */
    public static String GetMD5Code(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
