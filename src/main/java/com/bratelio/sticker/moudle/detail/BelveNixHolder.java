/*
 * Fills the header row of a sticker pack detail list from a StickerPackRowItem that carries either
 * an online pack or a local pack. bind inflates the header stub, then sets the name, author,
 * avatar and sticker count, and wires the add, Facebook, Instagram and optional website clicks.
 * The private helpers below run later, from those click listeners. Online packs take their author
 * data from AuthorInfo, while local packs use the publisher and the signed-in user. A row item
 * with neither pack hides the whole row.
 */
package com.bratelio.sticker.moudle.detail;

import app.sticker.CollectionUtils;
import app.sticker.ImageLoader;
import text.StringUtils;
import app.sticker.ToastUtils;
import app.sticker.UriUtils;
import app.sticker.ViewUtils;

import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.config.ConfigLoader;

import com.facebook.drawee.view.SimpleDraweeView;
import com.calrolin.usercenter.UserCenter;
import com.wastickerkit.keyboard.R;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.bratelio.sticker.widgets.CircleAvatarView;

import db.AppContext;

import java.util.List;

import app.helpers.ShareHelper;
import app.helpers.WhatsAppHelper;
import analytics.Analytics;
import app.deeplink.ContentOpener;
import app.sticker.list.StickerPackRowItem;
import app.analytics.EventReporter;
import logging.Logger;

public class BelveNixHolder extends OperateViewHolder {

    /**
     * Repeated taps and a missing listener are ignored. Fewer than three counted stickers only
     * shows a tip: with finalSize 2 a toast appears and the method returns, while with 3 the
     * canWaDownload value is forwarded to onSelectionChanged.
     */
    private void handleAddClick(StickerPreviewAdapter.StickerActionListener listener, int count, boolean canWaDownload, View v) {
        if (ViewUtils.isRepeatClick(v) || listener == null) {
            return;
        }
        if (count < 3) {
            ToastUtils.showShortRes(itemView.getContext(), R.string.style_detail_tips);
            return;
        }
        listener.onSelectionChanged(canWaDownload);
    }

    /**
     * Author name and avatar taps on an online pack reach the listener's onItemClick with the
     * whole row item. The listener is not null-checked here.
     */
    private static void dispatchAuthorClick(StickerPreviewAdapter.StickerActionListener listener, StickerPackRowItem item, View v) {
        listener.onItemClick(v, item);
    }

    public BelveNixHolder(View itemView) {
        super(itemView);
    }

    /**
     * name is the page name resolved in bind, either the author's or the configured contact. A
     * repeated tap returns before the analytics event, so a double tap is logged once.
     */
    private static void openFacebook(String name, View v) {
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        Analytics.logEvent("PackDetail_FB_Clicked");
        ShareHelper.goFacebook(AppContext.get(), ShareHelper.facebookPageUri(AppContext.get(), name));
    }

    /**
     * Works like openFacebook, but builds an Instagram profile URI and logs its own event.
     */
    private static void openInstagram(String name, View v) {
        if (ViewUtils.isRepeatClick(v)) {
            return;
        }
        Analytics.logEvent("PackDetail_Ins_Clicked");
        ShareHelper.goInstagram(AppContext.get(), ShareHelper.instagramProfileUri(AppContext.get(), name));
    }

    /**
     * Called only when the config flag is on. It returns early when there is no online pack or no
     * author info, and then neither row's visibility is changed.
     */
    private void bindWebsiteRow(View root, StickerPackRowItem item) {
        OnlineStickerPack sticker = item.getOnlineStickerPack();

        if (sticker == null) {
            return;
        }
        OnlineStickerPack.AuthorInfo authorInfo = sticker.getAuthorInfo();
        if (authorInfo == null) {
            return;
        }

        String web = authorInfo.getWebsite();
        View publishLayout = root.findViewById(R.id.publish_layout);
        View webLayout = root.findViewById(R.id.website_layout);
        TextView textView = root.findViewById(R.id.website);
        textView.setText(UriUtils.getHostAndPath(web));

        // Without a website the publish row is shown instead of the link row
        boolean showPublish = StringUtils.isEmpty(web);
        publishLayout.setVisibility(showPublish ? View.VISIBLE : View.GONE);
        webLayout.setVisibility(showPublish ? View.GONE : View.VISIBLE);

        // The listener is attached even when the website row is hidden, so it can only fire while
        // that row is visible.
        webLayout.setOnClickListener(it -> openAuthorLink(authorInfo, root, web, it));
    }

    private static void openAuthorLink(OnlineStickerPack.AuthorInfo author, View root, String web, View it) {
        // Concatenating with "" turns a null artist into the string "null" instead of passing a
        // null parameter.
        Analytics.logEventWithParams("User_Link_Click", EventReporter.newBuilder()
                .put("portal", "PackDetail")
                .put("artist", "" + author.getArtist())
                .build());
        ContentOpener.openUrlChooser(root.getContext(), web, "Open Url");
    }

