/*
 * Shows a discovery sticker list. onCreate inflates the layout, then configures the title bar and
 * places a new StickerListFragment3 in the discover_layout container. The title bar's back button
 * finishes the activity.
 */
package com.bratelio.sticker.moudle.stickers;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import app.stickerlist.StickerListFragment3;

import app.deeplink.BaseStickerActivity;

import titlebar.TitleBar;

public class StickerDiscoverActivity extends BaseStickerActivity {

    private CustomTitleBar titleBar;

    /**
     * replace() removes any fragment already added to discover_layout before adding this one.
     * commit() schedules the transaction; it does not run at once.
     */
    private void showDiscoverFragment(){
        StickerListFragment3 discoveryListFragment = new StickerListFragment3();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.discover_layout, discoveryListFragment);
        ft.commit();
    }

    private void setupTitleBar() {
        titleBar = findViewById(R.id.main_title);
        // The back listener goes through onBackClicked, which only calls finish().
        TitleBar.TitleBarConfig config = new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.colorAccent))
                .setTitleColor(getResources().getColor(R.color.white))
                .setOnBackClickListener(v -> onBackClicked(v))
                .setBackIcon(R.drawable.back)
                .setTitleCentered(true)
                .build();
        titleBar.setConfig(config);
        titleBar.setTitle(getString(R.string.discover));
    }

    private void setupViews(){
        setupTitleBar();
        showDiscoverFragment();
    }

    /**
     * setContentView must run before setupViews, because findViewById and the fragment container
     * both need the inflated layout.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_discover);
        setupViews();
    }

    private void onBackClicked(View view) {
        finish();
    }
}
