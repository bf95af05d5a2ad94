/*
 * Builds the settings screen from a preference resource and handles its clicks: choosing an
 * extraction directory, opening two web pages, and showing the app version. The directory pick
 * goes through the system tree picker with request code 1. onActivityResult then takes persistent
 * access to the result, stores its URI in AppSettings and refreshes the summary.
 * updateDirectorySummary shows the stored directory while it is still writable; otherwise it
 * clears the setting and shows the app's external files directory instead. Checked exceptions from
 * decoding and package lookups are rethrown unchanged through sneakyThrow.
 */
package galvano.app.extract.ui.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import galvano.app.extract.R;
import galvano.app.extract.b.b.AppSettings;

import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.net.URLDecoder;
import java.util.Collection;

public final class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    private final void updateDirectorySummary() {
        try {
            Preference dirPreference = findPreference(getString(R.string.pref_key_extraction_dir));
            if (dirPreference != null) {
                AppSettings settings = AppSettings.INSTANCE;
                String dirUri = settings.getExtractionDir();
                String realDir = null;
                if (dirUri != null) {
                    Context context = requireContext();
                    Uri treeUri = Uri.parse(dirUri);
                    Intrinsics.checkExpressionValueIsNotNull(treeUri, "Uri.parse(this)");
                    androidx.documentfile.provider.DocumentFile dir = androidx.documentfile.provider.DocumentFile.fromTreeUri(context, treeUri);
                    // Keeps the stored URI only when DocumentFile reports it as writable. A null
                    // DocumentFile or a lost permission clears the setting.
                    if (Intrinsics.areEqual(dir != null ? Boolean.valueOf(dir.canWrite()) : null, Boolean.TRUE)) {
                        realDir = URLDecoder.decode(dirUri, "utf-8");
                        Intrinsics.checkExpressionValueIsNotNull(realDir, "URLDecoder.decode(dirUri, \"utf-8\")");
                        realDir = realDir.substring(realDir.indexOf(':') + 1);
                        realDir = realDir.substring(realDir.indexOf(':') + 1);
                    } else {
                        settings.setExtractionDir(null);
                    }
                }
                if (realDir == null) {
                    // getExternalFilesDir returns null when shared storage is unavailable, and
                    // that case ends in a NullPointerException.
                    File externalFilesDir = requireContext().getExternalFilesDir(null);
                    if (externalFilesDir == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                    Intrinsics.checkExpressionValueIsNotNull(externalFilesDir, "requireContext().getExternalFilesDir(null)!!");
                    realDir = externalFilesDir.getAbsolutePath();
                }

                dirPreference.setSummary(realDir);
                // The directory preference gets its click listener only here, after its summary
                // has been set.
                dirPreference.setOnPreferenceClickListener(this);
            }
        } catch (Throwable thrown) {
            // URLDecoder.decode declares UnsupportedEncodingException. This rethrows it, and any
            // other Throwable, without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    private final boolean canHandleIntent(Intent intent) {
        Context context = getContext();
        if (context == null) return false;
        Intrinsics.checkExpressionValueIsNotNull(context, "context ?: return false");

        int queryFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Marshmallow on, MATCH_ALL turns off any platform filtering of the results, so
            // every matching activity counts.
            queryFlags |= PackageManager.MATCH_ALL;
        }
        Collection activityList = context.getPackageManager().queryIntentActivities(intent, queryFlags);
        Intrinsics.checkExpressionValueIsNotNull(activityList, "context.packageManager.q…Activities(intent, flags)");
        // True when at least one activity can open the intent. Callers skip startActivity
        // otherwise, since it would throw ActivityNotFoundException.
        return !activityList.isEmpty();
    }

    private final void openDirectoryPicker() {
        // Choose a directory using the system's file picker.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // Request code 1 is the value onActivityResult checks to recognise this result.
        startActivityForResult(intent, 1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intrinsics.checkParameterIsNotNull(item, "item");
        if (item.getItemId() == android.R.id.home) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // Finishes the host activity and runs an exit transition if one is set. The call
                // still falls through to super and returns its result.
                activity.supportFinishAfterTransition();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // Needed so that onOptionsItemSelected receives the Up button press enabled below.
        setHasOptionsMenu(true);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }
        }
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        try {
            addPreferencesFromResource(R.xml.preference_main);
            Context context = getContext();
            // Without a context the preferences are still shown, but no summaries or click
            // listeners are set.
            if (context == null) return;
            // extraction directory
            updateDirectorySummary();
            // author
            Preference authorPreference = findPreference(getString(R.string.pref_key_author));
            if (authorPreference != null) {
                authorPreference.setOnPreferenceClickListener(this);
            }
            // version
            Preference versionPreference = findPreference(getString(R.string.pref_key_version));
            if (versionPreference != null) {
                Intrinsics.checkExpressionValueIsNotNull(context, "context");
                // getPackageInfo declares NameNotFoundException, which the catch below rethrows.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String versionName = packageInfo.versionName;
                long versionCode = androidx.core.content.pm.PackageInfoCompat.getLongVersionCode(packageInfo);
                Intrinsics.checkExpressionValueIsNotNull(versionPreference, "it");
                // The summary reads "versionName (versionCode)", for example 1.2 (12). A null
                // versionName shows as the text null.
                versionPreference.setSummary(versionName + " (" + versionCode + ")");
            }
            // to-store
            Preference toStorePreference = findPreference(getString(R.string.pref_key_to_store));
            if (toStorePreference != null) {
                toStorePreference.setOnPreferenceClickListener(this);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Called when a preference has been clicked.
     *
     * @param preference The preference that was clicked.
     * @return True if the click was handled.
     */
    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference != null ? preference.getKey() : null;

        // Keys are compared against the same string resources used to look up the preferences.
        // Each handled key returns true even when no activity can open the link.
        if (Intrinsics.areEqual(key, getString(R.string.pref_key_extraction_dir))) {
            openDirectoryPicker();
        } else if (Intrinsics.areEqual(key, getString(R.string.pref_key_author))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.coolapk.com/u/000000"));
            if (canHandleIntent(intent)) {
                startActivity(intent);
            }
        } else if (Intrinsics.areEqual(key, getString(R.string.pref_key_to_store))) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.coolapk.com/apk/org.example.extract"));
            if (canHandleIntent(intent)) {
                startActivity(intent);
            }
        } else return false;
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri treeUri = (data != null ? data.getData() : null);
            // A null result returns early, before the super call.
            if (treeUri == null) return;
            // Keep read and write access to the chosen directory.
            Context context = requireContext();
            Intrinsics.checkExpressionValueIsNotNull(context, "requireContext()");
            // The persistable permission keeps access to the tree after restarts. It can be taken
            // because the picker intent asked for FLAG_GRANT_PERSISTABLE_URI_PERMISSION.
            context.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            AppSettings settings = AppSettings.INSTANCE;
            settings.setExtractionDir(treeUri.toString());
            // Refreshing re-reads the stored URI and checks that it is writable before showing it.
            updateDirectorySummary();
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so this throws the original Throwable as is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(...)" so that the
        // branch ends there.
        throw (T) thrown;
    }

}
