/*
 * Keeps one process-wide current user, saved as JSON under "user_info" in the key-value store, and
 * ties it to a Firebase anonymous account. Sign-in builds a User from the Firebase uid, saves it,
 * subscribes to the event bus and starts a device-token sync. The sync fetches the messaging
 * token, and syncUserInfo posts an event that the bus observer turns into a UserApi registration.
 * Setters change the shared user field and save it again. getApiAuthorization returns a cached ID
 * token, or blocks for up to 15 seconds while it fetches a new one.
 */
package com.calrolin.usercenter;

import app.api.UserApi;
import app.config2.StickerConfig;
import app.deeplink.LoginBottomSheet;
import app.deeplink.OpenCallback;
import app.helpers.PresetAssetsHelper;
import app.sticker.CollectionUtils;
import app.sticker.ErrorReporter;
import text.StringUtils;

import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import analytics.Analytics;

import events.EventBus;
import events.EventMessage;
import events.EventObserver;

import qf.StateResultListener;

import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.messaging.FirebaseMessaging;
import com.calrolin.common.data.JsonModelParser;
import com.calrolin.common.utils.RandomUtils;
import app.sticker.ThreadUtils;
import com.bratelio.sticker.pojo.UserSubmitInfo;

import db.AppContext;
import event.Event;

import profile.MissingInfoType;

import storage.KeyValueStore;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

import sa.SyncStatusManager;

import app.service.ServiceLocator;

import logging.Logger;

public class UserCenter {
    private static final String TAG = "UserCenter";
    /**
     * The shared current user. It is null until it is read from storage or built by sign-in, and
     * signOut sets it back to null. setSnsInfo and setGroup do nothing while it is null.
     */
    private User user;
    /**
     * Created eagerly when the class loads, so the constructor reads the stored user exactly once.
     */
    private static volatile UserCenter instance = new UserCenter();
    /**
     * Holds the event-bus subscription. observeSyncUserBus clears it before subscribing again,
     * which disposes the subscription the previous call added in onSubscribe.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The pool randomName draws from. One pick becomes the persisted default publisher name.
     */
    private final static String[] fakeNames = new String[] {
            "Deloris Roosa",
            "Lashanda San",
            "Nelly Kreidler",
            "Maximina Schiele",
            "Shirley Mankin",
            "Willis Giordano",
            "Tori Mcclean",
            "Darnell Gold",
            "Ayako Raco",
            "Jacquelyn Holsten",
            "Leila Boros",
            "Shaina Berard",
            "Hiedi Custis",
            "Elina Fallon",
            "Oralee Simeon",
            "Shauna Ostrowski",
            "Pete Manes",
            "Jerome Bevilacqua",
            "Patrice Drayer",
            "Nohemi Chaffee",
            "Kip Borton",
            "Fredia Kunzman",
            "Darwin Brockman",
            "Janey Faith",
            "Coralee Talarico",
            "Daisy Stansfield",
            "Rosaura Ells",
            "Mei Addy",
            "Michal Hagan",
            "Malvina Sinegal",
            "Jim Guglielmo",
            "France Connery",
            "Echo Font",
            "Jammie Fabry",
            "Gertrudis Grate",
            "Melda Wren",
            "Tonia Azevedo",
            "Shari Bohlen",
            "Leonila Ma",
            "Florentina Vanhook",
            "James Huyser",
            "Claudette Trevizo",
            "Clemmie Soo",
            "Noreen Massaro",
            "Waylon Zahradnik",
            "Sunshine Germann",
            "Laurena Plants",
            "Shemeka Schaaf",
            "Carola Gillman",
            "Shira Sluss",
            "Annabelle Reeves",
            "Alecia Propp",
            "Christi Grunwald",
            "Crystal Haymaker",
            "Raymonde Guntrum",
            "Les Swearingen",
            "Iva Oshields",
            "Cammy Penfold",
            "Evelina Gailey",
            "Toya Hotchkiss",
            "Cayla Zeolla",
            "Virgina Schlosser",
            "Sonya Underhill",
            "Julie Resendiz",
            "Nelia Mccullar",
            "Jennifer Mungin",
            "Rico Braga",
            "Brunilda Ericksen",
            "Maxima Fey",
            "Soila Oehler",
            "Reggie Pedroza",
            "Billie Buttars",
            "Keisha Finlay",
            "Davina Colburn",
            "Lorrine Latta",
            "Sirena Ping",
            "Mahalia Carley",
            "Eugenia Seaman",
            "Vikki Corder",
            "Jettie Moad",
            "Deeanna Tobias",
            "Glynis Froehlich",
            "Regan Laury",
            "Ora Groff",
            "Letty Band",
            "Jefferey Stransky",
            "Angelika Duhon",
            "Quincy Schuh",
            "Darrick Ricci",
            "Ethelyn Thorman",
            "Florencia Whitbeck",
            "Wynona Mikelson",
            "Franklyn Dechant",
            "Sunday Brazan",
            "Shemika Cunniff",
            "Ernestine Highland",
            "Sandee Lauterbach",
            "Shirlene Kildow",
            "Lannie Saum",
            "Cecelia Scharf"
    };

