/*
 * Path-based file helpers, most of which return false, 0 or "" on an empty path or an I/O failure
 * instead of throwing. Methods that write a file first call createParentDirs so the target's
 * directories exist. Streams are closed through closeQuietly in finally blocks, so a failed read
 * or write still releases them. The URL helpers build on each other: the extension is taken from
 * the name getUrlFileName extracts.
 */
package app.util2;

import android.text.TextUtils;
import android.util.Base64;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers working on paths.
 */
public class FileUtils2 {

    public static boolean fileExists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    /**
     * Only a regular file counts; a directory or a missing path gives 0, unlike calculateSize.
     */
    public static long getFileSize(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        File file = new File(path);
        return file.isFile() ? file.length() : 0;
    }

    /**
     * Size of a file, or of everything under a directory.
     */
    public static long calculateSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null when the directory cannot be listed, which then counts as 0
        // bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += calculateSize(child);
            }
        }
        return size;
    }

    public static void createDirectory(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    /**
     * Creates the directories above the path; a path ending in a separator names a directory,
     * which is created too.
     */
    public static void createParentDirs(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // "/a/b/" creates /a/b itself, while "/a/b.txt" creates only /a.
        if (path.endsWith(File.separator)) {
            createDirectory(path);
            return;
        }
        // getParentFile is null for a bare name such as "x.txt", and then nothing is created.
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
    }

    public static boolean copyFile(String src, String dst) {
        if (!fileExists(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        createParentDirs(dst);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            // An existing dst is truncated and overwritten.
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8 * 1024];
            int n;
            // read returns -1 at the end; only the n bytes read are written, since the last chunk
            // may fill just part of the buffer.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            // Both streams are closed even when opening the second one failed; closeQuietly skips
            // the null.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean renameFile(String src, String dst) {
        if (!fileExists(src) || TextUtils.isEmpty(dst)) {
            return false;
        }
        File target = new File(dst);
        // What renameTo does with an existing target depends on the platform, so the target is
        // removed first.
        if (target.exists()) {
            target.delete();
        }
        createParentDirs(dst);
        // Returns renameTo's own result; no copy is tried when it fails.
        return new File(src).renameTo(target);
    }

    /**
     * Deletes the file, or the directory with everything under it.
     */
    public static boolean deleteRecursive(String path) {
        return !TextUtils.isEmpty(path) && deleteRecursive(new File(path));
    }

    private static boolean deleteRecursive(File file) {
        if (!file.exists()) {
            return false;
        }
        // A plain file lists as null and goes straight to delete.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        // The children's results are ignored; the result is whether this path itself was deleted,
        // which fails when a child could not be removed.
        return file.delete();
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    public static boolean writeString(String path, String content, boolean append) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        createParentDirs(path);
        Writer writer = null;
        try {
            // With append false the file is truncated first; the text is always written as UTF-8.
            writer = new OutputStreamWriter(new FileOutputStream(path, append), "UTF-8");
            // Null content writes nothing but still creates or truncates the file.
            writer.write(content == null ? "" : content);
            writer.flush();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(writer);
        }
    }

    /**
     * The last path segment of a URL, without its query or fragment.
     */
    public static String getUrlFileName(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String name = url;
        int cut = name.indexOf('#');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        cut = name.indexOf('?');
        if (cut >= 0) {
            name = name.substring(0, cut);
        }
        int slash = name.lastIndexOf('/');
        // With no slash the whole string is the name; a trailing slash gives "".
        return slash >= 0 ? name.substring(slash + 1) : name;
    }

    /**
     * The file name without its extension.
     */
    public static String getFileBaseName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int slash = fileName.lastIndexOf('/');
        String name = slash >= 0 ? fileName.substring(slash + 1) : fileName;
        int dot = name.lastIndexOf('.');
        // dot > 0 keeps a name that only starts with a dot whole; "a.tar.gz" gives "a.tar".
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The extension (without the dot, lower case) of a path or URL; "" when there is none.
     */
    public static String getFileExtension(String path) {
        String name = getUrlFileName(path);
        int dot = name.lastIndexOf('.');
        return dot >= 0 ? name.substring(dot + 1).toLowerCase() : "";
    }

    /**
     * The file as a data URI ("data:image/png;base64,...").
     */
    public static String toBase64DataUri(String path) {
        if (!fileExists(path)) {
            return "";
        }
        // "icon.png" maps to "image/png"; an unknown extension falls back to
        // "application/octet-stream".
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(getFileExtension(path));
        if (mime == null) {
            mime = "application/octet-stream";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            // The whole file is read into memory before encoding.
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            byte[] data = bytes.toByteArray();
            // NO_WRAP keeps the Base64 text on one line, as a data URI needs.
            return "data:" + mime + ";base64," + Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (IOException e) {
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Zips a file, or a directory with everything under it, into zipPath.
     */
    public static boolean zipFile(String srcPath, String zipPath) {
        if (!fileExists(srcPath) || TextUtils.isEmpty(zipPath)) {
            return false;
        }
        createParentDirs(zipPath);
        ZipOutputStream zip = null;
        try {
            zip = new ZipOutputStream(new FileOutputStream(zipPath));
            File src = new File(srcPath);
            // Entry names start with the source's own name, so zipping "/x/logs" gives "logs/",
            // "logs/a.txt" and so on.
            addToZip(zip, src, src.getName());
            // finish completes the archive before closeQuietly closes the underlying file stream.
            zip.finish();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            closeQuietly(zip);
        }
    }

    private static void addToZip(ZipOutputStream zip, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // A name ending in "/" marks a directory entry, so empty directories are kept in the
            // archive too.
            zip.putNextEntry(new ZipEntry(name + "/"));
            zip.closeEntry();
            if (children != null) {
                for (File child : children) {
                    addToZip(zip, child, name + "/" + child.getName());
                }
            }
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] buffer = new byte[8 * 1024];
            int n;
            while ((n = in.read(buffer)) != -1) {
                zip.write(buffer, 0, n);
            }
        } finally {
            // The input is closed even when a write fails; the IOException still reaches zipFile,
            // which then returns false.
            closeQuietly(in);
        }
        // Each file's entry is closed before the next one is opened, as ZipOutputStream needs.
        zip.closeEntry();
    }
}
