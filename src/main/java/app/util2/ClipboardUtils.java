/*
 * Copies text to the system clipboard as a plain-text clip.
 */
package app.util2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/**
 * Puts text on the system clipboard.
 */
public class ClipboardUtils {

    public static boolean copyToClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Returns false when the clipboard service is unavailable.
        if (clipboard == null) {
            return false;
        }
        // The new clip replaces any previous one.
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        return true;
    }
}
