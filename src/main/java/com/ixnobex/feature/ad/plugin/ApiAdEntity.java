package com.ixnobex.feature.ad.plugin;

import java.util.List;

/**
 * The ad server's answer to one ad request.
 */
public class ApiAdEntity {
    public List<AdPluginObject> ads;
}
