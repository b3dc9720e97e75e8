/*
 * Builds a developer settings screen that shows build, API, user and token details and wires each
 * control to a debug action. Its switches, spinner and seek bar read their starting state from
 * DebugUtils or KeyValueStore and write changes straight back, so the screen holds no settings of
 * its own. Other buttons start one-off actions such as scans, cache clears, opening packs, test
 * pushes, consent reset and the ad inspector. onCreate must set the layout before the setup
 * methods run, because they all call findViewById. The activity keeps two pieces of state: the
 * creation time, which gates the back button, and a view reference that onResume sets and onPause
 * clears to drive a once-a-second refresh of the push wait time.
 */
package com.bratelio.sticker.base;

import app.deeplink.BaseStickerActivity;
import app.deeplink.ContentOpener;
import app.config.ConfigLoader;
import app.helpers.ShareHelper;
import app.fenmenix.NotificationHelper;
import app.fenmenix.PushManager;
import app.sticker.DebugUtils;
import app.sticker.FamilyUtils;
import app.sticker.FileUtils;
import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.UriUtils;
import app.sticker3.PresetPackHelper;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.bratelio.sticker.http.HttpApiHelper;
import consent.CmpHelper;
import titlebar.TitleBar;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.AdInspectorError;
import com.google.android.gms.ads.MobileAds;
import com.calrolin.uikit.widget.ITextView;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.data.config.HttpApisConf;
import com.bratelio.sticker.widgets.CustomTitleBar;

import db.AppContext;

import cleaner.DataCleaner;

import storage.KeyValueStore;

import scanner.WaScanner;

import java.io.File;

import logging.Logger;

import network.ApiClient;

/**
 * Activity whose only lifecycle work is building the controls in onCreate and starting and
 * stopping the push wait-time refresh in onResume and onPause.
 */
public class SuperManActivity extends BaseStickerActivity {
    /**
     * Wall-clock time in milliseconds, stamped in onCreate after the layout and title bar are set
     * up; finishIfPressedTwice measures the back delay from it.
     */
    private long createdTime;
    /**
     * Non-null only between onResume and onPause; refreshPushWaitTime treats null as the signal to
     * stop rescheduling itself.
     */
    private ITextView pushWaitTimeView;

    /**
     * Closes the screen only when at least 2000 ms have passed since onCreate. A back tap at 1500
     * ms after creation returns without effect, while one at 2500 ms calls finish().
     */
    private void finishIfPressedTwice() {
        long pressedTime = System.currentTimeMillis();
        // The comparison is strict, so a press at exactly 2000 ms also finishes.
        if (pressedTime - createdTime < 2000) {
            return;
        } else {
            finish();
        }
    }

    private void setupTitleBar() {
        CustomTitleBar mainTitle = findViewById(R.id.main_title);
        // The back listener routes through onTitleBackClick, so the title-bar back arrow is
        // subject to the same 2-second gate.
        mainTitle.setConfig(new TitleBar.Config.Builder()
                .setBackgroundColor(getResources().getColor(R.color.titlebar_bg))
                .setTitleColor(getResources().getColor(R.color.titlebar_title_color))
                .setBackListener(this::onTitleBackClick)
                .setBackIcon(R.drawable.back)
                .setBackVisible(true)
                .build());
        mainTitle.setTitle(getString(R.string.supper_man));
    }

