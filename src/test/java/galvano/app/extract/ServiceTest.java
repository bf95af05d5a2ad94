/*
 * Robolectric tests for the app-list service's lifecycle after its last client leaves, the
 * cache-clearing service started at launch, the connection's early unbind and repeated loads and
 * searches. JUnit builds a new ServiceTest for each test, so each test gets its own Host. Tests
 * that check queued background work pause the task looper first, so that work waits, and then call
 * Host.drain before asserting on its outcome.
 */
package galvano.app.extract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import galvano.app.extract.b.AppOutline;
import galvano.app.extract.transaction.CacheClearService;
import galvano.app.extract.ui.applist.AppListConnection;
import galvano.app.extract.ui.applist.AppListService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private final Host host = new Host();

    @Test
    public void unboundItGoesToTheForegroundAndStopsAfterItsWorkUnlessBoundAgain() {
        host.start();
        host.activity.destroy();
        // Destroying the activity must have unbound its connection to the service.
        assertFalse(shadowOf(host.app).getUnboundServiceConnections().isEmpty());
        // Android's part: the last client is gone
        AppListService service = host.service.get();
        ShadowService shadow = shadowOf(service);
        Intent intent = new Intent(host.app, AppListService.class);
        // With the looper paused, the work queued by onUnbind waits, so the rebind below can come
        // in before it runs.
        shadowOf(host.taskLooper()).pause();
        // Returning true asks Android to call onRebind, not onBind, for the next client.
        assertTrue(service.onUnbind(intent));
        Notification notice = shadow.getLastForegroundNotification();
        assertEquals("foreground", notice.getChannelId());
        // The notification's channel must also be registered with the NotificationManager.
        assertNotNull(host.app.getSystemService(NotificationManager.class).getNotificationChannel("foreground"));
        // A rebind before the queued work runs must cancel the self-stop and take the service out
        // of the foreground.
        service.onRebind(intent);
        Host.drain();
        assertFalse(shadow.isStoppedBySelf());
        assertTrue(shadow.isForegroundStopped());

        // An unbind with no rebind after it lets the queued work stop the service.
        service.onUnbind(intent);
        Host.drain();
        assertTrue(shadow.isStoppedBySelf());
    }

    @Test
    public void theStartClearsTheExternalCache() throws Exception {
        File cache = host.app.getExternalCacheDir();
        // A nested folder and a top-level file, so clearing must recurse as well as delete plain
        // files.
        new File(cache, "old/dir").mkdirs();
        new FileOutputStream(new File(cache, "old/dir/a.apk")).close();
        new FileOutputStream(new File(cache, "b.apk")).close();
        host.start();
        Intent started = null;
        // Robolectric only records started services, so the test finds the CacheClearService
        // intent among them and runs that service itself.
        for (Intent intent : shadowOf(host.app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(CacheClearService.class.getName())) started = intent;
        }
        assertNotNull(started);
        // Start flags 0 and start id 1.
        Robolectric.buildService(CacheClearService.class, started).create().startCommand(0, 1);
        Host.drain();
        // Both the file and the nested folders must be gone.
        assertArrayEquals(new String[0], cache.list());
    }

    @Test
    public void anUnbindBeforeTheConnectionArrivesStillUnbinds() {
        host.bind();
        AppListConnection connection = new AppListConnection();
        // Bind and unbind come before the main looper delivers onServiceConnected; the unbind must
        // still reach the context.
        connection.bind(host.app);
        connection.unbind(host.app);
        assertTrue(shadowOf(host.app).getUnboundServiceConnections().contains(connection));
    }

    @Test
    public void aSecondLoadAddsNothingAndASearchLeavesTheListThatWasHandedOn() throws Exception {
        host.install("org.example.camera", "Camera", "1.0", false, 10);
        host.install("org.example.browser", "browser", "1.0", false, 10);
        AppListService service = host.bind();
        service.refresh();
        shadowOf(host.taskLooper()).pause();
        // Two loads queued while the looper is paused must give one list of 3 entries, not 6.
        service.loadApps(host.app.getPackageManager(), true);
        service.loadApps(host.app.getPackageManager(), true);
        Host.drain();
        assertEquals(3, service.getUserAppsEvent().getValue().getContentIfNotHandled().size());

        service.search("cam", 0);
        Host.drain();
        // This list is taken after the first search; the second search must not change it.
        List<AppOutline> found = service.getUserAppsEvent().getValue().getContentIfNotHandled();
        service.search("browser", 0);
        Host.drain();
        // describe gives label, package, version and the last install argument, one line per app.
        assertEquals("Camera org.example.camera 1.0 10\n", Host.describe(found));
    }
}
