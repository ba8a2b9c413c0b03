/*
 * Generic wrapper that tags a payload with a type code, an ordering weight, an extra object and
 * tracking info. sort arranges a list of these wrappers by that weight, highest first.
 */
package com.mobile.indiapp.appdetail.bean;

import com.mobile.indiapp.track.TrackInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DetailWrapData<T> {

    public T data;
    public int type;
    public int order;
    public Object extra;
    public TrackInfo trackInfo;

    public DetailWrapData(int type) {
        this.type = type;
    }

    public DetailWrapData(int type, T data) {
        this.data = data;
        this.type = type;
    }

    @Override
    public String toString() {
        return "DetailWrapData{" +
                "data=" + data +
                ", type=" + type +
                ", order=" + order +
                ", extra=" + extra +
                ", trackInfo=" + trackInfo +
                '}';
    }

    /**
     * Sorts the list in place, descending by order: orders 1, 3, 2 become 3, 2, 1.
     * Collections.sort is stable, so items with equal order keep their relative positions.
     */
    public static void sort(ArrayList<DetailWrapData> datas) {
        Collections.sort(datas, new Comparator<DetailWrapData>() {
            @Override
            public int compare(DetailWrapData o1, DetailWrapData o2) {
                if (o1.order > o2.order) {
                    return -1;
                } else if (o1.order < o2.order) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
    }
}
