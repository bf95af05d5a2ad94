/*
 * Shows the settings screen by inflating its layout and placing a new SettingsFragment in the
 * fragment container.
 */
package galvano.app.extract.ui.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import galvano.app.extract.R;

public final class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // show settings
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Runs on every onCreate, including recreation, so a new fragment replaces any restored
        // one.
        transaction.replace(R.id.fragmentContainer, new SettingsFragment());
        transaction.commit();
    }
}
