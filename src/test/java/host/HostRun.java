package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the app (launcher, or the deep link -Drun.uri=...), then performs the
 * steps of -Drun.steps (separated by ';'), printing the screen after the start and each step
 * (a step query:URI prints the rows WhatsApp reads from the app's provider at URI).
 * Run: mvn -q test -Dtest=HostRun -Drun.steps='tap:Skip;wait:3000'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {
    @Test
    public void run() throws Exception {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // the device as the user has it: -Drun.whatsapp=true has WhatsApp installed,
        // -Drun.keyboard=true the app's keyboard enabled and chosen in the system's settings
        if (Boolean.getBoolean("run.whatsapp")) {
            android.content.pm.PackageInfo wa = new android.content.pm.PackageInfo();
            wa.packageName = "com.whatsapp";
            wa.applicationInfo = new android.content.pm.ApplicationInfo();
            wa.applicationInfo.packageName = "com.whatsapp";
            wa.applicationInfo.enabled = true;
            org.robolectric.Shadows.shadowOf(app.getPackageManager()).installPackage(wa);
        }
        if (Boolean.getBoolean("run.keyboard")) {
            org.robolectric.Shadows.shadowOf((android.view.inputmethod.InputMethodManager) app.getSystemService(android.content.Context.INPUT_METHOD_SERVICE))
                    .setEnabledInputMethodInfoList(java.util.Collections.singletonList(new android.view.inputmethod.InputMethodInfo(
                            app.getPackageName(), "com.android.inputmethod.latin.LatinIME", "Keyboard", null)));
            android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD,
                    app.getPackageName() + "/com.android.inputmethod.latin.LatinIME");
        }
        Host host = new Host();
        host.start(System.getProperty("run.uri", ""));
        host.settle(Long.parseLong(System.getProperty("run.settle", "6000")));
        host.report("start");
        for (String step : System.getProperty("run.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            if (step.startsWith("query:")) {
                query(app, step.substring(6));
                continue;
            }
            host.perform(step);
            host.settle(3000);
            host.report(step);
        }
    }

    /** The step query:URI: reads the app's provider as WhatsApp does and prints its rows. */
    private static void query(android.app.Application app, String uri) {
        android.net.Uri u = android.net.Uri.parse(uri);
        android.content.ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(u);
        if (client == null) {
            System.out.println("[host] no provider for " + uri);
            return;
        }
        org.robolectric.Shadows.shadowOf(client.getLocalContentProvider()).setCallingPackage("com.whatsapp");
        try (android.database.Cursor c = app.getContentResolver().query(u, null, null, null, null)) {
            System.out.println("[host] " + uri + ": " + (c == null ? "no cursor" : c.getCount() + " rows"));
            while (c != null && c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) row.append(i == 0 ? "" : " | ").append(c.getString(i));
                System.out.println("[host]   " + row);
            }
        }
        client.close();
    }
}
