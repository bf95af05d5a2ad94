package galvano.app.extract;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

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

    /** Puts an app on the device, its APK a real file of {@code size} bytes. */
    public File install(String packageName, String label, String versionName, boolean system, int size) throws IOException {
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
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
        return apk;
    }

    /** Lets bindService reach AppListService, as Android would. */
    public AppListService bind() {
        service = Robolectric.buildService(AppListService.class).create();
        Intent intent = new Intent(app, AppListService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AppListService.class), service.get().onBind(intent));
        return service.get();
    }

    public MainActivity start() {
        bind();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        drain();
        return activity.get();
    }

    /** Runs the service's queued work, then what it posted to the main thread. */
    public static void drain() {
        for (int i = 0; i < 3; i++) {
            ShadowLooper.idleMainLooper();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                if (looper.getThread().getName().equals("AppListService") && looper.getThread().isAlive()) {
                    shadowOf(looper).idle();
                }
            }
        }
        ShadowLooper.idleMainLooper();
    }

    public AppListAdapter adapter(int id) {
        RecyclerView list = activity.get().findViewById(id);
        return (AppListAdapter) list.getAdapter();
    }

    public static String describe(List<AppOutline> apps) {
        StringBuilder text = new StringBuilder();
        for (AppOutline app : apps) {
            text.append(app.getLabel()).append(' ').append(app.getPackageName()).append(' ')
                    .append(app.getVersionName()).append(' ').append(app.getSize2()).append('\n');
        }
        return text.toString();
    }
}
