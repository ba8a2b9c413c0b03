package app.social.result;

import android.content.Intent;
import android.os.Bundle;

import com.mobile.indiapp.facebook.internal.FacebookException;
import com.mobile.indiapp.facebook.internal.FacebookOperationCanceledException;

/**
 * Reads the answer of a native Facebook share (the platform protocol's bridge and result
 * bundles).
 */
public class FacebookResultParser {

    public static final String BRIDGE_ARGS = "com.facebook.platform.protocol.BRIDGE_ARGS";
    public static final String RESULT_ARGS = "com.facebook.platform.protocol.RESULT_ARGS";

    /** The "error" bundle of the bridge arguments, or null when the share did not fail. */
    public static Bundle getErrorBundle(Intent data) {
        Bundle bridge = data.getBundleExtra(BRIDGE_ARGS);
        return bridge != null ? bridge.getBundle("error") : null;
    }

    /** null for no error; a cancel by the user is a FacebookOperationCanceledException. */
    public static FacebookException parseError(Bundle error) {
        if (error == null) {
            return null;
        }
        String type = error.getString("error_type");
        String description = error.getString("error_description");
        if ("UserCanceled".equalsIgnoreCase(type) || "PermissionDenied".equalsIgnoreCase(type)) {
            return new FacebookOperationCanceledException(description);
        }
        return new FacebookException(description != null ? description : type);
    }

    public static Bundle getResultBundle(Intent data) {
        return data.getBundleExtra(RESULT_ARGS);
    }

    /** "post" or "cancel", as the share ended; null when not said. */
    public static String getResultAction(Bundle result) {
        return result.getString("completionGesture");
    }
}
