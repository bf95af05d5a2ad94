/*
 * Robolectric tests of the settings screen. setUp installs one app, opens the main activity,
 * clicks its settings item and builds the settings activity from the intent that click recorded,
 * then finds the preference fragment in it. pickFolder plays the system folder picker by handing a
 * tree URI back as the activity result. A folder pick is only accepted once TreeProvider has been
 * registered over a real directory; the first test registers one and extracts into it, while the
 * second doesn't and sees the fallback. The last test checks that the author and store links start
 * an activity only when one resolves their VIEW intent.
 */
package galvano.app.extract;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import galvano.app.extract.b.b.AppSettings;
import galvano.app.extract.ui.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Tree URI on TreeProvider's authority; %3A is the encoded colon, so the document id is
     * "primary:Extracted".
     */
    private static final Uri TREE = Uri.parse("content://" + TreeProvider.AUTHORITY + "/tree/primary%3AExtracted");
    private final Host host = new Host();
    private ActivityController<SettingsActivity> settings;
    private PreferenceFragmentCompat fragment;

    @Before
    public void setUp() throws Exception {
        host.install("org.example.game", "Game", "2.5", false, 3000);
        host.start();
        // The menu click only records the intent; the activity is then built from that same
        // intent, and setup runs it up to resumed.
        shadowOf(host.activity.get()).clickMenuItem(R.id.settings);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        fragment = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private Preference preference(int key) {
        // Preferences are keyed by the string a resource id names, not by the id itself.
        return fragment.findPreference(host.app.getString(key));
    }

    /** Clicks the folder preference and answers the folder picker with {@code tree}. */
    private void pickFolder(Uri tree) {
        preference(R.string.pref_key_extraction_dir).performClick();
        ShadowActivity shadow = shadowOf(settings.get());
        // The folder preference must launch the tree picker for a result; receiveResult then
        // delivers RESULT_OK with the tree as data.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
    }

    @Test
    public void aPickedFolderIsKeptShownAndExtractedInto() throws Exception {
        String filesDir = host.app.getExternalFilesDir(null).getAbsolutePath();
        // Before any pick, the summary shows the absolute external files path.
        assertEquals(filesDir, preference(R.string.pref_key_extraction_dir).getSummary().toString());
        assertEquals("1.0 (1)", preference(R.string.pref_key_version).getSummary().toString());

        // The folder sits under the cache dir; its Extracted child is where TREE points once
        // TreeProvider serves it.
        File folder = new File(host.app.getCacheDir(), "storage");
        new File(folder, "Extracted").mkdirs();
        TreeProvider.register(folder);
        pickFolder(TREE);
        assertEquals("Extracted", preference(R.string.pref_key_extraction_dir).getSummary().toString());
        // A pick stores the URI string in AppSettings and keeps a persisted permission for it.
        assertEquals(TREE.toString(), AppSettings.INSTANCE.getExtractionDir());
        assertEquals(TREE, host.app.getContentResolver().getPersistedUriPermissions().get(0).getUri());

        // With write access granted, the extract menu action must write into the picked folder.
        shadowOf(host.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.menu(1, R.id.extract);
        // The file name is built from label and version, Game and 2.5 giving Game_v2.5.apk, and
        // its 3000 zero bytes match the last install argument.
        assertArrayEquals(new byte[3000], Files.readAllBytes(new File(folder, "Extracted/Game_v2.5.apk").toPath()));

        // The home item must finish the settings screen.
        shadowOf(settings.get()).clickMenuItem(android.R.id.home);
        assertTrue(settings.get().isFinishing());
    }

    @Test
    public void aFolderThatCanNotBeWrittenFallsBackToTheFilesFolder() {
        // TreeProvider isn't registered here, so the picked tree can't be used; the setting stays
        // null and the summary keeps the files folder.
        pickFolder(TREE);
        assertEquals(host.app.getExternalFilesDir(null).getAbsolutePath(),
                preference(R.string.pref_key_extraction_dir).getSummary().toString());
        assertNull(AppSettings.INSTANCE.getExtractionDir());
    }

    @Test
    public void authorAndStoreOpenTheirPagesOnlyWhenAnAppCan() {
        preference(R.string.pref_key_author).performClick();
        // Nothing resolves the VIEW intent yet, so the click must start no activity.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "org.example.browser";
        browser.activityInfo.name = "Browser";
        // The same fake browser is registered for both pages, so each link resolves.
        for (String page : new String[] {"http://www.coolapk.com/u/000000", "https://www.coolapk.com/apk/org.example.extract"}) {
            shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
        preference(R.string.pref_key_author).performClick();
        assertEquals("http://www.coolapk.com/u/000000", shadowOf(host.app).getNextStartedActivity().getDataString());
        preference(R.string.pref_key_to_store).performClick();
        assertEquals("https://www.coolapk.com/apk/org.example.extract", shadowOf(host.app).getNextStartedActivity().getDataString());
    }
}
