/*
 * Static entry points that turn a pack id, pack object, sticker id, link or web URL into a started
 * activity. Pack ids are resolved on a background thread, from PackRepository first and otherwise
 * from the server with a 10,000 ms timeout. The result goes to the UI thread, where
 * openStylePackDetail builds the detail intent, while sticker opens pass through a chain of
 * overloads into a StickerOpenTask. Both detail paths store their intent under "last_intent" in
 * AppContext before starting it. They skip the start when isCurrentPageBlocked reports a
 * page-change ad, and openLastIntent starts the stored intent again.
 */
package app.deeplink;

import app.helpers.PageChangeAd;
import app.api.OnlinePackApi;
import sticker.base.StickerAssets;
import app.config.ConfigLoader;
import text.StringUtils;
import app.sticker.UriUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.sticker.ThreadUtils;
import com.bratelio.sticker.moudle.main.MainActivity;
import com.bratelio.sticker.moudle.main.StyleActivity;
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinActivity;
import com.bratelio.sticker.moudle.stickers.detail.ZalteLinPreLoadData;
import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pojo.MixSticker;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;

import db.AppContext;
import logging.Logger;
import state.PageChangeState;
import storage.KeyValueStore;
import app.task.BackgroundTask;
import tasks.UiTask;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class ContentOpener
{

    /**
     * Returns null when nothing was stored or the stored object is not an Intent.
     */
    private static Intent getLastIntent()
    {
        Object findObject = AppContext.getObject("last_intent");
        if (findObject != null && (findObject instanceof Intent))
        {
            return (Intent) findObject;
        }
        return null;
    }

    /**
     * Does nothing when no intent was stored. The intent stays stored, so each call opens it
     * again.
     */
    public static void openLastIntent(Context context)
    {
        Intent lastIntent = getLastIntent();
        if (lastIntent != null)
        {
            ContextCompat.startActivity(context, lastIntent, new Bundle());
        }
    }

    // Marks the user as a robot when the recorded open count exceeds the configured limit.
    private static void markRobotIfFrequent()
    {
        // A limit of zero or below turns the check off. With a limit of 20, a count of 21 from
        // countWithin over the 1,800,000 ms window sets the flag, while 20 does not; nothing here
        // clears it.
        long limit = ConfigLoader.getInstance().getRobotLimit();
        if (limit <= 0L)
        {
            return;
        }

        if (KeyValueStore.getInstance().countWithin(
            "robot_open_count_total", TimeUnit.MINUTES.toMillis(30)) > limit)
        {
            KeyValueStore.getInstance().put("i_am_a_robot", true);
        }
    }

    public static void openStylePackDetail(Context context, Object object, String preLocalId, String portal)
    {
        try
        {
            // A null context falls back to the application context. Starting from a non-Activity
            // context needs FLAG_ACTIVITY_NEW_TASK, which is set below.
            if (context == null)
            {
                context = AppContext.getContext();
            }
            Class targetActivity =
                com.bratelio.sticker.moudle.detail.StylePackDetailsActivity.class;

            Intent intent = new Intent(context, targetActivity);
            // The pack object is not put in the intent. It goes into AppContext under
            // "trans_pack_data", only that key travels as the "trans_pack" extra, and each call
            // overwrites the previous object.
            AppContext.putObject("trans_pack_data", object);
            intent.putExtra("trans_pack", "trans_pack_data");
            intent.putExtra("trans_pack_portal", portal);
            // A pack just made in the pack maker opens in the page's add mode.
            if ("StyleCreator".equals(portal))
            {
                intent.putExtra("isOpenAdd", "openAdd");
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(preLocalId))
            {
                intent.putExtra("TRANS_OBJ_PRE_LOCAL_ID", preLocalId);
            }
            // Saved before the ad check, so the intent is recorded even when a page-change ad
            // stops the start.
            saveLastIntent(intent);

            // The preview counter grows only when the page actually starts.
            if (!isCurrentPageBlocked())
            {
                ContextCompat.startActivity(context, intent, new Bundle());
                KeyValueStore.getInstance().increment("pack_detail_preview_count");
            }
        }
        catch (Throwable throwable)
        {
            Logger.debug("ContentOpener", throwable.getMessage());
        }
    }

    public static void openUrlChooser(Context context, String uriString, String actionTitle)
    {
        try
        {
            // Empty input does nothing. The context is not null-checked; a null context throws,
            // and the catch below only logs it.
            if (StringUtils.isEmpty(uriString))
            {
                return;
            }
            uriString = UriUtils.normalizeUrl(uriString);
            Uri uri = UriUtils.parseUri(uriString);

            // The chooser lets the user pick an app for the ACTION_VIEW intent. A parse or start
            // failure is logged, not thrown.
            context.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, uri), actionTitle));
        }
        catch (Exception e)
        {
            Logger.error("ContentOpener", e);
        }
    }

    // Returns true when a page-change ad was shown over the current page instead of opening the target.
    static boolean isCurrentPageBlocked()
    {
        boolean flag;
        BaseStickerActivity baseStickerActivity = DeepLinkRouter.getCurrentPage();
        // With no current page, because none has resumed yet or it was collected, no ad is tried
        // and the result is false.
        if (baseStickerActivity != null)
        {
            flag = PageChangeAd.showPageChangeAd(baseStickerActivity);
        }
        else
        {
            flag = false;
        }
        // PageChangeState receives the result on every call, including false.
        PageChangeState.update(flag);
        return flag;
    }

    /**
     * Package-private so that StickerOpenTask can run the robot check before it opens a sticker.
     */
    static void checkRobotState()
    {
        markRobotIfFrequent();
    }

    public static Class<?> getZalteLinClass()
    {
        return ZalteLinActivity.class;
    }

    public static void openDeepLink(Context context, Uri deepUri, String referrer)
    {
        // The link is not routed here; it is handed to the main screen as the "deep_link" extra
        // from a background thread with no delay.
        ThreadUtils.runBackground(new BackgroundTask()
        {
            @Override
            public void run()
            {
                Uri uri = deepUri;
                // A null link, or a caller that is already MainActivity, ends the task without
                // opening anything.
                if (uri == null)
                {
                    return;
                }

                if (context instanceof MainActivity)
                {
                    return;
                }

                try
                {
                    uri.getQueryParameter("path");
                    // StyleActivity replaces MainActivity as the target when the default style
                    // asset is enabled.
                    Class<?> mainClass = StickerAssets.DEFAULT_STYLE.isEnabled()
                        ? StyleActivity.class : MainActivity.class;
                    Intent intent = new Intent(context, mainClass);
                    intent.putExtra("deep_link", deepUri);
                    // Only non-Activity contexts need FLAG_ACTIVITY_NEW_TASK to start an activity.
                    if (!(context instanceof Activity))
                    {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }

                    ContextCompat.startActivity(context, intent, new Bundle());

                }
                catch (Exception e)
                {
                    Logger.debug("ContentOpener", e.getMessage());
                }
            }
        }, 0L);
    }

    public static void openPackItem(Context context, Object targetItem, String referrer)
    {
        // Switches to the UI thread with no delay before opening. The referrer becomes the detail
        // page's portal, and no pre-local id is passed.
        ThreadUtils.runOnUi(new UiTask()
        {
            @Override
            public void execute()
            {
                Object value = targetItem;
                // Anything other than a local or online pack, including null, is ignored.
                if (!(value instanceof StickerPack) && !(value instanceof OnlineStickerPack))
                {
                    return;
                }
                openStylePackDetail(context, value, null, referrer);
            }
        }, 0L, 0L);
    }

    public static void openPackById(Context context, String packId, String portal)
    {
        ThreadUtils.runBackground(new BackgroundTask()
        {
            @Override
            public void run()
            {
                if (TextUtils.isEmpty(packId))
                {
                    return;
                }

                Logger.debug("ContentOpener", "openPack " + packId);

                Context resolvedContext = context != null ? context : AppContext.getContext();
                // A pack found locally opens without a network call. Only otherwise is the server
                // asked, with a 10,000 ms timeout, and a null answer ends the task silently.
                StickerPack pack = PackRepository.findPack(resolvedContext, packId);
                if (pack != null)
                {
                    openPackItem(resolvedContext, pack, portal);
                    return;
                }

                OnlineStickerPack onlinePack =
                    OnlinePackApi.fetchPackInfo(packId, 10000L);
                if (onlinePack == null)
                {
                    return;
                }

                Logger.debug("ContentOpener", "openPack " + onlinePack.getIdentifier());
                openPackItem(resolvedContext, onlinePack, portal);
            }
        }, 0L);
    }

    /**
     * Opens a link (http, https or the app's own scheme) through the main screen, and anything
     * else as a pack id, local packs first.
     */
    public static void open(Context context, String idOrLink, String portal)
    {
        if (TextUtils.isEmpty(idOrLink))
        {
            return;
        }
        if (idOrLink.contains("://"))
        {
            openDeepLink(context, UriUtils.parseUri(idOrLink), portal);
        }
        else
        {
            openPackById(context, idOrLink, portal);
        }
    }

    /**
     * Opens the pack as the server has it now, ignoring a local copy and the cache.
     */
    public static void openForce(Context context, String packId, String portal)
    {
        ThreadUtils.runBackground(new BackgroundTask()
        {
            @Override
            public void run()
            {
                if (TextUtils.isEmpty(packId))
                {
                    return;
                }
                // Unlike openPackById, this skips PackRepository and always asks the server; a
                // null result opens nothing.
                OnlineStickerPack onlinePack = OnlinePackApi.fetchPackInfo(packId, false, 10000L);
                if (onlinePack != null)
                {
                    openPackItem(context != null ? context : AppContext.getContext(), onlinePack, portal);
                }
            }
        }, 0L);
    }

    public static void openStickerById(Context context, String stickerId, String portal)
    {
        // Asks the task to check that the sticker exists before it opens.
        openSticker(context, stickerId, true, portal);
    }

    public static void openStickerWithPreload(Context context, String stickerId, String templateId, String docName,
                                              ZalteLinPreLoadData preLoadData, boolean verify, String portal)
    {
        openStickerWithTags(context, stickerId, templateId, docName, preLoadData, verify, portal, null);
    }

    public static void openStickerWithTags(Context context, String stickerId, String templateId, String docName,
                                           ZalteLinPreLoadData preLoadData, boolean verify, String portal,
                                           List<String> tags)
    {
        // -1 marks isHd and isAnim as not given; author and the MixSticker stay null.
        openStickerWithSize(context, stickerId, templateId, docName, preLoadData, verify, portal, tags, -1, -1, null);
    }

    public static void openStickerWithSize(Context context, String stickerId, String templateId, String docName,
                                           ZalteLinPreLoadData preLoadData, boolean verify, String portal,
                                           List<String> tags, int isHd, int isAnim, String author)
    {
        openStickerFull(context, stickerId, templateId, docName, preLoadData, verify, portal, tags, isHd, isAnim, author, null);
    }

    public static void openStickerFull(Context context, String stickerId, String templateId, String docName,
                                       ZalteLinPreLoadData preLoadData, boolean verify, String portal,
                                       List<String> tags, int isHd, int isAnim, String author, MixSticker sticker)
    {
        // Every sticker overload ends here. The work, including any network check, runs on a
        // background thread.
        StickerOpenTask task = new StickerOpenTask(stickerId, verify, context, portal,
            preLoadData, tags, sticker, templateId, isHd, isAnim, author, docName);
        ThreadUtils.runBackground(task, 0L);
    }

    public static void openSticker(Context context, String stickerId, boolean verify, String portal)
    {
        openStickerWithTags(context, stickerId, null, null, null, verify, portal, null);
    }

    static void saveLastIntent(Intent intent)
    {
        // Overwrites any earlier intent, so only the most recent one can be replayed by
        // openLastIntent.
        AppContext.putObject("last_intent", intent);
    }
}
