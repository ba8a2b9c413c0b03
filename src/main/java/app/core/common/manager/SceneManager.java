package app.core.common.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * Objects kept for one screen scene (e.g. "LOCKER") until the scene is released.
 */
public class SceneManager {

    public static SceneManager instance;

    public final Map<String, Object> scenes = new HashMap<>();

    public static synchronized SceneManager getInstance() {
        if (instance == null) {
            instance = new SceneManager();
        }
        return instance;
    }

    public synchronized void release(String scene) {
        scenes.remove(scene);
    }
}
