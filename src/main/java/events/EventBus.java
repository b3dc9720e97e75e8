package events;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * App-wide event bus. post delivers the event on the posting thread to every current observer of
 * its type; postDelayed posts it later from the main thread.
 */
public final class EventBus {
    private static final EventBus DEFAULT = new EventBus();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus() {
    }

    public static EventBus getDefault() {
        return DEFAULT;
    }

    public static EventBus getInstance() {
        return DEFAULT;
    }

    public void post(Object event) {
        bus.onNext(event);
    }

    public void postDelayed(Object event, long delayMillis) {
        mainHandler.postDelayed(() -> post(event), delayMillis);
    }

    public <T> Observable<T> ofType(Class<T> type) {
        return bus.ofType(type);
    }

    public <T> Observable<T> observe(Class<T> type) {
        return ofType(type);
    }

    public <T> Observable<T> toObservable(Class<T> type) {
        return ofType(type);
    }
}
