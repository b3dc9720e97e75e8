/*
 * Adds a scroll listener to a RecyclerView that pauses Fresco's image pipeline while the list
 * settles after a fling and resumes it in every other scroll state. It can also add an optional
 * caller listener. Calls to attach and detach pair up per list, and detach also resumes the
 * pipeline so it is not left paused.
 */
package recycler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * While a list is attached (its tab is shown), image loading pauses as the list flings and
 * resumes when it settles. The optional listener also receives the list's scroll events while
 * attached.
 */
public final class RecyclerHelper {
    /**
     * The weak keys let a list that is no longer referenced drop out without a detach call. The
     * map records which lists already carry the pause listener.
     */
    private static final Map<RecyclerView, RecyclerView.OnScrollListener> ATTACHED = new WeakHashMap<>();

    private RecyclerHelper() {
    }

    public static void attach(@NonNull RecyclerView list, @Nullable RecyclerView.OnScrollListener listener) {
        // Attaching the same list twice adds the pause listener only once.
        if (!ATTACHED.containsKey(list)) {
            RecyclerView.OnScrollListener pauseOnFling = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    // Before Fresco is initialised there is no pipeline to pause or resume.
                    if (!Fresco.hasBeenInitialized()) {
                        return;
                    }
                    if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        Fresco.getImagePipeline().pause();
                    } else {
                        Fresco.getImagePipeline().resume();
                    }
                }
            };
            list.addOnScrollListener(pauseOnFling);
            ATTACHED.put(list, pauseOnFling);
        }
        if (listener != null) {
            // Removing the listener first keeps a repeated attach from registering it twice.
            list.removeOnScrollListener(listener);
            list.addOnScrollListener(listener);
        }
    }

    public static void detach(@NonNull RecyclerView list, @Nullable RecyclerView.OnScrollListener listener) {
        RecyclerView.OnScrollListener pauseOnFling = ATTACHED.remove(list);
        if (pauseOnFling != null) {
            list.removeOnScrollListener(pauseOnFling);
        }
        if (listener != null) {
            list.removeOnScrollListener(listener);
        }
        if (Fresco.hasBeenInitialized()) {
            Fresco.getImagePipeline().resume();
        }
    }
}
