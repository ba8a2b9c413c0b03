/*
 * Builds and uploads ad mediator analytics events through EventFactory. These cover pull events
 * (start, success, fail) under ad_mediator_pull, per-ad actions (impression, click, close) under
 * ad_mediator_action, config updates, and free-form helper or custom events. Public log methods
 * write an AdLog line and delegate to uploadPullStatistic or uploadActionStatistic, which fill the
 * fields from the placement and ad objects. GlobalConfig.uploadByRandom decides whether some
 * events go through upload or uploadWithPriority with level 5 or 1.
 */
package com.ixnobex.feature.ad.mediator.util

import com.ixnobex.feature.ad.mediator.GlobalConfig
import com.ixnobex.feature.ad.remote.config.utils.AdLog
import com.ixnobex.feature.ad.mediator.entity.AdPlacement
import com.ixnobex.feature.ad.mediator.publish.adobject.IAdObject
import statlib.client.core.event.builder.EventBuilder
import statlib.client.core.event.factory.EventFactory

object AdStatUtil {

    //统计tag
    const val TAG = "Stat"
    // 广告拉取埋点
    const val AD_PULL_ACTION_CODE = "ad_mediator_pull"
    // 广告操作埋点
    const val AD_ACTION_ACTION_CODE = "ad_mediator_action"
    // 配置更新埋点
    const val UPDATE_CONFIG_ACTION_CODE = "ad_mediator_update_config"
    //广告平台名称 , 固定字段
    const val MEDIATOR_PLATFORM_NAME = "mediator"

    /**
     * Reports a successful pull. Elapsed time is measured from requestTime, and adObjects add a
     * count plus the joined ad fields.
     */
    @JvmStatic
    @JvmOverloads
    fun logSuccess(placement: AdPlacement, adId: String, ver: String, requestId: String, requestTime: Long,
                   adObjects: List<IAdObject>?, platform: String = MEDIATOR_PLATFORM_NAME) {
        AdLog.i(TAG, "success -> id: ${placement.id}, type:$platform" +
                "_${placement.format}, adId: $adId")

        uploadPullStatistic("suc", platform, placement, adId, 0, ver,
                requestId, requestTime, adObjects)
    }

    /**
     * The error code is sent in the errmsg field as decimal text. No ad objects are passed, so
     * count and the joined ad fields are absent.
     */
    @JvmStatic
    @JvmOverloads
    fun logFail(placement: AdPlacement, adId: String, code: Int, ver: String, requestId: String,
                requestTime: Long, platform: String = MEDIATOR_PLATFORM_NAME) {
        AdLog.i(TAG, "fail, id: ${placement.id}, type:$platform" +
                "_${placement.format}, adId: $adId, code: $code")

        uploadPullStatistic("fail", platform, placement, adId, code, ver,
                requestId, requestTime)
    }

    /**
     * Passes the current time as requestTime, so tm for a start event is only the short gap before
     * the subtraction in uploadPullStatistic.
     */
    @JvmStatic
    @JvmOverloads
    fun logStart(placement: AdPlacement, ver: String, requestId: String, adId: String = "",
                 platform: String = MEDIATOR_PLATFORM_NAME) {
        AdLog.i(TAG, "start -> id: ${placement.id}, type:$platform" +
                "_${placement.format}, adId: $adId")

        uploadPullStatistic("start", platform, placement, adId, 0, ver,
                requestId, System.currentTimeMillis())
    }

    /**
     * Impression, click and close all go through uploadActionStatistic and differ only in the act
     * value.
     */
    @JvmStatic
    fun logImp(adObject: IAdObject, placeId: String, adId: String, ver : String ) {
        uploadActionStatistic("imp", adObject, placeId, adId, ver)
    }

    @JvmStatic
    fun logClick(adObject: IAdObject, placeId: String, adId: String, ver : String ) {
        uploadActionStatistic("click", adObject, placeId, adId, ver)
    }

    @JvmStatic
    fun logClose(adObject: IAdObject, placeId: String, adId: String, ver : String ) {
        uploadActionStatistic("close", adObject, placeId, adId, ver)
    }

    @JvmStatic
    fun uploadUpdateConfig(result: String?, version: String?, code: Int) {
        // The status code is written into errmsg as text, so 0 becomes "0". This event always uses
        // level 1, whatever uploadByRandom is.
        EventFactory.create(UPDATE_CONFIG_ACTION_CODE).apply {
            put("result", result)
            put("cver", version)
            put("errmsg", "$code")

            uploadWithPriority(1)
        }
    }
    @JvmStatic
    @JvmOverloads
    fun logHelperAction(code :  String, result : String, from: String, unitId : String? =null) {
        EventFactory.create(code).apply {
            put("result", result)
            put("from", from)
            // unitId is stored under the key status and is left out when it is null.
            if(unitId != null) put("status", unitId)
            // Only codes that start with ad_native get level 5, and only while uploadByRandom is
            // on. For example, ad_native_show uses level 5 in that case, and every other code uses
            // plain upload.
            if(code.startsWith("ad_native") && GlobalConfig.uploadByRandom){
                uploadWithPriority(5)
            }else{
                upload()
            }
        }
    }


