package app.encrypt.index;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;

import com.ixnobex.library.encrypt.EncryptIndex;

import app.media.DataSourceMarker;
import app.util2.IoUtils;
import app.util.StringUtil2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;

public class IndexLoader {

    /**
     * Returns null for an empty path, an unopenable source, or a source with no recognised tag.
     * Exceptions are printed and swallowed.
     */
    public static EncryptIndex loadIndex(String path, Context context) {
        if (StringUtil2.isEmpty(path)) {
            return null;
        }

        EncryptIndex index = null;

        // content scheme
        if (isContentUri(path)) {
            AssetFileDescriptor desc = null;
            FileInputStream fis = null;
            try {
                // 加密文件索引数据
                desc = openDescriptor(path, context);
                if (desc == null) {
                    return null;
                }

                // The descriptor must stay open while the stream reads through it. That is why
                // both are closed together only after parsing finishes.
                fis = new FileInputStream(desc.getFileDescriptor());
                index = readIndexFromStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(fis);
                closeDescriptor(desc);
            }
            return index;
        }

        // 本地文件路径
        RandomAccessFile file = null;
        try {
            // 加密文件索引数据
            file = new RandomAccessFile(path, "r");
            index = readIndexFromFile(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(file);
        }
        return index;
    }

    /**
     * Detection and parsing run in one try so that an exception from either triggers a retry. At
     * most 3 attempts are made.
     */
    public static EncryptIndex readIndexFromFile(RandomAccessFile file) {
        if (file == null) {
            return null;
        }

        final int RETRY_CNT = 3;
        // 一旦出错, 后续每次都会重试
        boolean hasErr = false;
        for (int i = 0; i < RETRY_CNT; ++i) {
            try {
                // 判断文件数据格式
                FooterDetector footerDetector = new FooterDetector(file);
                DataSourceMarker targetObj = footerDetector.detectFormat();
                // A detected object that is not an EncryptIndexParser, including null, means no
                // usable index.
                if (targetObj instanceof EncryptIndexParser) {
                    EncryptIndexParser parser = (EncryptIndexParser) targetObj;
                    return parser.parseFile(file);
                }
            } catch (Exception e) {
                hasErr = true;
                e.printStackTrace();
            }
            // 没有错误一次性
            if (!hasErr) {
                break;
            }
            // 前两次失败后休眠: 主线程1ms, 其他线程10ms
            if (i < RETRY_CNT - 1) {
                // The sleep is 1 ms on the main looper's thread and 10 ms elsewhere, with none
                // after the last attempt. An interrupt only prints its stack trace.
                boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
                long sleepTime = isMainThread ? 1 : 10;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException ie) {
                    ie.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Checks only the last 12 bytes for a known tag. It makes up to 5 attempts, and only an
     * exception leads to another one. Files shorter than 12 bytes return false.
     */
    public static boolean hasTrailerInFile(RandomAccessFile file) {
        if (file == null) {
            return false;
        }
        final int RETRY_CNT = 5;// 重试读文件的最大次数
        final int FOOTER_SIZE = 12;
        byte[] tagBuffer = new byte[FOOTER_SIZE];
        for (int i = 0; i < RETRY_CNT; ++i) {
            try {
                long fileLen = file.length();
                if (fileLen < FOOTER_SIZE) {
                    return false;
                }
                long offset = fileLen - (long) FOOTER_SIZE;
                file.seek(offset);
                // The read count is not checked. The tag comparison alone decides the result.
                file.read(tagBuffer);
                String zone = ByteUtils.decodeUtf8(tagBuffer);
                return isMagicTag(zone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 前四次失败后休眠: 主线程1ms, 其他线程10ms
            if (i < RETRY_CNT - 1) {
                boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
                long sleepTime = isMainThread ? 1 : 10;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Mirrors readIndexFromFile for streams. Each attempt builds a new FooterDetector over the
     * same stream object.
     */
    public static EncryptIndex readIndexFromStream(InputStream stream) {
        if (stream == null) {
            return null;
        }
        final int RETRY_CNT = 3;
        // 一旦出错, 后续每次都会重试
        boolean hasErr = false;
        for (int i = 0; i < RETRY_CNT; ++i) {
            try {
                // 判断文件数据格式
                FooterDetector footerDetector = new FooterDetector(stream);
                DataSourceMarker targetObj = footerDetector.detectFormat();
                if (targetObj instanceof EncryptIndexParser) {
                    EncryptIndexParser parser = (EncryptIndexParser) targetObj;
                    return parser.parseStream(stream);
                }
            } catch (Exception e) {
                hasErr = true;
                e.printStackTrace();
            }
            // 没有错误一次性
            if (!hasErr) {
                break;
            }
            // 前两次失败后休眠: 主线程1ms, 其他线程10ms
            if (i < RETRY_CNT - 1) {
                boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
                long sleepTime = isMainThread ? 1 : 10;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * The parameter is a stream despite its name. Any stream other than a FileInputStream has
     * length 0 here and returns false on the first attempt.
     */
    public static boolean hasTrailerInStream(InputStream file) {
        if (file == null) {
            return false;
        }
        final int RETRY_CNT = 5;// 重试读文件的最大次数
        final int FOOTER_SIZE = 12;
        byte[] tagBuffer = new byte[FOOTER_SIZE];
        for (int i = 0; i < RETRY_CNT; ++i) {
            try {
                long fileLen = 0;
                if (file instanceof FileInputStream) {
                    FileInputStream fis = (FileInputStream) file;
                    FileChannel ch = fis.getChannel();
                    fileLen = ch == null ? 0 : ch.size();
                }

                if (fileLen < FOOTER_SIZE) {
                    return false;
                }
                long offset = fileLen - (long) FOOTER_SIZE;
                // An incomplete skip or a short tag read returns false at once, without a retry.
                long skipLen = file.skip(offset);
                if (skipLen != offset) {
                    return false;
                }
                int retLen = file.read(tagBuffer);
                if (retLen != tagBuffer.length) {
                    return false;
                }
                String zone = ByteUtils.decodeUtf8(tagBuffer);
                return isMagicTag(zone);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // 前四次失败后休眠: 主线程1ms, 其他线程10ms
            if (i < RETRY_CNT - 1) {
                boolean isMainThread = Looper.getMainLooper() == Looper.myLooper();
                long sleepTime = isMainThread ? 1 : 10;
                try {
                    Thread.sleep(sleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public static boolean isContentUri(String path) {
        if (StringUtil2.isEmpty(path)) {
            return false;
        }
        Uri vu = Uri.parse(path);
        if (vu == null || vu.getScheme() == null) {
            return false;
        }

        return "content".equals(vu.getScheme());
    }

    /**
     * Takes the same routing as loadIndex but only checks for the trailing tag, without parsing
     * the index. Any failure gives false.
     */
    public static boolean isEncrypted(String path, Context context) {
        if (StringUtil2.isEmpty(path)) {
            return false;
        }
        // content scheme
        if (isContentUri(path)) {
            AssetFileDescriptor desc = null;
            FileInputStream fis = null;
            try {
                // 加密文件索引数据
                desc = openDescriptor(path, context);
                if (desc == null) {
                    return false;
                }

                fis = new FileInputStream(desc.getFileDescriptor());
                return hasTrailerInStream(fis);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                IoUtils.close(fis);
                closeDescriptor(desc);
            }
            return false;
        }

        // 本地文件路径
        RandomAccessFile randomAccessFile = null;
        try {
            // 加密文件索引数据
            randomAccessFile = new RandomAccessFile(path, "r");
            return hasTrailerInFile(randomAccessFile);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoUtils.close(randomAccessFile);
        }
        return false;
    }

    /**
     * Shared by both trailer checks. The strings must match the tags FooterDetector tests, or
     * detection and these checks will disagree.
     */
    public static boolean isMagicTag(String zone) {
        boolean hasMagic1 = "56d3fbd2a209".equals(zone);
        boolean hasMagic2 = "NEMO ENCRYPT".equals(zone);
        return hasMagic1 || hasMagic2;
    }

    public static void closeDescriptor(AssetFileDescriptor desc) {
        if (desc != null) {
            try {
                desc.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null instead of opening anything for a null path or context, or for an Activity that
     * is finishing. It also returns null for an Activity that is destroyed, a check made only on
     * API 17 and above where isDestroyed exists. The caller owns the returned descriptor and must
     * release it with closeDescriptor.
     */
    public static AssetFileDescriptor openDescriptor(String path, Context context) {
        if (path == null || context == null) {
            return null;
        }

        if (context instanceof android.app.Activity && ((Activity) context).isFinishing()) {
            return null;
        }

        if (context instanceof Activity
            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
            && ((Activity) context).isDestroyed()) {
            return null;
        }

        try {
            Uri videoUri = Uri.parse(path);
            AssetFileDescriptor afd = context.getContentResolver().openAssetFileDescriptor(videoUri, "r");
            return afd;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
