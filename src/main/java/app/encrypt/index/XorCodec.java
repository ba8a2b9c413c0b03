/*
 * XORs a byte range in place with the first byte of KEY and returns the same array. It returns
 * null when the array or KEY is null or the range runs past the end.
 */
package app.encrypt.index;

public class XorCodec {
    public static byte[] KEY = new byte[]{0}; // placeholder XOR key

    public static byte[] xorRange(byte[] data, int offset, int len) {
        if (data != null && offset + len <= data.length && KEY != null) {
            int end = offset + len;
            while (offset < end) {
                data[offset] = (byte) (data[offset] ^ KEY[0]);
                offset++;
            }
            return data;
        }
        return null;
    }

    public static byte[] xorBytes(byte[] bytes, int offset, int end) {
        return xorRange(bytes, offset, end);
    }
}
