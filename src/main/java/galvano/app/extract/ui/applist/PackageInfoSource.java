/*
 * Lists installed packages through PackageManager and turns each one into an AppOutline holding
 * the icon, label, version, APK path and a system flag. The result is kept as a cache that later
 * calls can reuse when keepCache is true.
 */
package galvano.app.extract.ui.applist;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import galvano.app.extract.b.AppOutline;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * AppInfoSource 的默认实现，加载和缓存应用列表
 */
public final class PackageInfoSource implements AppInfoSource {

    /**
     * An empty list stands for "no cache", so a load that found no packages is repeated on the
     * next call even when keepCache is set.
     */
    private List<AppOutline> cachedApps = CollectionsKt.emptyList();

    private AppOutline toAppInfo(PackageInfo packageInfo, PackageManager pm) {
        Drawable appIcon = packageInfo.applicationInfo.loadIcon(pm);
        String label = packageInfo.applicationInfo.loadLabel(pm).toString();
        String packageName = packageInfo.packageName;
        String version = packageInfo.versionName;
        if (version == null) version = "";
        // Uses the long version code, which from Android P onward holds versionCodeMajor in its
        // upper 32 bits.
        long versionCode = androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(packageInfo);
        String sourceDir = packageInfo.applicationInfo.publicSourceDir;
        // Updated system apps count as system apps too, since either flag sets the value.
        boolean isSystemApp = ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0)
                || ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
        return new AppOutline(appIcon, label, packageName, version, versionCode, sourceDir, isSystemApp);
    }

    @Override
    public List<AppOutline> loadInstalledApps(PackageManager pm, boolean keepCache) {
        Intrinsics.checkParameterIsNotNull(pm, "pm");
        if (keepCache && !cachedApps.isEmpty()) {
            return cachedApps;
        } else {
            // Flags 0 asks for no extra package data. Icons and labels are then loaded for every
            // package on the calling thread.
            Iterable installedPackages = pm.getInstalledPackages(0);
            Intrinsics.checkExpressionValueIsNotNull(installedPackages, "installedPackages");
            Collection destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(installedPackages, 10));
            Iterator iterator = installedPackages.iterator();
            while (iterator.hasNext()) {
                PackageInfo packageInfo = (PackageInfo) iterator.next();
                Intrinsics.checkExpressionValueIsNotNull(packageInfo, "packageInfo");
                destination.add(toAppInfo(packageInfo, pm));
            }
            return cachedApps = (List) destination;
        }
    }
}
