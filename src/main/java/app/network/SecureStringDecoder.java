/*
 * Decrypts Base64 text that carries its own key selector. The last decoded byte picks an entry
 * from a shared key table, and the remaining bytes are deciphered with AES in CBC mode without
 * padding. Trailing zero bytes are then cut off. Callers use the single shared instance through
 * the ResponseDecryptor interface, and any failure is printed and gives null.
 */
package app.network;

import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import lib.core.feature.security.crypto.ResponseDecryptor;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureStringDecoder implements ResponseDecryptor {

    /**
     * Entries are keyed by the character code of a hex digit, so a trailing byte equal to the code
     * of 'a' selects that entry.
     */
    public static SparseArray<String> cipherKeys = new SparseArray<>(16);

    static {
        cipherKeys.put('a', "rz18efAXUbdiaO7k");
        cipherKeys.put('b', "rz18efAXUbdiaE7k");
        cipherKeys.put('c', "rz28efAXUbdiaO7k");
        cipherKeys.put('d', "rz38efAXUbdiaE7k");
        cipherKeys.put('e', "rU18efAXUbdiaE7k");
        cipherKeys.put('f', "Rz18efAXybdiaE7k");

        cipherKeys.put('0', "Rz18efBXUbdia07k");
        cipherKeys.put('1', "Rz18efBXUbdiaE7k");
        cipherKeys.put('2', "Rz18efBXUbdiaE8k");
        cipherKeys.put('3', "Rz18efBXGbdiaE8k");
        cipherKeys.put('4', "Rz19efBXGbdiaE8k");
        cipherKeys.put('5', "Rz16efBXGbdiaE8k");
        cipherKeys.put('6', "Rz12efBXGbdiaE8k");
        cipherKeys.put('7', "Rz16efBXGEdiaE8k");
        cipherKeys.put('8', "Rz16efBXGEdiaE9k");
        cipherKeys.put('9', "Rz16efBXGEdiaZ9k");
    }


    public static final SecureStringDecoder instance = new SecureStringDecoder();

    public static SecureStringDecoder getInstance() {
        return instance;
    }

    @Override
    public String decrypt(String cipherData){
        // Null or empty input returns null without any decoding.
        if (TextUtils.isEmpty(cipherData)){
            return null;
        }

        try {
            byte[] bytesToDecrypt = Base64.decode(cipherData, Base64.DEFAULT);

            // The trailing byte is read as the key selector, and it is stripped from the payload
            // below only when a key is found for it.
            int cipherId = Integer.valueOf(bytesToDecrypt[bytesToDecrypt.length - 1]);
            String key = cipherKeys.get(cipherId);
            if (!TextUtils.isEmpty(key)) {
                byte[] tmpBytes = new byte[bytesToDecrypt.length - 1];
                System.arraycopy(bytesToDecrypt, 0, tmpBytes, 0, tmpBytes.length);
                bytesToDecrypt = tmpBytes;
            }

            Cipher decipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec secretKeySpec = new SecretKeySpec(key.getBytes(), "AES");
            // The same key bytes serve as both the AES key and the initialization vector.
            IvParameterSpec ivParameterSpec = new IvParameterSpec(key.getBytes());

            decipher.init(Cipher.DECRYPT_MODE,secretKeySpec,ivParameterSpec);
            byte[] decryptData = decipher.doFinal(bytesToDecrypt);

            // 处理零填充（ZeroPadding）
            int effectCount = 0;
            // Counts bytes up to the first zero, so "ok" followed by fourteen zero bytes gives
            // "ok". Any zero byte inside the text also ends the result at that point.
            for (byte b : decryptData) {
                if (b == 0) break;
                effectCount++;
            }
            // The bytes are turned into text with the platform default charset.
            return new String(decryptData, 0, effectCount);
        }
        catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

}
