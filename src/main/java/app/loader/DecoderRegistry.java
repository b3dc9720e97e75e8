/*
 * Keeps decoders in named buckets and answers lookups by walking those buckets in a configurable
 * order. Bucket order sets a decoder's priority first and its position within the bucket sets it
 * second. append and prepend put an entry at the end or the front of its bucket, creating the
 * bucket and adding its name to the end of the order on first use. getDecoders and
 * getResourceClasses filter entries with DecoderEntry.handles, and every public method
 * synchronizes on the registry so the order list and the map change together.
 */
package app.loader;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import codec.ResourceDecoder;

public class DecoderRegistry {
    /**
     * Bucket names in lookup priority. It can hold names that have no entries yet, which is why
     * lookups skip null buckets.
     */
    private final List<String> bucketOrder = new ArrayList<>();
    private final Map<String, List<DecoderEntry<?, ?>>> entriesByBucket = new HashMap<>();

    @NonNull
    private synchronized List<DecoderEntry<?, ?>> getOrCreateBucket(@NonNull String bucket) {
        // A new bucket name goes after every name already present, including those set by
        // setBucketOrder.
        if (!bucketOrder.contains(bucket)) {
            bucketOrder.add(bucket);
        }
        List<DecoderEntry<?, ?>> bucketEntries = entriesByBucket.get(bucket);
        if (bucketEntries == null) {
            bucketEntries = new ArrayList<>();
            entriesByBucket.put(bucket, bucketEntries);
        }
        return bucketEntries;
    }

    public synchronized <T, R> void append(
            @NonNull String bucket,
            @NonNull ResourceDecoder<T, R> decoder,
            @NonNull Class<T> dataClass,
            @NonNull Class<R> resourceClass) {
        getOrCreateBucket(bucket).add(new DecoderEntry<>(dataClass, resourceClass, decoder));
    }

    @NonNull
    public synchronized <T, R> List<ResourceDecoder<T, R>> getDecoders(
            @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
        List<ResourceDecoder<T, R>> result = new ArrayList<>();
        for (String key : bucketOrder) {
            List<DecoderEntry<?, ?>> bucketEntries = entriesByBucket.get(key);
            if (bucketEntries == null) {
                continue;
            }
            for (DecoderEntry<?, ?> entry : bucketEntries) {
                // Matching works on subtypes. An entry for InputStream data and Bitmap resources
                // matches a request for FileInputStream and Object, but not a request for Object
                // data.
                if (entry.handles(dataClass, resourceClass)) {
                    @SuppressWarnings("unchecked")
                    ResourceDecoder<T, R> decoder = (ResourceDecoder<T, R>) entry.decoder;
                    result.add(decoder);
                }
            }
        }
        return result;
    }

    @NonNull
    public synchronized <T, R> List<Class<R>> getResourceClasses(
            @NonNull Class<T> dataClass, @NonNull Class<R> resourceClass) {
        List<Class<R>> result = new ArrayList<>();
        for (String key : bucketOrder) {
            List<DecoderEntry<?, ?>> bucketEntries = entriesByBucket.get(key);
            if (bucketEntries == null) {
                continue;
            }
            for (DecoderEntry<?, ?> entry : bucketEntries) {
                // Each resource class is listed once, at the position of its first matching entry
                // in bucket order.
                if (entry.handles(dataClass, resourceClass) && !result.contains(entry.resourceClass)) {
                    @SuppressWarnings("unchecked")
                    Class<R> decoderResourceClass = (Class<R>) entry.resourceClass;
                    result.add(decoderResourceClass);
                }
            }
        }
        return result;
    }

    public synchronized <T, R> void prepend(
            @NonNull String bucket,
            @NonNull ResourceDecoder<T, R> decoder,
            @NonNull Class<T> dataClass,
            @NonNull Class<R> resourceClass) {
        getOrCreateBucket(bucket).add(0, new DecoderEntry<>(dataClass, resourceClass, decoder));
    }

    /**
     * The given names come first in the given order, followed by earlier names missing from the
     * argument, in their earlier order; for a previous order [a, b, c] and the argument [c, x],
     * the result is [c, x, a, b].
     */
    public synchronized void setBucketOrder(@NonNull List<String> bucketOrder) {
        List<String> previousOrder = new ArrayList<>(this.bucketOrder);
        this.bucketOrder.clear();
        for (String bucket : bucketOrder) {
            this.bucketOrder.add(bucket);
        }
        for (String bucket : previousOrder) {
            if (!bucketOrder.contains(bucket)) {
                this.bucketOrder.add(bucket);
            }
        }
    }

    /**
     * Ties one decoder to the data class it reads and the resource class it produces.
     */
    private static class DecoderEntry<T, R> {
        private final Class<T> dataClass;
        final Class<R> resourceClass;
        final ResourceDecoder<T, R> decoder;

        public DecoderEntry(
                @NonNull Class<T> dataClass,
                @NonNull Class<R> resourceClass,
                ResourceDecoder<T, R> decoder) {
            this.dataClass = dataClass;
            this.resourceClass = resourceClass;
            this.decoder = decoder;
        }

        public boolean handles(
                @NonNull Class<?> dataClass, @NonNull Class<?> resourceClass) {
            // Accepts data of this entry's data class or a subtype, and requires the produced
            // resource to be assignable to the requested class.
            return this.dataClass.isAssignableFrom(dataClass)
                    && resourceClass.isAssignableFrom(this.resourceClass);
        }
    }
}
