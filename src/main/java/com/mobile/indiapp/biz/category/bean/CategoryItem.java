package com.mobile.indiapp.biz.category.bean;

/**
 * One category of the Apps or Games tab category list, as the category request returns it.
 */
public class CategoryItem {
    public int id;
    public String name;
}