    /**
     * Restores the last saved user. Any parse exception is swallowed and leaves user null.
     */
    private UserCenter() {
        try {
            user = JsonModelParser.createModel(KeyValueStore.getInstance().getString("user_info", ""), User.class);
        } catch (Exception exp) {
        }
    }
    /**
     * Goes up by one for each failed anonymous sign-in and is never reset here, so the delays keep
     * growing: the third failure waits 3000 ms.
     */
    private int retryCount = 0;
    /**
     * Set while a sign-in is running, so only one sign-in runs at a time.
     */
    private final AtomicBoolean loginInProgress = new AtomicBoolean(false);

    /**
     * compareAndSet lets only one caller through. A concurrent call returns at once, and its
     * callback is never invoked.
     */
    private void signInAnonymously(final Function1<Boolean, Unit> callback) {
        if (!loginInProgress.compareAndSet(false, true)) {
            return;
        }

        final FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
        final FirebaseUser currentUser = firebaseAuth.getCurrentUser();

        // Firebase already has an account, so no network call is needed. The User is rebuilt with
        // provider "init", and isLoggedIn treats that value as not logged in.
        if (currentUser != null) {
            user = createUser(currentUser.getUid(), getUgcPublisherName(), "init", null);

            DeviceInfoTracker.INSTANCE.setUid(user.getId());
            Logger.d(TAG, "signInAnonymously: user ::: " + user.toString());
            // The callback runs before the user is saved. Its exceptions are only logged, so
            // saving, subscribing and syncing still happen.
            if (callback != null) {
                try {
                    callback.invoke(true);
                } catch (Exception e) {
                    Logger.w(TAG, "signInAnonymously: " + e.toString());
                }
            }

            KeyValueStore.getInstance().put("user_info", JsonModelParser.model2Json(user));

            observeSyncUserBus();
            syncDeviceInfo(false);
            // On this path the flag is released only after all the steps above have finished.
            loginInProgress.set(false);
            return;
        }

        Logger.d(TAG, "signInAnonymously...");
        firebaseAuth.signInAnonymously().addOnCompleteListener(task -> {
            // Released before any retry is scheduled; otherwise the retry's compareAndSet would
            // fail and it would return at once.
            loginInProgress.set(false);
            if (task.isSuccessful()) {
                Logger.d(TAG, "signInAnonymously: " + firebaseAuth.getCurrentUser().getUid());
                // Any cached token belongs to the previous account.
                clearApiAuthorization();
                // Calls signInAnonymously again. This time Firebase has a current user, so the
                // branch above builds, saves and syncs the User.
                ThreadUtils.post(callback != null
                        ? () -> this.signInAnonymouslyWithCallback(callback)
                        : this::signInAnonymouslyDefault
                );
            } else {
                // Retry with a delay that grows by one second per failed attempt
                retryCount++;
                // The retry goes through signInAnonymouslyDefault, so a callback passed to the
                // failed attempt is never invoked.
                ThreadUtils.postDelayed(this::onAnonymousSignInFailed, retryCount * 1000);
            }
        });
    }

    /**
     * Retries with no callback, then records the failure in analytics.
     */
    private void onAnonymousSignInFailed() {
        signInAnonymouslyDefault();
        Analytics.logEvent("User_Anonymously_Failed");
    }

