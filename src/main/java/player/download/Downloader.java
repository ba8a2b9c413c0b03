/*
 * Fetches a URL over HTTP GET on a background task and tracks in-flight URLs in a concurrent map,
 * so a URL already being fetched is not started twice. The body goes to a ".temp" file first. It
 * is renamed to the final name only when writeFile reports success, so the final name appears only
 * after a complete write.
 */
package player.download;

import com.media.kit.player.task.BackgroundTask;
import app.common.base.core.utils.thread.TaskExecutor;
import app.util.Logger;
import app.util2.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

public class Downloader {
    /**
     * Keyed by URL; an entry exists from scheduling until the task's finally block and is the only
     * duplicate guard.
     */
    public ConcurrentHashMap<String, BackgroundTask> tasks = new ConcurrentHashMap();

    public Downloader() {
    }

    public boolean isDownloading(String url) {
        return this.tasks.containsKey(url);
    }

    public void download(final String url, final String directory, final String fileName) {
        if (!this.tasks.containsKey(url)) {
            BackgroundTask r = new BackgroundTask() {
                public void run() {
                    try {
                        HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
                        // Connect and read each give up after 4 seconds, and the timeout ends in
                        // the generic catch, which logs it.
                        conn.setConnectTimeout(4000);
                        conn.setReadTimeout(4000);
                        conn.setUseCaches(false);
                        conn.setDoInput(true);
                        conn.setRequestMethod("GET");
                        // Any status other than 200 writes nothing; the task just ends and clears
                        // its entry.
                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            File temp = new File(directory, fileName + ".temp");
                            if (Downloader.this.writeFile(temp, is)) {
                                temp.renameTo(new File(directory, fileName));
                            }
                        }
                    } catch (OutOfMemoryError e) {
                    } catch (Exception e) {
                        Logger.error("DownloadAdapter", e.toString());
                    } finally {
                        Downloader.this.tasks.remove(url);
                    }

                }
            };
            // Registered before execute, so the task's own removal in finally always comes after
            // this put and cannot leave a stale entry.
            this.tasks.put(url, r);
            TaskExecutor.execute(r);
        }
    }

    /**
     * Deletes any existing file and copies the stream in 2048-byte chunks until read returns -1.
     * On IOException it deletes the partial file and returns false; other exceptions reach the
     * caller.
     */
    public final boolean writeFile(File saveFile, InputStream is) throws Exception {
        BufferedOutputStream outStream = null;
        boolean success = false;

        try {
            if (saveFile.exists()) {
                saveFile.delete();
            }

            saveFile.createNewFile();
            outStream = new BufferedOutputStream(new FileOutputStream(saveFile));
            byte[] buffer = new byte[2048];

            int len;
            while ((len = is.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }

            outStream.flush();
            outStream.close();
        } catch (IOException e) {
            if (saveFile.exists()) {
                saveFile.delete();
            }
            return success;
        }

        // Success is reported only when IoUtils.close reports true.
        if (IoUtils.close(outStream)) {
            success = true;
        }

        return success;
    }
}
