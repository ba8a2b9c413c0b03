package ad.request2;

import android.util.Base64;

import app.network.SecureStringDecoder;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts ad request fields the way the servers' answers are encrypted (SecureStringDecoder):
 * AES/CBC with zero padding, key and IV from the key table, the key id as last byte, Base64.
 */
public class AesUtils {

    public static final char KEY_ID = 'a';

    /**
     * The encrypted text, or "" when it cannot be encrypted.
     */
    public static String encryptSafely(String plain) {
        if (plain == null) {
            return "";
        }
        try {
            String key = SecureStringDecoder.cipherKeys.get(KEY_ID);
            byte[] data = plain.getBytes("UTF-8");
            int padded = (data.length + 15) / 16 * 16;
            byte[] input = new byte[padded];
            System.arraycopy(data, 0, input, 0, data.length);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(), "AES"), new IvParameterSpec(key.getBytes()));
            byte[] encrypted = cipher.doFinal(input);
            byte[] out = new byte[encrypted.length + 1];
            System.arraycopy(encrypted, 0, out, 0, encrypted.length);
            out[encrypted.length] = (byte) KEY_ID;
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
