/*
 * Shows stickers for one tag. start() builds an intent with portal, title and tag extras and
 * launches it; it adds NEW_TASK when the context is not an Activity and logs any failure instead
 * of throwing. onCreate finishes at once unless a "tag" extra is present. Otherwise it sets up the
 * title bar and gives a copy of all intent extras to a TagStickerFragment.
 */
package com.bratelio.sticker.moudle.tag;

import text.StringUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.widgets.CustomTitleBar;

import app.deeplink.BaseStickerActivity;

import analytics.Analytics;

import titlebar.TitleBar;

import logging.Logger;

import tagsticker.TagStickerFragment;

public class TagStickerActivity extends BaseStickerActivity {
    private void setupTitleBar(String title) {
        CustomTitleBar customTitleBar = findViewById(R.id.title_bar);
        customTitleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .setBackgroundColor(getResources().getColor(R.color.titlebar_bg))
                .setTitleColor(getResources().getColor(R.color.titlebar_title_color))
                .setOnBackClickListener(v -> onBackClicked(v))
                .setBackIcon(R.drawable.thin_back)
                .setShowDivider(true)
                .build());
        // An empty title falls back to the app name. For example, start(ctx, "", "cats", p) shows
        // app_name.
        customTitleBar.setTitle(StringUtils.isEmpty(title) ? getString(R.string.app_name) : title);
    }

    private void showTagFragment(String title) {
        setupTitleBar(title);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        TagStickerFragment tagStickerFragment = new TagStickerFragment();
        // new Bundle(extras) copies the extras mapping, so the fragment receives portal, title and
        // tag under the same keys.
        Bundle bundle = new Bundle(getIntent().getExtras());
        tagStickerFragment.setArguments(bundle);
        ft.replace(R.id.fragment_content, tagStickerFragment);
        ft.commit();
    }

    public static void start(Context context, String title, String tag, String portal) {
        try {
            Intent intent = new Intent(context, TagStickerActivity.class);
            intent.putExtra("portal", portal);
            intent.putExtra("title", title);
            intent.putExtra("tag", tag);
            // Starting an activity from a non-Activity context such as a Service or the
            // Application requires NEW_TASK. setFlags replaces all flags, but none were set before
            // this point.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            Bundle bundle = new Bundle();
            // The options bundle is empty, so no launch options are applied.
            ContextCompat.startActivity(context, intent, bundle);
        } catch (Exception e) {
            Logger.error("TagSticker", e.getMessage());
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        Intent intent = getIntent();
        // Only the "tag" extra is required. A missing title falls through to the app_name fallback
        // in setupTitleBar.
        if(intent != null && intent.hasExtra("tag")) {
            String title = intent.getStringExtra("title");
            showTagFragment(title);
            Analytics.logEvent("STag_Open");
        } else {
            finish();
        }
    }

    private void onBackClicked(View v) {
        finish();
    }
}
