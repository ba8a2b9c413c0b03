/*
 * Gson calls this to create each ContentCard before filling its fields. When CommonParams holds a
 * batch id, the new card receives that id first.
 */
package app.json.creator;

import com.google.gson.InstanceCreator;
import com.mobile.indiapp.bean.CommonParams;
import com.mobile.indiapp.bean.ContentCard;

import java.lang.reflect.Type;

public class ContentCardCreator implements InstanceCreator<ContentCard> {

  public CommonParams commonParams;

  public ContentCardCreator(CommonParams params) {
    this.commonParams = params;
  }

  @Override
  public ContentCard createInstance(Type type) {
    // With no params or no batch id, Gson gets a plain ContentCard.
    if (commonParams != null && commonParams.getBatchId() != null) {
      ContentCard card = new ContentCard();
      card.setBatchId(commonParams.getBatchId());
      return card;
    }
    return new ContentCard();
  }

}
