package core.lib.app.channel.referrer;

import com.ixnobex.feature.channel.entity.GpReferrerEntity;

/**
 * Keeps the install referrer the Play store broadcast for this install (the first one received).
 */
public final class ReferrerManager {

    public static final ReferrerManager instance = new ReferrerManager();

    public GpReferrerEntity entity;

    public static ReferrerManager getInstance() {
        return instance;
    }

    public synchronized void handleReferrer(String referrer) {
        if (entity == null) {
            entity = new GpReferrerEntity(referrer == null ? -1 : 0, referrer, 0L, System.currentTimeMillis());
        }
    }

    public synchronized GpReferrerEntity getReferrer() {
        return entity;
    }
}
