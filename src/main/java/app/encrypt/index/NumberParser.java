/*
 * Number helpers shared by the index parsers: parsing version text that may be hex, and reading a
 * 4-byte length.
 */
package app.encrypt.index;

public class NumberParser {

    /**
     * The parameter called max is really the fallback. It is returned for null or empty input and
     * when parsing fails.
     */
    public int parseIntOrHex(String versionName, int max) {
        if (versionName == null || versionName.length() == 0) {
            return max;
        }
        int version = max;
        // Only a lowercase "0x" prefix selects hex. Hex is parsed as a long and truncated to int,
        // so "0xFFFFFFFF" gives -1, while decimal input uses parseInt directly.
        boolean isHex = versionName.startsWith("0x");
        if (isHex) {
            versionName = versionName.substring("0x".length());
        }
        try {
            if (!isHex) {
                version = Integer.parseInt(versionName);
            } else {
                long versionLong = Long.parseLong(versionName, 16);
                version = (int) versionLong;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return version;
    }

    public int bytesToInt(byte[] bytes) {
        // Any array that is not exactly 4 bytes gives -1. Callers treat a negative length as
        // invalid.
        if (bytes == null || bytes.length != 4) {
            return -1;
        }

        return ByteUtils.readInt(bytes);
    }
}
