/*
 * Binds the contact row of a pack detail list, showing a heading, a follow button and Facebook and
 * Instagram buttons for the pack's author. Author names fall back to app-wide contacts from
 * ConfigLoader when empty, and each button opens the matching profile through ShareHelper after a
 * repeat-click check.
 */
package com.bratelio.sticker.moudle.detail;

import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.ViewUtils;
import app.config.ConfigLoader;
import db.AppContext;
import analytics.Analytics;
import app.sticker.list.StickerPackRowItem;
import app.helpers.ShareHelper;
import app.helpers.UserHelper;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.pojo.OnlineStickerPack;

public class PackContactViewHolder extends OperateViewHolder {

    public PackContactViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bind(StickerPackRowItem item, StickerPreviewAdapter.StickerActionListener listener) {
        // inflate
        ViewStub viewStub = itemView.findViewById(R.id.contact_area);
        // The stub is inflated on the first bind only; once replaced it is either no longer found
        // or has no parent, and inflating it again would throw.
        if(viewStub != null && viewStub.getParent() != null){
            viewStub.inflate();
        }

        View contactContent = itemView.findViewById(R.id.contact_operate_content);
        OnlineStickerPack pack = item.getOnlineStickerPack();

        // Without a pack the whole contact block is hidden and nothing else is bound.
        if(pack == null){
            contactContent.setVisibility(View.GONE);
            return;
        } else {
            contactContent.setVisibility(View.VISIBLE);
        }

        TextView contactType = itemView.findViewById(R.id.contact_layout_title);
        // A missing author is replaced by a fresh AuthorInfo so the getters below run on a
        // non-null object.
        OnlineStickerPack.AuthorInfo authorInfo = pack.getAuthorInfo() == null ? new OnlineStickerPack.AuthorInfo() : pack.getAuthorInfo();
        // The publisher heading needs both a Facebook and an Instagram name; with only one of them
        // the official heading is shown.
        if(!StringUtils.isEmpty(authorInfo.getFbName()) && !StringUtils.isEmpty(authorInfo.getInsName())){
            contactType.setText(R.string.contact_publisher);
        } else {
            contactType.setText(R.string.contact_official);
        }

        View followBtn = itemView.findViewById(R.id.follow_btn);
        followBtn.setOnClickListener(v-> followAuthor(authorInfo, followBtn, v));
        // Hidden when the author has no id or is already followed, so a click on a visible button
        // starts following.
        followBtn.setVisibility(StringUtils.isEmpty(authorInfo.getId()) || UserHelper.isFollowing(authorInfo.getId()) ? View.GONE : View.VISIBLE);

        View fb = itemView.findViewById(R.id.contact_fb_btn);
        fb.setVisibility(View.VISIBLE);
        TextView fbContact = itemView.findViewById(R.id.contact_fb_link);
        // An empty author name is replaced by the configured contact, and that same value is both
        // shown and passed to openFacebook.
        String fbContactName = StringUtils.isEmpty(authorInfo.getFbName()) ? ConfigLoader.getInstance().getFacebookContact() : authorInfo.getFbName();
        fbContact.setText(fbContactName);
        fb.setOnClickListener(v-> openFacebook(fbContactName, v));

        View ins = itemView.findViewById(R.id.contact_ins_btn);
        ins.setVisibility(View.VISIBLE);
        TextView insContact = itemView.findViewById(R.id.contact_ins_link);
        String insContactName = StringUtils.isEmpty(authorInfo.getInsName()) ? ConfigLoader.getInstance().getInstagramContact() : authorInfo.getInsName();
        insContact.setText(insContactName);
        ins.setOnClickListener(v-> openInstagram(insContactName, v));
    }

    /**
     * isRepeatClick drops a fast double tap first, and the button is hidden right after toggling
     * so a second tap cannot toggle the follow back.
     */
    private static void followAuthor(OnlineStickerPack.AuthorInfo authorInfo, View followBtn, View v){
        if(ViewUtils.isRepeatClick(v)){
            return;
        }

        UserHelper.toggleFollow(authorInfo.getId(), "PackDetail");
        followBtn.setVisibility(View.GONE);
        ToastUtils.showShort(AppContext.getContext(), "Follow Success!");
    }

    private static void openFacebook(String preferUrl, View view){
        if(ViewUtils.isRepeatClick(view)){
            return;
        }

        Analytics.logEvent("PackDetail_FB_Clicked");

        ShareHelper.goFacebook(AppContext.getContext(), ShareHelper.facebookPageUri(AppContext.getContext(), preferUrl));
    }

    private static void openInstagram(String preferUrl, View view){
        if(ViewUtils.isRepeatClick(view)){
            return;
        }

        Analytics.logEvent("PackDetail_Ins_Clicked");

        ShareHelper.goInstagram(AppContext.getContext(), ShareHelper.instagramProfileUri(AppContext.getContext(), preferUrl));
    }
}