    /**
     * 自定义事件的统计上传.
     *
     */
    fun uploadStatistics(code :String,
                                mapRunnable: (MutableMap<String, String>) -> Unit){
        // mapRunnable fills this map before the event is built. An empty map still uploads an
        // event that carries only its code.
        val params =  LinkedHashMap<String, String>()
        mapRunnable.invoke(params)
        EventFactory.create(code).apply {
            putAll(params)
            upload()
        }
    }

    private fun uploadActionStatistic(act: String, adObject: IAdObject, placementId: String,
                                      unitId: String, version : String) {
        EventFactory.create(AD_ACTION_ACTION_CODE).apply {
            put("act", act)
            put("platform", adObject.adPlatform)
            put("format", adObject.format)
            put("dsp", adObject.dsp)
            put("placeid", placementId)
            put("unitid", unitId)
            put("offer_pkg", adObject.adPackageName)
            put("click", adObject.action)
            put("cver", version)

            adObject.extraParams?.let { params ->
                put("req_id", params.reqId)
                put("imp_id", params.impId)
                put("campaign_id", params.campaign_id)
                put("creative_id", params.creative_id)
                put("creative_type", params.creative_type.toString())
                // Entries from extraStatMap are added as given, after the standard fields.
                params.extraStatMap?.let { m ->
                    for (entry in m.entries) {
                        put(entry.key, entry.value)
                    }
                }
                // Playback and download details are sent only for clicks, and only when
                // extraParams is present.
                if (act == "click") {
                    put("play_sec", params.playSecond.toString())
                    put("is_played", params.isPlayComplete.toString())
                    put("isDownloadOk", params.isDownloadFinish.toString())
                    put("play_scence", params.play_sence)

                }
            }

            upload()
        }

        AdLog.i(TAG, "logAction -> $act, id: $placementId, type:" +
                "${adObject.adPlatform}_${adObject.format}, adId: $unitId")
    }


    /**
     *
     *  统计拉取
     */
    private fun uploadPullStatistic(result: String, platformName: String, placement: AdPlacement,
            unitId: String, errCode : Int, version: String, requestId: String, requestTime: Long,
            adObjects : List<IAdObject> ?=null) {
        // Milliseconds elapsed since requestTime. A request made at 10,000 and reported at 10,350
        // gives "350".
        val time = (System.currentTimeMillis() - requestTime).toString()

        EventFactory.create(AD_PULL_ACTION_CODE).apply {
            put("result", result)
            put("platform", platformName)
            put("format", placement.format)
            put("placeid", placement.id)
            put("unitid", unitId)
            put("errmsg", errCode.toString())
            put("cver", version)
            put("req_id", requestId)
            put("tm", time)
            // Without adObjects, as for fail and start, neither count nor the joined ad fields are
            // added.
            adObjects?.let {
                put("count", it.size.toString())
                parseAdInfo(this, it)
            }

            // With random upload off, every pull event uses plain upload. With it on, the
            // mediator's own pulls use level 5 and other platforms use level 1.
            if(!GlobalConfig.uploadByRandom){
                upload()
            }else{
                // 聚合平台自身的拉取与外部广告平台的拉取使用不同的上报级别
                if(MEDIATOR_PLATFORM_NAME ==  platformName){
                    uploadWithPriority(5)
                }else{
                    uploadWithPriority(1)
                }
            }
        }
    }

    /**
     * Adds one dsp for each ad, but imp, campaign and creative ids only for ads that have
     * extraParams. For three ads where one lacks extraParams, dsp has three entries and the other
     * lists have two, so positions need not line up. Each list is joined by
     * AdMediatorUtil.arrayToString.
     */
    private fun parseAdInfo(builder: EventBuilder, adObjects: List<IAdObject>) {
        val impIds = ArrayList<String>()
        val dspList = ArrayList<String>()
        val campaignIds = ArrayList<String>()
        val creativeIds = ArrayList<String>()
        for (adObject in adObjects) {
            dspList.add(adObject.dsp)
            adObject.extraParams?.let { params ->
                impIds.add(params.impId)
                campaignIds.add(params.campaign_id)
                creativeIds.add(params.creative_id)
            }
        }
        builder.put("imp_id", AdMediatorUtil.arrayToString(impIds))
        builder.put("dsp", AdMediatorUtil.arrayToString(dspList))
        builder.put("campaign_id", AdMediatorUtil.arrayToString(campaignIds))
        builder.put("creative_id", AdMediatorUtil.arrayToString(creativeIds))
    }

}
