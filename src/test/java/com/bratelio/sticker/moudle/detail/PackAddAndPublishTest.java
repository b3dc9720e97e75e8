package com.bratelio.sticker.moudle.detail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bratelio.sticker.moudle.main.style.pack.StylePackCreatorActivity;
import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import db.AppContext;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a downloaded pack to WhatsApp, and making a pack. A class of their own, with a
 * fresh app process: in PackDetailTest's JVM, after its earlier tests, the home's list requests hung.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackAddAndPublishTest {
    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
        // the WhatsApp test's "download only" answer (WhatsApp installed) is recomputed by the next app
        AppContext.remove("wa_to_download_enable");
    }

    /** Job: after the download, the sheet's "add to WhatsApp" asks WhatsApp to add the pack through the app's provider. */
    @Test
    public void downloadThenAddToWhatsAppSendsTheAddPackIntent() throws Exception {
        android.content.pm.PackageInfo wa = new android.content.pm.PackageInfo();
        wa.packageName = "com.whatsapp";
        wa.applicationInfo = new android.content.pm.ApplicationInfo();
        wa.applicationInfo.packageName = "com.whatsapp";
        wa.applicationInfo.enabled = true;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wa);
        // with WhatsApp installed the "download only" mode is off; a value cached by an earlier test would hide the entry
        AppContext.remove("wa_to_download_enable");
        PackDetailTest.enableKeyboard();
        host = Host.home("");
        host.perform("tap:Love & Hearts");
        host.settle(4000);
        assertTrue(String.valueOf(host.current()), host.current() instanceof StylePackDetailsActivity);
        StylePackDetailsActivity detail = (StylePackDetailsActivity) host.current();
        host.perform("tap:Add to WhatsApp");
        host.settle(800);
        DialogFragment sheet = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("simulate_dialog");
        assertNotNull("progress sheet", sheet);
        for (int i = 0; i < 30 && !PackDetailTest.keyboardPacks("meta").contains("pack_love"); i++) host.settle(500);
        host.settle(1000);
        View addToWa = sheet.getDialog().findViewById(R.id.active_wa);
        assertNotNull(PackRepository.findPack(detail, "pack_love"));
        assertEquals(View.VISIBLE, addToWa.getVisibility());
        addToWa.performClick();
        Intent sent = com.bratelio.sticker.moudle.stickers.detail.StickerDetailTest.waitForStarted(15000, i -> {
            Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
            return "com.whatsapp.intent.action.ENABLE_STICKER_PACK".equals((inner != null ? inner : i).getAction());
        });
        assertNotNull("WhatsApp is asked to add the pack", sent);
        Intent enable = sent.getParcelableExtra(Intent.EXTRA_INTENT) != null ? sent.getParcelableExtra(Intent.EXTRA_INTENT) : sent;
        assertEquals("pack_love", enable.getStringExtra("sticker_pack_id"));
        assertEquals("com.wastickerkit.keyboard.stickercontentprovider", enable.getStringExtra("sticker_pack_authority"));
    }

    /** Job: the pack maker (opened with the start command's intent) makes an empty local pack and opens its page in the
     * page's add mode. Adding stickers to it has no place in the code, so publishing stops before the upload. */
    @Test
    public void madePackOpensItsPageInAddMode() throws Exception {
        host = Host.coldStart("intent:#Intent;component=com.wastickerkit.keyboard/" + StylePackCreatorActivity.class.getName() + ";end");
        host.settle(500);
        Activity creator = host.current();
        assertTrue(String.valueOf(creator), creator instanceof StylePackCreatorActivity);
        ((EditText) creator.findViewById(R.id.name_input)).setText("Pack Made Here");
        ((EditText) creator.findViewById(R.id.creator_input)).setText("Tester");
        host.perform("tap:Submit");
        for (long end = System.currentTimeMillis() + 10000; !(host.current() instanceof StylePackDetailsActivity) && System.currentTimeMillis() < end; ) host.settle(200);
        assertTrue(String.valueOf(host.current()), host.current() instanceof StylePackDetailsActivity);
        assertTrue(creator.isFinishing());
        StylePackDetailsActivity page = (StylePackDetailsActivity) host.current();
        assertEquals("the maker's pack opens in add mode", "openAdd", page.getIntent().getStringExtra("isOpenAdd"));
        StickerPack pack = PackRepository.findPack(page, page.getPresenter().getPackId());
        assertEquals("Pack Made Here", pack.getName());
        for (Sticker s : pack.getStickers()) assertTrue(s.getImageFileName(), s.getImageFileName().contains("empty_sticker"));
    }
}
