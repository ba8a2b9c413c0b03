package app.appdetail.animator;

import androidx.recyclerview.widget.DefaultItemAnimator;

/**
 * Item animator of the detail page's card list (the default fades and moves; the page sets the
 * add duration).
 */
public class DetailItemAnimator extends DefaultItemAnimator {
}
