package app.util2;

/**
 * Storage switches of the tools screen.
 */
public class StorageConfig {

    /**
     * When set, the primary shared storage is left out of the phone storage figures.
     */
    public static boolean skipExtraStorage = false;
}
