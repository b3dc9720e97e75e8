/*
 * Drives the app's keyboard setup screens through Host under Robolectric and checks what they show
 * and which intents they start as the system's input-method state changes. setKeyboard fakes that
 * state: it gives the shadow InputMethodManager a list of enabled methods and writes the default
 * input method into secure settings. setUp and tearDown both set the keyboard to disabled and not
 * current, so each test starts as a new user would. A test starts a Host, settles it, reads its
 * visible texts with report, taps by text or view id with perform, and reads started activities
 * from the shadow application's queue.
 */
package keyboard.setup;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.android.inputmethod.latin.LatinIME;
import com.android.inputmethod.latin.settings.PreferencesSettingsActivity;
import com.wastickerkit.keyboard.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The keyboard's setup screens as a new user meets them: the splash intro, the keyboard tab, the preferences. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class KeyboardSetupTest {

    /**
     * The Host a test opened; it stays null if a test fails before creating one, which is why
     * tearDown checks it.
     */
    private Host host;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        setKeyboard(false, false);
    }

    @After
    public void tearDown() {
        if (host != null) host.close();
        setKeyboard(false, false);
    }

    /** The system's state of this input method: enabled in the input settings, and the current one. */
    private void setKeyboard(boolean enabled, boolean current) {
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        List<InputMethodInfo> list = Collections.emptyList();
        // When not enabled, the list stays empty, so the app finds none of its methods enabled.
        if (enabled) {
            // The input method as the manifest declares it (service, BIND_INPUT_METHOD, its method XML).
            ResolveInfo ri = app.getPackageManager().resolveService(
                    new Intent("android.view.InputMethod").setPackage(app.getPackageName()), PackageManager.GET_META_DATA);
            // resolveService gives null when the manifest declares no matching service; asserting
            // here fails with a message instead of a NullPointerException on the next line.
            assertNotNull("the keyboard service is declared", ri);
            assertEquals(LatinIME.class.getName(), ri.serviceInfo.name);
            try {
                // This constructor parses the method's XML metadata and throws on a bad file;
                // wrapping the exception makes the test fail with that cause named.
                list = Collections.singletonList(new InputMethodInfo(app, ri));
            } catch (Exception e) {
                throw new AssertionError("the keyboard's input-method XML", e);
            }
            assertEquals("com.android.inputmethod.latin.settings.SettingsActivity", list.get(0).getSettingsActivity());
        }
        shadowOf(imm).setEnabledInputMethodInfoList(list);
        // When not current, another package's id is written, so the app sees a different keyboard
        // chosen rather than no setting at all.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                current ? app.getPackageName() + "/" + LatinIME.class.getName() : "com.example.other/.Ime");
    }

    /**
     * Peeks without removing, so repeated calls return the same intent until
     * getNextStartedActivity takes it off the queue.
     */
    private Intent nextStarted() {
        return shadowOf(app).peekNextStartedActivity();
    }

    /** The splash's keyboard intro: step 1 opens the system input settings; once enabled, step 2 is the one left. */
    @Test
    public void splashIntroShowsKeyboardStateAndOpensInputSettings() throws Exception {
        // The static flag outlives a closed Host in this JVM, so it is reset before each start to
        // give both starts the same splash state.
        com.bratelio.sticker.moudle.flash.FlashActivity.sessionStarted.set(false);
        host = new Host();
        host.start("");
        host.settle(3000);
        assertTrue(host.report("intro").contains("Enable the sticker keyboard"));
        host.perform("tap:Enable the sticker keyboard");
        Intent settings = nextStarted();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        // The first Host is closed before the keyboard state changes, so the second start reads
        // the new state from the beginning.
        host.close();

        // Enabled but not chosen: step 1 counts as done and step 2 is still open.
        setKeyboard(true, false);
        com.bratelio.sticker.moudle.flash.FlashActivity.sessionStarted.set(false);
        host = new Host();
        host.start("");
        host.settle(3000);
        View step1 = host.top().findViewById(R.id.step1_button);
        View step2 = host.top().findViewById(R.id.step2_button);
        assertFalse("step 1 is done", step1.isEnabled());
        assertTrue("step 2 is left", step2.isEnabled());
    }

    /** The keyboard tab: "Add keyboard" opens the input settings; an enabled, chosen keyboard shows its settings and preferences. */
    @Test
    public void keyboardTabShowsStateOpensInputSettingsAndPreferences() throws Exception {
        host = Host.home("");
        host.perform("tap:Keyboard");
        host.settle(1500);
        List<String> shown = host.report("keyboard tab");
        assertTrue(shown.toString(), shown.contains("Add keyboard"));
        while (nextStarted() != null) shadowOf(app).getNextStartedActivity();
        host.perform("tap:Add keyboard");
        Intent settings = nextStarted();
        assertNotNull(settings);
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, settings.getAction());
        host.settle(500);

        // Back from the system settings with the keyboard enabled and chosen: the tab resumes.
        setKeyboard(true, true);
        // Robolectric never leaves the activity for the settings screen, so the return is imitated
        // by lowering the tab fragment's max lifecycle to STARTED and raising it to RESUMED.
        // commitNow applies each change at once, so the fragment runs onPause and then onResume
        // and reads the new keyboard state.
        androidx.fragment.app.FragmentManager fm = ((androidx.fragment.app.FragmentActivity) host.current()).getSupportFragmentManager();
        androidx.fragment.app.Fragment tab = fm.findFragmentById(R.id.group_content);
        fm.beginTransaction().setMaxLifecycle(tab, androidx.lifecycle.Lifecycle.State.STARTED).commitNow();
        fm.beginTransaction().setMaxLifecycle(tab, androidx.lifecycle.Lifecycle.State.RESUMED).commitNow();
        host.settle(1500);
        shown = host.report("keyboard ready");
        assertFalse(shown.toString(), shown.contains("Enable the sticker keyboard"));
        assertTrue(shown.toString(), shown.containsAll(List.of("WhatsApp", "Keyboard preferences")));
        assertEquals("Add sticker", ((android.widget.TextView) host.current().findViewById(R.id.add_tips)).getText().toString());

        // tapid taps the view with this id name; the preferences row has no text to tap by.
        host.perform("tapid:item_preference");
        host.settle(1500);
        assertEquals(PreferencesSettingsActivity.class, host.current().getClass());
        shown = host.report("preferences");
        assertTrue(shown.toString(), shown.containsAll(List.of("WhatsApp", "Messages", "Telegram")));
    }
}
