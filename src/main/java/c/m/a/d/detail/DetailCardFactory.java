/*
 * Picks the card class for an app detail page from the details' style type: 2 gives GameCard, 3
 * gives CommerceCard, and 1, any other value or null details give NormalCard. One shared instance
 * is kept in a public static field.
 */
package c.m.a.d.detail;

import app.appdetail.AppDetailAdapter;
import app.appdetail.AppDetailFragment;

import com.mobile.indiapp.bean.AppDetails;

public class DetailCardFactory {
    public static DetailCardFactory instance = new DetailCardFactory();

    public static DetailCardFactory getInstance() {
        return instance;
    }

    public DetailCardBase createCard(AppDetails details, AppDetailFragment host,
                                     AppDetailAdapter adapter) {
        DetailCardBase cardBase;
        // Null details are treated as style 1, so a page without details still gets a NormalCard.
        int styleType = details == null ? 1 : details.getStyleType();
        //noinspection EnhancedSwitchMigration
        switch (styleType) {
            case 2:
                cardBase = new GameCard(host, adapter, details);
                break;
            case 3:
                cardBase = new CommerceCard(host, adapter, details);
                break;
            case 1:
            default:
                cardBase = new NormalCard(host, adapter, details);
                break;
        }
        return cardBase;
    }

}
