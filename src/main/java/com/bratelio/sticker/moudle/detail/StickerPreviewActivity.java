/*
 * Shows a sticker list in a StickerPreviewFragment over a tinted background that slides in from
 * below and out downward. Callers use start or startWithCollection, which put the stickers and
 * flags into an intent; onCreate sets up the page, and initFragment copies those extras into the
 * fragment's arguments. The isHd and isAnim extras go only to the open event, not to the fragment.
 */
package com.bratelio.sticker.moudle.detail;

import admanager.AdManager;
import app.deeplink.BaseStickerActivity;
import app.config.ConfigLoader;
import logging.Logger;
import placement.AdPlacementUtils;
import app.sticker.config.StickerPreviewFragment;
import analytics.Analytics;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.wastickerkit.keyboard.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StickerPreviewActivity extends BaseStickerActivity {

    private boolean online;

    private void initFragment(){
        Fragment fragment = new StickerPreviewFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Bundle bundle = new Bundle();

        // Extras are copied one by one; the intent's "portal" is passed on as "source", and
        // missing booleans default to false.
        bundle.putInt("pos", getIntent().getIntExtra("pos", 0));
        bundle.putParcelableArrayList("stickers", getIntent().getParcelableArrayListExtra("stickers"));
        bundle.putString("source", getIntent().getStringExtra("portal"));
        bundle.putBoolean("online", getIntent().getBooleanExtra("online", false));
        bundle.putBoolean("anim", getIntent().getBooleanExtra("anim", false));
        bundle.putBoolean("withCollection", getIntent().getBooleanExtra("withCollection", false));
        bundle.putBoolean("isFromMine", getIntent().getBooleanExtra("isFromMine", false));
        bundle.putString("ipPack", getIntent().getStringExtra("ipPack"));

        fragment.setArguments(bundle);

        // replace puts this fragment in discover_layout in place of any fragment already there.
        transaction.replace(R.id.discover_layout, fragment);
        transaction.commit();
    }

    private void initTitleBar(){
        // title
        TextView title = findViewById(R.id.preview_title);
        title.setText(R.string.main_stickers);

        // close
        findViewById(R.id.preview_close).setOnClickListener(this::onCloseClick);
    }

    private void initContent(){
        initTitleBar();
        initFragment();
    }

    /**
     * Does nothing for an empty list and resets an out-of-range position to 0, so position 5 with
     * three stickers opens the first one. Any exception, including one from a null list, is logged
     * and not rethrown.
     */
    public static void start(Context context, int position, List<SimpleSticker> items, boolean online, boolean anim, String portal, int isHd, int isA, boolean isFromMine, String ipPack){
        try {
            if(items.isEmpty()){
                return;
            }

            if(position < 0 || position >= items.size()){
                position = 0;
            }

            Intent intent = new Intent(context, StickerPreviewActivity.class);
            // The list is copied into an ArrayList because putParcelableArrayListExtra accepts
            // only that type.
            intent.putParcelableArrayListExtra("stickers", new ArrayList<>(items));
            intent.putExtra("pos",position);
            intent.putExtra("portal", portal);
            intent.putExtra("online", online);
            intent.putExtra("anim", anim);
            intent.putExtra("isHd", isHd);
            intent.putExtra("isAnim", isA);
            intent.putExtra("isFromMine", isFromMine);
            intent.putExtra("ipPack", ipPack);
            // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an activity.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ContextCompat.startActivity(context, intent, null);
        } catch (Exception e){
            Logger.log("SPActivity",e.getMessage());
        }
    }


    /**
     * Runs the same checks as start, but also sets withCollection and never sets ipPack.
     */
    public static void startWithCollection(Context context, int position, List<SimpleSticker> items, boolean online, boolean anim, String portal, int isHd, int isA, boolean isFromMine, boolean withCollection){
        try {
            if(items.isEmpty()){
                return;
            }

            if(position < 0 || position >= items.size()){
                position = 0;
            }

            // With operation style 1 the launch falls back to start with a null ipPack, dropping
            // withCollection.
            if (ConfigLoader.getInstance().getStickerOperationStyle().getStyle() == 1){
                start(context, position, items, online, anim, portal, isHd, isA, isFromMine, null);
                return;
            }
            Intent intent = new Intent(context, StickerPreviewActivity.class);
            intent.putParcelableArrayListExtra("stickers", new ArrayList<>(items));
            intent.putExtra("pos",position);
            intent.putExtra("portal", portal);
            intent.putExtra("online", online);
            intent.putExtra("anim", anim);
            intent.putExtra("isHd", isHd);
            intent.putExtra("isAnim", isA);
            intent.putExtra("withCollection", withCollection);
            intent.putExtra("isFromMine", isFromMine);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ContextCompat.startActivity(context, intent, null);
        } catch (Exception e){
            Logger.log("SPActivity",e.getMessage());
        }
    }

    /**
     * The exit animation is set after super.finish, so the page slides down on any finish, not
     * only on back.
     */
    @Override
    public void finish(){
        super.finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    /**
     * Animates main_container's background between the transparent and common_black_transparent_20
     * colours over 250 ms; fading in waits 350 ms first, while fading out plays the animation
     * reversed.
     */
    public void animateBackground(boolean animIn){
        ObjectAnimator backColorAnim = ObjectAnimator.ofObject(
                (View) findViewById(com.applovin.sdk.R.id.main_container),
                "backgroundColor",
                new ArgbEvaluator(),
                getResources().getColor(R.color.transparent),
                getResources().getColor(R.color.common_black_transparent_20));

        if(!animIn){
            backColorAnim.reverse();
        }else {
            backColorAnim.setStartDelay(350);
        }

        backColorAnim.setDuration(250);
        backColorAnim.start();
    }

    @Override
    public void onBackPressed() {
        // The fade-out starts before super.onBackPressed, so it is under way as the activity
        // closes.
        animateBackground(false);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slides the page up on entry; the background fade from animateBackground(true) starts 350
        // ms later.
        overridePendingTransition(R.anim.slide_in_up, 0);
        setContentView(R.layout.activity_sticker_preview_style_1);
        online = getIntent().getBooleanExtra("online", false);
        setPageName("StickerPreview");
        animateBackground(true);

        statusBar.setTintColor(R.color.transparent);
        initContent();

        // Preloads the ad for placement "spac1" while the preview is open.
        AdManager.getInstance().preload(AdPlacementUtils.getPlacement("spac1"));

        HashMap<String, String> extra = new HashMap<>();
        // -1 is logged when the caller gave no value.
        extra.put("isHd", String.valueOf(getIntent().getIntExtra("isHd", -1)));
        extra.put("isAnim", String.valueOf(getIntent().getIntExtra("isAnim", -1)));
        Analytics.logEventWithParams("StickerPreview_Open", extra);
    }

    private void onCloseClick(View view){
        onBackPressed();
    }

}
