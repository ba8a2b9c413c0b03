package com.mobile.indiapp.appdetail.bean;

/**
 * Card order of a normal (software) app detail page: the "softOrder" object.
 */
public class NormalCardOrder extends CardOrder {
}
