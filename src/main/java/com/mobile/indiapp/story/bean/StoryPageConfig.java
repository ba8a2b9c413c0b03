package com.mobile.indiapp.story.bean;

import java.util.List;

/**
 * The story archive's page config (storyConfig.config): the pages in order, the last page and the home entrance.
 */
public class StoryPageConfig {

    public List<PageNormal> pageNormalList;
    public PageLast pageLast;
    public HomeEntrance homeEntrance;
}
