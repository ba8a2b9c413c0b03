/*
 * Yields an EncryptIndex that carries only a failure flag. Both parse methods ignore their input
 * and call buildIndex.
 */
package app.encrypt.index;

import com.ixnobex.library.encrypt.EncryptIndex;

import java.io.InputStream;
import java.io.RandomAccessFile;

public class FlagIndexParser extends NumberParser implements EncryptIndexParser {
    public int flag;

    public FlagIndexParser(int flag) {
        this.flag = flag;
    }

    @Override
    public EncryptIndex parseFile(RandomAccessFile input) {
        return buildIndex();
    }

    @Override
    public EncryptIndex parseStream(InputStream stream) {
        return buildIndex();
    }

    public final EncryptIndex buildIndex() {
        EncryptIndex index = new EncryptIndex();
        // Flag -2 clears the decrypt-version-fit flag and -1 clears verify-success. Any other
        // value returns a default EncryptIndex.
        switch (flag) {
            case -2:
                index.setDecryptVersionFit(false);
                break;
            case -1:
                index.setVerifySuccess(false);
                break;
        }
        return index;
    }
}
