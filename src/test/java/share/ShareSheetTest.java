/*
 * Drives the app through the Host harness under Robolectric. It registers two packages that each
 * have one activity, opens the pack named Love & Hearts from home, taps the last clickable icon in
 * that page's title bar, and reads the share sheet that appears. It then taps WhatsApp and checks
 * the chooser the app started: the ACTION_SEND intent inside it must target com.whatsapp and carry
 * the download text and link. Each test sets a system property and opens a Host, and close clears
 * both afterwards.
 */
package share;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing: the share sheet lists the installed apps the code knows and sends the link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSheetTest {
    private Host host;

    @After
    public void close() {
        // host is still null when a test fails before Host.home returns, so the check avoids a
        // NullPointerException that would hide the real failure.
        if (host != null) host.close();
        // A system property is global to the JVM, so without this line later tests in the same run
        // would still see the value set here.
        System.clearProperty("stubs.remoteconfig.share_action_sheet_enable");
    }

    /** Installs an app with an activity taking ACTION_SEND, as WhatsApp or Telegram are on a phone. */
    private static void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // The activity reuses the package's ApplicationInfo, so the package manager sees it as
        // part of the same app.
        ActivityInfo send = new ActivityInfo();
        send.packageName = pkg;
        send.name = pkg + ".ShareActivity";
        send.applicationInfo = info.applicationInfo;
        info.activities = new ActivityInfo[]{send};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The last image view of the pack page's title bar: its menu action. */
    private static View menuAction(View root) {
        List<View> icons = new ArrayList<>();
        collectIcons(root.findViewById(R.id.main_title), icons);
        // Returns null when the title bar is missing or has no visible clickable image, so
        // assertNotNull in the test reports the failure.
        return icons.isEmpty() ? null : icons.get(icons.size() - 1);
    }

    private static void collectIcons(View v, List<View> into) {
        // A hidden or gone view ends the walk for its whole subtree, so icons inside an invisible
        // group are skipped as well.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof ImageView && v.hasOnClickListeners()) into.add(v);
        if (v instanceof ViewGroup) {
            // Children are visited depth-first in index order, so the list keeps layout order. For
            // example, visible clickable icons A, B and C give C as the menu action.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collectIcons(((ViewGroup) v).getChildAt(i), into);
        }
    }

    @Test
    public void packMenuOpensTheShareSheetOfInstalledAppsAndWhatsAppGetsTheLink() throws Exception {
        System.setProperty("stubs.remoteconfig.share_action_sheet_enable", "true");
        install("com.whatsapp");
        install("org.telegram.messenger");
        host = Host.home("");
        host.report("home");
        host.perform("tap:Love & Hearts");
        host.settle(3000);
        host.report("pack page");
        View menu = menuAction(host.current().getWindow().getDecorView());
        assertNotNull("the pack page has its menu", menu);
        menu.performClick();
        host.settle(1000);
        List<String> sheet = host.report("share sheet");

        // The code's targets in its order, those installed (SMS always): WhatsApp, Telegram, SMS.
        int wa = sheet.indexOf("WhatsApp");
        int tlg = sheet.indexOf("Telegram");
        // Comparing tlg with wa checks order as well as presence. If Telegram is missing, indexOf
        // gives -1, which cannot exceed wa, so the assertion fails.
        assertTrue(sheet.toString(), wa >= 0 && tlg > wa);
        assertFalse("not installed", sheet.contains("Instagram"));
        assertTrue(sheet.toString(), sheet.contains("Report"));

        host.perform("tap:WhatsApp");
        // Idling the main looper runs the work posted by the tap, so the started chooser is
        // recorded before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("sharing starts the chooser", chooser);
        // The chooser carries the real send intent as EXTRA_INTENT, and the assertions that follow
        // check that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Tap to download stickers\nhttps://share.service.example", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
