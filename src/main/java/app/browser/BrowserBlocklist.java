/*
 * Supplies two fixed lookup tables through static methods. The first is a list of ClassRule
 * entries, each pairing a fully qualified class name with a method name and a level. The second is
 * a list of Android package names. Neither method keeps state: each call builds a new list with
 * Kotlin's listOf, so every caller gets the same contents and no caller shares a list with
 * another.
 */
package app.browser;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class BrowserBlocklist {
    /**
     * Returns exactly three rules, all at level 100. Two of them use an empty string as the method
     * name; only the android.webkit.WebViewCore rule names a method (loadUrl).
     */
    public static final List<ClassRule> getSuspiciousClasses() {
        return CollectionsKt.listOf(new ClassRule[]{new ClassRule("org.chromium.base.BuildInfo", "", 100), new ClassRule("android.webkit.WebViewCore", "loadUrl", 100), new ClassRule("com.android.org.chromium.base.BuildInfo", "", 100)});
    }

    /**
     * Returns the package names in the order written. Each entry is a whole literal package
     * identifier with no wildcard, so adding or removing a package means editing this array.
     */
    public static final List<String> getBrowserPackages() {
        return CollectionsKt.listOf(new String[]{"com.android.chrome", "com.sec.android.app.sbrowser", "com.UCMobile.intl", "com.opera.mini.native", "com.app.downloadmanager", "org.mozilla.firefox", "com.yandex.browser", "com.uc.browser.en", "com.opera.browser", "com.ksmobile.cb", "mobi.mgeek.TunnyBrowser", "com.cloudmosa.puffinFree", "com.explore.web.browser", "browser4g.fast.internetwebexplorer", "com.ucturbo", "com.ume.browser.international", "com.opera.browser.beta", "com.mx.browser", "com.microsoft.emmx", "fast.explorer.web.browser", "com.opera.mini.native.beta", "com.hsv.freeadblockerbrowser", "org.torproject.android", "com.mcent.browser", "com.hawk.android.browser", "com.brave.browser", "com.mi.globalbrowser.mini", "org.easyweb.browser", "hero.browser4g.internet", "com.ecosia.android", "webexplorer.amazing.speed", "mark.via.gp", "com.opera.touch", "com.jio.web", "com.microsoft.bing", "org.mozilla.focus", "com.micromaxinfo.browser", "com.coccoc.trinhduyet", "com.wSpeedBrowser4G", "explore.web.browser", "reactivephone.msearch", "web.browser.emu.explorer", "it.nikodroid.offline", "netexplore.internetweb.browser4g", "com.noxgroup.app.browser", "com.dolphin.browser.zero", "com.cake.browser", "org.mozilla.rocket", "com.ghostery.android.ghostery", "com.kaweapp.webexplorer", "org.torproject.torbrowser_alpha", "com.yandex.browser.beta", "com.browser.tssomas", "net.fast.web.browser", "quick.browser.secure", "nu.tommie.inbrowser", "com.microsoft.intune.mam.managedbrowser", "com.sec.android.app.sbrowser.beta", "com.mobiu.browser", "com.orbitum.browser", "com.disconnect.samsungcontentblocker", "com.yandex.browser.alpha", "com.gl9.cloudBrowser", "com.mirmay.privatedownloader", "com.ape.apps.networkbrowser", "com.visvanoid.secretbrowse", "com.getfilefrom.browserdownloader", "acr.browser.raisebrowserfull", "com.kiddoware.kidsafebrowser", "iron.web.jalepano.browser", "org.torproject.torbrowser", "acr.browser.barebones", "com.roidtechnologies.appbrowzer", "privacy.explorer.fast.safe.browser", "com.kiwibrowser.browser", "com.alohamobile.browser.lite", "plus.browser.speedbrowser7g", "com.unittools.unlockwebsite", "com.kwah.privatebrowser", "com.mebrowser.webapp", "com.exsoul", "com.aloha.browser", "com.robinapps.speedbrowser", "com.ucimini.internetbrowser", "com.nationaledtech.spinbrowser", "com.lechneralexander.privatebrowser", "fast.private.secure.browser", "com.appfour.wearbrowser", "com.getfilefrom.browserproxy", "org.xbrowser.prosuperfast", "net.rocket.browser", "tools.browser.webbrowser", "com.lenovo.anyshare.gps", "com.CHSGamez.Videodownloder", "com.imo.android.imoim"});
    }
}
