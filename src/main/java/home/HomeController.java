package home;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.bratelio.sticker.moudle.main.StyleActivity;

import java.util.List;

import app.deeplink.DeepLinkRouter;
import db.AppContext;
import logging.Logger;
import sticker.base.StickerAssets;

/**
 * A home screen's share of the launch extras the splash builds, and the "main_actived" mark the
 * splash reads: while the home is alive, a splash without a link or tab index closes onto it
 * instead of starting a new home.
 * <ul>
 * <li>{@code index}: a tab container id of {@link StickerAssets#CONTENT_IDS}, selected once;</li>
 * <li>{@code deep_link} (Uri): links other than {@code /m/...} (which the home activity handles) are
 * routed through {@link DeepLinkRouter} with the {@code link_type} extra as the event;</li>
 * <li>{@code push_content}, with {@code push_action}: a push link, routed the same way.</li>
 * </ul>
 * Each extra is removed once handled, so a later resume does not replay it.
 */
public class HomeController {
    private static final String TAG = "HomeController";
    private static final String KEY_MAIN_ACTIVED = "main_actived";

    /**
     * Selects one of the home's tab containers.
     */
    protected interface TabSelector {
        void selectTab(int id);
    }

    private FragmentActivity activity;
    private final TabSelector tabSelector;
    /** Stored under "main_actived", so a home only clears its own mark. */
    private final Integer token = System.identityHashCode(this);

    private final LifecycleEventObserver destroyObserver = new LifecycleEventObserver() {
        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) {
                source.getLifecycle().removeObserver(this);
                clearMark();
            }
        }
    };

    public HomeController(StyleActivity activity) {
        this(activity, activity::selectTab);
    }

    protected HomeController(FragmentActivity activity, TabSelector tabSelector) {
        this.activity = activity;
        this.tabSelector = tabSelector;
    }

    public void init() {
        if (activity == null) {
            return;
        }
        AppContext.put(KEY_MAIN_ACTIVED, token);
        activity.getLifecycle().addObserver(destroyObserver);
    }

    /**
     * The home in front owns the mark.
     */
    public void refresh() {
        if (activity == null) {
            return;
        }
        AppContext.put(KEY_MAIN_ACTIVED, token);
    }

    public void handleIntent(Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        try {
            handleTabIndex(intent);
            handleDeepLink(intent);
            handlePush(intent);
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    public void release() {
        if (activity != null) {
            activity.getLifecycle().removeObserver(destroyObserver);
        }
        clearMark();
        activity = null;
    }

    private void clearMark() {
        if (token.equals(AppContext.getValue(KEY_MAIN_ACTIVED))) {
            AppContext.remove(KEY_MAIN_ACTIVED);
        }
    }

    private void handleTabIndex(Intent intent) {
        int id = intent.getIntExtra("index", -1);
        if (id == -1) {
            return;
        }
        intent.removeExtra("index");
        for (int contentId : StickerAssets.CONTENT_IDS) {
            if (contentId == id) {
                tabSelector.selectTab(id);
                return;
            }
        }
    }

    private void handleDeepLink(Intent intent) {
        Uri uri = intent.getParcelableExtra("deep_link");
        if (uri == null) {
            return;
        }
        List<String> paths = uri.getPathSegments();
        if (!paths.isEmpty() && TextUtils.equals(paths.get(0), "m")) {
            return;
        }
        intent.removeExtra("deep_link");
        String event = intent.getStringExtra("link_type");
        route(uri, TextUtils.isEmpty(event) ? "Main" : event);
    }

    private void handlePush(Intent intent) {
        if (!intent.hasExtra("push_action")) {
            return;
        }
        String content = intent.getStringExtra("push_content");
        intent.removeExtra("push_action");
        intent.removeExtra("push_content");
        if (TextUtils.isEmpty(content)) {
            return;
        }
        route(Uri.parse(content), "push");
    }

    private void route(Uri uri, String event) {
        Logger.debug(TAG, "route " + uri + " event=" + event);
        Bundle extras = new Bundle();
        DeepLinkRouter.openUriWithExtras(activity, uri, event, extras);
    }
}
