/*
 * Lets a user fill in or correct a pack's name and tags and attach Facebook and Instagram names,
 * then sends them with OnlinePackApi.supplyPackInfo. onCreate takes the pack out of AppContext
 * under a key passed in the intent and finishes at once if it is missing, so initViews and every
 * handler can rely on pack being set. Text watchers keep the submit and add-tag buttons enabled
 * only while input passes the same length rules that addTagFromInput and submitSupply check again.
 * The tags list is the single source for the chips: each add or remove edits it, and
 * refreshTagViews then redraws all chips.
 */
package com.bratelio.sticker.moudle.detail;

import app.sticker.CollectionUtils;
import text.StringUtils;
import app.sticker.ViewUtils;
import app.api.OnlinePackApi;
import db.AppContext;
import dialogs.ToastHelper;
import analytics.Analytics;
import sticker.pack.CustomTagsStore;
import base.BaseActivity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.android.material.internal.FlowLayout;
import app.sticker.ThreadUtils;
import com.calrolin.usercenter.User;
import com.calrolin.usercenter.UserCenter;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.widgets.SimpleTextWatcher;

import java.util.ArrayList;
import java.util.List;

public class PackInfoSupplyActivity extends BaseActivity {

    private EditText nameInput;
    private TextView nameInputTips;
    private EditText tagInput;
    private FlowLayout tagContainer;
    private View tagInputContinue;
    private TextView tagInputMaxTips;
    private View maxTagCountTip;

    private View contactInputArea;
    private ImageView expandContactBtn;

    private EditText fbInput;
    private TextView fbRef;
    private EditText insInput;
    private TextView insRef;
    private View submitBtn;

    private OnlineStickerPack pack;
    /**
     * Working copy of the tags, seeded from the pack in initViews and capped at five by
     * addTagFromInput; submitSupply copies it back onto the pack.
     */
    private List<String> tags = new ArrayList<>();

