/*
 * Holds a brand exposure setup: colors, a background image, tip text, a jump URL and an
 * auto-download flag. Its two image lists are picked between by the device's screen width.
 */
package com.mobile.indiapp.bean;

import app.storage.prefs.ScreenUtils;

import com.mobile.indiapp.common.NineAppsApplication;

import java.util.ArrayList;

public class BrandExpose {
    public String bgColor;
    public String refreshTxtColor;
    public String bgImageUrl;
    public String tipDoc;
    public String jumpUrl;
    public boolean isAutoDown;
    // 提供了两套图（480 X 800，720 X 1280），屏幕宽度小于720的设备使用480 X 800的图片，其余的设备使用720 * 1280的图片
    public ArrayList<BrandExposeImg> showImgs; // 720 * 1280
    public ArrayList<BrandExposeImg> showImgs480; // 480 * 800

    public String getBgColor() {
        return bgColor;
    }

    public String getRefreshTxtColor() {
        return refreshTxtColor;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public String getTipDoc() {
        return tipDoc;
    }

    public boolean isAutoDown() {
        return isAutoDown;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    /**
     * The choice is made on each call from the current screen width. A 540-pixel-wide screen gets
     * showImgs480, while 720 or more gets showImgs.
     */
    public ArrayList<BrandExposeImg> getShowImgs() {
        int width = ScreenUtils.getScreenWidth(NineAppsApplication.getAppContext());
        if (width < 720) {
            return showImgs480;
        } else {
            return showImgs;
        }
    }
}
