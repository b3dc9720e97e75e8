/*
 * Sends follow and unfollow requests and runs a background sync of the current user.
 * registUserWithCallback decides on a worker thread whether to sync. A changed device id forces a
 * sync, a still-valid "user_synced" flag or the placeholder user skips it, and the syncing flag
 * allows only one request at a time. It then PUTs to the existing user record or POSTs a new one,
 * depending on "key_user_existed". The response handlers update the stored flags and the
 * UserCenter user, so the store keys written by one sync steer the next.
 */
package app.api;

import text.StringUtils;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.GsonBuilder;
import com.calrolin.common.data.JsonModelParser;
import app.sticker.ThreadUtils;
import com.calrolin.libs.stickerpackuser.R;
import com.calrolin.usercenter.User;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.http.HttpApiHelper;
import com.bratelio.sticker.http.Result;
import com.bratelio.sticker.http.ResultCallback;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import analytics.Analytics;
import app.config2.StickerConfig;
import db.AppContext;
import qf.StateResultListener;
import logging.Logger;
import app.service.ServiceLocator;
import storage.KeyValueStore;

public class UserApi {

    /**
     * The sync claims this flag before building its request, and both response handlers release
     * it.
     */
    private static final AtomicBoolean syncing = new AtomicBoolean(false); // prevent duplicate requests

    /**
     * The exclusion strategy skips no field and no class. onSuccess treats the parsed result as
     * possibly null.
     */
    public static User parseUser(String json) {
        GsonBuilder builder = new GsonBuilder();
        builder.setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes field) {
                return false;
            }

