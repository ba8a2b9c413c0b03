/*
 * A Gson InstanceCreator that makes each AppDetails object before Gson fills its fields. When the
 * shared CommonParams has a batch id, that id is set on the new object first.
 */
package app.json.creator;

import com.google.gson.InstanceCreator;
import com.mobile.indiapp.bean.AppDetails;
import com.mobile.indiapp.bean.CommonParams;

import java.lang.reflect.Type;

public class AppDetailsCreator implements InstanceCreator<AppDetails> {

  public CommonParams commonParams;

  public AppDetailsCreator(CommonParams params) {
    this.commonParams = params;
  }

  @Override
  public AppDetails createInstance(Type type) {
    // A null params object or a null batch id gives a plain AppDetails.
    if (commonParams != null && commonParams.getBatchId() != null) {
      AppDetails appDetails = new AppDetails();
      appDetails.setBatchId(commonParams.getBatchId());
      return appDetails;
    }
    return new AppDetails();
  }

}
