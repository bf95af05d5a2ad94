/*
 * Robolectric tests of the app list screen: the split into user and system apps, the slide panel,
 * search, back handling and multi-select. Each test installs three user apps and one system app
 * through Host. It then starts MainActivity with AppListService bound and drains the loopers, so
 * the lists are filled before the first assertion. The tests drive the real views and read the
 * adapters and the action-mode title.
 */
package galvano.app.extract;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import galvano.app.extract.ui.applist.AppListAdapter;
import galvano.app.extract.widget.behavior.SlidePanelBehavior;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
public class AppListTest {
    private final Host host = new Host();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        host.install("org.example.browser", "browser", "2.1", false, 40);
        host.install("org.example.camera", "camera Pro", "1.0", false, 120);
        host.install("org.example.camcorder", "Camcorder", "3.0", false, 70);
        host.install("android.phone", "Phone", "15", true, 90);
        activity = host.start();
    }

    @Test
    public void listsUserAndSystemAppsApartSortedByLabel() {
        // The user list also holds this app, whose size is its own APK file's length. The order
        // shows label sorting that ignores case: "APK Extractor", "browser", "Camcorder", then
        // "camera Pro", where "camc" sorts ahead of "came".
        assertEquals("APK Extractor galvano.app.extract 1.0 " + new java.io.File(host.app.getPackageCodePath()).length()
                        + "\nbrowser org.example.browser 2.1 40\nCamcorder org.example.camcorder 3.0 70\ncamera Pro org.example.camera 1.0 120\n",
                Host.describe(host.adapter(R.id.rvUserApps).getItems()));
        assertEquals("Phone android.phone 15 90\n", Host.describe(host.adapter(R.id.rvSystemApps).getItems()));
        View row = host.row(R.id.rvUserApps, 2);
        assertEquals("Camcorder", ((TextView) row.findViewById(R.id.label)).getText().toString());
        assertEquals("org.example.camcorder", ((TextView) row.findViewById(R.id.packageName)).getText().toString());
        assertEquals("3.0", ((TextView) row.findViewById(R.id.version)).getText().toString());
        // Size is the APK file length in bytes: the 70-byte file shows as "70 B".
        assertEquals("70 B", ((TextView) row.findViewById(R.id.size)).getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
        // Setting the service's progress flag makes the bar visible, so the activity follows that
        // value rather than a fixed state.
        host.service.get().getProgressVisibility().setValue(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void titleTapTogglesThePanelAndTheTitleFollows() {
        View panel = activity.findViewById(R.id.slidePanel);
        SlidePanelBehavior<?> behavior = (SlidePanelBehavior<?>) ((CoordinatorLayout.LayoutParams) panel.getLayoutParams()).getBehavior();
        TextView title = activity.findViewById(R.id.slidePanelTitle);
        // The panel starts in state 3. One tap moves it to 4, where only its title bar shows above
        // the parent's bottom edge and the title names the system apps.
        assertEquals(3, behavior.getState());
        activity.findViewById(R.id.slidePanelTitleLayout).performClick();
        // Two seconds of looper time let the panel settle and the icon turn fully before they are
        // read.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(4, behavior.getState());
        assertEquals("System apps", title.getText().toString());
        assertEquals(180f, activity.findViewById(R.id.slidePanelIcon).getRotation(), 0.5f);
        View titleBar = activity.findViewById(R.id.slidePanelTitleLayout);
        assertEquals(((View) panel.getParent()).getHeight() - titleBar.getHeight(), panel.getTop());
        // A second tap returns the panel to 3 and restores the user-apps title and the unrotated
        // icon.
        activity.findViewById(R.id.slidePanelTitleLayout).performClick();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(3, behavior.getState());
        assertEquals("User apps", title.getText().toString());
        assertEquals(0f, activity.findViewById(R.id.slidePanelIcon).getRotation(), 0.5f);
    }

    private MenuItem searchItem() {
        Toolbar toolbar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return toolbar.getMenu().findItem(R.id.search);
    }

    @Test
    public void searchMatchesEveryTermInAnyCaseAndClosingRestores() {
        MenuItem item = searchItem();
        item.expandActionView();
        SearchView searchView = (SearchView) item.getActionView();
        // Submitting "  CAM  era " needs both terms, in any case. "camera Pro" holds "cam" and
        // "era", "Camcorder" lacks "era", and "Phone" matches neither.
        searchView.setQuery("  CAM  era ", true);
        // The filtered lists arrive through queued work, so drain runs that work before the
        // adapters are read.
        Host.drain();
        assertEquals("camera Pro org.example.camera 1.0 120\n", Host.describe(host.adapter(R.id.rvUserApps).getItems()));
        assertEquals(0, host.adapter(R.id.rvSystemApps).getItemCount());
        // Closing the search brings back all four user apps and the one system app.
        searchView.findViewById(androidx.appcompat.R.id.search_close_btn).performClick();
        Host.drain();
        assertEquals(4, host.adapter(R.id.rvUserApps).getItemCount());
        assertEquals(1, host.adapter(R.id.rvSystemApps).getItemCount());
    }

    @Test
    public void backCollapsesTheSearchThenLeaves() {
        MenuItem item = searchItem();
        item.expandActionView();
        // A single back press is asserted both to collapse the expanded search and to finish the
        // activity.
        activity.onBackPressed();
        assertFalse(item.isActionViewExpanded());
        assertTrue(activity.isFinishing());
    }

    private String actionTitle() {
        return ((ActionBarContextView) activity.findViewById(androidx.appcompat.R.id.action_context_bar)).getTitle().toString();
    }

    @Test
    public void multiSelectTogglesCountsAndSelectAllTakesTheListInFront() {
        AppListAdapter users = host.adapter(R.id.rvUserApps);
        host.row(R.id.rvUserApps, 1).performClick();
        // The count runs over all five apps in both lists: four user apps, this app included, and
        // one system app.
        assertEquals("1/5", actionTitle());
        assertTrue(users.isSelected(1));
        // A row in the other list joins the same selection, and tapping it again removes it.
        host.row(R.id.rvSystemApps, 0).performClick();
        assertEquals("2/5", actionTitle());
        host.row(R.id.rvSystemApps, 0).performClick();
        assertEquals("1/5", actionTitle());
        // Select all takes only the list in front, here the user apps, so the system app stays
        // unselected and the title reads 4/5.
        host.actionMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals("4/5", actionTitle());
        assertEquals(0, host.adapter(R.id.rvSystemApps).getSelectedCount());
        // Idling lets the rows rebind so the mask of a selected row can be read.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, host.row(R.id.rvUserApps, 2).findViewById(R.id.mask).getVisibility());
        // With the whole front list already selected, select all clears it to 0/5.
        host.actionMenu().performIdentifierAction(R.id.select_all, 0);
        assertEquals("0/5", actionTitle());
        // Selecting and then deselecting a row leaves nothing selected. After a second of looper
        // time the action mode's bar is no longer shown.
        host.row(R.id.rvUserApps, 2).performClick();
        host.row(R.id.rvUserApps, 2).performClick();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.findViewById(androidx.appcompat.R.id.action_context_bar).isShown());
    }
}
