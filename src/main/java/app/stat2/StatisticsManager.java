/*
 * Builds analytics events with EventFactory and sends them, through a single instance that can
 * only be created in the main process. A few core senders fill the standard fields (logtype,
 * action, f or ptype, localid) and merge an optional map; every other method reshapes its
 * arguments and delegates to one of them. Only logEventWithMap checks
 * ConfigSwitches.isPackageAllowed for the action, so events routed through it can be suppressed,
 * while those sent by logFullEvent, logEventNoId, logAction and logExpose are not filtered by that
 * switch.
 */
package app.stat2;

import android.text.TextUtils;

import app.message.helper.ProcessState;
import app.util2.ConfigSwitches;
import app.util2.LogUtils;

import statlib.client.core.event.builder.EventBuilder;
import statlib.client.core.event.factory.EventFactory;

import com.mobile.indiapp.download.core.DownloadTaskInfo;

import java.util.HashMap;
import java.util.Map;

public class StatisticsManager {
    public static final String TAG;
    public static StatisticsManager instance;

    static {
        TAG = "b";
    }

    /**
     * Creating the instance outside the main process throws, so getInstance and every method here
     * must only be reached from the main process.
     */
    public StatisticsManager(){
        if (!ProcessState.isMainProcess()) {
            throw new RuntimeException("StatistService must run in main process!");
        }
    }

