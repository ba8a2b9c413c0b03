/*
 * The default card set for an app detail page. It uses the normal card-order table and passes
 * requests, replies and failures through to the base class unchanged.
 */
package c.m.a.d.detail;

import app.appdetail.AppDetailAdapter;
import app.appdetail.AppDetailFragment;
import app.detail.helper.CardOrderParser;

import com.mobile.indiapp.appdetail.bean.NormalCardOrder;
import com.mobile.indiapp.bean.AppDetails;

public class NormalCard extends DetailCardBase {
    public NormalCardOrder normalOrder = CardOrderParser.getNormalCardOrder();

    public NormalCard(AppDetailFragment host, AppDetailAdapter cardAdapter, AppDetails details) {
        super(host, cardAdapter, details);
        // Set in the constructor body, after the field initializer has read the normal order
        // table.
        order = normalOrder;
    }


    @Override
    public void refreshCards() {
        super.refreshCards();
    }

    @Override
    public void onResponseFailure(Exception e, Object requestInitiator) {
        super.onResponseFailure(e, requestInitiator);
    }

    @Override
    public void onResponseSuccess(Object response, Object requestInitiator, boolean isCache) {
        super.onResponseSuccess(response, requestInitiator, isCache);
    }
}
