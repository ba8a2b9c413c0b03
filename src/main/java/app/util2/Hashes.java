/*
 * Static helpers for request signing and hashing. buildSignString makes a key-sorted key=value
 * base string ending in a salt. The MD5 helpers hash bytes, strings and files and return lowercase
 * hex. Further helpers apply a chained XOR to a byte array and encode URL-safe Base64.
 */
package app.util2;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Hashes {

    public Hashes() {
    }


    /**
     * Appended to the end of every base string built by buildSignString. It is a public, non-final
     * field, so any caller can change it.
     */
    public static String signSalt = "YOUR_SIGN_SALT";

    public static String buildSignString(Map<String, String> params) {
        // The TreeMap orders entries by key, so the same parameters always give the same string.
        // Pairs are joined with no separator, and pairs with a null value are left out. For
        // example, {b=2, a=1} gives "a=1b=2" followed by the salt.
        Map<String, String> sortedParams = new TreeMap<String, String>(params);

        Set<Map.Entry<String, String>> entries = sortedParams.entrySet();

        StringBuffer basestring = new StringBuffer();

        for (Map.Entry<String, String> param : entries) {
            if (param.getKey() != null && param.getValue() != null) {
                basestring.append(param.getKey()).append("=").append(param.getValue());
            }
        }

        basestring.append(signSalt);
        return basestring.toString();
    }


    public static String toHexLower(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading 1 while
            // keeping zero padding. For example, 0x0A becomes "10a" and then "0a".
            sb.append(Integer.toString((data[i] & 0xFF) + 0x100, 16).substring(1));
        }
        return sb.toString().toLowerCase();
    }


    //使用MD5加密
    public static String md5Hex(byte[] theHexData) {
        if (theHexData == null) {
            return null;
        }

        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(theHexData);
            // Returns lowercase hex, or null for null input or when MD5 is unavailable.
            return bytesToHex(digest.digest());
        } catch (NoSuchAlgorithmException exc) {
            return null;
        }
    }

    /**
     * Works in place and returns the same array. Each byte is XORed with the previous output byte,
     * starting from a fixed seed, so changing one input byte alters every later output byte.
     */
    public static byte[] xorCipher(byte[] data) {
        byte lastByte = 0x39;

        for (int i = 0; i < data.length; i++) {
            byte b = data[i];
            b = (byte) (b ^ lastByte);
            data[i] = b;
            lastByte = b;
        }

        return data;
    }

    public static String encodeBase64(byte[] data) {
        if (data == null) {
            return "";
        }

        try {
            // URL_SAFE uses - and _ in place of + and /. Without NO_WRAP, the output is
            // line-wrapped and ends with a newline. Returns an empty string for null input or on
            // failure.
            return Base64.encodeToString(data, Base64.URL_SAFE);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String md5OfString(String text) {
        MessageDigest message = null;
        try {
            message = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        // Each char is cut to its low 8 bits, so characters above 0xFF lose their high byte before
        // hashing.
        char[] charData = text.toCharArray();
        byte[] byteData = new byte[charData.length];
        for (int i = 0; i < charData.length; i++) {
            byteData[i] = (byte) charData[i];
        }
        byte[] from = message.digest(byteData);
        StringBuffer buf = new StringBuffer();
        for (int offset = 0, bits; offset < from.length; offset++) {
            bits = from[offset] & 0x0FF;
            if (bits < 16) {
                buf.append("0");
            }
            buf.append(Integer.toHexString(bits));
        }
        String MD5 = buf.toString();
        return MD5;
    }


    /**
     * 将byte[]转换成16进制字符串
     */
    public static String bytesToHex(byte[] inBytes) {
        StringBuilder hexStrBuilder = new StringBuilder();
        for (int i = 0; i < inBytes.length; i++) {
            String hex = Integer.toHexString(inBytes[i] & 0xFF);
            if (hex.length() == 1) {//补0
                hexStrBuilder.append('0');
            }
            hexStrBuilder.append(hex);
        }
        return hexStrBuilder.toString();
    }


    /**
     * Reads the file in 1024-byte chunks and closes the stream once it has been opened. Returns
     * null if the file cannot be opened or read.
     */
    public static String md5OfFile(String path) {
        InputStream inStream = null;
        try {
            inStream = new FileInputStream(path);
            byte[] hashBytes = new byte[1024];
            int length = 0;
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            while (length != -1) {
                length = inStream.read(hashBytes);
                if (length > 0) {
                    md5Digest.update(hashBytes, 0, length);
                }
            }

            String md5 = Hashes.toHexLower(md5Digest.digest());
            return md5;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }
}
