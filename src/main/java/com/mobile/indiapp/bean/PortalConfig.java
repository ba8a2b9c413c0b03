package com.mobile.indiapp.bean;

import com.mobile.indiapp.story.bean.StoryServerConfig;

/**
 * The portal settings of the common config: festival pages, the easter egg switch and the story server.
 */
public class PortalConfig {

    public DiwaliConfig diwaliConfig;
    public int easterEggSwitch;
    public NineNineConfigBean nineNineConfigBean;
    public StoryServerConfig storyServerConfig;

    public DiwaliConfig getDiwaliConfig() {
        return diwaliConfig;
    }

    public int getEasterEggSwitch() {
        return easterEggSwitch;
    }

    public NineNineConfigBean getNineNineConfigBean() {
        return nineNineConfigBean;
    }

    public StoryServerConfig getStoryServerConfig() {
        return storyServerConfig;
    }
}
