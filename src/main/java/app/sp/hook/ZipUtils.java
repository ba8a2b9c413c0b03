/*
 * Zips a file or a directory tree into one archive: zipFile opens the output, and addToZip
 * recurses through the tree, naming every entry relative to the source's parent folder.
 */
package app.sp.hook;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {

    public static void zipFile(String path, String target) throws Exception {
        ZipOutputStream zipos = new ZipOutputStream(new FileOutputStream(target));

        File srcFile = new File(path);
        // Splitting off the parent keeps the source's own name at the top of each entry path:
        // zipping /data/logs with a.txt inside gives the entry logs/a.txt.
        addToZip(srcFile.getParent() + File.separator, srcFile.getName(), zipos);

        zipos.finish();
        zipos.close();
    }

    public static void addToZip(String zipDir, String srcFile, ZipOutputStream zos)
            throws Exception {
        if (zos == null) {
            return;
        }
        byte[] buffer;
        File file = new File(zipDir + srcFile);
        if (file.isFile()) {
            ZipEntry zipEntry = new ZipEntry(srcFile);
            FileInputStream fis = new FileInputStream(file);
            zos.putNextEntry(zipEntry);
            int nRead = 0;
            buffer = new byte[4096];
            while ((nRead = fis.read(buffer)) != -1) {
                zos.write(buffer, 0, nRead);
            }
            fis.close();
            zos.closeEntry();
        } else {
            String fileList[] = file.list();
            // An empty directory gets its own entry ending in the separator so it still appears in
            // the archive; a directory with contents appears only through the paths of its files.
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(srcFile + File.separator);
                zos.putNextEntry(zipEntry);
                zos.closeEntry();
            }

            for (int i = 0; i < fileList.length; i++) {
                addToZip(zipDir, srcFile + File.separator + fileList[i], zos);
            }
        }
    }
}
