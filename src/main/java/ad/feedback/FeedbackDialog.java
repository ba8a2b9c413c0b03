package ad.feedback;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that asks why an ad is reported, closed by a touch outside it.
 */
public class FeedbackDialog extends Dialog {

    public FeedbackDialog(Context context, int themeResId) {
        super(context, themeResId);
        setCanceledOnTouchOutside(true);
    }
}
