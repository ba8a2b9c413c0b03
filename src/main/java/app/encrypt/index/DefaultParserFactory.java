/*
 * Factory used for one footer tag; both methods return a LengthPrefixedIndexParser, empty for
 * files and holding the tail buffer for streams.
 */
package app.encrypt.index;

import app.media.DataSourceMarker;

import java.io.InputStream;
import java.io.RandomAccessFile;

public class DefaultParserFactory implements IndexReader {

    @Override
    public EncryptIndexParser createFileParser(RandomAccessFile file) {
        return new LengthPrefixedIndexParser();
    }

    @Override
    public DataSourceMarker createStreamParser(InputStream stream, byte[] tailData) {
        return new LengthPrefixedIndexParser(tailData);
    }
}
