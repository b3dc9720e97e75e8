/*
 * Collects a report for one online item: the user toggles any of four reason chips, may type free
 * text, and submits. The item to report is not passed in the intent. submitReport looks it up in
 * AppContext under fixed keys, trying a pack, then a sticker, then a Tenor id, and sends the
 * selected tag keys plus the text through the matching API. After a submit it shows a success
 * toast, sets result 222 and finishes.
 */
package com.bratelio.sticker.moudle.detail;

import text.StringUtils;
import app.sticker.ToastUtils;
import app.api.OnlinePackApi;
import app.api.OnlineStickerApi;
import db.AppContext;
import app.sticker3.StickerHelper;
import app.sticker3.UgcPackHelper;
import app.tenor.TenorReporter;
import analytics.Analytics;
import titlebar.TitleBar;
import base.BaseActivity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.internal.FlowLayout;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.pojo.OnlineSticker;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.widgets.CustomTitleBar;

import java.util.ArrayList;
import java.util.List;

public class ContentReportActivity extends BaseActivity {

    /**
     * Tag keys from getTagKey, in the order the user picked them; toggleTag keeps each key at most
     * once, and the submit methods append "user_input" when text was typed.
     */
    private List<String> selectedTags = new ArrayList<>();

    /**
     * Display strings for the chips; position i here is paired with getTagKey(i), so reordering
     * this array changes which key each label sends.
     */
    private static final int[] reportTagIds = {
            R.string.report_tag_2,
            R.string.report_tag_4,
            R.string.report_tag_1,
            R.string.report_tag_3,
    };

    private void initTitleBar(){
        CustomTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setConfig(new TitleBar.TitleBarConfig.TitleBarConfigBuilder()
                .backgroundColor(getResources().getColor(R.color.titlebar_bg))
                .titleColor(getResources().getColor(R.color.titlebar_title_color))
                .backListener(this::onTitleBackClick)
                .backIcon(R.drawable.thin_back)
                .showBack(true)
                .build());
        titleBar.setTitle(getString(R.string.report_pack_tip));
    }

    private void initViews(){
        EditText editText = findViewById(R.id.report_content);
        FlowLayout container = findViewById(R.id.tag_container);

        // Chips are rebuilt from scratch, one per entry of reportTagIds, and each captures its own
        // key and TextView for the click handler.
        container.removeAllViews();
        for(int i = 0; i<reportTagIds.length;i++){
            View tagItemView = LayoutInflater.from(this).inflate(R.layout.pack_report_tag_item_view, null);
            TextView tag = tagItemView.findViewById(R.id.tag_tv);

            String tagStr = getTagKey(i);
            tag.setText(getString(reportTagIds[i]));
            tag.setOnClickListener(v-> toggleTag(tagStr, tag, v));

            container.addView(tagItemView);
        }

        findViewById(R.id.report_btn).setOnClickListener(this::onSubmitClick);

        // Opening the keyboard on the text field is best effort; any failure is swallowed so the
        // screen still opens.
        try {
            editText.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored){
        }
    }

    /**
     * Adds the key if absent and removes it otherwise, then sets the chip's selected state from
     * the list so the view matches it; two taps on the same chip leave it unselected.
     */
    private void toggleTag(String tagStr, TextView tag, View view){
        if(selectedTags.contains(tagStr)){
            selectedTags.remove(tagStr);
        } else {
            selectedTags.add(tagStr);
        }

        tag.setSelected(selectedTags.contains(tagStr));
    }

    /**
     * Only the first matching AppContext entry is reported: a pack wins over a sticker, and a
     * sticker over a Tenor id. The Tenor branch sends only the id, not the tags or text.
     */
    private void submitReport(String content){
        Object object = AppContext.get("report_online_pack");
        if (object instanceof OnlineStickerPack){
            submitPackReport(content);
        } else if(AppContext.get("report_online_sticker") instanceof OnlineSticker){
            submitStickerReport(content);
        } else if (AppContext.get("report_tenor_id") instanceof String) {
            TenorReporter.INSTANCE.reportTenorIds((String) AppContext.get("report_tenor_id"));
        }

        // The toast, result and finish run whichever branch matched, including when none did.
        ToastUtils.showShort(this, "Report Success!");
        // 222 tells the page that opened the report that it was sent.
        setResult(222);
        finish();
    }

    private void submitPackReport(String content){
        Analytics.logEvent("Pack_Report_Submit");
        OnlineStickerPack pack = (OnlineStickerPack) AppContext.get("report_online_pack");
        // Typed text is flagged by an extra "user_input" tag, and an empty field adds nothing;
        // with "porn" selected and text typed, the tags sent are [porn, user_input].
        if(!StringUtils.isEmpty(content)){
            selectedTags.add("user_input");
        }
        if (pack == null) {
            return;
        }

        OnlinePackApi.operatePackWithTags(
                pack.getIdentifier(),
                OnlinePackApi.PackOperation.fromCode(3),
                selectedTags,
                content,
                0
        );

        UgcPackHelper.markPackUsage(pack.getIdentifier(), 3);
    }

    private void submitStickerReport(String content){
        Analytics.logEvent("Sticker_Report_Submit");
        OnlineSticker sticker = (OnlineSticker) AppContext.get("report_online_sticker");
        if(!StringUtils.isEmpty(content)){
            selectedTags.add("user_input");
        }

        OnlineStickerApi.recordOperation(sticker, OnlineStickerApi.OperationType.REPORT, selectedTags, content);
        StickerHelper.recordOperation(sticker, "report");
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_report);

        initTitleBar();
        initViews();
    }

    /**
     * Maps a chip position to the key sent to the server; initViews only calls it with 0 to 3
     * because reportTagIds has four entries, so the "no" default is not reached from there.
     */
    private String getTagKey(int index) {
        switch (index) {
            case 0:
                return "minors";
            case 1:
                return "porn";
            case 2:
                return "drugs";
            case 3:
                return "violence";
            default:
                return "no";
        }
    }

    private void onTitleBackClick(View v) {
        onBackPressed();
    }

    private void onSubmitClick(View v) {
        submitReport(((EditText) findViewById(R.id.report_content)).getText().toString());
    }
}