    /**
     * A null manager makes this a no-op. The sheet is shown with the tag "user_login".
     */
    public static void showLoginDialog(FragmentManager manager, int mode, String portal, @Nullable OpenCallback goToNext) {
        if (manager == null) {
            return;
        }
        LoginBottomSheet bottomSheet = new LoginBottomSheet();
        bottomSheet.setPortal(portal);
        bottomSheet.setLoginMode(mode);
        bottomSheet.setLoginListener(goToNext);
        bottomSheet.show(manager, "user_login");
    }

    /**
     * The first call picks a random name and saves it, so every later call returns that same name.
     */
    public String getUgcPublisherName() {
        String publisherName = KeyValueStore.getInstance().getString("ugc_publisher_name");

        if (StringUtils.isEmpty(publisherName)) {
            publisherName = randomName();
            KeyValueStore.getInstance().put("ugc_publisher_name", publisherName);
        }

        return publisherName;
    }

    /**
     * Uses the group's link only when the user has a group with a non-empty id. Otherwise it falls
     * back to the value of StickerConfig's getIconUrl.
     */
    public String getGroupLink() {
        if (user != null && user.getGroup() != null && !TextUtils.isEmpty(user.getGroup().getId())) {
            return user.getGroup().getWaLink();
        }

        return ServiceLocator.get(StickerConfig.class).getIconUrl();
    }

    /**
     * Saves the new SNS info and calls UserApi.registUser(true) when it differs. For example,
     * stored fb "a"/ins "b" and incoming fb "a"/ins "c" registers again; with no stored info it
     * always registers.
     */
    public void setSnsInfo(User.SNSInfo snsInfo) {
        if (snsInfo == null || user == null) {
            return;
        }
        // Register again unless the stored SNS names are known and unchanged
        boolean shouldRegister = true;
        if (user != null && user.getSnsInfo() != null) {
            shouldRegister = !StringUtils.equals(snsInfo.getFbName(), user.getSnsInfo().getFbName()) || !StringUtils.equals(snsInfo.getInsName(), user.getSnsInfo().getInsName());
        }

        user.setSnsInfo(snsInfo);
        KeyValueStore.getInstance().put("user_info", JsonModelParser.model2Json(user));

        if (shouldRegister) {
            UserApi.registUser(true);
        }
    }

    /**
     * Sets both the group id and the group object, then saves the user.
     */
    public void setGroup(Group group) {
        if (group == null || user == null) {
            return;
        }
        user.setGroupId(group.getId());
        user.setGroup(group);
        KeyValueStore.getInstance().put("user_info", JsonModelParser.model2Json(user));
    }

    /**
     * Merges the new answers into the existing ones through checkAndFillInfo. If no user exists,
     * user.setAge throws, the exception is swallowed and nothing is saved.
     */
    public void saveSubmitInfo(UserSubmitInfo submitInfo) {
        try {
            UserSubmitInfo info = getSubmitInfo();

            if (info != null) {
                info.checkAndFillInfo(submitInfo);
            } else {
                info = submitInfo;
            }
            user.setAge(info.getAge());
            user.setSex(info.getSex());
            user.setFavorTag(info.getFavorTags());

            KeyValueStore.getInstance().put("user_info", JsonModelParser.model2Json(user));
        } catch (Throwable e) {
        }
    }

    /**
     * isNewConfig replaces the user outright. Otherwise the server copy is merged into the local
     * one. A null local user makes mergeUser throw; the exception is logged and the user stays
     * unchanged.
     */
    public void setUser(boolean isNewConfig, User currentUser) {
        if (currentUser == null) {
            return;
        }

        try {
            if (isNewConfig) {
                this.user = currentUser;
            } else {
                this.user = mergeUser(currentUser, getInstance().user);
            }

            FirebaseAnalytics.getInstance(AppContext.getContext()).setUserId(user.getId());

            // Posts the save through ThreadUtils, so it writes whatever user holds when it runs.
            ThreadUtils.post(this::saveUserInfo);
        } catch (Exception e) {
            Logger.e(TAG, "setUser: ", e);
        }
    }

