package com.bratelio.sticker.moudle.detail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.bratelio.sticker.moudle.main.style.pack.StylePackCreatorActivity;
import com.bratelio.sticker.pack.PackRepository;
import com.bratelio.sticker.pojo.Sticker;
import com.bratelio.sticker.pojo.StickerPack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import db.AppContext;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a downloaded pack to WhatsApp, and making and publishing a pack (issue 8). A class of their own, with a
 * fresh app process: in PackDetailTest's JVM, after its earlier tests, the home's list requests hung.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackAddAndPublishTest {
    private Host host;

    @After
    public void close() {
        if (host != null) host.close();
        // the publish test signs in: back to a new anonymous user
        com.google.firebase.auth.FirebaseAuth.getInstance().signOut();
        com.calrolin.usercenter.UserCenter.getInstance().signOut();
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
        for (int i = 0; i < 30 && !PackDetailTest.KeyboardPacks.ids.contains("pack_love"); i++) host.settle(500);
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

    /** Job: "create pack" makes an empty local pack; with stickers put in, publishing uploads it and the server's lists show it. */
    @Test
    public void createdPackIsPublishedToTheServerLists() throws Exception {
        // a phone on line: the upload checks the active network's internet capability, which Robolectric leaves out
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkCapabilities caps = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addCapability(android.net.NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        host = Host.home("");
        // nothing in the app starts the creator yet (see the report): the home opens it as a caller would
        Activity home = host.current();
        home.startActivity(new Intent(home, StylePackCreatorActivity.class));
        host.settle(500);
        Activity creator = host.current();
        assertTrue(String.valueOf(creator), creator instanceof StylePackCreatorActivity);
        ((EditText) creator.findViewById(R.id.name_input)).setText("Pack Made Here");
        ((EditText) creator.findViewById(R.id.creator_input)).setText("Tester");
        creator.findViewById(R.id.submit_btn).performClick();
        for (long end = System.currentTimeMillis() + 10000; !(host.current() instanceof StylePackDetailsActivity) && System.currentTimeMillis() < end; ) host.settle(200);
        assertTrue(String.valueOf(host.current()), host.current() instanceof StylePackDetailsActivity);
        assertTrue(creator.isFinishing());
        String id = ((StylePackDetailsActivity) host.current()).getPresenter().getPackId();
        StickerPack pack = PackRepository.findPack(home, id);
        assertEquals("Pack Made Here", pack.getName());
        for (Sticker s : pack.getStickers()) assertTrue(s.getImageFileName(), s.getImageFileName().contains("empty_sticker"));

        // the sticker editor is out of the build: three image files of the user's take the placeholders' places
        pack.getStickers().clear();
        for (int i = 0; i < 3; i++) {
            android.graphics.Bitmap bmp = android.graphics.Bitmap.createBitmap(512, 512, android.graphics.Bitmap.Config.ARGB_8888);
            bmp.eraseColor(0xff000000 | (0x40 << (8 * i)));
            String name = "made_" + i + ".webp";
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(home.getFilesDir(), name))) {
                bmp.compress(android.graphics.Bitmap.CompressFormat.WEBP, 90, out);
            }
            pack.getStickers().add(new Sticker(name));
        }
        assertTrue(PackRepository.update(home, pack));
        host.current().finish();
        app.deeplink.ContentOpener.openPackById(home, id, "local_list");
        host.settle(3000);
        assertTrue(String.valueOf(host.current()), host.current() instanceof StylePackDetailsActivity);
        View publish = host.current().findViewById(R.id.publish_btn);
        assertTrue(publish.isShown() && publish.isEnabled());
        // (the creator's loading toast stays over it here: the host leaves finished activities undestroyed)
        StylePackDetailsActivity detail = (StylePackDetailsActivity) host.current();
        publish.performClick();
        host.settle(1000);
        // a new user is not logged in: publishing asks for a sign-in first, and the stand-in account picker answers
        assertNotNull("login sheet", detail.getSupportFragmentManager().findFragmentByTag("user_login"));
        host.perform("tap:Continue with Google");
        host.settle(500);
        org.robolectric.shadows.ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(detail).getNextStartedActivityForResult();
        } while (request != null && !com.google.android.gms.auth.api.signin.SignInHubActivity.class.getName().equals(request.intent.getComponent().getClassName()));
        assertNotNull("Google sign-in starts", request);
        org.robolectric.android.controller.ActivityController<com.google.android.gms.auth.api.signin.SignInHubActivity> picker =
                org.robolectric.Robolectric.buildActivity(com.google.android.gms.auth.api.signin.SignInHubActivity.class, request.intent).setup();
        Intent account = shadowOf(picker.get()).getResultIntent();
        picker.destroy();
        shadowOf(detail).receiveResult(request.intent, Activity.RESULT_OK, account);
        JsonObject server = null;
        for (long end = System.currentTimeMillis() + 20000; server == null && System.currentTimeMillis() < end; ) {
            host.settle(300);
            try {
                server = PackDetailTest.serverPack(id);
            } catch (java.io.IOException notYet) {
            }
        }
        assertNotNull("the server has the published pack", server);
        assertEquals("Pack Made Here", server.get("name").getAsString());
        assertEquals(3, server.getAsJsonArray("stickers").size());
        boolean listed = false;
        for (com.google.gson.JsonElement e : JsonParser.parseString(PackDetailTest.api("p/tabs/news")).getAsJsonArray()) {
            listed |= id.equals(e.getAsJsonObject().get("identifier").getAsString());
        }
        assertTrue("the news list shows the pack", listed);
        // out of the lists again, so the home of the tests that follow shows the seeded packs as before
        PackDetailTest.send("PUT", "p/packs/" + id, "{\"allowSearch\":0}");
    }
}
