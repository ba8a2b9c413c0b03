/*
 * Checks that the junk cleaner deletes only the files in the categories it handles, and that it
 * reports their sizes through its callback. junk writes a zero-filled file of a given size and
 * returns a CacheItem that points at the file's folder. The test files three items under
 * categories 4, 5 and 7. It starts a scan with a Recorder and stops it at once, then calls clean
 * and polls the main looper until the finished callback arrives.
 */
package app.junk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.SparseArray;

import app.cache.model.CacheItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The Tools tab cleaner: cleaning deletes the chosen junk files and reports each one. */
@RunWith(RobolectricTestRunner.class)
public class JunkCleanerTest {

    /**
     * Keeps only the cleaning callbacks: a start flag, a finish flag and a running byte total. The
     * scan callbacks do nothing.
     */
    static class Recorder implements JunkCleaner.CleanCallback {
        boolean started, finished;
        long cleanedSize;
        public void onScanStarted() { }
        public void onItemFound(int category, String name, long size, CacheItem item) { }
        public void onScanFinished(long totalSize) { }
        /**
         * Adds up each reported size. Items of 30 and 12 bytes give 42, and the 7-byte category-7
         * item must add nothing.
         */
        public void onCleanProgress(long size, CacheItem item) { cleanedSize += size; }
        public void onCleanStarted() { started = true; }
        public void onCleanFinished() { finished = true; }
        public void onPathScanned(String name) { }
    }

    /**
     * The size is cast to int to size the write buffer, so only sizes within int range can be
     * written.
     */
    static CacheItem junk(File file, long size) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[(int) size]);
        }
        CacheItem item = new CacheItem();
        // The item carries the folder holding the file, not the file itself, and the test then
        // checks that the file is gone.
        item.path = file.getParentFile().getAbsolutePath();
        item.size = size;
        return item;
    }

    @Test
    public void cleanDeletesTheChosenJunkAndReportsIt() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk-test");
        File apk = new File(root, "apk/old.apk");
        File log = new File(root, "logs/a.log");
        File kept = new File(root, "kept/b.txt");
        SparseArray<ArrayList<CacheItem>> items = new SparseArray<>();
        ArrayList<CacheItem> apks = new ArrayList<>();
        apks.add(junk(apk, 30));
        // The SparseArray is keyed by category number; each key holds the items of that kind.
        items.put(4, apks);
        ArrayList<CacheItem> residual = new ArrayList<>();
        residual.add(junk(log, 12));
        items.put(5, residual);
        ArrayList<CacheItem> unknownCategory = new ArrayList<>();
        unknownCategory.add(junk(kept, 7));
        items.put(7, unknownCategory);

        JunkCleaner cleaner = new JunkCleaner();
        Recorder recorder = new Recorder();
        // The recorder reaches the cleaner only through startScan, so this call is what routes
        // clean's reports to it.
        cleaner.startScan(recorder, 20000, false);
        cleaner.stop(null);
        cleaner.clean(items);

        // The clean runs on a pool thread and reports through the main looper.
        for (int i = 0; i < 500 && !recorder.finished; i++) {
            // Each 20 ms pause gives the pool thread time to work, and idle then runs the
            // callbacks it posted to the main looper. 500 rounds cap the wait at about 10 seconds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertTrue(recorder.started);
        assertTrue(recorder.finished);
        // 30 bytes from category 4 plus 12 from category 5 make 42.
        assertEquals(42, recorder.cleanedSize);
        assertFalse(apk.exists());
        assertFalse(log.exists());
        // Category 7 is not one the cleaner deletes.
        assertTrue(kept.exists());
    }
}
