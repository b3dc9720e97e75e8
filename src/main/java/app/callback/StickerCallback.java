package app.callback;

import callback.LoadCallback;

/**
 * The class form of {@link LoadCallback}, for listeners written as subclasses
 * ({@code extends StickerCallback}, {@code object : StickerCallback<T>()}). It is a LoadCallback,
 * so it goes wherever the loaders take one.
 */
public abstract class StickerCallback<T> implements LoadCallback<T> {
}
