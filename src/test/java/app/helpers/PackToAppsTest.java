/*
 * Opens a pack page through Host from a pack link, then calls StickerPackManager.openEditor or
 * TelegramHelper directly and inspects what the page started through ShadowActivity. install adds
 * a package to the shadow package manager, so each test decides which messaging apps exist.
 * provider registers the sticker provider with WhatsApp's package as the caller. started drains
 * the page's started-activity queue, so packPage empties it once and each later call sees only
 * what the code under test sent. Answers are fed back with receiveResult followed by settling.
 */
package app.helpers;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import com.bratelio.sticker.moudle.detail.StylePackDetailsActivity;
import com.bratelio.sticker.pack.StickerContentProvider;
import com.bratelio.sticker.pojo.OnlineStickerPack;
import com.bratelio.sticker.pojo.StickerPack;
import com.calrolin.common.data.JsonModelParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import app.sticker3.PackListener;
import host.Host;
import sticker.pack.StickerPackManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Handing a pack to the messaging apps, from the app's start: the pack page's add
 * (StickerPackManager.openEditor) sends WhatsApp's add-pack intent and WhatsApp's answer ends the
 * flow; a pack's Telegram link opens Telegram.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackToAppsTest {
    /**
     * Authority the add-pack intent must carry and that the metadata query goes through; it has to
     * match the provider's registration.
     */
    private static final String AUTHORITY = "com.wastickerkit.keyboard.stickercontentprovider";
    private Host host;

    @After
    public void tearDown() {
        if (host != null) host.close();
    }

    /** An app of that package on the test device. */
    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // Enabled application info, so the package looks installed and usable to lookups.
        info.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The activities the app started since the last call (outside apps included), oldest first. */
    private static List<ShadowActivity.IntentForResult> started(Activity any) {
        List<ShadowActivity.IntentForResult> all = new ArrayList<>();
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(any).getNextStartedActivityForResult()) != null) all.add(0, next);
        return all;
    }

    /** The app's sticker provider as WhatsApp reaches it. */
    private static void provider() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentProviderClient client = resolver.acquireContentProviderClient(AUTHORITY);
        // Reuses the provider already registered for the authority if a client resolves, otherwise
        // sets one up; either way, the calling package is set on that instance.
        ContentProvider p = client != null ? client.getLocalContentProvider()
                : Robolectric.setupContentProvider(StickerContentProvider.class, AUTHORITY);
        shadowOf(p).setCallingPackage("com.whatsapp");
    }

    /** A pack page, opened from a pack link at a new user's start. */
    private FragmentActivity packPage() throws Exception {
        // A pack link at start is expected to land on the pack page; the assert message shows the
        // current activity if it doesn't.
        host = Host.home("https://apphome.example/p/pack_cats");
        assertTrue(String.valueOf(host.current()), host.current() instanceof StylePackDetailsActivity);
        FragmentActivity page = (FragmentActivity) host.current();
        // Drains whatever startup launched, so it isn't mistaken for the add request.
        started(page);
        return page;
    }

    /**
     * onProgress and onStart add nothing, so calls holds only error codes, cancel, complete and
     * success, in the order they arrive.
     */
    private static class Outcome implements PackListener.TransferCallback {
        final List<String> calls = new ArrayList<>();

        @Override public void onError(int code, String message) { calls.add("error " + code); }
        @Override public void onCancel() { calls.add("cancel"); }
        @Override public void onComplete() { calls.add("complete"); }
        @Override public void onProgress(long size, long total) { }
        @Override public void onStart() { }
        @Override public void onSuccess() { calls.add("success"); }
    }

    @Test
    public void addingAPackSendsWhatsAppsIntentAndItsAnswerEndsTheFlow() throws Exception {
        install("com.whatsapp");
        provider();
        FragmentActivity page = packPage();
        StickerPack pack = PackHelper.createEmptyPack("Cats", "Tester", false);
        Outcome outcome = new Outcome();

        StickerPackManager.openEditor(page, pack, outcome);
        ShadowActivity.IntentForResult sent = null;
        // Keeps the last request with code 200, the add-pack request, and ignores every other
        // started activity.
        for (ShadowActivity.IntentForResult s : started(page)) if (s.requestCode == 200) sent = s;
        assertNotNull("an add-pack request went out", sent);
        // The request may be wrapped in a chooser; if so, the WhatsApp intent is its EXTRA_INTENT.
        Intent add = Intent.ACTION_CHOOSER.equals(sent.intent.getAction()) ? sent.intent.getParcelableExtra(Intent.EXTRA_INTENT) : sent.intent;
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals(pack.getIdentifier(), add.getStringExtra("sticker_pack_id"));
        assertEquals(AUTHORITY, add.getStringExtra("sticker_pack_authority"));
        assertEquals("Cats", add.getStringExtra("sticker_pack_name"));
        // WhatsApp reads the pack back through the authority it was given.
        Uri metadata = Uri.parse("content://" + AUTHORITY + "/metadata/" + pack.getIdentifier());
        // The metadata row for the pack's identifier must be readable through the authority before
        // any answer arrives.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(metadata, null, null, null, null)) {
            assertEquals(1, c.getCount());
        }
        // No callback yet: the flow stays open until the result comes back.
        assertTrue(outcome.calls.isEmpty());

        // RESULT_OK is expected to produce exactly one success callback.
        shadowOf(page).receiveResult(sent.intent, Activity.RESULT_OK, null);
        host.settle(200);
        assertEquals(List.of("success"), outcome.calls);
    }

    @Test
    public void whatsAppsRefusalOrCancelEndsTheFlowSo() throws Exception {
        install("com.whatsapp");
        provider();
        FragmentActivity page = packPage();
        StickerPack pack = PackHelper.createEmptyPack("Dogs", "Tester", false);

        Outcome refused = new Outcome();
        StickerPackManager.openEditor(page, pack, refused);
        // The only entry is what this openEditor started, because the queue was drained in
        // packPage.
        Intent sent = started(page).get(0).intent;
        // A cancel carrying a validation_error extra is reported as error code 2, not as cancel.
        shadowOf(page).receiveResult(sent, Activity.RESULT_CANCELED, new Intent().putExtra("validation_error", "bad tray"));
        host.settle(200);
        assertEquals(List.of("error 2"), refused.calls);

        Outcome cancelled = new Outcome();
        // The same pack again with a fresh Outcome; a plain cancel without data is expected to
        // give cancel only.
        StickerPackManager.openEditor(page, pack, cancelled);
        sent = started(page).get(0).intent;
        shadowOf(page).receiveResult(sent, Activity.RESULT_CANCELED, null);
        host.settle(200);
        assertEquals(List.of("cancel"), cancelled.calls);
    }

    @Test
    public void withoutWhatsAppNothingIsSent() throws Exception {
        provider();
        FragmentActivity page = packPage();
        StickerPack pack = PackHelper.createEmptyPack("Owls", "Tester", false);
        Outcome outcome = new Outcome();

        // No WhatsApp package is installed here, so no activity goes out and the callback gets
        // error code 1.
        StickerPackManager.openEditor(page, pack, outcome);
        assertTrue(started(page).isEmpty());
        assertEquals(List.of("error 1"), outcome.calls);
    }

    @Test
    public void aPacksTelegramLinkOpensTelegram() throws Exception {
        FragmentActivity page = packPage();
        OnlineStickerPack pack = JsonModelParser.createModel(
                "{\"identifier\":\"pack_tg\",\"name\":\"Telegram Cats\",\"telegramName\":\"CuteCatsTg\"}", OnlineStickerPack.class);
        // The link is built from telegramName; stripPrefix turns it back into the name passed to
        // openStickerPack.
        String link = TelegramHelper.getUrl(pack);
        assertEquals("Telegram://CuteCatsTg", link);

        List<String> outcome = new ArrayList<>();
        TelegramHelper.TelegramCallback callback = new TelegramHelper.TelegramCallback() {
            @Override public void onFinish() { outcome.add("finish"); }
            @Override public void onFailed() { outcome.add("failed"); }
        };
        // Makes the helper re-check installed packages; it is called again after install so the
        // second attempt sees Telegram.
        TelegramHelper.refreshInstalled(true);
        TelegramHelper.openStickerPack(page, TelegramHelper.stripPrefix(link), callback);
        assertTrue("without Telegram nothing opens", started(page).isEmpty());
        assertEquals(List.of("failed"), outcome);

        install("org.telegram.messenger");
        TelegramHelper.refreshInstalled(true);
        outcome.clear();
        TelegramHelper.openStickerPack(page, TelegramHelper.stripPrefix(link), callback);
        List<ShadowActivity.IntentForResult> sent = started(page);
        assertEquals(1, sent.size());
        assertEquals(Intent.ACTION_VIEW, sent.get(0).intent.getAction());
        // The pack opens as a VIEW intent on the tg addstickers uri, with the set name taken from
        // telegramName.
        assertEquals(Uri.parse("tg://addstickers?set=CuteCatsTg"), sent.get(0).intent.getData());
        // Back from Telegram: the page resumes and the callback finishes.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
        assertEquals(List.of("finish"), outcome);
    }
}
