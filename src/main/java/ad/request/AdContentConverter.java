package ad.request;

import com.ixnobex.feature.ad.mediator.publish.RequestParams;
import com.ixnobex.feature.ad.plugin.AdContent;

public class AdContentConverter {

    /**
     * The mediator's request params as plugin content; null params give null.
     */
    public static AdContent toAdContent(RequestParams params) {
        if (params == null) {
            return null;
        }
        return new AdContent(params.getRequestMap(), params.isSupportVideo());
    }
}