    /**
     * Both branches set contentLang from StickerConfig values, and which one is used depends on
     * isLoaded. An exception skips the remaining steps silently, so the country and language
     * fields may be left unset.
     */
    public void fillLocaleInfo(User user) {
        try {
            if (ServiceLocator.get(StickerConfig.class).isLoaded()) {
                user.setContentLang(ServiceLocator.get(StickerConfig.class).getExpireTime());
            } else {
                user.setContentLang(ServiceLocator.get(StickerConfig.class).getSize());
            }

            user.setCountry(Locale.getDefault().getCountry());
            user.setLang(Locale.getDefault().getLanguage());
            user.setInstallLang(PresetAssetsHelper.getInstallLang());
        } catch (Exception ignore) {
        }
    }
    /**
     * Builds a fresh User and copies pro, language and profile fields from the existing user, so
     * signing in again keeps them. A zero language, null sex or age, or empty tag list leaves the
     * new default in place.
     */
    public User createUser(String id, String name, String providerId, String photoUrl) {
        User user = new User();
        user.setId(id);
        user.setProviderId(providerId);
        user.setPhotoUrl(photoUrl);
        user.setClientVer(ServiceLocator.get(StickerConfig.class).getCreateTime());
        // The messaging token arrives asynchronously and is saved only as "device_id"; it is not
        // stored on the User.
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnSuccessListener(UserCenter::saveDeviceId);
        user.setName(name);

        if (this.user != null) {
            user.setProType(this.user.getProType());
            user.setProId(this.user.getProId());
            user.setProInfo(this.user.getProInfo());

            if (this.user.getContentLang() > 0) {
                user.setContentLang(this.user.getContentLang());
            }
            if (this.user.getFixLang() > 0) {
                user.setFixLang(this.user.getFixLang());
            }
            if (this.user.getSex() != null) {
                user.setSex(this.user.getSex());
            }
            if (this.user.getAge() != null) {
                user.setAge(this.user.getAge());
            }
            if (!CollectionUtils.isEmpty(this.user.getFavorTag())) {
                user.setFavorTag(this.user.getFavorTag());
            }
        }

        return user;
    }

    /**
     * The listener counts down the gate this method waits on. Firebase Task listeners added
     * without an executor run on the main thread, so call this from another thread.
     */
    public String getApiAuthorization() {
        String auth = KeyValueStore.getInstance().getString("api_authorization");

        if (!StringUtils.isEmpty(auth)) {
            return auth;
        }

        FirebaseUser user = null;

        // With no Firebase account it starts a sign-in and returns null at once.
        if ((user = FirebaseAuth.getInstance().getCurrentUser()) == null) {
            signInAnonymouslyDefault();
            return null;
        }

        ThreadUtils.CountDownGate gate = ThreadUtils.newCountDownGate(1);
        ThreadUtils.Holder<String> holder = new ThreadUtils.Holder<>();

        // Force a token refresh when the last request is older than 30 minutes
        Logger.d(TAG, "getApiAuthorization: " + (System.currentTimeMillis() - lastApiAuthTime > 30 * 60 * 1000));
        // The first call is forced because lastApiAuthTime starts at 0, and 0 is more than 30
        // minutes in the past.
        user.getIdToken(System.currentTimeMillis() - lastApiAuthTime > 30 * 60 * 1000)
                .addOnCompleteListener(task -> onApiAuthorizationResult(holder, gate, task));
        // The time is recorded when the request is made, whether or not it succeeds.
        lastApiAuthTime = System.currentTimeMillis();

        // Blocks until the token arrives or 15 seconds pass
        gate.await(15000);

        // Caches the token for 30 minutes, and only when it is non-empty. After a timeout nothing
        // is cached and the method returns null.
        if (!StringUtils.isEmpty(holder.getValue())) {
            KeyValueStore.getInstance().putWithExpire("api_authorization", 30 * 60 * 1000, holder.getValue());
        }

        return holder.getValue();
    }
    private long lastApiAuthTime = 0;

    /**
     * Only a successful task that has a token sets the holder. The gate is counted down in every
     * case, so the waiter is released even when the task fails.
     */
    private static void onApiAuthorizationResult(
            ThreadUtils.Holder<String> holder, ThreadUtils.CountDownGate gate, Task<GetTokenResult> task) {
        if (task.isSuccessful()) {
            if (task.getResult() != null && task.getResult().getToken() != null) {
                holder.setValue(task.getResult().getToken());
            }
        }

        Logger.d(TAG, "getApiAuthorization: " + (holder.getValue() != null));

        gate.countDown();
    }

