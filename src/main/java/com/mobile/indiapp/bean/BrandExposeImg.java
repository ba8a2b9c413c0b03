package com.mobile.indiapp.bean;

/**
 * A picture of the brand refresh header: where it sits (percent of the header), its size and URL.
 */
public class BrandExposeImg {

    public String imgUrl;
    public int width;
    public int height;
    public float imgPercentX;
    public float imgPercentY;

    public String getImgUrl() {
        return imgUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getImgPercentX() {
        return imgPercentX;
    }

    public float getImgPercentY() {
        return imgPercentY;
    }
}
