package com.mobile.indiapp.appdetail.bean;

/**
 * Card order of a game detail page: the "gameOrder" object, with the news (info), video and gift
 * cards besides the common ones.
 */
public class GameCardOrder extends CardOrder {
    public int video = 65;
    public int info = 58;
    public int gift = 30;
}
