package com.mobile.indiapp.appdetail.bean;

/**
 * Card order of a commerce app detail page: the "commerceOrder" object, with the coupons card.
 */
public class CommerceCardOrder extends CardOrder {
    public int coupons = 30;
}
