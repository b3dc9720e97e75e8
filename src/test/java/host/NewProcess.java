package host;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;

import admanager.AdManager;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.util.ReflectionHelpers;

/**
 * Gives each test the process-wide state of a new process, before its app is created: the tests
 * of a class share one JVM, and androidx.startup's AppInitializer and the ProcessLifecycleOwner
 * that Host starts through the manifest's providers are singletons that would otherwise keep the
 * last test's app, its observers and its started activities; the app's ad manager would keep the
 * last test's ads, so the open ad that the app's first start looks up would be an old one.
 */
public class NewProcess implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ReflectionHelpers.setStaticField(AppInitializer.class, "sInstance", null);
        ProcessLifecycleOwner owner = (ProcessLifecycleOwner) ProcessLifecycleOwner.get();
        ReflectionHelpers.setField(owner, "mStartedCounter", 0);
        ReflectionHelpers.setField(owner, "mResumedCounter", 0);
        ReflectionHelpers.setField(owner, "mPauseSent", true);
        ReflectionHelpers.setField(owner, "mStopSent", true);
        ReflectionHelpers.setField(owner, "mRegistry", new LifecycleRegistry(owner));
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        ReflectionHelpers.setStaticField(AdManager.class, "appContext", null);
        ReflectionHelpers.setStaticField(AdManager.class, "initFinished", false);
    }
}
