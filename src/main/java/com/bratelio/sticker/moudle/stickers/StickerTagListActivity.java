/*
 * Shows the sticker tag list. onCreate sets the shared common layout, logs an open event, then
 * builds the title bar and places a new StickerTagListFragment in fragment_content. The activity
 * keeps that fragment so the removeFragment override can detach this exact instance later.
 */
package com.bratelio.sticker.moudle.stickers;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import app.stickerlist.StickerTagListFragment;

import app.deeplink.BaseStickerActivity;

import analytics.Analytics;

import titlebar.TitleBar;

public class StickerTagListActivity extends BaseStickerActivity {

    /**
     * This is null until showTagListFragment runs and again after removeFragment has detached it.
     */
    private StickerTagListFragment tagListFragment;

    private void setupTitleBar() {
        CustomTitleBar customTitleBar = findViewById(R.id.title_bar);
        customTitleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.titlebar_bg))
                .setTitleColor(getResources().getColor(R.color.titlebar_title_color))
                .setOnBackClickListener(v -> onBackClicked(v))
                .setBackIcon(R.drawable.thin_back)
                .setShowDivider(true)
                .build());
        customTitleBar.setTitle(getString(R.string.sticker_tags_title));
    }

    /**
     * Title bar setup is done here, so it runs only when the fragment is shown. The layout must
     * already be set, or findViewById returns nothing to configure.
     */
    private void showTagListFragment(){
        setupTitleBar();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        tagListFragment = new StickerTagListFragment();
        ft.replace(R.id.fragment_content, tagListFragment);
        ft.commit();
    }

    private void onBackClicked(View v) {
        finish();
    }

    /**
     * The base class's removal runs first, then the kept fragment is removed. The null check plus
     * the reset to null make a second call do nothing.
     */
    @Override
    protected void removeFragment() {
        super.removeFragment();
        if (tagListFragment == null) {
            return;
        }
        getSupportFragmentManager().beginTransaction().remove(tagListFragment).commit();
        tagListFragment = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        // The event is logged before the fragment is added, so it is recorded even if the
        // transaction is still pending.
        Analytics.logEvent("StickerTagList_Open");
        showTagListFragment();
    }
}
