/*
 * Holds process-wide services: a type-keyed map filled by register and read by get, plus one
 * lazily created AppService.
 */
package app.service;

import android.content.Context;
import android.os.Build;

import androidx.annotation.RequiresApi;

import appservice.AppService;
import appservice.AppServiceImpl;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServiceLocator {
    private static volatile AppService instance;
    private static final Map<Class<?>, Object> services = new ConcurrentHashMap<>();

    /**
     * Later registrations under the same type replace earlier ones.
     */
    public static <T> void register(Class<T> type, T service) {
        services.put(type, service);
    }

    /**
     * Returns null for a type that was never registered.
     */
    public static <T> T get(Class<T> type) {
        // A type that was never registered gives null, and the cast of null succeeds.
        return type.cast(services.get(type));
    }

    /**
     * The context passed on the first call builds the service; later calls return that instance
     * whatever context they pass.
     */
    public static AppService getInstance(Context context) {
        if (instance == null) {
            instance = createService(context);
        }
        return instance;
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private static AppService createService(Context context) {
        return new AppServiceImpl(context);
    }
}
