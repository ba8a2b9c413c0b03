/*
 * Holds the remote common configuration in two parsed forms: loadConfig reads one JSON string from
 * RemoteConfig and turns it into a Config through AppConfigParser and into a PortalConfig through
 * Gson. The getters hand out parts of those objects, so Config-based lookups return null until
 * loadConfig has run, while getPortalConfig always yields an object. Loading also starts a story
 * resource fetch when the story switch is on.
 */
package app.update;

import app.callback.ObserverList;
import app.net.request.AppConfigParser;
import app.sdk.setup.RemoteConfig;
import app.task.ResumeStore;

import app.ad.popup.PortalHelper;

import com.google.gson.Gson;
import com.mobile.indiapp.bean.Config;
import com.mobile.indiapp.bean.DiwaliConfig;
import com.mobile.indiapp.bean.NewSortConfigBean;
import com.mobile.indiapp.bean.NineNineConfigBean;
import com.mobile.indiapp.bean.PortalConfig;
import com.mobile.indiapp.story.bean.StoryServerConfig;

import org.greenrobot.eventbus.EventBus;

import story.manager.StoryResourceManager;

/**
 *  Provides configuration information of the portal pages.
 */
public class PortalConfigManager extends ObserverList<Object> {

    public static PortalConfigManager sInstance;
    public Config config = null;
    public PortalConfig portalConfig = new PortalConfig();
    public PortalHelper portalHelper = null;

    public static PortalConfigManager getInstance() {
        if (sInstance == null) {
            synchronized (PortalConfigManager.class) {
                if (sInstance == null) {
                    sInstance = new PortalConfigManager();
                }
            }
        }
        return sInstance;
    }

    public Config getConfig() {
        return config;
    }

    public DiwaliConfig getDiwaliConfig() {
        PortalConfig config = getPortalConfig();
        return config != null ? config.getDiwaliConfig() : null;
    }

    public int getEasterEggSwitch() {
        return getPortalConfig().getEasterEggSwitch();
    }

    public PortalHelper getPortalHelper() {
        if (portalHelper==null) {
            portalHelper = new PortalHelper();
        }
        return portalHelper;
    }

    public NineNineConfigBean getNineNineConfig() {
        PortalConfig config = getPortalConfig();
        return config != null ? config.getNineNineConfigBean():null;
    }

    /**
     * Creates an empty PortalConfig whenever the field is null, for instance when Gson yields null
     * for a null or empty JSON string, so callers always get an object.
     */
    public final PortalConfig getPortalConfig() {
        if (this.portalConfig == null) {
            portalConfig = new PortalConfig();
        }
        return this.portalConfig;
    }

    public StoryServerConfig getStoryServerConfig() {
        PortalConfig config = getPortalConfig();
        return config != null ? config.getStoryServerConfig() : null;
    }

    public void loadConfig() {
        String json = RemoteConfig.getCommonConfig();
        config = AppConfigParser.getInstance().parseConfig(json);
        // the portal settings (festival, story, easter egg) stand in the same common config
        portalConfig = new Gson().fromJson(json, PortalConfig.class);
        // The story package is fetched only when the freshly parsed story config exists and its
        // switch is above zero.
        if (getStoryServerConfig() != null && getStoryServerConfig().getStorySwitch() > 0) {
            StoryResourceManager.fetchPackage();
        }
    }

    public void checkTimingDialog() {
        // Reads the field directly rather than through getPortalConfig, so it checks for null
        // itself; any nonzero timing dialog switch posts a ResumeStore event on the default
        // EventBus.
        if (portalConfig != null && portalConfig.getNineNineConfigBean() != null) {
            int flag = portalConfig.getNineNineConfigBean().getTimingDialogSwitch();
            if (flag != 0) {
                EventBus.getDefault().post(new ResumeStore());
            }
        }
    }

    public NewSortConfigBean getNewSortConfig(String key) {
        // Returns null before loadConfig has set config, when the parsed config has no map, or
        // when the key is absent.
        if (config != null && config.getNewSortConfigBeanMap() != null) {
            return config.getNewSortConfigBeanMap().get(key);
        }
        return null;
    }
}
