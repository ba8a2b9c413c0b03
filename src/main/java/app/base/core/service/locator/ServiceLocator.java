package app.base.core.service.locator;

import java.util.HashMap;
import java.util.Map;

/**
 * One shared instance per service type. A type gets its instance from register, else from its
 * known implementation (named below, so the parts need not compile against each other), else,
 * for a concrete class, from its no-argument constructor.
 */
public final class ServiceLocator {

    private static final Map<Class<?>, Object> services = new HashMap<>();

    /** Service type -> implementing class, for the types the app's parts provide. */
    private static final Map<String, String> implementations = new HashMap<>();

    static {
        implementations.put("app.login2.LoginHandler", "app.login.user.UserService");
        implementations.put("app.login2.LoginInfo", "app.login.user.LoginSettings");
        implementations.put("com.ixnobex.feature.ad.mediator.publish.ISPAdManager",
                "com.ixnobex.feature.ad.mediator.impl.AdManagerImp");
    }

    public static synchronized <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /**
     * The service of the type; null when there is none.
     */
    public static synchronized <T> T get(Class<T> type) {
        Object service = services.get(type);
        if (service == null) {
            service = create(type);
            if (service != null) {
                services.put(type, service);
            }
        }
        return type.cast(service);
    }

    public static <T> T getService(Class<T> type) {
        return get(type);
    }

    public static <T> T find(Class<T> type) {
        return get(type);
    }

    private static Object create(Class<?> type) {
        try {
            String impl = implementations.get(type.getName());
            Class<?> cls = impl != null ? Class.forName(impl) : type;
            if (cls.isInterface() || java.lang.reflect.Modifier.isAbstract(cls.getModifiers())) {
                return null;
            }
            java.lang.reflect.Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }
}