    /**
     * Lazily creates the shared instance, locking on the class only while it is still null.
     */
    public static StatisticsManager getInstance(){
        if (instance == null){
            synchronized (StatisticsManager.class) {
                if (instance == null) {
                    instance = new StatisticsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Sends with no local id and no extra map, through the allowed-package check.
     */
    public void logEvent(String type, String f) {
        logEventWithMap(type, f, null, null);
    }

    /**
     * The type argument becomes both logtype and action, ptype is left null, and the title travels
     * as notifyTitle; logFullEvent skips the switch check.
     */
    public void logNotifyTitle( String type, String f, String localId, String title){
        HashMap<String, String> map = new HashMap<>();
        map.put("notifyTitle", title);
        logFullEvent(type, null, localId, f, map);
    }

    /**
     * The arguments pass straight to logEventWithMap in order, so the f argument lands in localid
     * and type in f; keyword is the only extra field.
     */
    public void logSearch(String action, String type, String f, String keyword){
        HashMap<String, String> map = new HashMap<>();
        map.put("keyword", keyword);
        logEventWithMap(action, type, f, map);
    }

    public void logEventWithId(String action, String type, String resid){
        logEventWithMap(action, type, resid, null);
    }

    /**
     * extra is written as the local id and type as ptype, since this hands off to logFullEvent.
     */
    public void logEventWithExtra(String action, String type, String extra, String f){
        logFullEvent(action, type, extra, f, null);
    }

    /**
     * Tags the event with page=detail.
     */
    public void logPageEvent(String action, String type, String resid){
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "detail");
        logEventWithMap(action, type, resid, map);
    }

    /**
     * A caller's map is changed in place when it gets notifyTitle; an empty title adds nothing.
     */
    public void logEventWithTitle(String action, String type, String title, HashMap<String, String> map){
        if (map == null) {
            map = new HashMap<>();
        }
        if (!TextUtils.isEmpty(title)) {
            map.put("notifyTitle", title);
        }
        logEventWithMap(action, type, null, map);
    }

    /**
     * When the action is not allowed, nothing is built. The same action string fills both logtype
     * and action, and type is stored under f; resid and map may be null and are passed to the
     * builder as they are.
     */
    public void logEventWithMap(String action, String type, String resid, Map<String, String> map) {
        if(!ConfigSwitches.isPackageAllowed(action)) return;

        EventBuilder event = EventFactory.create("");
        event.put("logtype", action);
        event.put("action", action);
        event.put("f", type);
        event.put("localid", resid);
        event.putAll(map);
        event.send();
    }

    /**
     * Same fields as logEventWithMap minus localid, and without the allowed-package check.
     */
    public void logEventNoId(String action, String type, Map<String, String> map) {
        EventBuilder event = EventFactory.create("");
        event.put("logtype", action);
        event.put("action", action);
        event.put("f", type);
        event.putAll(map);
        event.send();
    }

    /**
     * log event with multi <key, value> parameters
     * @param action action
     * @param args params in format [key1, value1, key2, value2...], string only.
     */
    public void logAction(String action, String... args) {
        // An odd count cannot form pairs, so the whole event is dropped with an error log; e.g.
        // ("a","1","b") sends nothing, while ("a","1","b",null) sends only a=1 because pairs with
        // a null are skipped below.
        if (args.length % 2 != 0) {
            LogUtils.logError(TAG, "addStat fail. args count illegal.");
            return;
        }

        // No logtype is set here, only action and the given pairs.
        EventBuilder event = EventFactory.create("");
        event.put("action", action);

        for(int i = 0; i < args.length; i += 2) {
            String key = args[i];
            String value = args[i+1];

            if (key == null || value == null) {
                continue;
            }

            event.put(key, value);
        }

        event.send();
    }

    public void logDownloadEvent(String action, String type, String localid, String f,
                                 DownloadTaskInfo info, String reference) {
        HashMap<String, String> map = new HashMap<>();
        // info and its download URL must be non-null, since their getters and contains are called
        // on them directly.
        map.put("speed", String.valueOf(info.getAverageSpeed()));
        map.put("resType", String.valueOf(info.getResType()));
        map.put("downloadSize", String.valueOf(info.getDownloadSize()));
        map.put("fileSize", String.valueOf(info.getFileSize()));
        map.put("maxSpeed", String.valueOf(info.getMaxSzie()));
        map.put("downloadUrl", info.getDownloadUrl());
        map.put("f", info.getFromF());
        // hijack is "1" only when the URL contains the fixed download host prefix checked here.
        boolean isHijack = info.getDownloadUrl().contains("https://download.example:17080/");
        map.put("hijack", isHijack ? "1" : "0");
        String apkType = info.getIsXapk() ? "xapk":"apk";
        map.put("apkType", apkType);
        logFullEvent(action, type, localid, f, map);
    }

    /**
     * type is stored as ptype and f as f, unlike logEventWithMap where type becomes f; the map
     * entries are merged last, and no switch check is made.
     */
    public void logFullEvent(String action, String type, String localid, String f, Map<String, String> map){
        EventBuilder event = EventFactory.create("");
        event.put("logtype", action);
        event.put("action", action);
        event.put("ptype", type);
        event.put("localid", localid);
        event.put("f", f);
        event.putAll(map);
        event.send();
    }

    public void logExpose(String from, String classPkg) {
        logExpose(from, classPkg, 0);
    }

    /**
     * Exposure events use the fixed action APK_CLIENT_EXPOSE with no logtype; from fills showapps
     * and classPkg fills batchid, and an empty from sends nothing. The two-argument form passes
     * type 0.
     */
    public void logExpose(String from, String classPkg, int type) {
        if(TextUtils.isEmpty(from))
            return;

        EventBuilder event = EventFactory.create("");
        event.put("showapps", from);
        event.put("batchid", classPkg);
        event.put("type", String.valueOf(type));
        event.put("action", "APK_CLIENT_EXPOSE");
        event.send();
    }

    public void logCardPage(String logType, String ptype, String localId, String cardPage) {
        // An empty cardPage sends a null map, so the event has no card_page; the call goes through
        // the shared instance and the allowed-package check.
        HashMap<String, String> map = null;
        if(!TextUtils.isEmpty(cardPage)) {
            map = new HashMap<>();
            map.put("card_page", cardPage);
        }
        StatisticsManager.getInstance().logEventWithMap(logType, ptype, localId, map);
    }

    // The callers name the senders above in many ways. Each form below hands its values to the
    // sender of the same shape: (action, f) to logEvent, (action, f, localid) to logEventWithId,
    // (action, f, map) and (action, f, localid, map) to logEventWithMap, (action, type, localid,
    // f, map) to logFullEvent, and (content, batchid[, type]) to logExpose.

    public void report(String action, String f) {
        logEvent(action, f);
    }

    public void reportEvent(String action, String f) {
        logEvent(action, f);
    }

    public void trackEvent(String action, String f) {
        logEvent(action, f);
    }

    public void track(String action, String f) {
        logEvent(action, f);
    }

    public void record(String action, String f) {
        logEvent(action, f);
    }

    public void recordEvent(String action, String f) {
        logEvent(action, f);
    }

    public void reportAction(String action, String f) {
        logEvent(action, f);
    }

    public void reportClick(String action, String f) {
        logEvent(action, f);
    }

    public void sendEvent(String action, String f) {
        logEvent(action, f);
    }

    public void onEvent(String action, String f) {
        logEvent(action, f);
    }

    public void reportExposure(String action, String f) {
        logEvent(action, f);
    }

    public void trackPage(String action, String f) {
        logEvent(action, f);
    }

    public void trackAction(String action, String f) {
        logEvent(action, f);
    }

    public void logStat(String action, String f) {
        logEvent(action, f);
    }

    public void sendClickEvent(String action, String f) {
        logEvent(action, f);
    }

    public void sendStat(String action, String f) {
        logEvent(action, f);
    }

    public void trackSimple(String action, String f) {
        logEvent(action, f);
    }

    public void trackSimpleEvent(String action, String f) {
        logEvent(action, f);
    }

    public void reportPageView(String action, String f) {
        logEvent(action, f);
    }

    /**
     * These three drop the event when content is empty and send exposure type 0.
     */
    public void reportContent(String content, String batchId) {
        logExpose(content, batchId);
    }

    public void reportShow(String content, String batchId) {
        logExpose(content, batchId);
    }

    public void reportTrack(String content, String batchId) {
        logExpose(content, batchId);
    }

    /**
     * The three-string aliases in this run reach logEventWithMap with the third value as localid,
     * under the allowed-package check.
     */
    public void report(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void reportEvent(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void track(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void reportAction(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void trackEvent(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void logStatWithParams(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void onEventWithExtra(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void reportEventBasic(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void reportEventForPackage(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void reportPackageClick(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void reportPackageEvent(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void trackEventWithExtra(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void trackEventWithPackage(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void trackShowEvent(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void logPackageEvent(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    /**
     * The map aliases in this run send no local id; the map is merged after the standard fields.
     */
    public void trackEvent(String action, String f, Map<String, String> map) {
        logEventWithMap(action, f, null, map);
    }

    public void reportClick(String action, String f, Map<String, String> map) {
        logEventWithMap(action, f, null, map);
    }

    public void reportEventWithExtra(String action, String f, Map<String, String> map) {
        logEventWithMap(action, f, null, map);
    }

    public void trackWithExtra(String action, String f, Map<String, String> map) {
        logEventWithMap(action, f, null, map);
    }

    public void sendClickEventWithExtra(String action, String f, Map<String, String> map) {
        logEventWithMap(action, f, null, map);
    }

    public void reportExposure(String action, String f, Map<String, String> map) {
        logEventWithMap(action, f, null, map);
    }

    /**
     * An int third argument selects these exposure forms over the three-string overloads, e.g.
     * report(c, b, 2) goes to logExpose with type 2.
     */
    public void report(String content, String batchId, int type) {
        logExpose(content, batchId, type);
    }

    public void reportExposure(String content, String batchId, int type) {
        logExpose(content, batchId, type);
    }

    /**
     * The four-argument map aliases in this run forward unchanged to logEventWithMap, so they are
     * filtered by the action switch.
     */
    public void logEventWithExtras(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void logEventWithParams(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void onEventWithMap(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void onEventWithParams(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void report(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void reportEvent(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void reportEventWithExtras(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void reportEventWithParams(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void reportWithParams(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void sendEventWithParams(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void trackEvent(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void trackEventWithParams(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void trackWithParams(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void trackEventWithExtras(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void reportShow(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    /**
     * Four strings here mean a card page, not a map: a non-empty fourth value is sent as
     * card_page.
     */
    public void trackEventWithExtra(String action, String f, String localId, String cardPage) {
        logCardPage(action, f, localId, cardPage);
    }

    /**
     * The fourth string is sent as keyword, and localId keeps its place as localid through
     * logSearch.
     */
    public void trackEventWithParam(String action, String f, String localId, String keyword) {
        logSearch(action, f, localId, keyword);
    }

    /**
     * The five-argument aliases here go to logFullEvent, so they bypass the action switch and
     * write type as ptype.
     */
    public void logAppEvent(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }

    public void report(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }

    public void reportDownload(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }

    public void reportDownloadEvent(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }

    public void reportEventWithExtra(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }

    public void reportPackageEventWithParams(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }

    public void reportTrack(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }

    public void trackAppEvent(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }

    public void trackEvent(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }

    /**
     * Java prefers the fixed-arity trackEvent overloads, so calls with one or two trailing strings
     * never reach this; only zero or three or more trailing strings go to logAction, where an odd
     * count is dropped.
     */
    public void trackEvent(String action, String... args) {
        logAction(action, args);
    }

    /**
     * Needs a non-null info with a non-null download URL, as logDownloadEvent reads both.
     */
    public void reportTaskEvent(String action, String type, String localId, String f, DownloadTaskInfo info, String reference) {
        logDownloadEvent(action, type, localId, f, info, reference);
    }

    /**
     * Three strings pick this overload over the varargs one, sending the third value as localid.
     */
    public void logEvent(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    public void logEvent(String action, String f, String localId, Map<String, String> map) {
        logEventWithMap(action, f, localId, map);
    }

    public void logEvent(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }

    /**
     * As with trackEvent, only zero or three or more trailing strings land here; e.g. logEvent(a,
     * k, v) goes to the three-string overload and sends v as localid instead of logging k=v.
     */
    public void logEvent(String action, String... args) {
        logAction(action, args);
    }

    /**
     * This three-string form is gated and writes its second value under f, whereas the four-string
     * logEventWithExtra skips the switch and writes its second value as ptype.
     */
    public void logEventWithExtra(String action, String f, String localId) {
        logEventWithId(action, f, localId);
    }

    /**
     * Reorders to logFullEvent's (action, type, localId, f) with no map; the last argument is the
     * type, so it becomes ptype.
     */
    public void logDownloadEvent(String action, String localId, String f, String type) {
        logFullEvent(action, type, localId, f, null);
    }

    /**
     * Each reportClick overload routes differently: the two-string and map forms go through the
     * gated logEventWithMap, this five-argument form through the ungated logFullEvent.
     */
    public void reportClick(String action, String type, String localId, String f, Map<String, String> map) {
        logFullEvent(action, type, localId, f, map);
    }
}
