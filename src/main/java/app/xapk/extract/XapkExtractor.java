package app.xapk.extract;

import app.util2.StorageUtils2;

import com.prinerel.xapk.FileUtilsKt;

import h.e0.r;
import h.u.q;
import h.z.c.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import m.c.a.c_2;
import m.c.a.k_2;

import org.zeroturnaround.zip.ZipException;

/**
 * Static helpers for an XAPK file: extractMatchingFiles passes sourceFile and outputDir to k_2.a,
 * then collects matching paths from outputDir; getExtractedFilePath builds a directory path under
 * the XAPK directory.
 */
public final class XapkExtractor {

    /**
     * 从XAPK包内提取与文件后缀名相匹配的文件，并返回输出目录中匹配文件的路径
     */
    public static final List<String> extractMatchingFiles(File sourceFile,
                                                          File outputDir,
                                                          final List<String> suffixList) {
        Intrinsics.d(sourceFile, "sourceFile");
        Intrinsics.d(outputDir, "outputDir");
        Intrinsics.d(suffixList, "suffixList");
        try {
            // The callback gets each entry name and returns that name as soon as r.a accepts it
            // with one of the suffixes, otherwise null. With an empty suffixList it always returns
            // null.
            k_2.a(sourceFile, outputDir, new c_2() {
                @Override
                public final String a(String name) {
                    for (String suffix : suffixList) {
                        Intrinsics.a(name, "name");
                        if (r.a(name, suffix, false, 2, null)) {
                            return name;
                        }
                    }
                    return null;
                }
            });
            List<String> pathList = new ArrayList<>();
            // The whole outputDir is listed, so matching entries that were there before this call
            // are returned too. listFiles reads one level only, so nested entries are not seen.
            File[] files = outputDir.listFiles();
            // listFiles returns null when outputDir is not a directory or cannot be read; the
            // result is then an empty list, not an error.
            if (files != null) {
                for (File file : files) {
                    // A path is added once for each suffix that r.a accepts, so a suffix listed
                    // twice in suffixList puts the same path in the list twice.
                    for(String ending: suffixList) {
                        Intrinsics.a(file, "file");
                        String name = file.getName();
                        Intrinsics.a(name, "file.name");
                        if (r.a(name, ending, false, 2, null)) {
                            String path = file.getPath();
                            Intrinsics.a(path, "file.path");
                            pathList.add(path);
                        }
                    }
                }
            }
            return pathList;
        } catch (ZipException e) {
            e.printStackTrace();
            return q.a();
        }
    }

    /**
     * @param file  用于拼接路径的文件
     * @return XAPK目录下与该文件对应的路径，校验不通过时返回null
     */
    public static final String getExtractedFilePath(File file) {
        Intrinsics.d(file, "file");
        // The separator is added here, so the result of getXapkDirectory is used as given. For a
        // directory D and an extension E the result is D, then the separator, then E.
        String xapkDirectory = StorageUtils2.getXapkDirectory() + File.separator;
        String fileExtension = FileUtilsKt.getFileExtension(file);
        // The file's own name is not part of the path, so two files that getFileExtension maps to
        // the same value share one directory.
        String baseDirectoryPath = xapkDirectory + fileExtension;
        if (!FileUtilsKt.ensureDirectoryPath(baseDirectoryPath)) {
            return null;
        }
        return baseDirectoryPath;
    }

}
