package com.mobile.indiapp.biz.album.bean;

import java.util.List;

/**
 * One page of the popular albums list: its title and albums.
 */
public class AlbumInfoPack {

    public String title;
    public List<AlbumHomeData.AlbumInfo> albumsInfo;
}
