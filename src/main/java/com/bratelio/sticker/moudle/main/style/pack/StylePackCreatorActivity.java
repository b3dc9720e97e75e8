/*
 * Screen for creating a new empty sticker pack from a pack name and a creator name. Intent extras
 * set whether the animated switch starts checked, whether it is locked, and whether the new pack's
 * detail page opens afterwards. Pressing submit validates the inputs and creates the pack on a
 * background task, then hops back to the UI thread to report failure or to set result 222, finish
 * and optionally open the pack. onResume fills the creator field with the logged-in user's name.
 */
package com.bratelio.sticker.moudle.main.style.pack;

import app.config.ConfigLoader;
import app.deeplink.BaseStickerActivity;
import app.deeplink.ContentOpener;
import app.helpers.PackHelper;
import app.sticker.KeyboardUtils;
import text.StringUtils;
import app.sticker.ToastUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.sticker.ThreadUtils;
import com.calrolin.usercenter.UserCenter;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.pojo.StickerPack;

import db.AppContext;
import app.task.BackgroundTask;
import tasks.UiTask;
import analytics.Analytics;
import dialogs.ToastHelper;
import anim.AnimHelper;

import java.util.Arrays;

public class StylePackCreatorActivity extends BaseStickerActivity {

    /**
     * These three are overwritten from the "need_2_detail", "force" and "anim" extras in onCreate
     * before initViews reads them.
     */
    private boolean needDetail = true;
    private boolean forced = false;
    private boolean animated = false;

    private EditText nameInput;
    private EditText creatorInput;
    private SwitchCompat animSwitch;

    private void initViews() {
        View submitButton = findViewById(R.id.submit_btn);
        nameInput = findViewById(R.id.name_input);
        creatorInput = findViewById(R.id.creator_input);

        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClicked);
        submitButton.setOnClickListener(this::onSubmitClicked);
        KeyboardUtils.showKeyboard(this, nameInput);

        animSwitch = findViewById(R.id.anim_switch);
        // The switch is hidden when the config says animation is unsupported; when forced, it is
        // locked at its initial animated value.
        animSwitch.setVisibility(ConfigLoader.getInstance().isAnimSupported() ? View.VISIBLE : View.GONE);
        animSwitch.setChecked(animated);
        animSwitch.setEnabled(!forced);
    }

    private void onCloseClicked(View v) {
        // Hides the keyboard for both inputs before leaving the screen.
        KeyboardUtils.hideKeyboard(this, Arrays.asList(new View[]{creatorInput, nameInput}));
        onBackPressed();
        Analytics.logEvent("StylePackCreator_Btn_Close_Click");
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_style_pack_creator);
        forced = getIntent().getBooleanExtra("force", false);
        animated = getIntent().getBooleanExtra("anim", false);
        needDetail = getIntent().getBooleanExtra("need_2_detail", true);
        initViews();
        Analytics.logEvent("StylePackCreator_Open");
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog still showing if the screen is destroyed while a pack is
        // being created.
        ToastHelper.dismissLoading(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so a logged-in user's name replaces whatever was typed in the
        // creator field.
        if (creatorInput != null && UserCenter.getInstance().isLoggedIn()) {
            creatorInput.setText(UserCenter.getInstance().getCurrentUser().getName());
        }
    }

    private void onSubmitClicked(View view) {
        createPack();
    }

    /**
     * Input is read and checked inside the background task. Both trimmed names need at least 3
     * characters; for example " ab " trims to "ab" (length 2), so the error tip shakes and a hide
     * is scheduled 3000 ms later.
     */
    private void createPack() {
        ThreadUtils.schedule(new BackgroundTask() {

            @Override
            public void run() {
                String packName = nameInput.getText().toString().trim();
                String creatorName = creatorInput.getText().toString().trim();
                if (StringUtils.isBlank(creatorName) || creatorName.length() < 3
                        || StringUtils.isBlank(packName) || packName.length() < 3) {
                    ThreadUtils.execute(new UiTask() {
                        @Override
                        public void execute() {
                            AnimHelper.shake(findViewById(R.id.input_error_tip), 3, null);
                        }
                    }, 0, 0);
                    ThreadUtils.schedule(this::hideErrorTip, 3000);
                    return;
                }

                ToastHelper.showLoading(StylePackCreatorActivity.this, getString(R.string.loading), false);
                // A null pack shows the failure toast; otherwise the UI step runs after a 1000 ms
                // delay.
                StickerPack pack = PackHelper.createEmptyPack(packName, creatorName, animSwitch.isChecked());
                if (pack == null) {
                    onAddFailed();
                } else {
                    ThreadUtils.schedule(() -> onPackReady(pack), 1000);
                }

            }

            private void hideErrorTip() {
                AnimHelper.stop(findViewById(R.id.input_error_tip), 1, null);
            }

            private void onPackReady(StickerPack pack) {
                onPackCreated(pack.getIdentifier());
            }

        }, 0);
    }

    private void onAddFailed() {
        ThreadUtils.execute(new UiTask() {
            @Override
            public void execute() {
                ToastHelper.dismissLoading(StylePackCreatorActivity.this);
                ToastUtils.showLong(StylePackCreatorActivity.this, "Add Failed, Please try again!");
            }
        }, 0, 0);
    }

    private void onPackCreated(String packId) {
        ThreadUtils.execute(new UiTask() {
            @Override
            public void execute() {
                // Result code 222 tells the caller a pack was created. The detail page is opened
                // with the AppContext context rather than this finishing activity, and the submit
                // event is only logged on success.
                setResult(222);
                finish();
                if (needDetail) {
                    ContentOpener.openPackById(AppContext.getContext(), packId, "StyleCreator");
                }
                Analytics.logEvent("StylePackCreator_Btn_Submit_Click");
            }
        }, 0, 0);
    }

}
