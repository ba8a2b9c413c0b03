package app.ad.defaults;

import com.prinerel.ad.remoteconfig.AdRemoteConfig;

import kotlin.collections.CollectionsKt;

public final class DefaultAdConfigKt {
    /**
     * Fallback config: model 2, with four fixed triples added to the random list.
     */
    public static final AdRemoteConfig createDefaultAdConfig() {
        AdRemoteConfig adRemoteConfig = new AdRemoteConfig();
        adRemoteConfig.setModel(AdRemoteConfig.MODEL_LIST);
        adRemoteConfig.getRandomList().add(CollectionsKt.listOf(0, 3, 1));
        adRemoteConfig.getRandomList().add(CollectionsKt.listOf(0, 4, 2));
        adRemoteConfig.getRandomList().add(CollectionsKt.listOf(0, 6, 3));
        adRemoteConfig.getRandomList().add(CollectionsKt.listOf(0, 8, 4));
        return adRemoteConfig;
    }
}
