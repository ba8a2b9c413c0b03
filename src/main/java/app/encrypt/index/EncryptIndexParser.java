/*
 * Builds an EncryptIndex either from an input stream or from a local random-access file; both
 * calls may throw.
 */
package app.encrypt.index;

import app.media.DataSourceMarker;
import com.ixnobex.library.encrypt.EncryptIndex;

import java.io.InputStream;
import java.io.RandomAccessFile;

public interface EncryptIndexParser extends DataSourceMarker {
    EncryptIndex parseStream(InputStream inputStream) throws Exception; // 解析流

    EncryptIndex parseFile(RandomAccessFile file) throws Exception; // 解析本地文件
}
