package app.player.exo;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.media.avi.AviExtractor;

/**
 * The extractors of the player's progressive sources: ExoPlayer's own, then AVI. Before a content is read, the
 * encrypt callback is asked with its URI and length whether it is an encrypted video with an index.
 */
public class EncryptExtractorsFactory implements ExtractorsFactory {

    /**
     * Answers whether the content is encrypted; it may read the content's index on the way.
     */
    public interface EncryptCallback {
        boolean isEncrypted(String contentId, long length);
    }

    public final DefaultExtractorsFactory defaultFactory = new DefaultExtractorsFactory();
    public EncryptCallback encryptCallback;

    public void setEncryptCallback(EncryptCallback encryptCallback) {
        this.encryptCallback = encryptCallback;
    }

    @Override
    public Extractor[] createExtractors() {
        Extractor[] defaults = defaultFactory.createExtractors();
        Extractor[] extractors = Arrays.copyOf(defaults, defaults.length + 1);
        extractors[defaults.length] = new AviExtractor();
        return extractors;
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        if (encryptCallback != null && uri != null) {
            encryptCallback.isEncrypted(uri.toString(), contentLength(responseHeaders));
        }
        return createExtractors();
    }

    public static long contentLength(Map<String, List<String>> headers) {
        if (headers != null) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if ("Content-Length".equalsIgnoreCase(e.getKey()) && e.getValue() != null && !e.getValue().isEmpty()) {
                    try {
                        return Long.parseLong(e.getValue().get(0).trim());
                    } catch (NumberFormatException ignored) {
                        return C.LENGTH_UNSET;
                    }
                }
            }
        }
        return C.LENGTH_UNSET;
    }
}
