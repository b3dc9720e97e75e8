package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command: starts the app (launcher, or the deep link -Drun.uri=...), then performs the
 * steps of -Drun.steps (separated by ';'), printing the screen after the start and each step.
 * Run: mvn -q test -Dtest=HostRun -Drun.steps='tap:Skip;wait:3000'
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {
    @Test
    public void run() throws Exception {
        Host host = new Host();
        host.start(System.getProperty("run.uri", ""));
        host.settle(Long.parseLong(System.getProperty("run.settle", "6000")));
        host.report("start");
        for (String step : System.getProperty("run.steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) continue;
            host.perform(step);
            host.settle(3000);
            host.report(step);
        }
    }
}
