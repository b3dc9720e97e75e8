/*
 * Shows one sticker's detail page by copying selected intent extras into a ZalteLinFragment hosted
 * in fragment_content. The static openCount goes up in onCreate and down in onDestroy. When it
 * reaches three, the left title bar panel shows a close button that returns to a main screen with
 * FLAG_ACTIVITY_CLEAR_TOP. The fragment shows or hides the HD menu item through its state
 * listener, and a back press first turns HD off before leaving. Reporting goes through an activity
 * result launcher, and the matching result code finishes this page.
 */
package com.bratelio.sticker.moudle.stickers.detail;

import text.StringUtils;
import app.sticker.ViewUtils;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;

import app.config.ConfigLoader;

import app.analytics.EventParams;
import app.analytics.EventReporter;

import app.sticker.ThreadUtils;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.StyleActivity;
import com.bratelio.sticker.moudle.report.ReportPageActivity;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.widgets.CustomTitleBar;

import app.helpers.PageChangeAd;

import pc.ActivityTracker;
import app.detailhost.ZalteLinHost;
import app.ui.TabType;

import analytics.Analytics;

import titlebar.TitleBar;

import base.BaseActivity;
import sticker.base.StickerAssets;

/**
 * Detail page for one sticker. It passes intent extras to ZalteLinFragment, closes after a
 * report, and counts its live instances across the app to offer a close button.
 */
public class ZalteLinActivity extends BaseActivity implements ZalteLinHost {

    /**
     * These are public holders for other classes to use. The tab holder starts at TabType.COMMENT,
     * and the other two start with no value.
     */
    public MutableLiveData<String> titleLiveData = new MutableLiveData<>();
    public MutableLiveData<Boolean> billingLiveData = new MutableLiveData<>();
    public MutableLiveData<TabType> tabLiveData = new MutableLiveData<>(TabType.COMMENT);

    // Number of detail pages currently open
    private static int openCount = 0;

    /**
     * This is set in setupDetailFragment and cleared by removeDetailFragment. onBackPressed checks
     * it for null before use.
     */
    private ZalteLinFragment detailFragment;

    /**
     * This is created hidden in setupTitleBar. Only setMenuVisible changes its visibility
     * afterwards.
     */
    private TitleBar.TitleBarMenuItem menuButton;

    /**
     * It is registered as a field initializer because AndroidX requires registerForActivityResult
     * to be called before the activity is started.
     */
    public ActivityResultLauncher<Intent> reportLauncher = registerForActivityResult(

            new ActivityResultContracts.StartActivityForResult(), this::handleReportResult
    );

    /**
     * Any other result code, such as a plain return from the report page, leaves the detail page
     * open.
     */
    private void handleReportResult(ActivityResult result) {
        // 222 is the result code returned by the report page
        if(result.getResultCode() == 222
                && !ViewUtils.isActivityDead(this)) {
            finish();
        }
    }

