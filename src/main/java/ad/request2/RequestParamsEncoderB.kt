/*
 * Filter for the secondary ad service, with the same effect as the primary one: the map becomes
 * one JSON string under data, next to api_ver "2.0".
 */
package ad.request2;

import com.google.gson.Gson;

import network.ParamFilter;

// Replaces the parameters with their encrypted JSON form
object RequestParamsEncoderB : ParamFilter {

    override fun filter(url: String?, params: MutableMap<String, String>?): Boolean {
        val requestString = Gson().toJson(params)
        var cipherString = AesUtils.encryptSafely(requestString)
        params!!.clear()
        params["api_ver"] = "2.0"
        params["data"] = cipherString
        return true
    }
}
