package app.encrypt.index;

import app.media.DataSourceMarker;

import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * Picks the index parser for one footer format, from the file itself or from a stream's tail bytes.
 */
public interface IndexReader {

    DataSourceMarker createFileParser(RandomAccessFile file) throws Exception;

    DataSourceMarker createStreamParser(InputStream stream, byte[] tailData) throws Exception;
}
