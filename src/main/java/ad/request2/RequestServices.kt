/*
 * Holds the two ad request services, each created on first use and reused afterwards. The primary
 * one uses the primary base URL with RequestParamsEncoderA, and the secondary one uses the
 * secondary base URL with RequestParamsEncoderB.
 */
package ad.request2;

import com.ixnobex.feature.ad.remote.config.utils.AdLog;

import com.ixnobex.feature.adshark.utils.AbilitySupport;
import network.request.ApiServiceBuilder;

object RequestServices {

    private var primaryService: AdRequestApi? = null
    private var secondaryService: AdRequestApi? = null

    /**
     * Synchronized on the object, so concurrent first calls build a single instance. The base URL
     * is read only at that moment, so a later config change does not reach the cached service.
     */
    @JvmStatic
    @Synchronized
    fun getPrimaryService(): AdRequestApi {
        primaryService?.let {
            return it
        }
        AdLog.i("ad-request", "create-request-service")
        val config = AbilitySupport.getInstance().support
        val builder = ApiServiceBuilder(config.getPrimaryBaseUrl())
        builder.setParamFilter(RequestParamsEncoderA)
        val req = builder.create(AdRequestApi::class.java)
        primaryService = req
        return req
    }

    @JvmStatic
    @Synchronized
    fun getSecondaryService(): AdRequestApi {
        secondaryService?.let {
            return it
        }
        AdLog.i("ad-request", "create-request-service")
        val config = AbilitySupport.getInstance().support
        val builder = ApiServiceBuilder(config.getSecondaryBaseUrl())
        builder.setParamFilter(RequestParamsEncoderB)
        val req = builder.create(AdRequestApi::class.java)
        secondaryService = req
        return req
    }
}
