package galvano.app.extract.ui.applist;

import android.content.pm.PackageManager;

import androidx.lifecycle.n;

import galvano.app.extract.b.AppOutline;

import java.io.File;
import java.util.List;

public interface AppListPresenter {

    n<Event<List<AppOutline>>> getAppListEvent();

    n<Event<AppOutline>> getAppEvent();

    n<Event<List<AppOutline>>> getExtractedAppsEvent();

    n<Boolean> getProgressVisibility();

    n<Boolean> getLoadingEvent();

    n<Event<List<File>>> getFilesEvent();

    n<Event<String>> getMessageEvent();

    n<Event<File>> getFileEvent();

    void loadApps(PackageManager packageManager, boolean keepCache);

    void setAppList(List<AppOutline> appList);

    void selectApp(AppOutline appInfo);

    void deselectApp(AppOutline appInfo);

    void extractApps(List<AppOutline> apps);

    void onExtractProgress(String packageName, long extractedBytes);

    void uninstallApp(AppOutline app);

    void shareApp(AppOutline app);

    void refresh();

    final class AppListPresenterDefaults {
        public static void loadApps(AppListPresenter presenter, PackageManager packageManager, boolean keepCache, int i, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadApps");
            }
            if ((i & 2) != 0) {
                keepCache = true;
            }
            presenter.loadApps(packageManager, keepCache);
        }
    }
}
