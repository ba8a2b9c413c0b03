package app.xapk.extract;

import app.util2.StorageUtils;

import com.prinerel.xapk.FileUtilsKt;

import kotlin.text.StringsKt;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.zeroturnaround.zip.NameMapper;
import org.zeroturnaround.zip.ZipUtil;

import org.zeroturnaround.zip.ZipException;

/**
 * Static helpers for an XAPK file: extractMatchingFiles passes sourceFile and outputDir to ZipUtil.a,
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
        Intrinsics.checkNotNullParameter(sourceFile, "sourceFile");
        Intrinsics.checkNotNullParameter(outputDir, "outputDir");
        Intrinsics.checkNotNullParameter(suffixList, "suffixList");
        try {
            // The callback gets each entry name and returns that name as soon as StringsKt.a accepts it
            // with one of the suffixes, otherwise null. With an empty suffixList it always returns
            // null.
            ZipUtil.unpack(sourceFile, outputDir, new NameMapper() {
                @Override
                public final String map(String name) {
                    for (String suffix : suffixList) {
                        Intrinsics.checkNotNullExpressionValue(name, "name");
                        if (StringsKt.endsWith(name, suffix, false)) {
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
                    // A path is added once for each suffix that StringsKt.a accepts, so a suffix listed
                    // twice in suffixList puts the same path in the list twice.
                    for(String ending: suffixList) {
                        Intrinsics.checkNotNullExpressionValue(file, "file");
                        String name = file.getName();
                        Intrinsics.checkNotNullExpressionValue(name, "file.name");
                        if (StringsKt.endsWith(name, ending, false)) {
                            String path = file.getPath();
                            Intrinsics.checkNotNullExpressionValue(path, "file.path");
                            pathList.add(path);
                        }
                    }
                }
            }
            return pathList;
        } catch (ZipException e) {
            e.printStackTrace();
            return CollectionsKt.emptyList();
        }
    }

    /**
     * @param file  用于拼接路径的文件
     * @return XAPK目录下与该文件对应的路径，校验不通过时返回null
     */
    public static final String getExtractedFilePath(File file) {
        Intrinsics.checkNotNullParameter(file, "file");
        // The separator is added here, so the result of getXapkDirectory is used as given. For a
        // directory D and an extension E the result is D, then the separator, then E.
        String xapkDirectory = StorageUtils.getXapkDirectory() + File.separator;
        String fileExtension = FileUtilsKt.getFileExtension(file);
        // The file's own name is not part of the path, so two files that getFileExtension maps to
        // the same value share one directory.
        String baseDirectoryPath = xapkDirectory + fileExtension;
        if (!FileUtilsKt.ensureDirectory(baseDirectoryPath)) {
            return null;
        }
        return baseDirectoryPath;
    }

}
