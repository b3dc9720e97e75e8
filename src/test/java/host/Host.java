package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for a user's hand, in Robolectric: starts the app from its manifest, runs the
 * main looper as the app decides, follows the activities it starts, performs steps (tap:TEXT,
 * tapid:ID_NAME, type:TEXT, back, wait:MILLIS) and reports the activity shown, its texts and a
 * screenshot (target/run, or -Drun.out).
 */
public class Host {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private final File out = new File(System.getProperty("run.out", "target/run"));
    private int shot;

    /**
     * Starts the app as the launcher would, or with the deep link uri when it is not empty; an
     * "intent:" uri (Intent.toUri form, e.g. intent:#Intent;component=PKG/CLASS;end) is sent as it is.
     */
    public void start(String uri) throws java.net.URISyntaxException {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = uri.isEmpty() ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : uri.startsWith("intent:") ? Intent.parseUri(uri, Intent.URI_INTENT_SCHEME)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (intent.getComponent() == null) {
            intent.setPackage(app.getPackageName());
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            intent.setClassName(app, ri.activityInfo.name);
        }
        launch(intent);
    }

    /**
     * A new user's cold start to the Style home: taps through the first-launch screens (keyboard
     * intro, its skip dialog, notification pre-prompt) as they show. App state that lives for the
     * process (the session mark, the main screen's active mark) is reset first, since tests share
     * one JVM.
     */
    public static Host home(String uri) throws Exception {
        Host host = coldStart(uri);
        host.settle(3000);
        for (int i = 0; i < 30 && !(host.current() instanceof com.bratelio.sticker.moudle.main.StyleActivity); i++) {
            List<String> shown = new ArrayList<>();
            texts(host.top(), shown);
            for (String step : new String[]{"Skip", "Later", "Enable the sticker keyboard"}) {
                if (shown.contains(step)) {
                    host.perform("tap:" + step);
                    break;
                }
            }
            host.settle(1000);
        }
        return host;
    }

    /** A new user's cold start (notifications allowed), with the process-wide marks reset as in home. */
    public static Host coldStart(String uri) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.POST_NOTIFICATIONS");
        com.bratelio.sticker.moudle.flash.FlashActivity.sessionStarted.set(false);
        db.AppContext.remove("main_actived");
        Host host = new Host();
        host.start(uri);
        return host;
    }

    /** The list with this id that is on screen (a ViewPager keeps the pages beside it attached). */
    public static androidx.recyclerview.widget.RecyclerView shown(Activity activity, int id) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), id, found);
        for (View v : found) {
            if (v.isShown() && v.getGlobalVisibleRect(new android.graphics.Rect())) return (androidx.recyclerview.widget.RecyclerView) v;
        }
        return null;
    }

    private static void collect(View v, int id, List<View> into) {
        if (v.getId() == id) into.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, into);
        }
    }

    /** Destroys what this host started, so an app left open does not reach the next test. */
    public void close() {
        for (int i = started.size() - 1; i >= 0; i--) {
            try {
                started.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                System.out.println("[host] closing " + started.get(i).get().getClass().getName() + ": " + e);
            }
        }
        started.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper in small slices so background threads' posts and timers get through. */
    public void settle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
            startPending();
        }
    }

    private void startPending() {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            launch(next);
        }
    }

    @SuppressWarnings("unchecked")
    private void launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri == null || !app.getPackageName().equals(ri.activityInfo.packageName)) {
                Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
                System.out.println("[host] outside the app: " + intent + (inner == null ? "" : " for " + inner.toUri(0)));
                return;
            }
            intent.setClassName(app, ri.activityInfo.name);
        }
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            started.add(Robolectric.buildActivity(cls, intent).setup());
        } catch (ClassNotFoundException e) {
            System.out.println("[host] no activity class for " + intent);
        }
    }

    public Activity current() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) return a;
        }
        return null;
    }

    public View top() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) return dialog.getWindow().getDecorView();
        Activity a = current();
        return a == null ? null : a.getWindow().getDecorView();
    }

    public void perform(String step) throws InterruptedException {
        String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
        View root = top();
        if (step.startsWith("tap:")) {
            View v = find(root, arg);
            if (v != null) click(v);
            else if (root == null || !ComposeTexts.tap(root, arg)) System.out.println("[host] nothing shows \"" + arg + "\"");
        } else if (step.startsWith("tapid:")) {
            int id = RuntimeEnvironment.getApplication().getResources()
                    .getIdentifier(arg, "id", RuntimeEnvironment.getApplication().getPackageName());
            View v = root == null || id == 0 ? null : root.findViewById(id);
            if (v == null) System.out.println("[host] no view with id " + arg);
            else click(v);
        } else if (step.startsWith("type:")) {
            View f = root == null ? null : root.findFocus();
            if (f instanceof EditText) ((EditText) f).append(arg);
            else System.out.println("[host] no focused text field");
        } else if (step.equals("back")) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) dialog.onBackPressed();
            else if (current() != null) current().onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(arg));
        }
    }

    private static void click(View v) {
        while (v != null && !v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        if (v != null) v.performClick();
    }

    private static View find(View v, String text) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (v.getContentDescription() != null && text.equalsIgnoreCase(v.getContentDescription().toString())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View hit = find(g.getChildAt(i), text);
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The first visible view under v (v itself included) that has a click listener, or null. */
    public static View firstClickable(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v.hasOnClickListeners()) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = firstClickable(((ViewGroup) v).getChildAt(i));
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /** The visible, non-empty texts under v, in view order. */
    public static void texts(View v, List<String> into) {
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) into.add(t.toString().trim());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), into);
        }
    }

    public List<String> report(String step) throws Exception {
        Activity a = current();
        View root = top();
        List<String> shown = new ArrayList<>();
        texts(root, shown);
        if (root != null) ComposeTexts.texts(root, shown);
        System.out.println("[host] after " + step + ": " + (a == null ? "no activity" : a.getClass().getName())
                + (root != null && a != null && root != a.getWindow().getDecorView() ? " (dialog)" : ""));
        System.out.println("[host] texts: " + shown);
        if (root == null || root.getWidth() == 0) return shown;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        out.mkdirs();
        File png = new File(out, String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9]+", "_")));
        try (FileOutputStream os = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("[host] screenshot: " + png.getPath());
        return shown;
    }
}