    @Override
    public void bind(StickerPackRowItem item, StickerPreviewAdapter.StickerActionListener listener) {
        Logger.d("BelveNixHolder", "render");
        itemView.setVisibility(View.VISIBLE);
        // Holds the negation of WhatsAppHelper.canWaDownload(false). This inverted value is the
        // one the add click passes on.
        boolean canWaDownload = !WhatsAppHelper.canWaDownload(false);
        ViewStub viewStub = itemView.findViewById(R.id.header_area);
        // An inflated ViewStub no longer has a parent, so a second bind skips inflation. The
        // findViewById calls below need the inflated header.
        if (viewStub != null && viewStub.getParent() != null) {
            viewStub.inflate();
        }
        View adBar = itemView.findViewById(R.id.ad_logo);

        TextView name = itemView.findViewById(R.id.pack_name);
        View userContainer = itemView.findViewById(R.id.user_card);
        View addContainer = itemView.findViewById(R.id.add_container);
        TextView authorName = itemView.findViewById(R.id.author);

        CircleAvatarView avatarView = itemView.findViewById(R.id.user_avatar);
        SimpleDraweeView avatar = avatarView.getSimpleDraweeView();
        // The user card is hidden for both pack kinds, but only online packs get author click
        // listeners.
        if (item.getOnlineStickerPack() != null) {
            userContainer.setVisibility(View.GONE);
            OnlineStickerPack sticker = item.getOnlineStickerPack();
            name.setText(sticker.getName());
            authorName.setText(sticker.getAuthorInfo() != null ? sticker.getAuthorInfo().getName() : "");

            View.OnClickListener listener1 = v -> dispatchAuthorClick(listener, item, v);
            authorName.setOnClickListener(listener1);
            avatar.setOnClickListener(listener1);

        } else if (item.getStickerPack() != null) {
            userContainer.setVisibility(View.GONE);
            StickerPack sticker = item.getStickerPack();
            name.setText(sticker.getName());
            authorName.setText(sticker.getPublisher());
        } else {
            itemView.setVisibility(View.GONE);
        }
        if (item.getOnlineStickerPack() != null && item.getOnlineStickerPack().getAuthorInfo() != null) {
            // An online pack shows its author's avatar and name. A local pack shows the signed-in
            // user's photo and name instead.
            ImageLoader.loadAvatar(avatar, item.getOnlineStickerPack().getAuthorInfo().getAvartar(), item.getOnlineStickerPack().getAuthorInfo().getName());
        } else if (item.getStickerPack() != null) {
            ImageLoader.loadAvatar(avatar, UserCenter.getInstance().getPhotoUrl(), UserCenter.getInstance().getCurrentUser().getName());
        }

        // For an online pack, the count is the number of MEDIUM thumbnails, and only when author
        // info exists; otherwise it stays 0. The local-pack count is computed afterwards, so it
        // wins when both packs are present.
        int size = 0;
        if (item.getOnlineStickerPack() != null && item.getOnlineStickerPack().getAuthorInfo() != null) {
            List<String> thumbs = item.getOnlineStickerPack().getThumbWithSize(OnlineStickerPack.ThumbSize.MEDIUM);
            size = CollectionUtils.size(thumbs);
        }

        if (item.getStickerPack() != null) {
            List<Sticker> stickers = item.getStickerPack().getStickers();
            Logger.d("BelveNixHolder", "render: stickers is " + stickers.toString());
            size = CollectionUtils.size(stickers);
            if (size > 0) {
                // Placeholder and brand stickers are not counted
                for (Sticker sticker : stickers) {
                    if (StringUtils.isSame(sticker.getImageFileName(), "empty_sticker")) {
                        size--;
                    }
                    if (sticker.getImageFileName().contains("brand_preset_hd.webp")) {
                        size--;
                    }
                }
            }
        }

        TextView count = itemView.findViewById(R.id.sticker_count);
        final AppCompatTextView addBtn = itemView.findViewById(R.id.add_btn);
        count.setText(AppContext.get().getResources().getString(R.string.style_sticker_count, String.valueOf(size)));

        OnlineStickerPack onlineStickerPack = item.getOnlineStickerPack();
        int vtcPadding = ViewUtils.getDimenSize(R.dimen.common_4);
        int hrzPadding = ViewUtils.getDimenSize(R.dimen.common_15);
        addBtn.setPadding(hrzPadding,vtcPadding,hrzPadding,vtcPadding);
        // The lambda gets this copy because size is reassigned above and cannot be captured.
        int finalSize = size;
        addContainer.setOnClickListener(v -> {
            handleAddClick(listener, finalSize, canWaDownload, v);
        });


        // An empty AuthorInfo stands in for local packs and missing authors, so the social names
        // below fall back to the config contacts.
        OnlineStickerPack.AuthorInfo authorInfo;
        if (item.getOnlineStickerPack() != null && item.getOnlineStickerPack().getAuthorInfo() != null) {
            authorInfo = item.getOnlineStickerPack().getAuthorInfo();
        } else {
            authorInfo = new OnlineStickerPack.AuthorInfo();
        }

        View fbButton = itemView.findViewById(R.id.header_fb_btn);
        // Uses the author's Facebook name when it is non-empty, otherwise the configured contact.
        // The value is fixed at bind time and captured by the listener.
        String fbName = StringUtils.isEmpty(authorInfo.getFbName()) ? ConfigLoader.getInstance().getFacebookContact() : authorInfo.getFbName();

        fbButton.setOnClickListener(v -> openFacebook(fbName, v));

        View insButton = itemView.findViewById(R.id.header_ins_btn);
        String insName = StringUtils.isEmpty(authorInfo.getInsName()) ? ConfigLoader.getInstance().getInstagramContact() : authorInfo.getInsName();
        insButton.setOnClickListener(v -> openInstagram(insName, v));
        if (ConfigLoader.getInstance().isPdPgcInfoEnabled()) {
            bindWebsiteRow(itemView, item);
        }
    }
}
