/*
 * Builds a file in the encrypted-video layout and reads it back through EncryptedMediaDataSource.
 * The file holds placeholder bytes, then the plain tail, then the masked head placed at videoLen,
 * then a footer. The source is given an EncryptIndex with videoLen and encryptVideoLen. Three
 * reads must return the original bytes: one inside the head, one inside the tail, and one that
 * crosses the head-tail boundary.
 */
package app.encrypt.index;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.ixnobex.library.encrypt.EncryptIndex;
import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reads an encrypted video laid out as the writer stores it: the first encryptVideoLen bytes masked
 * and moved behind the video (at videoLen), the rest in place.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedMediaDataSourceTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void readsMaskedHeadAcrossTheBoundaryAndPlainTail() throws Exception {
        byte[] video = new byte[100];
        // Fills the video with a known pattern: byte i is i*7+3, so byte 4 is 31 (truncated to a
        // byte where it overflows).
        for (int i = 0; i < video.length; i++) {
            video[i] = (byte) (i * 7 + 3);
        }
        int encLen = 16;
        // Masks the first 16 bytes with XorCodec to make the stored head.
        byte[] head = XorCodec.xorRange(Arrays.copyOf(video, encLen), 0, encLen);
        File f = folder.newFile("video.enc");
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // Sixteen zero bytes keep the head's slot at the start of the file; the reads below
            // never return them.
            out.write(new byte[encLen]);
            // Bytes 16 to 99 stay at their own offsets.
            out.write(video, encLen, video.length - encLen);
            // The masked head starts at file offset 100, which equals videoLen.
            out.write(head);
            out.write(new byte[]{9, 9, 9, 9}); // footer after the video, never exposed
        }
        EncryptIndex index = new EncryptIndex();
        index.setVideoLen(video.length);
        index.setEncryptVideoLen(encLen);

        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            EncryptedMediaDataSource source = new EncryptedMediaDataSource(index, in);
            // The size comes from videoLen, not from the 120-byte file length, so the head copy
            // and the footer stay hidden.
            assertEquals(100, source.getSize());

            byte[] buf = new byte[30];
            // Bytes 4 to 33 cross the boundary: 4 to 15 come from the masked copy at file offsets
            // 104 to 115, and 16 to 33 are read in place.
            assertEquals(30, source.readAt(4, buf, 0, 30));
            assertArrayEquals(Arrays.copyOfRange(video, 4, 34), buf);

            byte[] tail = new byte[10];
            // Bytes 50 to 59 lie wholly past encLen, in the plain part.
            assertEquals(10, source.readAt(50, tail, 0, 10));
            assertArrayEquals(Arrays.copyOfRange(video, 50, 60), tail);

            byte[] inHead = new byte[8];
            // Bytes 2 to 9 lie wholly inside the masked head.
            assertEquals(8, source.readAt(2, inHead, 0, 8));
            assertArrayEquals(Arrays.copyOfRange(video, 2, 10), inHead);
        }
    }
}
