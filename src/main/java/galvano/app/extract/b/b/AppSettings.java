/*
 * Keeps the user's chosen extraction folder in the default SharedPreferences, using a key read
 * from string resources. init must run before either accessor; before that, both get and set throw
 * an uninitialized-property exception named "sp" (checked first) or "application". The stored
 * Application and preferences are static, so one init serves the whole process.
 */
package galvano.app.extract.b.b;

import android.app.Application;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import kotlin.jvm.internal.Intrinsics;

import galvano.app.extract.R;

public final class AppSettings {
    public static final AppSettings INSTANCE = new AppSettings();
    private static Application application;
    private static SharedPreferences prefs;

    private AppSettings() {
        super();
    }

    /**
     * This returns null when no folder has been saved yet; callers must handle that case.
     */
    public final String getExtractionDir() {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            Application application = AppSettings.application;
            if (application != null) {
                String key = application.getString(R.string.pref_key_extraction_dir);
                return sharedPreferences.getString(key, null);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("application");
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("sp");
        }
        // This line is never reached, because both else branches always throw.
        return null;
    }

    /**
     * Calling init again replaces the stored Application and preferences with those of the new
     * argument.
     */
    public final void init(Application application) {
        Intrinsics.checkParameterIsNotNull(application, "application");
        AppSettings.application = application;
        // The application context is used here, so the preferences do not hold a reference to a
        // shorter-lived context.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(application.getApplicationContext());
        Intrinsics.checkExpressionValueIsNotNull(sp, "PreferenceManager.getDef…ation.applicationContext)");
        prefs = sp;
    }

    /**
     * Passing null for dirPath removes the key, and a later getExtractionDir then returns null.
     */
    public final void setExtractionDir(String dirPath) {
        SharedPreferences sharedPreferences = prefs;
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Intrinsics.checkExpressionValueIsNotNull(editor, "editor");
            Application application = AppSettings.application;
            if (application != null) {
                editor.putString(application.getString(R.string.pref_key_extraction_dir), dirPath);
                // apply updates the in-memory value at once and writes it to disk in the
                // background, so a get right after this sees the new path.
                editor.apply();
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("application");
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("sp");
        }
    }
}