    /**
     * Order of choice: the "super" id when isSelected is true and that id is non-empty, then the
     * stored remote group id, then the config group id. If reading the config group id throws, the
     * default becomes "".
     */
    public String getRemoteUserGroupId() {
        if (ServiceLocator.get(StickerConfig.class).isSelected()) {
            String superGroupId = KeyValueStore.getInstance().getString("super_remote_user_group_id");

            if (!StringUtils.isEmpty(superGroupId)) {
                return superGroupId;
            }
        }
        String defGroupId = "";

        try {
            defGroupId = ServiceLocator.get(StickerConfig.class).getGroup().getId();
        } catch (Exception e) {

        }

        return KeyValueStore.getInstance().getString("remote_user_group_id", defGroupId);
    }

    /**
     * Returns LOGIN_ANONYMOUS only when markUploadAnonymousLogin has set its flag and isLoggedIn
     * is false.
     */
    public LoginState getLoginState() {
        if (isLoggedIn()) {
            return LoginState.LOGIN_NORMAL;
        } else {
            if (KeyValueStore.getInstance().getBoolean("upload_anonymous_login")) {
                return LoginState.LOGIN_ANONYMOUS;
            }
            return LoginState.NOT_LOGIN;
        }
    }

    /**
     * Sex is checked before age. No submit info at all reports SEX, and null means nothing is
     * missing.
     */
    public @Nullable
    MissingInfoType getMissingInfoType() {
        UserSubmitInfo info = getSubmitInfo();
        if (info == null || info.getSex() == null) {
            return MissingInfoType.SEX;
        } else if (info.getAge() == null) {
            return MissingInfoType.AGE;
        }
        return null;
    }

    /**
     * The empty fallback is not attached to the user, so changes made to it are not saved.
     */
    public User.SNSInfo getSnsInfo() {
        if (user != null && user.getSnsInfo() != null) {
            return user.getSnsInfo();
        } else {
            return new User.SNSInfo();
        }
    }

    /**
     * Never returns null. The placeholder with id "fake_id" is neither stored nor saved, and
     * restoreUser treats that id as no user.
     */
    public User getCurrentUser() {
        User currentUser = user;

        if (currentUser == null) {
            currentUser = new User();
            currentUser.setId("fake_id");
            currentUser.setName(getUgcPublisherName());
            currentUser.setFixLang(KeyValueStore.getInstance().getLong("user_fix_lang"));
        }

        return currentUser;
    }

    public String getPhotoUrl() {
        if (user == null) {
            return "";
        } else {
            return user.getPhotoUrl();
        }
    }

    /**
     * Picks one entry from fakeNames through RandomUtils.
     */
    public static String randomName() {
        return fakeNames[RandomUtils.nextInt(0, fakeNames.length)];
    }

    /**
     * As a side effect, loads user from storage when it is null. Returns null when nothing is
     * stored, when isInfoEmpty is true, or when anything throws.
     */
    @Nullable
    public UserSubmitInfo getSubmitInfo() {
        try {
            if (user == null) {
                String userInfo = KeyValueStore.getInstance().getString("user_info", "");

                if (StringUtils.isEmpty(userInfo)) {
                    return null;
                }

                user = JsonModelParser.createModel(userInfo, User.class);
            }
            UserSubmitInfo info = new UserSubmitInfo(user.getSex(), user.getAge(), user.getFavorTag());

            return info.isInfoEmpty() ? null : info;
        } catch (Throwable e) {
        }

        return null;
    }

    private void signInAnonymouslyDefault() {
        signInAnonymously(null);
    }

    /**
     * Signs in anonymously; a sign-in already running makes this a no-op.
     */
    public void loginAnonymous() {
        signInAnonymouslyDefault();
    }

    /**
     * Drops the stored user and its token, then signs in anonymously again, which rebuilds the
     * user from the Firebase account.
     */
    public void signOut() {
        clearApiAuthorization();
        user = null;
        KeyValueStore.getInstance().remove("user_info");
        signInAnonymouslyDefault();
    }

