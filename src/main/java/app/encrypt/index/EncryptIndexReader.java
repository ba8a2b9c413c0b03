/*
 * A thin static facade that forwards each index query to IndexLoader. The sources use it to read
 * an EncryptIndex from an open file, from a path or URI with a Context, or from a stream, and to
 * test whether an index exists.
 */
package app.encrypt.index;

import android.content.Context;

import com.ixnobex.library.encrypt.EncryptIndex;

import java.io.InputStream;
import java.io.RandomAccessFile;

public class EncryptIndexReader {
    public static EncryptIndex readIndex(RandomAccessFile reader) {
        return IndexLoader.readIndexFromFile(reader);
    }

    public static EncryptIndex readIndex(String filePath, Context context) {
        return IndexLoader.loadIndex(filePath, context);
    }

    public static EncryptIndex readIndexFromStream(InputStream is) {
        return IndexLoader.readIndexFromStream(is);
    }

    public static boolean hasIndex(String filePath, Context context) {
        return IndexLoader.isEncrypted(filePath, context);
    }

    public static boolean hasIndexFile(String indexFile) {
        return IndexLoader.isMagicTag(indexFile);
    }
}
