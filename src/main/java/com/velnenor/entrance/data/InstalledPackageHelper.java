package com.velnenor.entrance.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.velnenor.flix.debug.Logx;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The Class InstalledPackageHelper - tracks what packages are installed on the device by caching
 * a find when the class is created.
 */
public class InstalledPackageHelper {

    private static InstalledPackageHelper sInstance = null;

    /**
     * Empty by default, so isInstalled returns false for everything when the lookup fails.
     */
    private Set<String> mInstalledApps = Collections.emptySet();

    private static final boolean DEBUG = true;

    /**
     * The Constructor. Makes the lookup
     *
     * @param context the context
     */
    private InstalledPackageHelper(Context context) {
        PackageManager pm = context.getPackageManager();
        List<PackageInfo> packages = null;

        // Getting the installed packages can throw; in that case no packages are cached.
        try {
            packages = pm.getInstalledPackages(0 /* no flags */);
        } catch (Exception e) {
            Logx.w("Failed getting installed packages.");
        }

        if (packages != null) {
            Logx.d("Installed packages: " + packages.size());
            mInstalledApps = new HashSet<String>(packages.size());
            for (PackageInfo pkginfo : packages) {
                mInstalledApps.add(pkginfo.packageName);
            }
        }
    }

    /**
     * Gets the single instance.
     *
     * @param context a context
     * @return single instance of InstalledPackageHelper
     */
    public static InstalledPackageHelper getInstance(Context context) {
        // This is not synchronized. The package list is read once, so packages installed later are
        // not seen until reset() is called.
        if (sInstance == null) {
            sInstance = new InstalledPackageHelper(context);
        }

        return sInstance;
    }

    /**
     * Checks if a specific package is installed.
     *
     * @param packageName the name of the package to look for
     * @return true, if is installed
     */
    public boolean isInstalled(String packageName) {
        return packageName != null && mInstalledApps.contains(packageName);
    }

    /**
     * Drops the cached snapshot. The next getInstance call reads the installed packages again.
     */
    public static void reset() {
        sInstance = null;
    }
}
