package app.api;

import android.os.Looper;

import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;
import com.calrolin.usercenter.UserCenter;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Consumer;

import callback.LoadCallback;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/** Shared waits for the API tests: the main looper keeps running while a background job finishes. */
final class ApiTests {
    private ApiTests() {
    }

    /** Runs job off the main thread, idling the main looper until it returns (at most 30 s). */
    static <T> T offMain(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        new Thread(task, "api-test").start();
        long end = System.currentTimeMillis() + 30000;
        while (!task.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return task.get(1, TimeUnit.MILLISECONDS);
    }

    /** Starts a list load and returns its first page, or null when the load reports an error. */
    static <T> List<T> load(Consumer<LoadCallback<T>> start) throws Exception {
        return offMain(() -> {
            Object[] page = new Object[1];
            CountDownLatch done = new CountDownLatch(1);
            start.accept(new LoadCallback<T>() {
                @Override
                public void onPageLoaded(boolean refresh, boolean hasMore, List<T> data) {
                    page[0] = data;
                    done.countDown();
                }

                @Override
                public void onLoadResult(List<T> data, String message) {
                    done.countDown();
                }
            });
            done.await(25, TimeUnit.SECONDS);
            @SuppressWarnings("unchecked") List<T> list = (List<T>) page[0];
            return list;
        });
    }

    /** Runs a request that answers one ResultCallback and returns its Result (null on no answer). */
    static Result result(Consumer<ResultCallback<Result>> start) throws Exception {
        return offMain(() -> {
            Result[] out = new Result[1];
            CountDownLatch done = new CountDownLatch(1);
            start.accept(new ResultCallback<Result>() {
                @Override
                public void onSuccess(Result r) {
                    out[0] = r;
                    done.countDown();
                }

                @Override
                public void onFailure(Result r) {
                    out[0] = r;
                    done.countDown();
                }
            });
            done.await(25, TimeUnit.SECONDS);
            return out[0];
        });
    }

    /** Signs in the way the app does and waits until UserCenter has an API token. */
    static String signIn() throws Exception {
        UserCenter.getInstance().loginAnonymous();
        return offMain(() -> {
            String token = null;
            for (int i = 0; i < 100 && token == null; i++) {
                token = UserCenter.getInstance().getApiAuthorization();
                if (token == null) Thread.sleep(100);
            }
            return token;
        });
    }
}
