/*
 * Extends the detail page for games with a game-related request, whose reply adds a video card and
 * an info card keyed from the game card-order table. Because the base class calls refreshCards
 * after the detail reply, the game request goes out together with the base loads.
 */
package c.m.a.d.detail;

import app.appdetail.AppDetailAdapter;
import app.appdetail.AppDetailFragment;
import app.detail.helper.CardOrderParser;
import app.detail.request.GameRelatedRequest;
import app.util2.SystemUtils;

import com.mobile.indiapp.appdetail.bean.DetailWrapData;
import com.mobile.indiapp.appdetail.bean.GameCardOrder;
import com.mobile.indiapp.appdetail.bean.GameInformation;
import com.mobile.indiapp.appdetail.bean.GameRelated;
import com.mobile.indiapp.appdetail.bean.BraroRia;
import com.mobile.indiapp.bean.AppDetails;

import java.util.List;

public class GameCard extends DetailCardBase {
    public GameCardOrder gameOrder = CardOrderParser.getGameCardOrder();

    public GameCard(AppDetailFragment host, AppDetailAdapter cardAdapter, AppDetails details) {
        super(host, cardAdapter, details);
        order = gameOrder;
    }

    /**
     * Each list is shown only when it is non-null and non-empty. Both adders use addData, so the
     * caller must sort afterwards.
     */
    public final void showGameRelated(GameRelated gameRelated) {
        if (gameRelated.braroRia != null && gameRelated.braroRia.size() > 0) {
            addBraroRiaCard(gameRelated.braroRia);
        }
        if (gameRelated.information != null && gameRelated.information.size() > 0) {
            addGameInfoCard(gameRelated.information);
        }
    }

    public final void addBraroRiaCard(List<BraroRia> list) {
        DetailWrapData<List<BraroRia>> data
                = new DetailWrapData<>(15, list);
        // Style 15 is keyed by the video slot of the game order table.
        data.order = gameOrder.video;
        cardAdapter.addData(data);
    }

    @Override
    public void refreshCards() {
        // Sent before the base loads. It uses the publish id, so it needs the details from the
        // detail reply.
        GameRelatedRequest.newGameRelatedRequest(this, appDetails.getPublishId(), false).send();
        super.refreshCards();
    }

    @Override
    public void onResponseSuccess(Object response, Object requestInitiator, boolean isCache) {
        // The base class handles its own request types first. The liveness check is then repeated
        // because that method only returns from itself.
        super.onResponseSuccess(response, requestInitiator, isCache);
        if (!SystemUtils.isFragmentAlive(host)) {
            return;
        }
        if (requestInitiator instanceof GameRelatedRequest) {
            if (response instanceof GameRelated) {
                showGameRelated((GameRelated) response);
                // Both game cards are placed with a single sort and refresh.
                cardAdapter.sortAndNotify();
            }
        }
    }

    public final void addGameInfoCard(List<GameInformation> list) {
        DetailWrapData<List<GameInformation>> data
                = new DetailWrapData<>(10, list);
        // Style 10 is keyed by the info slot of the game order table.
        data.order = gameOrder.info;
        cardAdapter.addData(data);
    }
}
