package stickers.apps;

import app.sticker.PackInstallChecker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import app.config.ConfigLoader;

import com.wastickerkit.keyboard.R;

import db.AppContext;

import java.util.LinkedList;
import java.util.List;

public class AppPackageRegistry {
    private static volatile AppPackageRegistry instance;
    private List<String> packageNames;
    private List<String> installedPackages;
    private List<String> missingPackages;

    private List<String> memeHandlerPackages;

    public static AppPackageRegistry getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (AppPackageRegistry.class) {
            if (instance != null) {
                return instance;
            }

            // The volatile write lets threads on the unlocked fast path see the fully built
            // object.
            instance = new AppPackageRegistry();
        }

        return instance;
    }

    private AppPackageRegistry() {
        packageNames = new LinkedList<>();
        installedPackages = new LinkedList<>();
        missingPackages = new LinkedList<>();
        memeHandlerPackages = new LinkedList<>();

    }

    /**
     * Adds to the existing lists without clearing them, so a repeated call adds the family entries
     * and their installed or missing results again. An exception ends that part of the scan but
     * keeps what was added so far.
     */
    public void scanInstalledPackages() {
        try {
            packageNames.addAll(ConfigLoader.getInstance().getAppFamily());
            for (String packageName : packageNames) {
                if (PackInstallChecker.isInstalled(AppContext.getContext(), packageName)) {
                    installedPackages.add(packageName);
                } else {
                    missingPackages.add(packageName);
                }
            }
        } catch (Exception ignore) {

        }

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("meme://host.example"));
            List<ResolveInfo> list = AppContext.getContext().getPackageManager().queryIntentActivities(intent, PackageManager.GET_META_DATA);
            if (list != null)
                for (ResolveInfo resolveInfo : list) {
                    if (resolveInfo != null && resolveInfo.activityInfo != null && !TextUtils.isEmpty(resolveInfo.activityInfo.packageName) && !memeHandlerPackages.contains(resolveInfo.activityInfo.packageName)) {
                        memeHandlerPackages.add(resolveInfo.activityInfo.packageName);
                    }
                }
        } catch (Exception ignore) {
        }
    }

    public String getAppKey() {
        return AppContext.getContext().getString(R.string.app_key);
    }

    public List<String> getInstalledPackages() {
        // Returns the live list, not a copy, so changes made by callers also change isInstalled
        // results.
        return installedPackages;
    }

    @SuppressWarnings("RedundantIfStatement")
    public boolean isInstalled(String packageName) {
        // Reflects only scans done so far; an app installed afterwards is seen only after a later
        // scan adds it.
        if (installedPackages.contains(packageName)) {
            return true;
        }

        return false;
    }

}
