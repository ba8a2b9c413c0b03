/*
 * Provides one shared UrlFileCache, whose getDirName returns "refresh_cache". getInstance creates
 * it lazily with double-checked locking.
 */
package app.util2;

public class RefreshCacheTask extends UrlFileCache {
    public static RefreshCacheTask instance;
    public String key;

    public  RefreshCacheTask(){
        this.key = "refresh_cache";
    }
    public static RefreshCacheTask getInstance() {
        if (instance == null) {
            synchronized (RefreshCacheTask.class) {
                if (instance == null) {
                    instance = new RefreshCacheTask();
                }
            }
        }
        return instance;
    }


    @Override
    public String getDirName() {
        // key is set in the constructor and not changed here.
        return key;
    }
}
