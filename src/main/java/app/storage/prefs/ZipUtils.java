/*
 * Extracts every entry of a zip file into a folder. Each entry's path is checked to stay inside
 * the target before anything is written.
 */
package app.storage.prefs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtils {
	/**
	 * 解压缩一个文件
	 * 
	 * @param zipFile
	 *            压缩文件
	 * @param folderPath
	 *            解压缩的目标目录
	 * @throws IOException
	 *             当解压缩过程出错时抛出
	 */
	@SuppressWarnings("unchecked")
	public static void unzip(File zipFile, String folderPath)
			throws IOException {
		File desDir = new File(folderPath);
		if (!desDir.exists()) {
			desDir.mkdirs();
		}
		InputStream in = null;
		BufferedOutputStream out = null;
		ZipFile zf = null;
		try {
			zf = new ZipFile(zipFile);
			for (Enumeration<ZipEntry> entries = (Enumeration<ZipEntry>) zf.entries(); entries
					.hasMoreElements();) {
				ZipEntry entry = entries.nextElement();
				String zipEntryName = entry.getName();
				in = zf.getInputStream(entry);
				// The entry name is appended directly, so folderPath needs its own trailing
				// separator. Asterisks become slashes.
				String outPath = (folderPath + zipEntryName).replaceAll("\\*", "/");;
				// Throws on the first entry that escapes the target. Files already extracted stay
				// on disk.
				if (!isWithinFolder(desDir, folderPath, outPath)) {
					throw new IOException("Zip entry is outside of the target dir: " + zipEntryName);
				}
				// 判断路径是否存在,不存在则创建文件路径
				File file = new File(outPath.substring(0, outPath.lastIndexOf('/')));
				// Creates the parent directories of the entry so the file can be opened.
				if (!file.exists()) {
					file.mkdirs();
				}
				// 判断文件全路径是否为文件夹,如果是上面已经创建,不需要解压
				if (new File(outPath).isDirectory()) {
					// Directory entries have no content to copy.
					continue;
				}
				LogUtils.logInfo(outPath);
				// A new stream is opened per entry and closed once that entry is written.
				out = new BufferedOutputStream(new FileOutputStream(outPath));
				byte[] buffer = new byte[1024];
				int len;
				// Copies in 1024-byte chunks until read reports end of stream.
				while ((len = in.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.flush();
				out.close();
				out = null;

				LogUtils.logInfo("******************解压目录********************" + zipFile.getPath());
				LogUtils.logInfo("******************解压完毕********************");
			}
		} finally {
			if (in != null) {
				in.close();
			}
			if (out != null) {
				out.close();
			}
			if (zf != null) {
				zf.close();
			}
		}
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first. When folderPath
	 * ends in a separator the prefix gets one too, so a base of "/data/out" accepts "/data/out/a"
	 * but not "/data/outX/a".
	 */
	private static boolean isWithinFolder(File desDir, String folderPath, String outPath)
			throws IOException {
		String base = desDir.getCanonicalPath();
		String target = new File(outPath).getCanonicalPath();
		String prefix = base;
		if ((folderPath.endsWith("/") || folderPath.endsWith(File.separator))
				&& !base.endsWith(File.separator)) {
			prefix = base + File.separator;
		}
		return target.startsWith(prefix);
	}
}
