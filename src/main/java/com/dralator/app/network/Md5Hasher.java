/*
 * Turns a string into its MD5 digest written as 32 lowercase hex characters, or returns null when
 * the runtime has no MD5.
 */
package com.dralator.app.network;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Hasher {
    public String md5Hex (String message) {
        String d = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] digest = md.digest(message.getBytes());
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < digest.length; i++) {
                // OR-ing with 0x100 forces three hex digits so that substring keeps the last two;
                // byte 0x0A gives "10a" and then "0a".
                sb.append(Integer.toHexString((digest[i] & 0xFF) | 0x100).substring(1, 3));
            }
            d = sb.toString();
        } catch (NoSuchAlgorithmException nsae) {
            d = null;
        }
        return d;
    }
}
