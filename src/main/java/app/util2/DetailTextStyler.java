/*
 * Binds an app's title, description, score and size rows, showing a row only when the app has a
 * value for it and hiding it otherwise.
 */
package app.util2;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mobile.indiapp.bean.AppDetails;

/**
 * Fills the text rows of an app's info block, hiding a row the app has no value for.
 */
public class DetailTextStyler {

    public static void bindGameInfo(AppDetails app, TextView desc, TextView score, TextView size, TextView name) {
        if (app == null) {
            return;
        }
        bind(name, app.getTitle());
        String description = app.getDescription();
        // The description is parsed as HTML so its markup renders; an empty one hides the row.
        bind(desc, TextUtils.isEmpty(description) ? null : Html.fromHtml(description));
        if (score != null) {
            // Only the score row's visibility is set here, not its text; a score of 0 or less
            // hides it.
            score.setVisibility(app.getRateScore() > 0 ? View.VISIBLE : View.GONE);
        }
        bind(size, app.getSize());
    }

    private static void bind(TextView view, CharSequence text) {
        if (view == null) {
            return;
        }
        // Null or empty text hides the row and leaves its old text in place; a row hidden by an
        // earlier bind shows again once it gets text.
        if (TextUtils.isEmpty(text)) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }
}
