/*
 * Sends work either to the main thread, through one Handler on the main looper, or to one shared
 * cached pool of daemon threads. Every public post method is a thin wrapper that reaches dispatch
 * through ui or background, and those two only set the default thread. Holder and CountDownGate
 * let one thread wait for a value produced on another. runAsync pairs a pool job with a
 * main-thread callback.
 */
package app.sticker;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.task.BackgroundTask;
import logging.Logger;
import tasks.UiTask;

/**
 * Thread helpers. Every post method takes a Runnable and picks its thread this way: a UiTask
 * always runs on the main thread and a BackgroundTask always on the background executor; any
 * other Runnable runs where the method's name says (UI names on the main thread, background,
 * async and execute names on the executor). Delays are in ms. In the three-argument forms the
 * first number is the delay and the second is not used (callers always pass 0). Exceptions
 * thrown by a task are logged, not rethrown.
 */
public class ThreadUtils {
    private static final String TAG = "ThreadUtils";

    /**
     * Every UI task and every delayed background task is timed by this handler, so those delays
     * depend on the main looper staying responsive.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static final AtomicInteger THREAD_COUNT = new AtomicInteger();

    // Unbounded, because callers block worker threads on gates that other tasks open.
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(r -> {
        // The counter only grows, so each thread the pool creates gets a distinct suffix:
        // ThreadUtils-1, ThreadUtils-2 and so on.
        Thread thread = new Thread(r, "ThreadUtils-" + THREAD_COUNT.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    /**
     * A plain mutable box for passing a result out of a callback; get and getValue return the same
     * field. A value written before a gate's countDown is visible after await returns, through the
     * latch's happens-before ordering.
     */
    public static class Holder<T>{
        T value;
        public T getValue() {
            return value;
        }

        public T get() {
            return value;
        }

        public void setValue(T value) {
            this.value = value;
        }
    }

    public static class CountDownGate{
        private CountDownLatch cdl;

        /**
         * Waits at most timeout ms and returns early once the count reaches 0; an already open
         * gate returns at once. Timeouts and interruptions are swallowed, so callers learn the
         * outcome from what they were waiting for, as fetch does with its Holder.
         */
        public void await(long timeout){
            try {
                if (cdl.getCount() > 0) {
                    cdl.await(timeout, TimeUnit.MILLISECONDS);
                }
            }catch (Exception e){
            }
        }

        /**
         * Counts down count + 2 times, e.g. 5 calls for a remaining count of 3, which always opens
         * the gate; surplus calls on a zero latch have no effect.
         */
        public synchronized void countDownAll(){
            long count = cdl.getCount();
            for (int i = 0; i <= (count + 1); i++) {
                try {
                    cdl.countDown();
                }catch (Exception e){
                }
            }
        }

        /**
         * One step toward opening the gate; both the success path and the error path must call it,
         * or the waiter sits out its timeout.
         */
        public synchronized void countDown(){
            try {
                cdl.countDown();
            }catch (Exception e){

            }
        }

        /**
         * Private, so gates come only from newCountDownGate; a negative count makes CountDownLatch
         * throw.
         */
        private CountDownGate(int countDown){
            cdl = new CountDownLatch(countDown);
        }
    }

