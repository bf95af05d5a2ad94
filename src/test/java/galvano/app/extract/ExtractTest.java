/*
 * Robolectric tests of what a user can do with one app, from the row's context menu or the
 * multi-select action mode. These cover extracting its APK, zipping it with its OBB or data
 * folder, copying its details, opening its system details page and sharing it. setUp installs a
 * single user app, Game 2.5 with a 3000-byte APK, starts the activity and finds the storage root
 * that the OBB and data folders sit under. Row 1 of the user list is Game, because this app
 * itself, labelled APK Extractor, sorts ahead of it at row 0.
 */
package galvano.app.extract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.widget.ListView;



import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class ExtractTest {
    private final Host host = new Host();
    private MainActivity activity;
    private File apk;
    private File root;

    @Before
    public void setUp() throws Exception {
        apk = host.install("org.example.game", "Game", "2.5", false, 3000);
        activity = host.start();
        // the code takes four levels up from the app's external files folder (Robolectric's has one level less)
        root = host.app.getExternalFilesDir(null).getParentFile().getParentFile().getParentFile().getParentFile();
    }

    /**
     * Grants storage write permission ahead of time, so extraction does not stop for the
     * permission request seen in the first test.
     */
    private void grant() {
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Reads the entry names in stored order, directory entries included.
     */
    private List<String> zipEntries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(zip))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) names.add(entry.getName());
        }
        return names;
    }

    @Test
    public void extractAsksForTheStoragePermissionThenCopiesTheApkIntoTheAppsFilesFolder() throws Exception {
        host.menu(1, R.id.extract);
        // The output name is the label, "_v" and the version name: Game_v2.5.apk.
        File out = new File(host.app.getExternalFilesDir(null), "Game_v2.5.apk");
        // Nothing is written before the permission result arrives.
        assertFalse(out.exists());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Grant result 0 is PackageManager.PERMISSION_GRANTED.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {0});
        Host.drain();
        // The output is a byte-for-byte copy of the installed 3000-byte APK.
        assertArrayEquals(Files.readAllBytes(apk.toPath()), Files.readAllBytes(out.toPath()));
        assertEquals("Game has been extracted", host.snackbar());
    }

    /**
     * Creates a one-byte file together with its parent folders, so the folder has content.
     */
    private void write(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
    }

    @Test
    public void extractWithObbZipsTheObbFolderAndTheApk() throws Exception {
        grant();
        write(new File(root, "Android/obb/org.example.game/main.obb"));
        // The empty folder must still appear, as a directory entry ending in a slash.
        new File(root, "Android/obb/org.example.game/empty").mkdirs();
        host.menu(1, R.id.extract_with_obb);
        List<String> entries = zipEntries(new File(host.app.getExternalFilesDir(null), "Game_v2.5.zip"));
        // Entries keep their path from the storage root, and the APK sits at the top level under
        // its own file name. The entry list is the failure message.
        assertTrue(entries.toString(), entries.contains("Android/obb/org.example.game/main.obb"));
        assertTrue(entries.contains("Android/obb/org.example.game/empty/"));
        assertTrue(entries.contains(apk.getName()));
        assertEquals("Game has been extracted", host.snackbar());
    }

    @Test
    public void withoutObbTheDialogOffersTheData() throws Exception {
        grant();
        write(new File(root, "Android/data/org.example.game/save/slot1"));
        // With no OBB folder, a dialog offers the data folder instead, and its positive button
        // accepts.
        host.menu(1, R.id.extract_with_obb);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.drain();
        List<String> entries = zipEntries(new File(host.app.getExternalFilesDir(null), "Game_v2.5.zip"));
        assertTrue(entries.toString(), entries.contains("Android/data/org.example.game/save/slot1"));
        assertTrue(entries.contains(apk.getName()));
    }

    @Test
    public void withNeitherObbNorDataItSaysSo() {
        grant();
        // Neither folder exists, and the snackbar reports it.
        host.menu(1, R.id.extract_with_obb);
        assertEquals("Game has no OBB or data", host.snackbar());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        ClipboardManager clipboard = (ClipboardManager) host.app.getSystemService(Context.CLIPBOARD_SERVICE);
        int[] items = {R.id.copy_label, R.id.copy_package_name, R.id.copy_version_name, R.id.copy_version_code};
        // Version code 7 is what Host gives every installed app.
        String[] texts = {"Game", "org.example.game", "2.5", "7"};
        for (int i = 0; i < items.length; i++) {
            host.menu(1, items[i]);
            assertEquals(texts[i], clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
        // each snackbar replaces the one before
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("Copied: 7", host.snackbar());
    }

    @Test
    public void detailOpensTheSystemDetailsScreen() {
        host.menu(1, R.id.detail);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The details screen is addressed by a package: URI.
        assertEquals(Uri.parse("package:org.example.game"), intent.getData());
    }

    /** An app that takes APKs sent with this action. */
    private void mailApp(String action) {
        // The fake receiver is registered per action and MIME type, so single and multiple shares
        // each need their own call.
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.applicationInfo = new ApplicationInfo();
        mail.activityInfo.packageName = mail.activityInfo.applicationInfo.packageName = "org.example.mail";
        mail.activityInfo.name = "org.example.mail.Send";
        mail.nonLocalizedLabel = "Mail";
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(action).setType("application/vnd.android.package-archive"), mail);
    }

    private Intent pickInSheet() {
        // Idling lets the bottom sheet show before it is read.
        ShadowLooper.idleMainLooper();
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The ListView is the first child of the sheet's content container.
        ListView list = (ListView) ((android.view.ViewGroup) sheet.findViewById(com.google.android.material.R.id.design_bottom_sheet)).getChildAt(0);
        assertEquals(1, list.getCount());
        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(host.app).getNextStartedActivity();
        assertEquals("org.example.mail.Send", started.getComponent().getClassName());
        // The receiver must be granted read access to the content URIs.
        assertTrue((started.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        return started;
    }

    // one test: FileProvider keeps its roots in a static cache, and each test has other folders
    @Test
    public void shareSendsCachedApkCopiesOfOneOrOfAllSelectedApps() throws Exception {
        mailApp(Intent.ACTION_SEND);
        host.menu(1, R.id.share);
        Intent started = pickInSheet();
        // The shared file is a copy in the external cache, named like an extract and served under
        // the provider's cache path.
        assertEquals(Uri.parse("content://galvano.app.extract.fileprovider/cache/Game_v2.5.apk"), started.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(Files.readAllBytes(apk.toPath()),
                Files.readAllBytes(new File(host.app.getExternalCacheDir(), "Game_v2.5.apk").toPath()));

        // Sharing two apps uses ACTION_SEND_MULTIPLE, which needs a receiver registered for that
        // action.
        mailApp(Intent.ACTION_SEND_MULTIPLE);
        actionModeItem(R.id.share);
        started = pickInSheet();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, started.getAction());
        assertEquals(2, started.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    private void actionModeItem(int itemId) {
        // Rows 0 and 1 are this app and Game, and the first tap opens the action mode.
        host.row(R.id.rvUserApps, 0).performClick();
        host.row(R.id.rvUserApps, 1).performClick();
        host.actionMenu().performIdentifierAction(itemId, 0);
        Host.drain();
    }

    @Test
    public void actionModeExtractsTheSelectedApps() throws Exception {
        grant();
        actionModeItem(R.id.extract);
        // Both selected apps are extracted, each named after its label and version.
        assertTrue(new File(host.app.getExternalFilesDir(null), "Game_v2.5.apk").exists());
        assertTrue(new File(host.app.getExternalFilesDir(null), "APK Extractor_v1.0.apk").exists());
        // The selection is cleared once the action has run.
        assertEquals(0, host.adapter(R.id.rvUserApps).getSelectedCount());
    }
}
