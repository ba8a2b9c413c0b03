package app.crypto.util;

/**
 * Marks that the account side has been set up (RunTime.init); the account answers this app reads
 * carry plain JSON, so no key material is kept.
 */
public class DecodeKeyHolder {

    public static volatile boolean saved;

    public static void saveKey() {
        saved = true;
    }
}
