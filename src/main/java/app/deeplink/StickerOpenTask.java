/*
 * Background task that opens the sticker detail page for one sticker id, using everything the
 * ContentOpener overloads collected. run first has ContentOpener check the robot state, then
 * optionally confirms that the sticker exists. It builds the intent with extras chosen by portal,
 * stores it as the last intent, and starts it unless a page-change ad takes the page. Any throw
 * after the existence check is logged and ends the open.
 */
package app.deeplink;

import app.api.OnlineStickerApi;
import text.StringUtils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import cache.CacheKeyBuilder;
import com.bratelio.sticker.moudle.detail.SimpleSticker;
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinPreLoadData;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.VirtualSticker;

import db.AppContext;
import logging.Logger;
import storage.KeyValueStore;
import app.task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class StickerOpenTask extends BackgroundTask {
        final String stickerId;
        final boolean checkExists;
        final Context context;
        /**
         * Not final because the local-sticker case rewrites it to "Mine" before it goes into the
         * intent.
         */
        String portal;
        final ZalteLinPreLoadData preload;
        /**
         * Raw List. The special-portal branch casts it to ArrayList<String>, so there it must be
         * null or an ArrayList.
         */
        final List tags;
        final MixSticker mixSticker;
        final String templateId;
        final int isHd;
        final int isAnim;
        final String author;
        final String docName;

        StickerOpenTask(String stickerId, boolean checkExists, Context context, String portal, ZalteLinPreLoadData
            preload, List tags, MixSticker mixSticker, String templateId, int isHd, int isAnim, String author,
                        String docName) {
            this.stickerId = stickerId;
            this.checkExists = checkExists;
            this.context = context;
            this.portal = portal;
            this.preload = preload;
            this.tags = tags;
            this.mixSticker = mixSticker;
            this.templateId = templateId;
            this.isHd = isHd;
            this.isAnim = isAnim;
            this.author = author;
            this.docName = docName;
        }

        @Override
        public void run() {
            // An empty id ends the task before the robot check.
            if (TextUtils.isEmpty(this.stickerId)) {
                return;
            }
            // The robot check runs for every non-empty id, even one skipped next. The cache test
            // comes first and && short-circuits, so the 10,000 ms network lookup happens only for
            // uncached stickers when checkExists is true.
            ContentOpener.checkRobotState();
            // When verification is requested, skip stickers that are neither cached nor found online.
            if (!CacheKeyBuilder.forKey(this.stickerId).isCached() && this.checkExists &&
                OnlineStickerApi.fetchStickerInfo(this.stickerId, 10000L) == null) {
                return;
            }
            Context findObject = this.context != null ? this.context : AppContext.getContext();
            try {
                Intent intent = new Intent(findObject, ContentOpener.getZalteLinClass());
                intent.putExtra("sticker", this.stickerId);
                // For the portal string checked here, and only when preload data is present, the
                // page gets a VirtualSticker built from the preload URLs plus the tag list.
                // Without preload data, the other branch runs.
                if ("tenor".equals(this.portal) && this.preload != null) {
                    VirtualSticker sticker = new VirtualSticker(this.preload.getUrl());
                    sticker.setSecondPath(this.preload.getSecondUrl());
                    sticker.setTenorId(this.stickerId);
                    intent.putExtra("virtualSticker", sticker);
                    intent.putStringArrayListExtra("tenorTags", (ArrayList<String>) this.tags);
                } else {
                    // A MixSticker takes priority over the local-sticker portal.
                    MixSticker mixSticker = this.mixSticker;
                    if (mixSticker != null) {
                        intent.putExtra("mixToolSticker", mixSticker);
                    } else if ("mineLocalSticker".equals(this.portal)) {
                        // The local-sticker case reads preload.getUrl() as a path relative to the
                        // app's files directory, so preload must not be null here. A null throws
                        // into the catch below and nothing opens.
                        Uri fromFile = Uri.fromFile(new File(AppContext.getContext().getFilesDir(), this.preload.getUrl()));
                        Logger.debug("ContentOpener", "mine local path = " + fromFile);
                        intent.putExtra("mineLocalSticker", (Parcelable) new SimpleSticker(this.stickerId,
                            fromFile, false, false));
                        this.portal = "Mine";
                    }
                }
                // These extras are written even when empty; isHd and isAnim arrive as -1 from the
                // shorter overloads.
                intent.putExtra("portal", this.portal);
                intent.putExtra("templateId", this.templateId);
                intent.putExtra("isHd", this.isHd);
                intent.putExtra("isAnim", this.isAnim);
                intent.putExtra("author", this.author);
                if (!StringUtils.isEmpty(this.docName)) {
                    intent.putExtra("docName", this.docName);
                }
                if (this.preload != null) {
                    intent.putExtra("preview", this.preload);
                }
                // The context may be the application context, which needs FLAG_ACTIVITY_NEW_TASK
                // to start an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ContentOpener.saveLastIntent(intent);
                if (!ContentOpener.isCurrentPageBlocked()) {
                    ContextCompat.startActivity(findObject, intent, new Bundle());
                    KeyValueStore.getInstance().increment("sticker_detail_preview_count");
                }
            } catch (Throwable th) {
                Logger.debug("ContentOpener", th.getMessage());
            }
        }
    }
