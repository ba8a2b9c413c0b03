/*
 * A DownloadButton subtype with no behavior of its own, giving the beta card a distinct button
 * type.
 */
package com.mobile.indiapp.appdetail.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.mobile.indiapp.widget.DownloadButton;

/**
 * The download button of the detail page's beta package card (item_beta_package).
 */
public class BetaDownloadBtn extends DownloadButton {

    /**
     * Each constructor forwards unchanged: creation in code, inflation from XML, and XML with a
     * default style.
     */
    public BetaDownloadBtn(Context context) {
        super(context);
    }

    public BetaDownloadBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BetaDownloadBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
