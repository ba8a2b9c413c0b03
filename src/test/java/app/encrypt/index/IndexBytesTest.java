/*
 * Exercises the low-level helpers behind encrypted-media indexes. ByteReader reads fields
 * big-endian and keeps its position when a skip would run past the end. NumberParser converts
 * bytes and decimal or hex strings, returning a fallback or -1 for input it cannot use.
 * FlagIndexParser turns a flag into an EncryptIndex. XorCodec masks a range in place with its
 * static KEY and returns null for a range that does not fit.
 */
package app.encrypt.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gamefun.apk2v.R;
import com.ixnobex.library.encrypt.EncryptIndex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The index readers of encrypted media on bytes laid out as the index format writes them. */
@RunWith(RobolectricTestRunner.class)
public class IndexBytesTest {

    @Test
    public void readsBigEndianFieldsAndKeepsPositionOnBadSkip() {
        // Laid out as a 4-byte int, an 8-byte long (0,0,0,0,0,0,1,0, which is 256) and three ASCII
        // bytes.
        byte[] bytes = {0x01, 0x02, 0x03, (byte) 0xF4, 0, 0, 0, 0, 0, 0, 0x01, 0x00, 'i', 'd', 'x'};
        ByteReader reader = new ByteReader(bytes);
        assertEquals(0x010203F4, reader.readInt());
        assertEquals(256L, reader.readLong());
        // Only 3 bytes remain after offset 12, so a skip of 100 is refused and the position stays
        // at 12.
        reader.skip(100);
        assertEquals(12, reader.position);
        assertEquals("idx", reader.readString(3));
        assertEquals(0x010203F4, new NumberParser().bytesToInt(new byte[] {1, 2, 3, (byte) 0xF4}));
        // Two bytes are too few for an int, which gives -1.
        assertEquals(-1, new NumberParser().bytesToInt(new byte[] {1, 2}));
    }

    @Test
    public void parsesVersionsAndFlags() {
        NumberParser parser = new NumberParser();
        // The 0x prefix makes the string read as hex: 1A is 26.
        assertEquals(26, parser.parseIntOrHex("0x1A", 7));
        assertEquals(7, parser.parseIntOrHex("", 7));
        // Both an empty string and one that is neither decimal nor hex give back the fallback, 7.
        assertEquals(7, parser.parseIntOrHex("zz", 7));
        EncryptIndex unfit = new FlagIndexParser(-2).buildIndex();
        assertFalse(unfit.decryptVersionFit);
        // Flag -2 leaves decryptVersionFit false while verifySuccess stays true.
        assertTrue(unfit.verifySuccess);
        // Flag -1 gives verifySuccess false.
        assertFalse(new FlagIndexParser(-1).buildIndex().verifySuccess);
    }

    @Test
    public void xorTwiceRestoresAndResourcesLoad() {
        byte[] data = {1, 2, 3, 4};
        // KEY is a static field, so this one-byte key stays in place for code that runs later in
        // the same process.
        XorCodec.KEY = new byte[] {0x5A};
        XorCodec.xorRange(data, 1, 2);
        // The call changes data[1] in place to 2 XOR 0x5A, which is 0x58.
        assertEquals(2 ^ 0x5A, data[1]);
        XorCodec.xorRange(data, 1, 2);
        // XOR with the same key undoes itself, so masking twice restores the array.
        assertArrayEquals(new byte[] {1, 2, 3, 4}, data);
        // With arguments 3 and 2 on a 4-byte array, the call returns null instead of a masked
        // array.
        assertEquals(null, XorCodec.xorRange(data, 3, 2));
        // Checks that app resources resolve in this test environment.
        assertEquals("9Apps", RuntimeEnvironment.getApplication().getString(R.string.app_name));
    }
}