    /**
     * The null check and the reset make repeated calls harmless, for example when more than one
     * delayed removal gets posted.
     */
    private void removeDetailFragment() {
        if (detailFragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(detailFragment).commit();
        detailFragment = null;
    }

    /**
     * The count includes this instance. The first detail page sees 1, and a third stacked page
     * sees 3, so it shows the close button.
     */
    private boolean isDeepStack(){ return openCount >= 3;}
    
    /**
     * With CLEAR_TOP, if the chosen main activity is already in the task, the activities above it
     * (including stacked detail pages) are finished.
     */
    private void openMainScreen(){
        boolean isHomePage = StickerAssets.NotiFeatureSwitch.isEnabled();
        Class<?> clazz = isHomePage ? StyleActivity.class : MainActivity.class;
        Intent intent = new Intent(this, clazz);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * The panel is emptied before inflating, so setup does not stack menus. Close visibility is
     * read once here and does not change if openCount changes later.
     */
    private void setupLeftMenu(CustomTitleBar titleBar) {
        LinearLayout leftPannel = titleBar.findViewById(R.id.left_menu_pannel);
        leftPannel.removeAllViews();

        View stickerMenu = LayoutInflater.from(this).inflate(R.layout.sticker_detail_titlebar_left, leftPannel, false);
        leftPannel.addView(stickerMenu);

        ((AppCompatImageView) stickerMenu.findViewById(R.id.back)).setOnClickListener(this::onBackClicked);
        ImageView close = (AppCompatImageView) stickerMenu.findViewById(R.id.close);
        close.setVisibility(isDeepStack()? View.VISIBLE : View.GONE);
        close.setOnClickListener(this::onCloseClicked);

        // The title is only overwritten when isSdPgcInfoEnabled is false; otherwise the layout's
        // own text stays.
        TextView title = stickerMenu.findViewById(androidx.media.R.id.title);
        if (!ConfigLoader.getInstance().isSdPgcInfoEnabled()) {
            title.setText(R.string.main_stickers);
        }
    }

    /**
     * The "portal" extra is passed on under the key "source". Missing extras are stored as null
     * entries, while docName and preview are added only when the intent has them, so those keys
     * are absent rather than null.
     */
    private void setupDetailFragment(){
        detailFragment = new ZalteLinFragment();
        // When the fragment reports HD state, the title bar's HD menu item is shown or hidden to
        // match.
        detailFragment.setHdStateListener(z -> setMenuVisible(z));
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putString("sticker", getIntent().getStringExtra("sticker"));
        bundle.putString("source", getIntent().getStringExtra("portal"));
        bundle.putString("templateId", getIntent().getStringExtra("templateId"));
        bundle.putSerializable("virtualSticker", getIntent().getSerializableExtra("virtualSticker"));
        bundle.putSerializable("mixToolSticker", getIntent().getSerializableExtra("mixToolSticker"));
        bundle.putStringArrayList("tenorTags", getIntent().getStringArrayListExtra("tenorTags"));
        bundle.putParcelable("mineLocalSticker", getIntent().getParcelableExtra("mineLocalSticker"));
        if(getIntent().hasExtra("docName")) {
            bundle.putString("docName", getIntent().getStringExtra("docName"));
        }
        if (getIntent().hasExtra("preview")) {
            bundle.putParcelable("preview", getIntent().getParcelableExtra("preview"));
        }
        detailFragment.setArguments(bundle);
        ft.replace(R.id.fragment_content, detailFragment);
        ft.commit();
    }

    /**
     * The back listener given to the config is onTitleBackClicked. setupLeftMenu then adds its own
     * back and close views to the left panel.
     */
    private void setupTitleBar(){
        menuButton = new TitleBar.ImageMenuItem(this, R.drawable.hd_icon);
        menuButton.setOnClickListener(view -> onBillingMenuClicked(view));
        menuButton.getView().setVisibility(View.GONE);
        CustomTitleBar customTitleBar = findViewById(R.id.title_bar);
        customTitleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.titlebar_bg))
                .setTitleColor(getResources().getColor(R.color.titlebar_title_color))
                .setOnBackClickListener(v -> onTitleBackClicked(v))
                .addMenuItem(menuButton)
                .setBackIcon(R.drawable.thin_back)
                .setShowDivider(true)
                .build());
        if(!ConfigLoader.getInstance().isSdPgcInfoEnabled()) {
            customTitleBar.setTitle(getString(R.string.main_stickers));
        }

        setupLeftMenu(customTitleBar);
    }

    private void setupViews(){
        setupTitleBar();
        setupDetailFragment();
    }

    /**
     * The open count is logged as a string, for example "3". This handler does not call finish()
     * itself; clearing the stack is left to openMainScreen's flag.
     */
    private void onCloseClicked(View view) {
        Analytics.logEventWithParams("ZalteLin_Close", EventReporter
                .newBuilder().put("open_times", ""+openCount).build());
        openMainScreen();
    }

    private static void onBillingMenuClicked(View view) {
        Analytics.logEvent("ZalteLin_Menu_Billing");
    }


    private void onTitleBackClicked(View view) {
        finish();
    }

    /**
     * The null guard covers calls that arrive while menuButton is not yet created.
     */
    private void setMenuVisible(boolean visible) {
        if(menuButton == null) {
            return;
        }
        menuButton.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The fragment is removed 500 ms after the delayed stop callback, through the same null-safe
     * removal.
     */
    @Override
    protected void onStopDelayed() {
        super.onStopDelayed();
        ThreadUtils.postDelayed(this::removeDetailFragment, 500L);
    }

    /**
     * With HD on, the first back press only turns HD off and the page stays. The next press goes
     * to the normal back handling.
     */
    @Override
    public void onBackPressed() {
        if (detailFragment != null
                && detailFragment.isHdEnabled()) {
            detailFragment.setHdEnabled(false);
            return;
        }

        super.onBackPressed();
    }

    /**
     * openCount is incremented before setupViews, so isDeepStack already counts this instance.
     * Missing isHd or isAnim extras are logged as "-1", and an empty portal is logged as "none".
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityTracker.instance.onActivityCreated(hashCode());
        setContentView(R.layout.activity_sticker_detail);
        setPageName("ZalteLin");
        openCount++;
        
        setupViews();
        PageChangeAd.preloadPageChangeAd();
        String portal = getIntent().getStringExtra("portal");
        int isHd = getIntent().getIntExtra("isHd", -1);
        int isAnim = getIntent().getIntExtra("isAnim", -1);
        String author = getIntent().getStringExtra("author");
        Analytics.logEventWithParams("ZalteLin_Open", new EventParams()
                .addPortal(StringUtils.isEmpty(portal) ? "none" : portal)
                .addAuthorType(author)
                .addParam("isHd", String.valueOf(isHd))
                .addParam("isAnim", String.valueOf(isAnim)));
    }

    @Override
    public void reportSticker(OnlineSticker sticker) {
        reportLauncher.launch(ReportPageActivity.Companion.createIntent(this, sticker));
    }

    /**
     * This decrement pairs with the increment in onCreate, keeping the count equal to the number
     * of live instances.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityTracker.instance.onActivityDestroyed();
        openCount--;
    }

    private void onBackClicked(View view){
        finish();
    }


}
