package app.loader;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import codec.ResourceEncoder;

/** A registry of {@link ResourceEncoder ResourceEncoders}. */
public class EncoderRegistry {
    /**
     * Order matters: getEncoder returns the first entry that handles the class.
     */
    private final List<EncoderEntry<?>> entries = new ArrayList<>();

    /**
     * Adds a new {@link ResourceEncoder} to the end of the list of registered Encoders.
     *
     * @param dataClass The data class for which the given encoded can handle.
     * @param encoder The encoder to register.
     * @param <Z> The type of data the encoder can encode.
     */
    public synchronized <Z> void append(@NonNull Class<Z> dataClass, @NonNull ResourceEncoder<Z> encoder) {
        entries.add(new EncoderEntry<>(dataClass, encoder));
    }

    /**
     * Returns the first {@link ResourceEncoder} capable of encoding the given data class or {@code
     * null} if no encoder is registered.
     *
     * @param resourceClass The data class the returned encoders must be capable of encoding.
     * @param <Z> The type of data the encoder can encode.
     */
    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized <Z> ResourceEncoder<Z> getEncoder(@NonNull Class<Z> resourceClass) {
        //noinspection ForLoopReplaceableByForEach
        for (int i = 0, size = entries.size(); i < size; i++) {
            // The first match wins, so an earlier broad entry such as one for Object hides any
            // later, more specific ones.
            EncoderEntry<?> entry = (EncoderEntry<?>) entries.get(i);
            if (entry.handles(resourceClass)) {
                return (ResourceEncoder<Z>) entry.encoder;
            }
        }
        return null;
    }

    /**
     * Adds a new {@link ResourceEncoder} to the front of the list of registered ResourceEncoders.
     *
     * @param dataClass The data class for which the given encoded can handle.
     * @param encoder The encoder to prepend.
     * @param <Z> The type of data the encoder can encode.
     */
    public synchronized <Z> void prepend(@NonNull Class<Z> dataClass, @NonNull ResourceEncoder<Z> encoder) {
        // Put ahead of every existing entry, so it takes over any class it handles.
        entries.add(0, new EncoderEntry<>(dataClass, encoder));
    }

    private static final class EncoderEntry<T> {
        private final Class<T> dataClass;
        final ResourceEncoder<T> encoder;

        EncoderEntry(
                @NonNull Class<T> dataClass,
                @NonNull ResourceEncoder<T> encoder) {
            this.dataClass = dataClass;
            this.encoder = encoder;
        }

        boolean handles(@NonNull Class<?> dataClass) {
            // An entry for CharSequence handles String, since the registered class only has to be
            // a supertype of the requested one.
            return this.dataClass.isAssignableFrom(dataClass);
        }
    }
}
