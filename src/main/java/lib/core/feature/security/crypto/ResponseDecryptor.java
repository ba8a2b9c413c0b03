package lib.core.feature.security.crypto;

/**
 * Turns an encrypted field of a server response back into its plain text.
 */
public interface ResponseDecryptor {
    String decrypt(String cipherData);
}
