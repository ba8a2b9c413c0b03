/*
 * Builds a four-entry ZIP in the cache directory, with each entry's content being its own name. It
 * passes the ZIP to extractMatchingFiles with the suffixes ".apk" and ".json". It checks that
 * exactly the two APKs and the manifest come out and that the PNG stays behind.
 */
package app.xapk.extract;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Installing an XAPK starts by taking its APK files and manifest out of the archive. */
@RunWith(RobolectricTestRunner.class)
public class XapkExtractorTest {

    @Test
    public void onlyTheApksAndTheManifestAreTakenOut() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File xapk = new File(dir, "game.xapk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(xapk))) {
            for (String name : new String[] {"base.apk", "config.arm64_v8a.apk", "manifest.json", "icon.png"}) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.getBytes("UTF-8"));
                zip.closeEntry();
            }
        }
        // The output directory is not created here; only the path is passed to the extractor.
        File out = new File(dir, "xapk-out");

        List<String> paths = XapkExtractor.extractMatchingFiles(xapk, out, Arrays.asList(".apk", ".json"));

        // The names are sorted before comparing, so the check does not depend on the order of the
        // extracted entries.
        List<String> names = new ArrayList<>();
        for (String p : paths) {
            names.add(new File(p).getName());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("base.apk", "config.arm64_v8a.apk", "manifest.json"), names);
        // the icon stays in the archive
        assertEquals(3, out.list().length);
    }
}