            @Override
            public boolean shouldSkipClass(Class<?> aClass) {
                return false;
            }
        });
        return JsonModelParser.createModel(json, User.class, builder.create());
    }

    /**
     * Puts the current user's id and the target id in the path and sends an empty body; the
     * outcome is only logged.
     */
    public static void followUser(String userId) {
        Logger.info("Api.Http.User", "followUser: id=" + userId);
        String curId = UserCenter.getInstance().getUserId();

        Map<String, Object> queryParams = new LinkedHashMap<>();
        queryParams.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());

        Map<String, String> pathParams = new HashMap<>();
        pathParams.put("userId", curId);
        pathParams.put("followId", userId);
        HttpApiHelper.putAsync("/r/u/users/{userId}/follow/{followId}", queryParams, Collections.emptyMap(), pathParams, false, 0, new ResultCallback<Result>() {
            @Override
            public void onFailure(Result result) {
                Logger.warn("Api.Http.User", "follow user failed", result.getMsg());
            }

            @Override
            public void onSuccess(Result result) {
                Logger.info("Api.Http.User", "follow user success");
            }
        });
    }

    /**
     * Uses the same path as followUser with DELETE; the outcome is only logged.
     */
    public static void unfollowUser(String userId) {
        Logger.info("Api.Http.User", "unfollowUser: id=" + userId);
        String curId = UserCenter.getInstance().getUserId();

        Map<String, Object> queryParams = new LinkedHashMap<>();
        queryParams.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());

        Map<String, String> pathParams = new HashMap<>();
        pathParams.put("userId", curId);
        pathParams.put("followId", userId);
        HttpApiHelper.deleteAsync("/r/u/users/{userId}/follow/{followId}", queryParams, null, pathParams, false, 0, new ResultCallback<Result>() {
            @Override
            public void onFailure(Result result) {
                Logger.warn("Api.Http.User", "unfollow user failed", result.getMsg());
            }

            @Override
            public void onSuccess(Result result) {
                Logger.info("Api.Http.User", "unfollow user success");
            }
        });
    }

    public static void registUser(final boolean force) {
        // Same sync without a result listener.
        registUserWithCallback(force, null);
    }

    /**
     * callback 方法后台线程回调
     */
    public static void registUserWithCallback(final boolean force, @Nullable final StateResultListener callback) {
        // The whole sync runs inside this task, off the caller's thread, and any exception is
        // swallowed inside it.
        ThreadUtils.execute(new ThreadUtils.NamedTask("User.Regist") {
            @Override
            public void run() {
                Logger.info("Api.Http.User", "registUser force=" + force);
                try {
                    boolean forceSync = force;
                    String deviceId = KeyValueStore.instance().getString("device_id");
                    String lastDeviceId = KeyValueStore.instance().getString("synced_device_id");
                    // onSuccess stores the user's "token" field as "synced_device_id". A non-empty
                    // device id, other than the text "null", that differs from it forces a sync
                    // even when force is false.
                    if (!StringUtils.isEmpty(deviceId) && !StringUtils.equals(deviceId, "null") && !StringUtils.equals(deviceId, lastDeviceId)) {
                        Logger.info("Api.Http.User", "registUser force sync fcm token");
                        forceSync = true;
                    }

                    Logger.info("Api.Http.User", "registUser force=" + forceSync);

                    // skip if already synced
                    if (!forceSync && KeyValueStore.instance().getBoolean("user_synced", false)) {
                        return;
                    }

                    User user = UserCenter.getInstance().getCurrentUser();
                    // The placeholder user is never synced.
                    if (StringUtils.equals(user.getId(), "fake_id")) {
                        return;
                    }

                    // Only one sync runs at a time. The flag is set here and cleared when the request
                    // answers.
                    if (!syncing.compareAndSet(false, true)) {
                        return;
                    }

                    Logger.info("Api.Http.User", "userInfo syncing...");

                    UserCenter.getInstance().fillLocaleInfo(user);

                    FirebaseUser fUser = FirebaseAuth.getInstance().getCurrentUser();
                    // The auth profile photo replaces the local one only when it is present and
                    // non-empty.
                    if (fUser != null && fUser.getPhotoUrl() != null && !TextUtils.isEmpty(fUser.getPhotoUrl().toString())) {
                        user.setPhotoUrl(fUser.getPhotoUrl().toString());
                    }

                    Map<String, Object> param = User.convertMap(user);
                    // The token is captured now, so onSuccess stores the value that was actually
                    // sent.
                    final Object token = param.get("token");

                    param.put("app", AppContext.get().getString(R.string.app_name));
                    Logger.info("Api.Http.User", "sync userId=" + user.getId() + "; groupId=" + user.getGroupId());

                    ResultCallback resultCallback = new ResultCallback<Result>() {
                        @Override
                        public void onFailure(Result result) {
                            syncing.set(false);
                            // A -404 clears both flags, so the next call POSTs a new user instead
                            // of PUT and is not skipped. Other failure codes leave the flags
                            // unchanged.
                            if (result.getCode() == -404) {
                                // reset flag, need to regist
                                KeyValueStore.instance().put("key_user_existed", false);
                                KeyValueStore.instance().put("user_synced", false);
                                Analytics.logEvent("Base_User_Sync_NotFound");
                            }
                        }

                        @Override
                        public void onSuccess(Result result) {
                            syncing.set(false);
                            if (token instanceof String) {
                                KeyValueStore.instance().put("synced_device_id", token);
                            }
                            User remoteUser = UserApi.parseUser(result.getContent());
                            // An unparsable response stops here, after the token is stored and
                            // syncing is released, leaving the other flags unchanged.
                            if (remoteUser == null) {
                                return;
                            }

                            KeyValueStore.instance().put("key_user_existed", true);
                            if (remoteUser.getGroupId() != null) {
                                KeyValueStore.instance().put("remote_user_group_id", remoteUser.getGroupId());
                            }
                            if (remoteUser.getGroup() != null) {
                                UserCenter.getInstance().setGroup(remoteUser.getGroup());
                            }
                            Analytics.logEvent("Base_User_Sync_Succ");
                            KeyValueStore.instance().put("user_first_regist", false);

                            // Role, content language (only when positive) and missing snsInfo are
                            // copied onto the local user object, while the object passed to
                            // UserCenter below is the remote one.
                            user.setRole(remoteUser.getRole());
                            if (remoteUser.getContentLang() > 0) {
                                user.setContentLang(remoteUser.getContentLang());
                            }

                            // fill missing local snsInfo from remote
                            if (user.getSnsInfo() == null) {
                                user.setSnsInfo(remoteUser.getSnsInfo());
                            }

                            UserCenter.getInstance().setUser(false, remoteUser);

                            // Stored with an expiry, so later calls skip syncing until it lapses,
                            // unless force or a device id change overrides it.
                            KeyValueStore.instance().putExpiring("user_synced", 86400, true);

                            if (callback != null) {
                                callback.onResult("LOGIN_RETURN_MINE_TAG");
                            }
                        }
                    };

                    Map<String, Object> queryParams = new LinkedHashMap<>();
                    queryParams.put("client_ver", ServiceLocator.get(StickerConfig.class).getCreateTime());

                    // A record created earlier is updated at its id; otherwise a new user is
                    // posted.
                    if (KeyValueStore.instance().getBoolean("key_user_existed", false)) {
                        String url = "/r/u/users/{userId}";
                        HttpApiHelper.putAsync(url, queryParams, param, Collections.singletonMap("userId", user.getId()), false, 0, resultCallback);
                        // Logs an event when the current user id differs from the id saved at the
                        // end of the previous sync.
                        if (!StringUtils.equals(UserCenter.getInstance().getUserId(), KeyValueStore.instance().getString("sync_user_id"))) {
                            Analytics.logEvent("Base_User_Sync_ExistedUser");
                        }
                    } else {
                        String url = "/r/u/users";
                        HttpApiHelper.postAsync(url, queryParams, param, null, false, 0, resultCallback);
                    }

                    // The listener is called here as soon as the request is issued, without
                    // waiting for the response, and again from onSuccess.
                    if (callback != null) {
                        callback.onResult("LOGIN_RETURN_MINE_TAG");
                    }

                    // Saved for the existing-user comparison on the next sync.
                    KeyValueStore.instance().put("sync_user_id", UserCenter.getInstance().getUserId());
                    Analytics.logEvent("User_Sync_Start");
                } catch (Exception e) {
                }
            }
        });
    }
}
