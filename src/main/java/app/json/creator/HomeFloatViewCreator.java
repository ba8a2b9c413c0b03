/*
 * Creates each HomeFloatView for Gson. When CommonParams has a batch id, it is copied straight
 * into the object's batchId field, without a setter, before Gson fills the other fields.
 */
package app.json.creator;

import com.google.gson.InstanceCreator;
import com.mobile.indiapp.bean.CommonParams;
import com.mobile.indiapp.bean.HomeFloatView;

import java.lang.reflect.Type;

public class HomeFloatViewCreator implements InstanceCreator<HomeFloatView> {

    public CommonParams commonParams;

    public HomeFloatViewCreator(CommonParams params) {
        this.commonParams = params;
    }

    @Override
    public HomeFloatView createInstance(Type type) {
        // A missing params object or batch id yields a HomeFloatView with batchId left unset.
        if (commonParams != null && commonParams.getBatchId() != null) {
            HomeFloatView floatView = new HomeFloatView();
            floatView.batchId = commonParams.getBatchId();
            return floatView;
        }
        return new HomeFloatView();
    }

}
