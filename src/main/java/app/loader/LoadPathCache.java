/*
 * Caches load paths by the triple of data, resource and transcode classes, and stores one shared
 * empty path for triples known to have none. get looks up with a recycled key and returns null
 * only for triples never put. put replaces a null path with the empty one, and callers tell the
 * two cases apart with isEmptyPath. Reads and writes of the map synchronize on the map itself.
 */
package app.loader;

import engine.DecodePath;
import engine.LoadPath;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;

import pool.ObjectPool;

import key.MultiClassKey;

/**
 * A cache for load paths.
 */
public class LoadPathCache {
    // Stored for class combinations that have no load path.
    private static final LoadPath<?, ?, ?> emptyPath =
            new LoadPath(
                    Object.class,
                    Object.class,
                    Object.class,
                    Collections.singletonList(
                            new DecodePath(
                                    Object.class,
                                    Object.class,
                                    Object.class,
                                    Collections.emptyList(),
                                    new ObjectPool(),
                                    null)),
                    null);
    private final ArrayMap<MultiClassKey, LoadPath<?, ?, ?>> cache = new ArrayMap<>();

    private final AtomicReference<MultiClassKey> keyRef = new AtomicReference<>();

    // Reuses one key instance for lookups instead of allocating a new one each time.
    private MultiClassKey getKey(
            Class<?> dataClass, Class<?> resourceClass, Class<?> transcodeClass) {
        // Taking the key out leaves null behind, so two threads looking up at once never share one
        // instance; the second one allocates its own.
        MultiClassKey key = keyRef.getAndSet(null);
        if (key == null) {
            key = new MultiClassKey();
        }

        key.set(dataClass, resourceClass, transcodeClass);
        return key;
    }

    @Nullable
    public <Data, TResource, Transcode> LoadPath<Data, TResource, Transcode> get(
            Class<Data> dataClass, Class<TResource> resourceClass, Class<Transcode> transcodeClass) {
        MultiClassKey key = getKey(dataClass, resourceClass, transcodeClass);
        LoadPath<?, ?, ?> result;
        synchronized (cache) {
            result = cache.get(key);
        }
        // The key is handed back for the next lookup only after the map read is done.
        keyRef.set(key);
        return (LoadPath<Data, TResource, Transcode>) result;
    }

    public void put(
            Class<?> dataClass,
            Class<?> resourceClass,
            Class<?> transcodeClass,
            @Nullable LoadPath<?, ?, ?> path) {
        synchronized (cache) {
            // A fresh key is stored because the recycled lookup key goes back to keyRef and is
            // reset by each later get.
            cache.put(
                    new MultiClassKey(dataClass, resourceClass, transcodeClass),
                    path != null ? path : emptyPath);
        }
    }

    public boolean isEmptyPath(@Nullable LoadPath<?, ?, ?> path) {
        return emptyPath.equals(path);
    }
}