    private void initViews(){
        submitBtn = findViewById(R.id.submit_btn);

        nameInput = findViewById(R.id.name_input);
        nameInputTips = findViewById(R.id.name_input_tips);
        nameInput.setOnFocusChangeListener(this::onNameFocusChange);
        nameInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                // Submit is enabled only when the trimmed name has at least five characters; for
                // example "  abcd " trims to four and keeps it disabled.
                String name = nameInput.getText().toString().trim();

                if(StringUtils.isEmpty(name) || name.length() < 5){
                    submitBtn.setEnabled(false);
                } else {
                    submitBtn.setEnabled(true);
                }
            }
        });

        tagContainer = findViewById(R.id.tag_container);
        tagInput = findViewById(R.id.tag_input);
        tagInputContinue = findViewById(R.id.tag_input_continue);
        tagInputMaxTips = findViewById(R.id.tag_input_max_tips);
        maxTagCountTip = findViewById(R.id.max_tag_count_tip);
        tagInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            public void afterTextChanged(Editable s) {
                String tag = tagInput.getText().toString().trim();
                // Adding is allowed from three trimmed characters and only while fewer than five
                // tags exist.
                if(StringUtils.isEmpty(tag) || tag.length() < 3 || tags.size() >= 5){
                    tagInputContinue.setEnabled(false);
                } else {
                    tagInputContinue.setEnabled(true);
                }

                // The length tip appears from 18 trimmed characters; this watcher only shows it
                // and does not cut the text.
                if(tag.length() >= 18){
                    tagInputMaxTips.setVisibility(View.VISIBLE);
                } else {
                    tagInputMaxTips.setVisibility(View.INVISIBLE);
                }
            }
        });
        tagInput.setOnEditorActionListener(this::onTagEditorAction);
        tagInputContinue.setOnClickListener(this::onTagContinueClick);

        expandContactBtn = findViewById(R.id.expand_contact_btn);
        contactInputArea = findViewById(R.id.contact_input_area);

        fbInput = findViewById(R.id.fb_input);
        fbRef = findViewById(R.id.fb_ref);
        fbInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable s) {
                if(StringUtils.isEmpty(fbInput.getText().toString())){
                    fbRef.setVisibility(View.INVISIBLE);
                } else {
                    fbRef.setVisibility(View.VISIBLE);
                    // Previews the Facebook address the typed name forms; the name is appended as
                    // typed, without trimming.
                    fbRef.setText("https://www.facebook.com/" + fbInput.getText().toString());
                }
            }
        });

        // Set after the name watcher is attached, so a prefilled name of five or more characters
        // enables submit straight away.
        if(pack != null && !StringUtils.isEmpty(pack.getName())){
            nameInput.setText(pack.getName());
        }
        insInput = findViewById(R.id.ins_input);
        insRef = findViewById(R.id.ins_ref);
        insInput.addTextChangedListener(new SimpleTextWatcher(){
            @Override
            @SuppressLint("SetTextI18n")
            public void afterTextChanged(Editable s) {
                if(StringUtils.isEmpty(insInput.getText().toString())){
                    insRef.setVisibility(View.INVISIBLE);
                } else {
                    insRef.setVisibility(View.VISIBLE);
                    insRef.setText("http://instagram.com/_u/" + insInput.getText().toString());
                }
            }
        });

        // Both fields are prefilled after their watchers are attached, so the link previews appear
        // for saved names.
        User.SNSInfo snsInfo = UserCenter.getInstance().getSnsInfo();
        fbInput.setText(snsInfo.getFbName());
        insInput.setText(snsInfo.getInsName());
        boolean isSnsValid = !StringUtils.isEmpty(snsInfo.getFbName()) || !StringUtils.isEmpty(snsInfo.getInsName());

        // contact area starts collapsed when contact info is already known
        contactInputArea.setVisibility(isSnsValid ? View.INVISIBLE : View.VISIBLE);
        // The arrow rotation pairs with the area state, 180 when collapsed and 0 when open, the
        // same pairing toggleContactArea keeps.
        expandContactBtn.setRotation(isSnsValid ? 180 : 0);
        expandContactBtn.setOnClickListener(this::toggleContactArea);

        findViewById(R.id.close_btn).setOnClickListener(this::onCloseClick);
        submitBtn.setOnClickListener(this::onSubmitClick);

        try {
            nameInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception ignored){
        }
        // pack is non-null here because onCreate finishes before initViews when it is missing.
        if(!CollectionUtils.isEmpty(pack.getTags())){
            tags.addAll(pack.getTags());
            refreshTagViews();
        }
    }

    /**
     * The name tip is hidden while editing and shown again on leaving the field only if the
     * trimmed name is still shorter than five characters.
     */
    private void onNameFocusChange(View v, boolean hasFocus) {
        if(hasFocus){
            nameInputTips.setVisibility(View.INVISIBLE);
        } else {
            String name = nameInput.getText().toString().trim();
            if(StringUtils.isEmpty(name) || name.length() < 5){
                nameInputTips.setVisibility(View.VISIBLE);
            }
        }
    }

    private void toggleContactArea(View v){
        boolean isShown = contactInputArea.getVisibility() == View.VISIBLE;
        isShown = !isShown;

        contactInputArea.setVisibility(isShown ? View.VISIBLE : View.INVISIBLE);
        expandContactBtn.setRotation(isShown ? 0 : 180);

        Analytics.logEvent("PackInfoSupply_Contact_" + (isShown ? "Open" : "Close"));
    }

    private void onCloseClick(View view){
        onBackPressed();
        Analytics.logEvent("PackInfoSupply_Btn_Close_Click");
    }

    private void onSubmitClick(View view){
        if(ViewUtils.isRepeatClick(view)){
            return;
        }

        submitSupply();
    }

    /**
     * Returns true for every action, marking it handled, so only IME_ACTION_DONE adds a tag and no
     * default editor action runs.
     */
    private boolean onTagEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            addTagFromInput();
        }
        return true;
    }

    private void onTagContinueClick(View view){
        addTagFromInput();
    }

    private void onTagClick(TextView tag, String tagStr, View v){
        showTagDeletePopup(tag, tagStr);
    }

    /**
     * List.remove drops the first equal entry; the popup is dismissed only after the chips are
     * redrawn, and any failure is ignored.
     */
    private void removeTag(String tagStr, PopupWindow delPop, View view){
        try {
            tags.remove(tagStr);
            refreshTagViews();

            delPop.dismiss();
        } catch (Exception ignored){
        }
    }

    @SuppressLint("SetTextI18n")
    private void refreshTagViews(){
        // At five tags the tip shows for 2000 ms; removing the pending task first restarts that
        // window on each refresh instead of letting an earlier post hide it early.
        if(tags.size() >= 5){
            maxTagCountTip.setVisibility(View.VISIBLE);
            maxTagCountTip.removeCallbacks(hideTipTask);
            maxTagCountTip.postDelayed(hideTipTask, 2000);
        } else {
            maxTagCountTip.setVisibility(View.INVISIBLE);
        }
        tagInputContinue.setEnabled(tags.size() < 5);
        // All chips are rebuilt from the tags list, and each captures its own string so a tap
        // offers to delete that tag.
        tagContainer.removeAllViews();
        for(String tagStr : tags){
            View tagItemView = LayoutInflater.from(this).inflate(R.layout.pack_info_tag_item_view, null);
            TextView tag = tagItemView.findViewById(R.id.tag_tv);

            tag.setText("#" + tagStr);
            tag.setOnClickListener(v-> onTagClick(tag, tagStr, v));

            tagContainer.addView(tagItemView);
        }
    }

    /**
     * Repeats the watcher's checks because the editor action reaches here regardless of the button
     * state. Clearing the input runs the watcher, and the button is then disabled explicitly as
     * well. An accepted tag is saved to CustomTagsStore before it joins the list.
     */
    private void addTagFromInput(){
        String tagStr = tagInput.getText().toString().trim();
        if (StringUtils.isEmpty(tagStr) || tagStr.length() < 3 || tags.size() >= 5) {
            return;
        }

        tagInput.setText("");
        CustomTagsStore.saveCustomTags(tagStr);
        tags.add(tagStr);
        refreshTagViews();
        tagInputContinue.setEnabled(false);
    }

    private void showTagDeletePopup(View tag, String tagStr){
        // The popup is created around the tag view and then given its own content view;
        // showAsDropDown shifts it up by common_60 so it sits over the chip.
        PopupWindow delPop = new PopupWindow(tag, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        delPop.setClippingEnabled(false);
        delPop.setFocusable(true);
        delPop.setTouchable(true);
        delPop.setOutsideTouchable(true);

        View delPopView = LayoutInflater.from(this).inflate(R.layout.pack_tag_del_pop, null);
        delPopView.setOnClickListener(v->removeTag(tagStr, delPop, v));
        delPop.setContentView(delPopView);
        delPop.showAsDropDown(tag, 0, -ViewUtils.getDimenSize(R.dimen.common_60), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
    }

    /**
     * The name rule is checked again here, and a failure only shows the tip without sending
     * anything.
     */
    private void submitSupply(){
        String name = nameInput.getText().toString().trim();
        if(StringUtils.isEmpty(name) || name.length() < 5){
            nameInputTips.setVisibility(View.VISIBLE);
            return;
        }

        ToastHelper.showLoading(this, getString(R.string.loading), false);

        // tags started as a copy of the pack's own tags, so it replaces them rather than being
        // appended to them again.
        if(!CollectionUtils.isEmpty(tags)){
            // Runs only when the list is non-empty, so removing every chip leaves the pack's tags
            // unchanged.
            pack.setTags(new ArrayList<>(tags));
        }

        // Edits a copy of the stored SNS info, saves it to UserCenter and sends the same object
        // with the pack, so both fields are stored as typed, even when empty.
        User.SNSInfo snsInfo = new User.SNSInfo(UserCenter.getInstance().getSnsInfo());
        snsInfo.setFbName(fbInput.getText().toString());
        snsInfo.setInsName(insInput.getText().toString());

        UserCenter.getInstance().setSnsInfo(snsInfo);
        OnlinePackApi.supplyPackInfo(pack, name, tags, snsInfo);

        ToastHelper.hideLoading(this);
        // The loading dialog is hidden right after the call, and the screen closes 1000 ms later.
        ThreadUtils.runDelayed(this::onBackPressed, 1000);

        Analytics.logEvent("PackInfoSupply_Btn_Submit_Click");
    }

    /**
     * Hides the max-tag tip; refreshTagViews posts it and onDestroy cancels it.
     */
    private Runnable hideTipTask = new Runnable() {
        @Override
        public void run() {
            try{
                maxTagCountTip.setVisibility(View.INVISIBLE);
            } catch (Exception ignored){
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pack_info_supply);
        String sessionId = getIntent().getStringExtra("supply_pack_key");
        // The pack is handed over through AppContext under the key from the intent and removed
        // once read, so it can be taken only once.
        if(StringUtils.isEmpty(sessionId) || !(AppContext.get(sessionId) instanceof OnlineStickerPack)){
            finish();
            return;
        }
        pack = (OnlineStickerPack) AppContext.get(sessionId);
        AppContext.remove(sessionId);
        initViews();

        Analytics.logEvent("PackInfoSupply_Open");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // maxTagCountTip is still null when onCreate finished before initViews, and the catch
        // covers that case.
        try{
            maxTagCountTip.removeCallbacks(hideTipTask);
        } catch (Exception ignored){
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
