package host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.view.inputmethod.EditorInfoCompat;
import androidx.core.view.inputmethod.InputConnectionCompat;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part for a user's hand, in Robolectric: starts the app from its manifest, runs the
 * main looper as the app decides, follows the activities it starts, performs steps (tap:TEXT,
 * tapid:ID_NAME, tapat:X,Y, type:TEXT, enter, back, wait:MILLIS, home, return, allow, deny,
 * tapnotif:TITLE, chat) and reports the activity shown, its texts, the app's notifications and a
 * screenshot (target/run, or -Drun.out).
 */
public class Host {
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private final File out = new File(System.getProperty("run.out", "target/run"));
    private int shot;
    /** Set by the home step until the app comes back (return, or an activity it starts). */
    private boolean away;
    /** The chat step: another app's screen with its message box, and the keyboard brought up there. */
    private ViewGroup chat;
    private InputMethodService keyboard;
    private InputConnection chatConnection;
    private final List<String> received = new ArrayList<>();

    /**
     * Starts the app as the launcher would, or with the deep link uri when it is not empty; an
     * "intent:" uri (Intent.toUri form, e.g. intent:#Intent;component=PKG/CLASS;end) is sent as it is.
     */
    public void start(String uri) throws java.net.URISyntaxException {
        Application app = RuntimeEnvironment.getApplication();
        // a new process: FileProvider keeps no paths of an earlier test's app (its data dir is gone)
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        device(app);
        createProviders(app);
        if (uri.equals("none")) return;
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
     * The phone the app runs on: the app's process has the name Android gives the default process,
     * its package's (WorkManager runs work only there), and the device is online, on Wi-Fi.
     */
    private static void device(Application app) {
        app.getApplicationInfo().processName = app.getPackageName();
        org.robolectric.shadows.ShadowApplication.setProcessName(app.getPackageName());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    /**
     * Creates the manifest's content providers, as a phone does when the app's process starts
     * (Robolectric creates one only when something asks for it): androidx.startup's
     * InitializationProvider with it starts ProcessLifecycleOwner, so the app sees itself leave and
     * return. Each is created through the resolver, which keeps one already created or set up by a
     * test. A call from the app's own process carries the app's package as its caller.
     */
    private static void createProviders(Application app) {
        ProviderInfo[] providers;
        try {
            providers = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (providers == null) return;
        for (ProviderInfo p : providers) {
            try (ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(p.authority.split(";")[0])) {
                if (client == null) System.out.println("[host] provider not created: " + p.name);
                else shadowOf(client.getLocalContentProvider()).setCallingPackage(app.getPackageName());
            }
        }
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
            if (started.get(i).get().isDestroyed()) continue;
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
            awaitBackground();
            startPending();
            resumeBelow();
        }
    }

    /**
     * Waits (a second at most) while another thread runs Java code, so that a slow machine's
     * background work keeps pace with the main looper's time as a fast one's does. A thread that
     * waits, or sits in a native call (a socket, a poll), counts as idle.
     */
    private static void awaitBackground() throws InterruptedException {
        for (long end = System.currentTimeMillis() + 1000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            boolean busy = false;
            for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
                StackTraceElement[] stack = e.getValue();
                busy |= e.getKey() != Thread.currentThread() && e.getKey().getState() == Thread.State.RUNNABLE
                        && stack.length > 0 && !stack[0].isNativeMethod();
            }
            if (!busy) return;
        }
    }

    /**
     * As a phone does, a finished activity pauses, the activity below comes back (not while the
     * app is away), and the finished one stops and is destroyed.
     */
    private void resumeBelow() {
        for (ActivityController<? extends Activity> c : started) {
            if (c.get().isFinishing() && ReflectionHelpers.<Boolean>getField(c.get(), "mResumed")) c.pause();
        }
        Activity a = current();
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() == a && !away && ReflectionHelpers.<Boolean>getField(a, "mStopped")) c.restart().resume().topActivityResumed(true);
        }
        for (ActivityController<? extends Activity> c : started) {
            if (!c.get().isFinishing() || c.get().isDestroyed()) continue;
            if (!ReflectionHelpers.<Boolean>getField(c.get(), "mStopped")) c.stop();
            c.destroy();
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
            away = false;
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

    /**
     * The dialog shown on top, or null: a hidden one, one of an activity that is not shown (below
     * another, or destroyed) and the keyboard's window (shown by top() while it is up) are not.
     */
    private Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog.getWindow().getDecorView().getVisibility() != View.VISIBLE) return null;
        Context owner = dialog.getContext();
        while (owner instanceof android.content.ContextWrapper && !(owner instanceof Activity) && !(owner instanceof InputMethodService)) owner = ((android.content.ContextWrapper) owner).getBaseContext();
        return owner instanceof InputMethodService || owner instanceof Activity && owner != current() ? null : dialog;
    }

    public View top() {
        if (keyboard != null) return keyboard.getWindow().getWindow().getDecorView();
        if (chat != null) return chat;
        Dialog dialog = shownDialog();
        if (dialog != null) return dialog.getWindow().getDecorView();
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
        } else if (step.startsWith("tapat:")) {
            // a finger: down and up at the point, in the screenshot's pixels
            String[] xy = arg.split(",");
            if (root == null) System.out.println("[host] nothing shows");
            else touch(root, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
        } else if (step.startsWith("type:") && keyboard != null) {
            // typing on the keyboard goes where it sends its input (its own search field while open)
            keyboard.getCurrentInputConnection().commitText(arg, 1);
        } else if (step.equals("enter")) {
            // the keyboard's action key: the field it types into gets its editor action, with the field's own IME action
            View field = keyboard == null ? (root == null ? null : root.findFocus())
                    : keyboard.getCurrentInputConnection() == chatConnection ? chat.findFocus() : shownEditText(root);
            EditorInfo info = new EditorInfo();
            InputConnection ic = field instanceof TextView ? field.onCreateInputConnection(info) : null;
            if (ic == null) System.out.println("[host] no focused text field");
            else ic.performEditorAction(info.imeOptions & EditorInfo.IME_MASK_ACTION);
        } else if (step.equals("chat")) {
            chat();
        } else if (step.equals("back") && chat != null) {
            // back closes the keyboard, then leaves the other app
            if (keyboard != null) {
                keyboard.hideWindow();
                keyboard = null;
            } else {
                ((android.view.WindowManager) chat.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(chat);
                chat = null;
            }
        } else if (step.startsWith("type:")) {
            View f = root == null ? null : root.findFocus();
            if (f instanceof EditText) ((EditText) f).append(arg);
            else System.out.println("[host] no focused text field");
        } else if (step.equals("back")) {
            Dialog dialog = shownDialog();
            if (dialog != null) dialog.onBackPressed();
            else if (current() != null) current().onBackPressed();
        } else if (step.startsWith("wait:")) {
            settle(Long.parseLong(arg));
        } else if (step.equals("home")) {
            // The home key: the app's activities that are still started stop, the shown one after
            // its pause.
            away = true;
            for (int i = started.size() - 1; i >= 0; i--) {
                ActivityController<? extends Activity> c = started.get(i);
                if (c.get().isDestroyed()) continue;
                if (ReflectionHelpers.<Boolean>getField(c.get(), "mResumed")) c.pause();
                if (!ReflectionHelpers.<Boolean>getField(c.get(), "mStopped")) c.stop();
            }
        } else if (step.equals("return")) {
            // Back to the app (launcher icon or recents): the shown activity starts and resumes again.
            while (chat != null) perform("back");
            away = false;
            resumeBelow();
        } else if (step.equals("allow") || step.equals("deny")) {
            // The system's permission dialog: answers the last request of the shown activity.
            Activity a = current();
            ShadowActivity.PermissionsRequest request = a == null ? null : shadowOf(a).getLastRequestedPermission();
            if (request == null) {
                System.out.println("[host] no permission request");
                return;
            }
            int[] results = new int[request.requestedPermissions.length];
            if (step.equals("allow")) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(request.requestedPermissions);
            // the notification permission turns the app's notifications on or off
            if (java.util.Arrays.asList(request.requestedPermissions).contains("android.permission.POST_NOTIFICATIONS")) {
                shadowOf(notificationManager()).setNotificationsEnabled(step.equals("allow"));
            }
            java.util.Arrays.fill(results, step.equals("allow") ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        } else if (step.startsWith("tapnotif:")) {
            // The shade: sends the notification's content intent and takes an auto-cancel one away.
            StatusBarNotification sbn = notification(arg);
            if (sbn == null) {
                System.out.println("[host] no notification \"" + arg + "\"");
                return;
            }
            try {
                sbn.getNotification().contentIntent.send();
            } catch (android.app.PendingIntent.CanceledException e) {
                System.out.println("[host] notification intent canceled: " + e);
            }
            if ((sbn.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                notificationManager().cancel(sbn.getTag(), sbn.getId());
            }
        }
    }

    /** What WhatsApp's message box received from the keyboard in the chat step (MIME type and URI each). */
    public List<String> received() {
        return received;
    }

    /** A finger's tap at x,y of the window root: a touch down, then up a moment later. */
    private void touch(View root, float x, float y) throws InterruptedException {
        // the frame the finger sees: drawing it moves scrolls in flight (a pager's page change) on
        root.draw(new Canvas(Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888)));
        long down = android.os.SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        e = MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
    }

    private static EditText shownEditText(View v) {
        if (v == null || v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText hit = shownEditText(((ViewGroup) v).getChildAt(i));
                if (hit != null) return hit;
            }
        }
        return null;
    }

    /**
     * The step chat: the user, in WhatsApp, taps its message box (the app goes to the background).
     * The box takes WhatsApp's sticker types; with the app's keyboard chosen in the system settings,
     * the system brings it up there: the service is created, its window gets a token, input starts
     * on the box and its input view shows.
     */
    private void chat() throws InterruptedException {
        if (!away) perform("home");
        // WhatsApp's window: in its own process, so the app's activity callbacks don't see it
        Application app = RuntimeEnvironment.getApplication();
        Context whatsapp = new android.view.ContextThemeWrapper(app, android.R.style.Theme_Material_Light);
        EditText box = new EditText(whatsapp) {
            @Override
            public InputConnection onCreateInputConnection(EditorInfo out) {
                InputConnection ic = super.onCreateInputConnection(out);
                out.packageName = "com.whatsapp";
                EditorInfoCompat.setContentMimeTypes(out, new String[]{"image/webp.wasticker", "image/webp", "image/png"});
                return InputConnectionCompat.createWrapper(ic, out, (info, flags, opts) -> {
                    received.add(info.getDescription().getMimeType(0) + " " + info.getContentUri());
                    return true;
                });
            }
        };
        box.setHint("Message");
        chat = new android.widget.FrameLayout(whatsapp);
        chat.setBackgroundColor(android.graphics.Color.WHITE);
        chat.addView(box, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((android.view.WindowManager) app.getSystemService(Context.WINDOW_SERVICE)).addView(chat, new android.view.WindowManager.LayoutParams());
        box.requestFocus();
        String chosen = android.provider.Settings.Secure.getString(app.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD);
        android.content.ComponentName ime = chosen == null ? null : android.content.ComponentName.unflattenFromString(chosen);
        if (ime == null || !app.getPackageName().equals(ime.getPackageName())) {
            System.out.println("[host] the app's keyboard is not the chosen one (-Drun.keyboard=true)");
            return;
        }
        try {
            keyboard = (InputMethodService) Robolectric.buildService(Class.forName(ime.getClassName()).asSubclass(InputMethodService.class)).create().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ReflectionHelpers.callInstanceMethod(keyboard.getWindow(), "setToken", ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, new android.os.Binder()));
        EditorInfo info = new EditorInfo();
        chatConnection = box.onCreateInputConnection(info);
        ((InputMethodService.InputMethodImpl) keyboard.onCreateInputMethodInterface()).startInput(chatConnection, info);
        keyboard.showWindow(true);
    }

    private static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The app's notifications in the shade: none while the app's notifications are off; a phone
     * takes away those of a deleted channel.
     */
    private static List<StatusBarNotification> shade() {
        List<StatusBarNotification> shown = new ArrayList<>();
        if (!notificationManager().areNotificationsEnabled()) return shown;
        for (StatusBarNotification sbn : notificationManager().getActiveNotifications()) {
            String channel = sbn.getNotification().getChannelId();
            if (channel == null || notificationManager().getNotificationChannel(channel) != null) shown.add(sbn);
        }
        return shown;
    }

    /** The app's posted notification with this title, or null. */
    public static StatusBarNotification notification(String title) {
        for (StatusBarNotification sbn : shade()) {
            if (title.equals(String.valueOf(sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)))) return sbn;
        }
        return null;
    }

    /** The app's notifications as the shade shows them: "title: text", or the title alone. */
    public static List<String> notifications() {
        List<String> shade = new ArrayList<>();
        for (StatusBarNotification sbn : shade()) {
            CharSequence title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
            CharSequence text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
            shade.add(title + (text == null ? "" : ": " + text));
        }
        return shade;
    }

    /**
     * The rows that WhatsApp reads from the app's provider at uri: the call carries WhatsApp's
     * package and comes, as a call from another process does, on a thread other than the main one.
     * Null when the provider gives no cursor or there is no provider.
     */
    public static List<String[]> query(String uri, String... selectionArgs) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        Uri u = Uri.parse(uri);
        List<List<String[]>> result = new ArrayList<>();
        ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(u);
        if (client == null) return null;
        shadowOf(client.getLocalContentProvider()).setCallingPackage("com.whatsapp");
        Thread binder = new Thread(() -> {
            try (android.database.Cursor c = app.getContentResolver().query(u, null, null, selectionArgs, null)) {
                if (c == null) return;
                List<String[]> rows = new ArrayList<>();
                while (c.moveToNext()) {
                    String[] row = new String[c.getColumnCount()];
                    for (int i = 0; i < row.length; i++) row[i] = c.getString(i);
                    rows.add(row);
                }
                result.add(rows);
            }
        });
        binder.start();
        binder.join();
        shadowOf(client.getLocalContentProvider()).setCallingPackage(app.getPackageName());
        client.close();
        return result.isEmpty() ? null : result.get(0);
    }

    private static void click(View v) {
        // a tap on a text field puts the cursor there
        if (v instanceof EditText) v.requestFocus();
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
                + (chat == null && root != null && a != null && root != a.getWindow().getDecorView() ? " (dialog)" : "")
                + (a != null && ReflectionHelpers.<Boolean>getField(a, "mStopped") ? " (stopped: the app is in the background)" : ""));
        if (keyboard != null) System.out.println("[host] keyboard " + keyboard.getClass().getName() + " in com.whatsapp's message box");
        else if (chat != null) System.out.println("[host] com.whatsapp's message box");
        System.out.println("[host] texts: " + shown);
        if (chat != null) System.out.println("[host] the box received: " + received);
        System.out.println("[host] notifications: " + notifications());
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
