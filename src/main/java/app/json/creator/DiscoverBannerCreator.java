/*
 * Supplies Gson with each DiscoverBanner it deserializes. The new banner carries the batch id from
 * CommonParams whenever one is present, before Gson sets the JSON fields.
 */
package app.json.creator;

import com.google.gson.InstanceCreator;
import com.mobile.indiapp.bean.CommonParams;
import com.mobile.indiapp.bean.DiscoverBanner;

import java.lang.reflect.Type;

public class DiscoverBannerCreator implements InstanceCreator<DiscoverBanner> {

  public CommonParams commonParams;

  public DiscoverBannerCreator(CommonParams params) {
    this.commonParams = params;
  }

  @Override
  public DiscoverBanner createInstance(Type type) {
    // Null params or a null batch id fall through to a plain DiscoverBanner.
    if (commonParams != null && commonParams.getBatchId() != null) {
      DiscoverBanner banner = new DiscoverBanner();
      banner.setBatchId(commonParams.getBatchId());
      return banner;
    }
    return new DiscoverBanner();
  }

}
