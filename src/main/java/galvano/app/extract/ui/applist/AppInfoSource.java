/*
 * Supplies app outlines for installed packages, and keepCache lets an implementation return
 * earlier results.
 */
package galvano.app.extract.ui.applist;

import android.content.pm.PackageManager;

import galvano.app.extract.b.AppOutline;

import java.util.List;

public interface AppInfoSource {
    List<AppOutline> loadInstalledApps(PackageManager pm, boolean keepCache);
}
