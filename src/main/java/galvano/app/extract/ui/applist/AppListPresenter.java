/*
 * Declares the presenter contract for the app list: LiveData streams that the UI observes, plus
 * commands for loading, searching, extracting and sharing apps. One-shot results and messages
 * arrive wrapped in Event, while the progress and loading flags are plain Boolean states.
 */
package galvano.app.extract.ui.applist;

import android.content.pm.PackageManager;

import androidx.lifecycle.MutableLiveData;

import galvano.app.extract.b.AppOutline;

import java.io.File;
import java.util.List;

public interface AppListPresenter {

    MutableLiveData<Event<List<AppOutline>>> getSystemAppsEvent();

    MutableLiveData<Event<AppOutline>> getAppEvent();

    MutableLiveData<Event<List<AppOutline>>> getUserAppsEvent();

    MutableLiveData<Boolean> getProgressVisibility();

    MutableLiveData<Boolean> getLoadingEvent();

    MutableLiveData<Event<List<File>>> getFilesEvent();

    MutableLiveData<Event<String>> getMessageEvent();

    MutableLiveData<Event<File>> getFileEvent();

    void loadApps(PackageManager packageManager, boolean keepCache);

    void shareApps(List<AppOutline> appList);

    void extractWithObb(AppOutline appInfo);

    void shareApp(AppOutline appInfo);

    void extractApps(List<AppOutline> apps);

    void search(String query, long delay);

    void extractApp(AppOutline app);

    void extractWithData(AppOutline app);

    void refresh();

    final class AppListPresenterDefaults {
        /**
         * Stands in for a loadApps call with keepCache omitted. Bit 2 of mask marks keepCache as
         * missing and replaces it with true, so mask 2 loads with the cache kept whatever value
         * was passed. A non-null obj throws.
         */
        public static void loadApps(AppListPresenter presenter, PackageManager packageManager, boolean keepCache, int mask, Object obj) {
            if (obj != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: loadApps");
            }
            if ((mask & 2) != 0) {
                keepCache = true;
            }
            presenter.loadApps(packageManager, keepCache);
        }
    }
}