    /**
     * Fills every info row and binds every control in the layout. Each toggle is set to its stored
     * state before its listener is attached, so the initial setChecked call does not write the
     * value back.
     */
    private void setupSettings() {
        try {
            // Looks up this app's own package. If the lookup throws, the stack trace is printed
            // and the version row keeps its layout text, while the rest of the setup still runs.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            TextView versionInfo = findViewById(R.id.version_info);
            versionInfo.setText(
                    "code:" + pInfo.versionCode +
                            "; name=" + pInfo.versionName + "" +
                            "\nBucket=" + ConfigLoader.getInstance().getApiBucket() + "" +
                            "\nApi version=" + ConfigLoader.getInstance().getAuditChannel()
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        TextView userIdView = findViewById(R.id.user_id);
        String userId = UserCenter.getInstance().getCurrentUser().getId();
        // Shows "NaN" when the current user has no id. The click handler reads the id again at
        // click time rather than reusing this value.
        userIdView.setText(TextUtils.isEmpty(userId) ? "NaN" : UserCenter.getInstance().getCurrentUser().getId());

        View userIdContainer = findViewById(R.id.user_id_container);
        userIdContainer.setOnClickListener(this::copyUserId);

        TextView fcmTokenView = findViewById(R.id.fcm_token);
        // The token is read once here and captured by the click lambda, so a token stored after
        // the screen opens is not what gets copied.
        String fcmToken = KeyValueStore.getInstance().getStringOrDefault("device_id", "null");
        fcmTokenView.setText(TextUtils.isEmpty(fcmToken) ? "NaN" : fcmToken);
        View fcmTokenContainer = findViewById(R.id.fcm_token_container);
        fcmTokenContainer.setOnClickListener((view) -> copyFcmToken(fcmToken, view));

        TextView firebaseTokenView = findViewById(R.id.firebase_token);
        // Unlike the row above, this read passes no default; an empty or missing value is shown as
        // "NaN" and makes the copy handler refuse.
        String firebaseTokenStr = KeyValueStore.getInstance().getString("firebase_token");
        firebaseTokenView.setText(!TextUtils.isEmpty(firebaseTokenStr) ? firebaseTokenStr : "NaN");

        View firebaseTokenContainer = findViewById(R.id.firebase_token_container);
        firebaseTokenContainer.setOnClickListener((view) -> copyFirebaseToken(firebaseTokenStr, view));

        SwitchCompat waSwitch = findViewById(R.id.wa_switch);
        waSwitch.setChecked(DebugUtils.isWaEnabled());

        waSwitch.setOnCheckedChangeListener(SuperManActivity::onWaSwitchChanged);

        SwitchCompat diySwitch = findViewById(R.id.diy_switch);
        diySwitch.setChecked(DebugUtils.isDiyForce());
        diySwitch.setOnCheckedChangeListener(SuperManActivity::onDiySwitchChanged);

        SwitchCompat superModeSwitch = findViewById(R.id.super_mode);
        superModeSwitch.setChecked(DebugUtils.isDebugModeOn());
        superModeSwitch.setOnCheckedChangeListener(SuperManActivity::onSuperModeChanged);

        SwitchCompat defaultDataSwitch = findViewById(R.id.default_data_mode);
        defaultDataSwitch.setChecked(DebugUtils.isDefaultDataMode());
        defaultDataSwitch.setOnCheckedChangeListener(SuperManActivity::onDefaultDataModeChanged);

        SwitchCompat animSwitch = findViewById(R.id.anim_support);
        animSwitch.setChecked(DebugUtils.isAnimSupported());
        animSwitch.setOnCheckedChangeListener(SuperManActivity::onAnimSupportChanged);

        SwitchCompat forceLittleBoy = findViewById(R.id.force_little_boy);
        forceLittleBoy.setChecked(DebugUtils.isForceLittleBoy());
        forceLittleBoy.setOnCheckedChangeListener(SuperManActivity::onForceLittleBoyChanged);

        SwitchCompat forceDownload = findViewById(R.id.force_download);
        // Stored as an int flag, 1 for on and 0 for off, with 0 as the default, so the switch
        // starts off until onForceDownloadChanged writes 1.
        forceDownload.setChecked(KeyValueStore.getInstance().getInt("super_man:wa_to_download_enable_status", 0) == 1);
        forceDownload.setOnCheckedChangeListener(SuperManActivity::onForceDownloadChanged);

        SwitchCompat pushDefault = findViewById(R.id.push_default_open);
        pushDefault.setChecked(KeyValueStore.getInstance().getInt("super_man:push_default_enable_status", 0) == 1);
        pushDefault.setOnCheckedChangeListener(SuperManActivity::onPushDefaultChanged);

        findViewById(R.id.push_default_send).setOnClickListener(SuperManActivity::onPushDefaultSend);

        findViewById(R.id.fb_test_btn).setOnClickListener(this::openFacebookLink);
        // The index of each label must match the branches in onItemSelected: 0 is production, 1 is
        // test, 2 and 3 are the two stage hosts.
        String[] HOST_OPTIONS = {"Product", "Test", "ID -HOST", "BR -HOST"};
        int host_select = 0;
        HttpApisConf conf = ConfigLoader.getInstance().getHttpApisConf();
        // Picks the spinner's starting index by substring match on the configured host. "test" is
        // checked first, so a host containing both "test" and a stage name selects index 1. A host
        // that matches none of them leaves index 0.
        for (int i = 0; i < HOST_OPTIONS.length; i++) {

            if (StringUtils.contains(conf.getHost(), "test")) {
                host_select = 1;
            } else if (StringUtils.contains(conf.getHost(), "asia-stage.backend.example")) {
                host_select = 2;
            } else if (StringUtils.contains(conf.getHost(), "south-stage.backend.example")) {
                host_select = 3;
            }
        }
        AppCompatSpinner ggList = findViewById(R.id.api_spinner);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, HOST_OPTIONS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ggList.setAdapter(adapter);
        ggList.setSelection(host_select);
        // Each selection stores the matching base URL through DebugUtils.setSuperApiHost. Any
        // index other than 1, 2 or 3 falls through to the production URL.
        ggList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i == 3) {
                    DebugUtils.setSuperApiHost("https://south-stage.backend.example");
                } else if (i == 2) {
                    DebugUtils.setSuperApiHost("https://asia-stage.backend.example");
                } else {
                    if (i == 1) {
                        DebugUtils.setSuperApiHost("https://test.backend.example");
                    } else {
                        DebugUtils.setSuperApiHost("https://api.backend.example");
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        final TextView forceLittleBoyRate = findViewById(R.id.force_little_boy_rate);
        forceLittleBoyRate.setText(String.valueOf(DebugUtils.getLittleBoyRate()));
        SeekBar forceLittleBoyRateSeek = findViewById(R.id.force_little_boy_rate_seek);
        // The rate is shown as a float but the seek bar holds tenths as an int, so a rate of 0.75
        // becomes progress 7. The cast truncates, and moving the bar then stores 0.7.
        forceLittleBoyRateSeek.setProgress((int) (DebugUtils.getLittleBoyRate() * 10));
        forceLittleBoyRateSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Divides by 10.f so the result is a float: progress 4 is stored as a rate of 0.4,
                // and the label is then re-read from DebugUtils rather than computed here.
                DebugUtils.setLittleBoyRate(progress / 10.f);
                forceLittleBoyRate.setText(String.valueOf(DebugUtils.getLittleBoyRate()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        findViewById(R.id.send_little_boy_broadcast).setOnClickListener(this::sendLittleBoyBroadcast);

        View clearCaches = findViewById(R.id.clear_caches);
        // The full cache clear runs on a background thread through clearCaches, while the button
        // below clears only the HTTP cache on the calling thread.
        clearCaches.setOnClickListener(SuperManActivity::clearCaches);

        View clearHttpCache = findViewById(R.id.clear_okhttp_caches);
        clearHttpCache.setOnClickListener(SuperManActivity::clearOkHttpCaches);

        final EditText waPath = findViewById(R.id.wa_scan_path);
        // Pre-filled with the scanner's current path; scanWaPath ignores an empty field.
        waPath.setText(WaScanner.getScanPath());
        final View waScan = findViewById(R.id.wa_scan_btn);
        waScan.setOnClickListener((view) -> scanWaPath(waPath, view));

        final EditText openPackEditor = findViewById(R.id.open_pack_editor);
        findViewById(R.id.open_pack_btn).setOnClickListener((view) -> openPack(openPackEditor, view));
        // The long press opens the same content through ContentOpener.openForce; the short press
        // uses ContentOpener.open.
        findViewById(R.id.open_pack_btn).setOnLongClickListener((view) -> openPackForced(openPackEditor, view));

        final EditText forceVersionCodeEditor = findViewById(R.id.force_version_code_editor);
        // The editor is pre-filled with the first install time from ConfigLoader, not a version
        // code; forceVersionCode parses whatever number is in the field when the button is tapped.
        forceVersionCodeEditor.setText(String.valueOf(ConfigLoader.getInstance().getFirstInstallTime()));
        findViewById(R.id.force_version_code_btn).setOnClickListener((view) -> forceVersionCode(forceVersionCodeEditor, view));

        final EditText forceGroupEditor = findViewById(R.id.force_group_editor);
        // The group id is captured once here; the long-click handler logs this captured value even
        // after a new group has been saved.
        final String groupId = UserCenter.getInstance().getRemoteUserGroupId();
        forceGroupEditor.setText(groupId);
        View saveForceGroup = findViewById(R.id.force_group_btn);
        saveForceGroup.setOnClickListener((view) -> saveForceGroup(forceGroupEditor, view));
        saveForceGroup.setOnLongClickListener((view) -> SuperManActivity.onGroupLongClick(groupId, view));

        SwitchCompat proSwitch = findViewById(R.id.pro_switch);
        proSwitch.setChecked(DebugUtils.isProMode());
        proSwitch.setOnCheckedChangeListener(SuperManActivity::onProChanged);

        SwitchCompat skipLimit = findViewById(R.id.skip_chat_limit_switch);
        skipLimit.setChecked(DebugUtils.isDebugSkipChatLimit());
        skipLimit.setOnCheckedChangeListener(SuperManActivity::onSkipChatLimitChanged);

        View cmpReset = findViewById(R.id.reset_cmp);
        cmpReset.setOnClickListener(this::resetCmp);

        View showWaNotif = findViewById(R.id.show_wa_notif);
        showWaNotif.setOnClickListener(this::showWaNotif);
        View admobInspector = findViewById(R.id.admob_inspector);
        admobInspector.setOnClickListener(this::openAdInspector);
    }

    /**
     * Shows the stored insert key, if there is one, and saves the field's text on tap. The field
     * keeps its layout text when the stored key is empty.
     */
    private void setupInsertKey() {
        EditText ed = findViewById(R.id.insert_key);
        String insertKey = KeyValueStore.getInstance().getString("ONLINE_INSERT_KEY");
        if (!StringUtils.isEmpty(insertKey)) {
            ed.setText(insertKey);
        }
        View insert = findViewById(R.id.insert);
        insert.setOnClickListener((view -> saveInsertKey(ed, view)));
    }

    private void openFacebookLink(View view) {
        EditText editText = findViewById(R.id.fb_link);
        // The field's text is appended unencoded after the href parameter of a Facebook app URI,
        // which ShareHelper then opens.
        String url = "fb://facewebmodal/f?href=" + editText.getText().toString();
        ShareHelper.goFacebook(this, UriUtils.parseUri(url));
    }

    /**
     * Runs only through clearCaches, so it is off the main thread. It clears app data first and
     * then runs PresetPackHelper.initPresets, then deletes the "AppApi" folder in the cache
     * directory and clears both HTTP caches.
     */
    private static void clearAppCaches() {
        DataCleaner.clear();
        PresetPackHelper.initPresets();
        FileUtils.deletePath(AppContext.get().getCacheDir().getAbsolutePath() + File.separator + "AppApi");

        HttpApiHelper.clearHttpCache();
        ApiClient.getInstance().clearCache();
    }

    /**
     * Empty input is ignored; any other text is passed to WaScanner as typed, with no check that
     * the path exists.
     */
    private static void scanWaPath(EditText waPath, View view) {
        String path = waPath.getText().toString();
        if (StringUtils.isEmpty(path)) return;
        WaScanner.scan(path);
    }

    /**
     * Copies the current user id as plain text and confirms with a toast. If the id is empty it
     * shows a "NaN" toast instead and leaves the clipboard untouched.
     */
    private void copyUserId(View view) {
        if (TextUtils.isEmpty(UserCenter.getInstance().getCurrentUser().getId())) {
            ToastUtils.showShort(this, "user id NaN");
            return;
        }
        ClipData clipData = ClipData.newPlainText("text", UserCenter.getInstance().getCurrentUser().getId());
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showShort(this, "copy user id succ");
        Logger.debug("SuperManActivity", "user id:" + UserCenter.getInstance().getCurrentUser().getId());
    }

    private void openPack(EditText openPackEditor, View btn) {
        String content = openPackEditor.getText().toString();
        if (StringUtils.isEmpty(content)) return;
        ContentOpener.open(this, content, "online");
    }

    /**
     * Always returns true so the long press consumes the event and the short-click handler does
     * not also fire, even when the field is empty.
     */
    private boolean openPackForced(EditText openPackEditor, View btn) {
        String content = openPackEditor.getText().toString();
        if (StringUtils.isEmpty(content)) return true;
        ContentOpener.openForce(this, content, "online");
        return true;
    }

    /**
     * Parses the field as a long and stores it through DebugUtils.setSuperVersionCode, then passes
     * the same text to ContentOpener.open.
     */
    private void forceVersionCode(EditText editor, View view) {
        String content = editor.getText().toString();
        if (StringUtils.isEmpty(content)) {
            return;
        }
        // A non-numeric entry such as "12a" makes parseLong throw; the catch swallows it, so
        // nothing is stored and no toast appears.
        try {
            DebugUtils.setSuperVersionCode(Long.parseLong(content));
            ToastUtils.showShort(this, "ok");
            ContentOpener.open(this, content, "online");
        } catch (Throwable ignored) {
        }
    }

    /**
     * Copies the token captured during setup. An empty token gets a "NaN" toast and no clipboard
     * write.
     */
    private void copyFcmToken(String fcmToken, View view) {
        if (TextUtils.isEmpty(fcmToken)) {
            ToastUtils.showShort(this, "fcm token NaN");
            return;
        }
        ClipData clipData = ClipData.newPlainText("text", fcmToken);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showShort(this, "copy fcm token succ");
        Logger.debug("SuperManActivity", "fcm token:" + fcmToken);
    }

    /**
     * Works the same way as copyFcmToken, with the Firebase token captured during setup.
     */
    private void copyFirebaseToken(String firebaseToken, View view) {
        if (TextUtils.isEmpty(firebaseToken)) {
            ToastUtils.showShort(this, "firebase token NaN");
            return;
        }
        ClipData clipData = ClipData.newPlainText("text", firebaseToken);
        ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboardManager.setPrimaryClip(clipData);
        ToastUtils.showShort(this, "copy firebase token succ");
        Logger.debug("SuperManActivity", "firebase_token:" + firebaseToken);
    }

    /**
     * Stores the trimmed group id as an override and sets "join_group" to false in the same store,
     * so any code reading that flag sees it reset whenever a new group is forced.
     */
    private void saveForceGroup(EditText forceGroup, View view) {
        if (StringUtils.isEmptyText(forceGroup.getText())) {
            return;
        }
        String userGroup = forceGroup.getText().toString().trim();
        KeyValueStore.getInstance().put("super_remote_user_group_id", userGroup);
        KeyValueStore.getInstance().put("join_group", Boolean.FALSE);
        ToastUtils.showShort(this, "ok");
    }

    /**
     * Saves the raw text, which may be empty, with no trimming or check; the toast is shown before
     * the write.
     */
    private void saveInsertKey(EditText ed, View view) {
        ToastUtils.showShort(this, "saved");
        KeyValueStore.getInstance().put("ONLINE_INSERT_KEY", ed.getText().toString());
    }

    /**
     * Updates the label and posts itself again after 1000 ms, giving a once-a-second loop. onPause
     * sets the field to null, so the next queued run returns early and the loop ends until
     * onResume starts it again.
     */
    private void refreshPushWaitTime() {
        if (pushWaitTimeView == null) {
            return;
        }
        String waitTime = PushManager.PushManagerInstance.getWaitTimeText();
        pushWaitTimeView.setText(waitTime);
        pushWaitTimeView.postDelayed(this::refreshPushWaitTime, 1000);
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // View
        setContentView(R.layout.activity_superman);
        //title
        setupTitleBar();
        // Stamped after setContentView and the title bar setup, so the 2-second back gate counts
        // from the end of that work.
        createdTime = System.currentTimeMillis();
        // settings
        setupSettings();
        setupInsertKey();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing the reference is what stops the self-posting refresh loop; the runnable already
        // queued still runs once and returns at the null check.
        pushWaitTimeView = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The view is looked up again on each resume because onPause discards the reference.
        pushWaitTimeView = findViewById(R.id.push_default_wait_time);
        refreshPushWaitTime();
    }

    /**
     * Bound as the title-bar back listener; it does nothing in the first 2000 ms after onCreate.
     */
    private void onTitleBackClick(View view) {
        finishIfPressedTwice();
    }

    /**
     * Like the other switch handlers below, it writes the new state straight through to
     * DebugUtils, so the change persists beyond this screen.
     */
    private static void onWaSwitchChanged(CompoundButton view, boolean onOff) {
        DebugUtils.setWaEnable(onOff);
    }

    private static void onDiySwitchChanged(CompoundButton view, boolean onOff) {
        DebugUtils.setDiyForce(onOff);
    }

    private static void onSuperModeChanged(CompoundButton view, boolean onOff) {
        DebugUtils.setDebugMode(onOff);
    }

    private static void onDefaultDataModeChanged(CompoundButton view, boolean onOff) {
        DebugUtils.setDefaultDataMode(onOff);
    }

    private static void onAnimSupportChanged(CompoundButton view, boolean onOff) {
        DebugUtils.setAnimSupported(onOff);
    }

    private static void onForceLittleBoyChanged(CompoundButton view, boolean b) {
        DebugUtils.setForceLittleBoy(b);
    }

    private static void onForceDownloadChanged(CompoundButton view, boolean b) {
        // Writes 1 for on and 0 for off, which is the encoding setupSettings compares against when
        // it restores the switch.
        KeyValueStore.getInstance().put("super_man:wa_to_download_enable_status", b ? 1 : 0);
    }

    private static void onPushDefaultChanged(CompoundButton view, boolean b) {
        KeyValueStore.getInstance().put("super_man:push_default_enable_status", b ? 1 : 0);
    }

    private static void onPushDefaultSend(View view) {
        PushManager.PushManagerInstance.sendDefaultPush();
    }

    private void sendLittleBoyBroadcast(View view) {
        // Passes the application context, not the activity, with a fixed package name as the
        // broadcast target.
        FamilyUtils.sendLittleBoyBroadcast(getApplicationContext(),"com.dratetia.textsticker");
    }

    private static void clearCaches(View view) {
        // Moves clearAppCaches off the UI thread, since it deletes files and clears several
        // caches.
        ThreadUtils.runOnBackground(SuperManActivity::clearAppCaches);
    }

    private static void clearOkHttpCaches(View view) {
        HttpApiHelper.clearHttpCache();
    }

    /**
     * Logs the group id captured when the screen was built and returns true to consume the long
     * press, so the save click does not also fire.
     */
    private static boolean onGroupLongClick(String groupId, View view) {
        Logger.debug("SuperManActivity", "group id =" + groupId);
        return true;
    }

    private static void onProChanged(CompoundButton view, boolean onOff) {
        DebugUtils.setProMode(onOff);
    }

    private static void onSkipChatLimitChanged(CompoundButton view, boolean onOff) {
        DebugUtils.setDebugSkipChatLimit(onOff);
    }

    private void resetCmp(View view) {
        // Passes this activity to CmpHelper to reset the consent form.
        CmpHelper.resetConsentForm(this);
    }

    private void showWaNotif(View view) {
        NotificationHelper.sendNotification(this);

    }

    /**
     * Receives the result when the ad inspector closes and only logs it; err may be null when
     * nothing went wrong.
     */
    private static void onAdInspectorClosed(AdInspectorError err) {
        Logger.debug("SuperManActivity", "onAdInspectorClosed. err: " + err);
    }

    private void openAdInspector(View view) {
        // Opens the Google Mobile Ads inspector over this activity and reports its close result to
        // onAdInspectorClosed.
        MobileAds.openAdInspector(this, SuperManActivity::onAdInspectorClosed);
    }
}
