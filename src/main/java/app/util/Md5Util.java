/*
 * Computes MD5 digests and compares two digests byte by byte.
 */
package app.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {
    public static byte[] md5(byte[] data) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            return md5.digest(data);
        } catch (NoSuchAlgorithmException e) {
            // If the platform has no MD5, the trace is printed and null is returned.
            e.printStackTrace();
        }
        return null;
    }

    public static boolean matches(byte[] bytes1, byte[] bytes2) {
        // Only two 16-byte arrays can match. Null, any other length or a differing byte gives
        // false, so a null digest from md5 never passes.
        if (bytes1 != null && bytes2 != null && bytes1.length == 16 && bytes1.length == bytes2.length) {
            for (int i = 0; i < bytes1.length; i++) {
                if (bytes1[i] != bytes2[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