    /**
     * Returns without sleeping on the main thread, so this never blocks the UI; an interrupted
     * sleep ends early and is logged.
     */
    public static void sleepQuietly(long millis){
        try {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()){
                return;
            }
            Thread.sleep(millis);
        } catch (Exception e) {
            Logger.exception("ThreadUtils", e);
        }
    }

    public static CountDownGate newCountDownGate(int countDown){
        return new CountDownGate(countDown);
    }

    /**
     * A background Runnable with a name; while it runs, the worker thread carries that name.
     * Subclasses override run() or onExecute(); run() calls onExecute().
     */
    public static class NamedTask implements Runnable {
        private final String name;

        public NamedTask(String name) {
            this.name = name;
        }

        @Override
        public void run() {
            onExecute();
        }

        public void onExecute() {
        }
    }

    /** Given to runAsync/runWithCallback: callback(e) runs on the main thread. */
    public abstract static class ResultCallback {
        public abstract void callback(Exception e);
    }

    /**
     * execute() runs on the background executor, then callback(e) on the main thread with the
     * exception execute() threw, or null.
     */
    public abstract static class ExecutableTask extends ResultCallback {
        public abstract void execute() throws Exception;
    }

    public static Executor getExecutor() {
        return BACKGROUND;
    }

    private static void dispatch(final Runnable task, long delayMs, boolean uiByDefault) {
        if (task == null) {
            return;
        }
        // The task's own type wins over the method's default. For example, a BackgroundTask passed
        // to runOnUi still runs on the pool.
        boolean onUi = task instanceof UiTask || (!(task instanceof BackgroundTask) && uiByDefault);
        if (onUi) {
            // Negative delays act as 0 on the main thread.
            MAIN.postDelayed(() -> runSafely(task), Math.max(0L, delayMs));
        } else if (delayMs > 0) {
            // A delayed background task waits on the main handler and only then enters the pool,
            // so its delay is measured on the main looper.
            MAIN.postDelayed(() -> BACKGROUND.execute(() -> runInWorker(task)), delayMs);
        } else {
            BACKGROUND.execute(() -> runInWorker(task));
        }
    }

    /**
     * Catches Throwable, including Errors, so a failing task is logged and never kills the main
     * thread or a pool worker.
     */
    private static void runSafely(Runnable task) {
        try {
            task.run();
        } catch (Throwable e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Only a NamedTask renames the thread, and the finally restores the old name so the reused
     * pool thread does not carry it into later tasks. UI tasks never pass through here, so a
     * NamedTask on the main thread keeps the main thread's name.
     */
    private static void runInWorker(Runnable task) {
        if (!(task instanceof NamedTask)) {
            runSafely(task);
            return;
        }
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(((NamedTask) task).name);
        try {
            runSafely(task);
        } finally {
            thread.setName(oldName);
        }
    }

    private static void ui(Runnable task, long delayMs) {
        dispatch(task, delayMs, true);
    }

    private static void background(Runnable task, long delayMs) {
        dispatch(task, delayMs, false);
    }

    public static void post(Runnable task) {
        ui(task, 0L);
    }

    public static void post(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void postUi(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void postToUi(Runnable task) {
        ui(task, 0L);
    }

    public static void postOnUi(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void postTask(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void runOnUi(Runnable task) {
        ui(task, 0L);
    }

    public static void runOnUi(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void runOnUiThread(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void runUi(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void runUiTask(Runnable task) {
        ui(task, 0L);
    }

    public static void runUiTask(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void runTask(Runnable task) {
        ui(task, 0L);
    }

    public static void runTask(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void executeUi(Runnable task) {
        ui(task, 0L);
    }

    public static void executeUi(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    /**
     * The only three-argument form that defaults to the pool; every other three-argument form
     * defaults to the main thread.
     */
    public static void execute(Runnable task, long delayMs, long unused) {
        background(task, delayMs);
    }

    /**
     * Despite the name, schedule defaults to the main thread, as do runDelayed and the postDelayed
     * forms.
     */
    public static void schedule(Runnable task, long delayMs) {
        ui(task, delayMs);
    }

    public static void schedule(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void runOnMainThread(Runnable task) {
        ui(task, 0L);
    }

    public static void postDelayed(Runnable task, long delayMs) {
        ui(task, delayMs);
    }

    public static void postDelayed(Runnable task, long delayMs, long unused) {
        ui(task, delayMs);
    }

    public static void runOnUiDelayed(Runnable task, long delayMs) {
        ui(task, delayMs);
    }

    public static void runOnMainThreadDelayed(Runnable task, long delayMs) {
        ui(task, delayMs);
    }

    public static void runDelayed(Runnable task, long delayMs) {
        ui(task, delayMs);
    }

    public static void execute(Runnable task) {
        background(task, 0L);
    }

    public static void runInBackground(Runnable task) {
        background(task, 0L);
    }

    public static void runInBackground(Runnable task, long delayMs) {
        background(task, delayMs);
    }

    public static void runBackground(Runnable task) {
        background(task, 0L);
    }

    public static void runBackground(Runnable task, long delayMs) {
        background(task, delayMs);
    }

    public static void runOnBackground(Runnable task) {
        background(task, 0L);
    }

    public static void runOnBackground(Runnable task, long delayMs) {
        background(task, delayMs);
    }

    public static void runAsync(Runnable task) {
        background(task, 0L);
    }

    public static void executeBackground(Runnable task, long delayMs) {
        background(task, delayMs);
    }

    public static void postBackground(Runnable task, long delayMs) {
        background(task, delayMs);
    }

    public static void postInBackground(Runnable task, long delayMs) {
        background(task, delayMs);
    }

    /**
     * Unlike runDelayed, executeDelayed defaults to the pool.
     */
    public static void executeDelayed(Runnable task, long delayMs) {
        background(task, delayMs);
    }

    /**
     * A null callback is ignored. A plain ResultCallback skips the work step and just receives
     * null on the main thread after a pool hop. An ExecutableTask's exception is logged and handed
     * to callback, and exceptions from callback itself are logged by runSafely.
     */
    public static void runAsync(final ResultCallback callback) {
        if (callback == null) {
            return;
        }
        BACKGROUND.execute(() -> {
            Exception error = null;
            if (callback instanceof ExecutableTask) {
                try {
                    ((ExecutableTask) callback).execute();
                } catch (Exception e) {
                    Logger.e(TAG, e);
                    error = e;
                }
            }
            final Exception result = error;
            MAIN.post(() -> runSafely(() -> callback.callback(result)));
        });
    }

    public static void runWithCallback(ResultCallback callback) {
        runAsync(callback);
    }
}
