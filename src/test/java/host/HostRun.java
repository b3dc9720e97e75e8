package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.stream.Stream;

/**
 * The start command: starts the app (launcher, or the deep link -Drun.uri=...; -Drun.uri=none
 * starts its process with no screen, as WhatsApp reading its provider does), then performs the
 * steps of -Drun.steps (separated by ';'), printing the screen after the start and each step
 * (a step query:URI prints the rows WhatsApp reads from the app's provider at URI).
 * Run: mvn -q test -Dtest=HostRun -Drun.steps='tap:Skip;wait:3000'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HostRun {
    @Test
    public void run() throws Exception {
        // -Drun.data=DIR keeps the app's data (files, preferences, databases) in DIR from one run to
        // the next, as a phone keeps it between the app's processes: it is put in place before the
        // app is created and written back at the end
        String data = System.getProperty("run.data", "");
        Path dataDir = RuntimeEnvironment.getTempDirectory().createIfNotExists(com.wastickerkit.keyboard.R.class.getPackage().getName() + "-dataDir");
        if (!data.isEmpty() && Files.isDirectory(Paths.get(data))) copy(Paths.get(data), dataDir);
        android.app.Application app = RuntimeEnvironment.getApplication();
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
            if (step.startsWith("query:")) query(step.substring(6));
            else host.perform(step);
            host.settle(3000);
            host.report(step);
        }
        if (!data.isEmpty()) copy(dataDir, Paths.get(data));
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) Files.createDirectories(target);
                else Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The step query:URI: reads the app's provider as WhatsApp does and prints its rows. */
    private static void query(String uri) throws InterruptedException {
        java.util.List<String[]> rows = Host.query(uri);
        System.out.println("[host] " + uri + ": " + (rows == null ? "no cursor" : rows.size() + " rows"));
        for (String[] row : rows == null ? new java.util.ArrayList<String[]>() : rows) {
            System.out.println("[host]   " + String.join(" | ", row));
        }
    }
}
