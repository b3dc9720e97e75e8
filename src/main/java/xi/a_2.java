/*
 * Guards a downstream Observer so that only one thread at a time calls it. The emitting flag, set
 * and cleared under the object's lock, marks that a thread is inside a downstream call, and a
 * signal arriving meanwhile is handed to the shared queue instead. The thread that set emitting
 * runs c after its call. c repeatedly takes the whole queue under the lock and passes it the
 * downstream until no queue is left. The volatile done flag is checked before locking and again
 * inside the lock, so a terminal signal stops later values.
 */
package xi;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import oi.DisposableHelper;

import wi.AppendOnlyLinkedArrayList;
import wi.NotificationLite;

import yi.RxJavaPlugins;

/**
 * Wraps a downstream Observer and makes sure {@code onNext} calls don't overlap.
 *
 * @param <T> the value type
 */
public final class a_2<T> implements Observer<T>, Disposable {
    final Observer<? super T> downstream;
    final boolean delayError;

    Disposable upstream;
    boolean emitting;
    AppendOnlyLinkedArrayList<Object> queue;

    volatile boolean done;

    public a_2(Observer<? super T> actual) {
        this(actual, false);
    }

    public a_2(Observer<? super T> actual, boolean delayError) {
        this.downstream = actual;
        this.delayError = delayError;
    }

    @Override
    public void a(Disposable d) {
        // upstream is taken only when DisposableHelper.g accepts the pair. Downstream then
        // receives this wrapper rather than upstream, so its dispose calls go through dispose
        // below.
        if (DisposableHelper.g(this.upstream, d)) {
            this.upstream = d;
            downstream.a(this);
        }
    }

    @Override
    public void b(T t) {
        if (done) {
            return;
        }
        // A null value disposes upstream and becomes an onError with a NullPointerException
        // instead of reaching downstream.
        if (t == null) {
            this.upstream.dispose();
            onError((new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources.")));
            return;
        }
        synchronized (this) {
            // done is read again under the lock because another thread may have set it after the
            // unlocked check.
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = this.queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<Object>(4);
                    this.queue = q;
                }
                q.b(NotificationLite.h(t));
                return;
            }
            emitting = true;
        }

        // The downstream call runs outside the lock so other threads can queue meanwhile; c then
        // processes what they left.
        downstream.b(t);

        c();
    }

    void c() {
        for (; ; ) {
            AppendOnlyLinkedArrayList<Object> q;

            synchronized (this) {
                q = this.queue;
                // emitting is cleared only under the lock and only when no queue is pending. A
                // concurrent caller either sees emitting still true, and its item is taken by this
                // loop, or becomes the emitter itself.
                if (q == null) {
                    emitting = false;
                    return;
                }
                this.queue = null;
            }
            // When q.a returns true the loop exits without clearing emitting, so later calls only
            // queue.
            if (q.a(this.downstream)) {
                return;
            }
        }
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        synchronized (this) {
            if (done) {
                return;
            }
            if (emitting) {
                AppendOnlyLinkedArrayList<Object> q = this.queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList<Object>(4);
                    this.queue = q;
                }
                q.b(NotificationLite.e());
                return;
            }
            // With nothing emitting, both flags are set, so later values and errors are dropped or
            // sent to RxJavaPlugins.l.
            done = true;
            emitting = true;
        }

        downstream.onComplete();
    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            // An error after termination is not sent downstream; it is handed to RxJavaPlugins.l.
            RxJavaPlugins.l(t);
            return;
        } else {
            boolean reportNow = false;
            synchronized (this) {
                if (done) {
                    reportNow = true;
                } else {
                    if (emitting) {
                        done = true;
                        AppendOnlyLinkedArrayList<Object> q = this.queue;
                        if (q == null) {
                            q = new AppendOnlyLinkedArrayList<Object>(4);
                            this.queue = q;
                        }
                        Object err = NotificationLite.g(t);
                        // With delayError the error is added through q.b like the other signals,
                        // and otherwise through q.d. In both cases done is set first, so later
                        // signals are dropped.
                        if (delayError) {
                            q.b(err);
                        } else {
                            q.d(err);
                        }
                        return;
                    }

                    done = true;
                    emitting = true;
                }
            }
            // reportNow covers another thread terminating between the unlocked check and the lock.
            if (reportNow) {
                RxJavaPlugins.l(t);
            } else {
                downstream.onError(t);
            }
        }
    }

    @Override
    public void dispose() {
        // Only upstream is disposed; the queue and the done flag are left untouched.
        upstream.dispose();
    }
}
