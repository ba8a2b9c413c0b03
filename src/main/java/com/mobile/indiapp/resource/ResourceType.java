package com.mobile.indiapp.resource;

/**
 * The kinds of resource a resource context can serve by name.
 */
public enum ResourceType {
    TYPE_ORIGIN_BITMAP,
    TYPE_BITMAP,
    TYPE_DRAWABLE,
    TYPE_COLOR,
    TYPE_DIMEN,
    TYPE_DIMEN_PIXEL_SIZE,
    TYPE_STRING
}
