package com.mobile.indiapp.appdetail.bean;

/**
 * Positions of the detail page cards, read by CardOrderParser from the appDetailColumnOrder
 * preference. Cards are sorted by order, highest first; the values here are the defaults used when
 * nothing (or nothing valid) is stored.
 */
public class CardOrder {
    public int desc = 90;
    public int label = 80;
    public int score = 70;
    public int recommend = 60;
    public int edit_recommend = 55;
    public int person = 50;
    public int single = 45;
    public int beta = 40;
    public int obb = 35;
    public int special = 20;
}
