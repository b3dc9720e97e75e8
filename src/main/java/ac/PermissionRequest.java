package ac;

import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Asks for runtime permissions through the activity's result registry and reports the answer as
 * one Boolean: true when every permission asked for is granted. Permissions that are already
 * granted are answered at once, without a dialog.
 */
public class PermissionRequest {
    private static final AtomicInteger NEXT_KEY = new AtomicInteger();

    private final ComponentActivity activity;

    public PermissionRequest(ComponentActivity activity) {
        this.activity = activity;
    }

    /**
     * The request is made on the main thread when subscribed, and the answer is delivered there.
     * Disposing before the answer drops the request's callback.
     */
    public Observable<Boolean> withPermission(final String... permissions) {
        return Observable.<Boolean>create(emitter -> {
            if (allGranted(permissions)) {
                emitter.onNext(true);
                emitter.onComplete();
                return;
            }
            final String key = "ac.PermissionRequest#" + NEXT_KEY.getAndIncrement();
            final AtomicReference<ActivityResultLauncher<String[]>> launcher = new AtomicReference<>();
            launcher.set(activity.getActivityResultRegistry().register(key,
                    new ActivityResultContracts.RequestMultiplePermissions(),
                    result -> {
                        launcher.get().unregister();
                        emitter.onNext(isGranted(result, permissions));
                        emitter.onComplete();
                    }));
            emitter.setCancellable(() -> launcher.get().unregister());
            launcher.get().launch(permissions);
        }).subscribeOn(AndroidSchedulers.mainThread());
    }

    private boolean allGranted(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * An empty result means the request was cancelled, which counts as denied.
     */
    private static boolean isGranted(Map<String, Boolean> result, String[] permissions) {
        if (result == null || result.isEmpty()) {
            return false;
        }
        for (String permission : permissions) {
            if (!Boolean.TRUE.equals(result.get(permission))) {
                return false;
            }
        }
        return true;
    }
}
