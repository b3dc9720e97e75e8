package events;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for bus events. Subclasses override onEvent or onNext (which calls onEvent); errors and
 * completion are ignored.
 */
public abstract class EventObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T event) {
        onEvent(event);
    }

    public void onEvent(T event) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
