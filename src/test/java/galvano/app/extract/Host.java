/*
 * Test fixture that plays the device under Robolectric. install puts fake apps with real APK files
 * into the shadow PackageManager. bind creates an AppListService and hands its binder to
 * bindService, and start binds, launches MainActivity and drains the loopers. Tests then drive the
 * UI with row, menu and actionMenu, let background work and its results finish with drain, and
 * read outcomes with snackbar or describe. Create one Host per test, before anything is started,
 * because the loopers already present are recorded at construction.
 */
package galvano.app.extract;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.ActionMenuView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.internal.view.menu.ContextMenuBuilder;

import galvano.app.extract.b.AppOutline;
import galvano.app.extract.ui.applist.AppListAdapter;
import galvano.app.extract.ui.applist.AppListService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/** Android's part under Robolectric: installed apps, the service binding, the loopers. */
public final class Host {
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<AppListService> service;
    public ActivityController<MainActivity> activity;
    /**
     * These loopers existed before this Host, so taskLooper can tell this test's service thread
     * from those left by earlier tests.
     */
    private final List<Looper> loopersBefore = new java.util.ArrayList<>(ShadowLooper.getAllLoopers());

    /** Puts an app on the device, its APK a real file of {@code size} bytes. */
    public File install(String packageName, String label, String versionName, boolean system, int size) throws IOException {
        // The APK holds size zero bytes, so its file length equals the size the app list shows.
        File apk = new File(app.getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[size]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = versionName;
        info.setLongVersionCode(7);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.sourceDir = apk.getPath();
        // FLAG_SYSTEM decides whether the app lands in the system list or the user list.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    /** Lets bindService reach AppListService, as Android would. */
    public AppListService bind() {
        // create runs the service's onCreate before its binder is taken.
        service = Robolectric.buildService(AppListService.class).create();
        Intent intent = new Intent(app, AppListService.class);
        // Robolectric then returns this binder to any bindService call for the AppListService
        // component.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppListService.class), service.get().onBind(intent));
        return service.get();
    }

    public MainActivity start() {
        // The binding is registered before setup, so a bindService made while the activity starts
        // already finds the service.
        bind();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        drain();
        return activity.get();
    }

    /** Runs the work queued on the services' own threads, then what they posted to the main thread. */
    public static void drain() {
        // Each of the three rounds idles the main looper, then every live non-main looper,
        // skipping those whose threads have ended. For example, a request posted to the service
        // thread whose result posts back to main completes within the first two rounds. The final
        // idle runs whatever the last round posted to main.
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper != Looper.getMainLooper() && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** The looper of this AppListService's own thread (threads of earlier tests' services live on). */
    public Looper taskLooper() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Loopers are matched by thread name, and one recorded at construction belongs to an
            // earlier test's service.
            if (looper.getThread().getName().equals("AppListService") && !loopersBefore.contains(looper)) return looper;
        }
        throw new AssertionError("AppListService has no thread");
    }

    public AppListAdapter adapter(int id) {
        RecyclerView list = activity.get().findViewById(id);
        return (AppListAdapter) list.getAdapter();
    }

    public View row(int listId, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the
        // position must be on screen.
        return ((RecyclerView) activity.get().findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Long-presses a row of the user apps and runs an item of its context menu, as the user would. */
    public void menu(int position, int itemId) {
        View row = row(R.id.rvUserApps, position);
        // The row must consume the long press, as it does when its context menu is registered.
        assertTrue(row.performLongClick());
        ContextMenuBuilder menu = new ContextMenuBuilder(activity.get());
        // The menu is built by calling the row's registered listener directly on a new
        // ContextMenuBuilder.
        shadowOf(row).getOnCreateContextMenuListener().onCreateContextMenu(menu, row, null);
        // This is true only when an item listener handled the ID, so an item with no action fails
        // the test.
        assertTrue(menu.performIdentifierAction(itemId, 0));
        drain();
    }

    /** The menu of the action mode that is open. */
    public Menu actionMenu() {
        ViewGroup bar = activity.get().findViewById(androidx.appcompat.R.id.action_context_bar);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // The context bar's ActionMenuView holds the items of the action mode.
            if (bar.getChildAt(i) instanceof ActionMenuView) return ((ActionMenuView) bar.getChildAt(i)).getMenu();
        }
        throw new AssertionError("no action mode menu");
    }

    /** The text of the snackbar shown, once its animation lets it be seen. */
    public String snackbar() {
        // Polls up to 30 times, advancing 100 ms each time, so a snackbar gets three seconds of
        // looper time to appear. Returns null if none shows.
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            TextView text = activity.get().findViewById(com.google.android.material.R.id.snackbar_text);
            if (text != null && text.isShown()) return text.getText().toString();
        }
        return null;
    }

    /**
     * Gives one line per app with label, package, version name and size in bytes, for example
     * "Phone android.phone 15 90".
     */
    public static String describe(List<AppOutline> apps) {
        StringBuilder text = new StringBuilder();
        for (AppOutline app : apps) {
            text.append(app.getLabel()).append(' ').append(app.getPackageName()).append(' ')
                    .append(app.getVersionName()).append(' ').append(app.getSize()).append('\n');
        }
        return text.toString();
    }
}
