/*
 * Lays out the detail page for the commerce style: the page logic is inherited, and only the
 * card-order table differs. Replies are ignored once the host fragment is gone.
 */
package c.m.a.d.detail;

import app.appdetail.AppDetailAdapter;
import app.appdetail.AppDetailFragment;
import app.detail.helper.CardOrderParser;
import app.util2.SystemUtils;

import com.mobile.indiapp.appdetail.bean.CommerceCardOrder;
import com.mobile.indiapp.bean.AppDetails;

public class CommerceCard extends DetailCardBase {
    /**
     * This field is set after the super constructor returns but before the constructor body runs,
     * so the constructor can copy it into order.
     */
    public CommerceCardOrder commerceOrder = CardOrderParser.getCommerceCardOrder();

    public CommerceCard(AppDetailFragment host,
                        AppDetailAdapter cardAdapter, AppDetails details) {
        super(host, cardAdapter, details);
        order = commerceOrder;
    }

    @Override
    public void refreshCards() {
        super.refreshCards();
    }

    @Override
    public void onResponseSuccess(Object response, Object requestInitiator, boolean isCache) {
        if (!SystemUtils.isFragmentAlive(host)) {
            return;
        }
        super.onResponseSuccess(response, requestInitiator, isCache);
    }
}
