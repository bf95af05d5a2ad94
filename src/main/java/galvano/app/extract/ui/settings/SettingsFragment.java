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

import c.p.d.j;

import java.io.File;
import java.net.URLDecoder;
import java.util.Collection;

public final class SettingsFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener {

    private final void updateDirectorySummary() {
        try {
            Preference dirPreference = j(O(R.string.pref_key_extraction_dir));
            if (dirPreference != null) {
                AppSettings settings = AppSettings.INSTANCE;
                String dirUri = settings.getExtractionDir();
                String realDir = null;
                if (dirUri != null) {
                    Context requireContext = m1();
                    Uri parse = Uri.parse(dirUri);
                    j.b(parse, "Uri.parse(this)");
                    a.j.a.a_2 dir = a.j.a.a_2.d(requireContext, parse);
                    if (j.a(dir != null ? Boolean.valueOf(dir.a()) : null, Boolean.TRUE)) {
                        realDir = URLDecoder.decode(dirUri, "utf-8");
                        j.b(realDir, "URLDecoder.decode(dirUri, \"utf-8\")");
                        realDir = c.t.d_2.C(c.t.d_2.C(realDir, ':', null, 2, null), ':', null, 2, null);
                    } else {
                        settings.setExtractionDir(null);
                    }
                }
                if (realDir == null) {
                    File externalFilesDir = m1().getExternalFilesDir(null);
                    if (externalFilesDir == null) {
                        j.f();
                        throw null;
                    }
                    j.b(externalFilesDir, "requireContext().getExternalFilesDir(null)!!");
                    realDir = externalFilesDir.getAbsolutePath();
                }

                dirPreference.u0(realDir);
                dirPreference.s0(this);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    private final boolean canHandleIntent(Intent intent) {
        Context context = v();
        if (context == null) return false;
        j.b(context, "context ?: return false");

        int queryFlags = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            queryFlags |= PackageManager.MATCH_ALL;
        }
        Collection activityList = context.getPackageManager().queryIntentActivities(intent, queryFlags);
        j.b(activityList, "context.packageManager.q…Activities(intent, flags)");
        return !activityList.isEmpty();
    }

    private final void openDirectoryPicker() {
        // Choose a directory using the system's file picker.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        C1(intent, 1);
    }

    @Override
    public boolean A0(MenuItem item) {
        j.c(item, "item");
        if (item.getItemId() == android.R.id.home) {
            FragmentActivity activity = o();
            if (activity != null) {
                activity.x();
            }
        }
        return super.A0(item);
    }

    @Override
    public void L0(View view, Bundle savedInstanceState) {
        j.c(view, "view");
        super.L0(view, savedInstanceState);
        t1(true);
        FragmentActivity activity = o();
        if (activity != null) {
            if (activity instanceof AppCompatActivity) {
                ActionBar actionBar = ((AppCompatActivity) activity).A();
                if (actionBar != null) {
                    actionBar.s(true);
                }
            }
        }
    }

    @Override
    public void N1(Bundle savedInstanceState, String rootKey) {
        try {
            F1(R.xml.preference_main);
            Context context = v();
            if (context == null) return;
            // extraction directory
            updateDirectorySummary();
            // author
            Preference authorPreference = j(O(R.string.pref_key_author));
            if (authorPreference != null) {
                authorPreference.s0(this);
            }
            // version
            Preference versionPreference = j(O(R.string.pref_key_version));
            if (versionPreference != null) {
                j.b(context, "context");
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                String versionName = packageInfo.versionName;
                long versionCode = androidx.core.content.c.a_2.a(packageInfo);
                j.b(versionPreference, "it");
                versionPreference.u0(versionName + " (" + versionCode + ")");
            }
            // to-store
            Preference toStorePreference = j(O(R.string.pref_key_to_store));
            if (toStorePreference != null) {
                toStorePreference.s0(this);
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
        String key = preference != null ? preference.q() : null;

        if (j.a(key, O(R.string.pref_key_extraction_dir))) {
            openDirectoryPicker();
        } else if (j.a(key, O(R.string.pref_key_author))) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.coolapk.com/u/000000"));
            if (canHandleIntent(intent)) {
                A1(intent);
            }
        } else if (j.a(key, O(R.string.pref_key_to_store))) {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.coolapk.com/apk/org.example.extract"));
            if (canHandleIntent(intent)) {
                A1(intent);
            }
        } else return false;
        return true;
    }

    @Override
    public void h0(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The result data contains a URI for the document or directory that
            // the user selected.
            Uri treeUri = (data != null ? data.getData() : null);
            if (treeUri == null) return;
            // Keep read and write access to the chosen directory.
            Context context = m1();
            j.b(context, "requireContext()");
            context.getContentResolver().takePersistableUriPermission(treeUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

            AppSettings settings = AppSettings.INSTANCE;
            settings.setExtractionDir(treeUri.toString());
            updateDirectorySummary();
        }

        super.h0(requestCode, resultCode, data);
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