    /**
     * Called after setUser put in a different user: the cached token belonged to the previous one.
     */
    public void onUserChanged() {
        clearApiAuthorization();
        observeSyncUserBus();
    }

    public static UserCenter getInstance() {
        return instance;
    }

    /**
     * Receives the token that createUser requests. syncUserInfo later compares against this stored
     * value.
     */
    private static void saveDeviceId(String device) {
        KeyValueStore.getInstance().put("device_id", device);
    }

    /**
     * Returns "fake_id" when no user is loaded.
     */
    public String getUserId() {
        User currentUser = getCurrentUser();
        return currentUser.getId();
    }

    /**
     * Reloads the saved user. A real user resumes tracking, the bus subscription and the device
     * sync. A missing user or the placeholder starts an anonymous sign-in; the sync status is
     * reset in both cases.
     */
    public void restoreUser() {
        try {
            clearApiAuthorization();
            user = JsonModelParser.createModel(KeyValueStore.getInstance().getString("user_info", ""), User.class);
            if (user != null && !StringUtils.equals(user.getId(), "fake_id")) {

                DeviceInfoTracker.INSTANCE.setUid(user.getId());
                observeSyncUserBus();
                syncDeviceInfo(false);
                SyncStatusManager.INSTANCE.reset();
            } else {
                SyncStatusManager.INSTANCE.reset();
                signInAnonymouslyDefault();
            }

        } catch (Exception exp) {
            ErrorReporter.report(exp);
        }
    }

