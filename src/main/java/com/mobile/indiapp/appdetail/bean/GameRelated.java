package com.mobile.indiapp.appdetail.bean;

import java.util.List;

/**
 * What GameRelatedRequest reads for a game: the gift count (welfare size), its news and videos.
 */
public class GameRelated {
    public int giftSize;
    public List<GameInformation> information;
    public List<BraroRia> braroRia;
}
