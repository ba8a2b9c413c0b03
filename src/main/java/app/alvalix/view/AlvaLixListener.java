/*
 * Callbacks for an ad view: close, click carrying its bean, and dismiss.
 */
package app.alvalix.view;

import com.mobile.indiapp.biz.ownad.OwnAdBean;

public interface AlvaLixListener {
    void onAdClose();
    void onAdClick(OwnAdBean bean);
    void onAdDismiss();
}