    /**
     * Reacts to three event types, compared against StickerConfig's getColor, getLimit and
     * getCount values. The boolean stored under the key from getNickname connects them: the
     * getCount event sets it once and registers, and after that getLimit events register with a
     * listener.
     */
    private void observeSyncUserBus() {
        Logger.d(TAG, "observerSyncUserBus");
        disposables.clear();
        EventBus.getDefault().observe(EventMessage.class).subscribe(new EventObserver<EventMessage>() {
            @Override
            public void onNext(EventMessage eventMessage) {
                if (eventMessage.getType() == ServiceLocator.get(StickerConfig.class).getColor()) {
                    Logger.d(TAG, "onNext: user sync without condition");
                    // Registers whenever this event arrives; the event data "true" or "false" is
                    // passed as the boolean.
                    UserApi.registUser(Boolean.parseBoolean(eventMessage.getData()));
                } else if (eventMessage.getType() == ServiceLocator.get(StickerConfig.class).getLimit()) {
                    Logger.d(TAG, "onNext: user sync with config active");
                    if (KeyValueStore.getInstance().getBoolean(ServiceLocator.get(StickerConfig.class).getNickname(), false)) {
                        // The listener is the one syncUserInfo put into the event's extras.
                        UserApi.registUserWithCallback(Boolean.parseBoolean(eventMessage.getData()), (StateResultListener) eventMessage.getExtra("stateResultListener"));
                    } else {
                        return;
                    }
                } else if (eventMessage.getType() == ServiceLocator.get(StickerConfig.class).getCount()) {
                    Logger.d(TAG, "onNext: user sync with delay");
                    // After the flag is set, later events of this type are ignored, so this
                    // registration happens at most once while the flag stays stored.
                    if (KeyValueStore.getInstance().getBoolean(ServiceLocator.get(StickerConfig.class).getNickname(), false)) {
                        return;
                    }
                    KeyValueStore.getInstance().put(ServiceLocator.get(StickerConfig.class).getNickname(), Boolean.TRUE);
                    UserApi.registUser(Boolean.parseBoolean(eventMessage.getData()));
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposables.add(d);
            }
        });
    }

    /**
     * needSync is true when force is set or the token changed. For example, stored "A" and new
     * token "B" gives true. A failed task leaves the id unchanged, which gives false unless force
     * is set.
     */
    private static void syncUserInfo(boolean force, StateResultListener listener, com.google.android.gms.tasks.Task<String> task) {
        String oldDeviceId = KeyValueStore.getInstance().getString("device_id");

        if (task.isSuccessful() && !StringUtils.isEmpty(task.getResult())) {
            String deviceId = task.getResult();
            Logger.d(TAG, "syncUserInfo: " + deviceId);
            KeyValueStore.getInstance().put("device_id", deviceId);
        }

        String deviceId = KeyValueStore.getInstance().getString("device_id");
        boolean needSync = force || (!StringUtils.isEmpty(deviceId) && !StringUtils.equals(oldDeviceId, deviceId));

        // The event is posted even when needSync is false. The observer ignores it while the
        // getNickname flag is unset.
        Event event = new EventMessage(ServiceLocator.get(StickerConfig.class).getLimit(), String.valueOf(needSync));
        event.putExtra("stateResultListener", listener);
        EventBus.getDefault().post(event);
    }

    /**
     * Copies server-owned fields into the local user. Role and follower counts are always
     * overwritten; name, photo, background, website and bio are taken from the server only when
     * isNeedUseLocalInfo is false.
     */
    private User mergeUser(User currentUser, User localUser) {
        if (currentUser.getContentLang() > 0) {
            localUser.setContentLang(currentUser.getContentLang());
        }
        if (currentUser.getSnsInfo() != null) {
            localUser.setSnsInfo(currentUser.getSnsInfo());
        }
        if (currentUser.getGroupId() != null) {
            KeyValueStore.getInstance().put("remote_user_group_id", currentUser.getGroupId());
        }
        if (currentUser.getGroup() != null) {
            // setGroup writes into the instance's user, which is localUser when this is called
            // from setUser, and saves it.
            UserCenter.getInstance().setGroup(currentUser.getGroup());
        }
        localUser.setRole(currentUser.getRole());
        localUser.setFollowers(currentUser.getFollowers());
        localUser.setFollowings(currentUser.getFollowings());

        if (!UserCenter.getInstance().isNeedUseLocalInfo()) {
            if (!TextUtils.isEmpty(currentUser.getName())) {
                localUser.setName(currentUser.getName());
            }
            if (!TextUtils.isEmpty(currentUser.getPhotoUrl())) {
                localUser.setPhotoUrl(currentUser.getPhotoUrl());
            }
            if (!TextUtils.isEmpty(currentUser.getPGCBackground())) {
                localUser.setPGCBackground(currentUser.getPGCBackground());
            }
            localUser.setWebsite(currentUser.getWebsite());
            localUser.setBio(currentUser.getBio());
        }

        return localUser;
    }

    private void signInAnonymouslyWithCallback(Function1<Boolean, Unit> callback) {
        signInAnonymously(callback);
    }

    public boolean isNeedUseLocalInfo() {
        return KeyValueStore.getInstance().getBoolean("user:need_use_local_info", false);
    }

    public void markUploadAnonymousLogin() {
        KeyValueStore.getInstance().put("upload_anonymous_login", Boolean.TRUE);
    }

    public void clearApiAuthorization() {
        KeyValueStore.getInstance().remove("api_authorization");
    }

    /**
     * Returns false until the config is loaded. Otherwise it checks whether the user's proType,
     * including the placeholder's, appears in the config's tags.
     */
    public boolean isProUser() {
        if (ServiceLocator.get(StickerConfig.class).isLoaded()) {
            User currentUser = getCurrentUser();
            return Arrays.asList(ServiceLocator.get(StickerConfig.class).getTags()).contains(currentUser.getProType());
        }

        return false;
    }

    public void syncDeviceInfo(boolean force) {
        syncDeviceInfoWithListener(force, null);
    }

    /**
     * The listener may be null and is passed through unchanged in the posted event.
     */
    public void syncDeviceInfoWithListener(boolean force, @Nullable StateResultListener stateResultListener) {
        FirebaseMessaging.getInstance()
                .getToken()
                .addOnCompleteListener(task -> syncUserInfo(force, stateResultListener, task));
    }

    public enum LoginState {
        LOGIN_NORMAL,
        LOGIN_ANONYMOUS,
        NOT_LOGIN
    }

    /**
     * A provider of "init" marks a user built by anonymous sign-in, so anonymous users count as
     * not logged in.
     */
    @Deprecated
    public boolean isLoggedIn() {
        return user != null && !TextUtils.isEmpty(user.getProviderId()) && !TextUtils.equals(user.getProviderId(), "init");
    }

    /**
     * Called through ThreadUtils.post from setUser; it saves the user as it is when it runs.
     */
    private void saveUserInfo() {
        KeyValueStore.getInstance().put("user_info", JsonModelParser.model2Json(user));
    }
}
