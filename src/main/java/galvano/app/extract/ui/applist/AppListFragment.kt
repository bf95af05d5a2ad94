/*
 * Shows installed apps in two lists, user apps and system apps, on a sliding panel, and turns
 * taps, long presses, menus and search into calls on a presenter. The presenter comes from a
 * connection that is bound in onAttach and unbound in onDetach. Once the connection publishes a
 * presenter, the fragment asks it to load apps and observes its live data, which feeds list diffs,
 * progress, share sheets, dialogs and messages back into the views. A tap starts one multi-select
 * action mode shared by both lists, and a long press opens a per-app context menu.
 */
package galvano.app.extract.ui.applist

import android.Manifest
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import galvano.app.extract.R
import galvano.app.extract.b.AppOutline
import galvano.app.extract.ui.back.BackHandler
import galvano.app.extract.ui.diff.ListDiffCallback
import galvano.app.extract.ui.settings.SettingsActivity
import galvano.app.extract.widget.ListDividerDecoration
import galvano.app.extract.widget.behavior.SlidePanelBehavior

import com.google.android.material.snackbar.Snackbar
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView

import java.io.File
import java.lang.ref.WeakReference

/**
 * Implements BackHandler so that a back press first collapses the search field. The lateinit view
 * fields are only valid after bindViews has run in onViewCreated.
 */
class AppListFragment : Fragment(), BackHandler {

    /**
     * Each adapter keeps its own selection. countSelectedApps, countAllApps and the selected-app
     * helpers sum the two adapters.
     */
    private lateinit var userAppsAdapter: AppListAdapter
    private lateinit var systemAppsAdapter: AppListAdapter
    private lateinit var rvUserApps: FastScrollRecyclerView
    private lateinit var rvSystemApps: FastScrollRecyclerView

    private lateinit var rootLayout: CoordinatorLayout
    private lateinit var slidePanel: RelativeLayout
    private lateinit var slidePanelTitleLayout: RelativeLayout
    private lateinit var slidePanelTitle: TextView
    private lateinit var slidePanelIcon: ImageView
    private lateinit var bottomSheet: AppListBottomSheet
    /**
     * Stored by onPrepareOptionsMenu so back handling can collapse the search field and list
     * touches can clear its focus. It is null until the options menu is prepared.
     */
    private var searchViewItem: MenuItem? = null
    private var searchView: SearchView? = null
    /**
     * Created with the fragment and shared by both lists, so only one action mode and one
     * selection title exist at a time.
     */
    private val actionModeCallback = ActionModeCallback(this)

    /**
     * Maps a permission request code to the action that runs once that request is granted. Putting
     * a second action under the same code before the result arrives replaces the first.
     */
    private val pendingPermissionActions = SparseArray<() -> Unit>(2)

    /**
     * The slide panel's CoordinatorLayout params must carry a SlidePanelBehavior, or the cast
     * fails.
     */
    private fun setupSlidePanel() {
        val slidePanelLayoutParams: CoordinatorLayout.LayoutParams = slidePanel.layoutParams as CoordinatorLayout.LayoutParams
        val behavior: SlidePanelBehavior<View> = slidePanelLayoutParams.behavior as SlidePanelBehavior<View>
        slidePanelTitleLayout.setOnClickListener(SlidePanelTitleClickListener(behavior))
        behavior.setCallback(object : SlidePanelBehavior.Callback {

            // Previous slide offset, kept so the title changes only when the offset crosses 0.5
            // and not on every slide step.
            private var lastOffset = 0f

            override fun onStateChanged(slidePanel: View, state: Int) {
            }

            // For example, moving from 0.6 to 0.4 crosses downward and shows the system apps
            // title, while 0.4 to 0.6 shows the user apps title. The icon rotates by 0 degrees at
            // offset 1, 90 degrees at 0.5 and 180 degrees at 0.
            override fun onSlide(slidePanel: View, offset: Float) {
                if (lastOffset > 0.5f && offset <= 0.5f) {
                    slidePanelTitle.text = getString(R.string.system_apps)
                } else if (lastOffset <= 0.5f && offset > 0.5f) {
                    slidePanelTitle.text = getString(R.string.user_apps)
                }
                slidePanelIcon.rotation = 180f * (1f - offset)
                lastOffset = offset
            }
        })
    }

    private fun bindViews(view: View) {
        bottomSheet = AppListBottomSheet(requireContext())
        rootLayout = view.findViewById(R.id.rootLayout)
        slidePanel = view.findViewById(R.id.slidePanel)
        slidePanelTitleLayout = view.findViewById(R.id.slidePanelTitleLayout)
        slidePanelTitle = view.findViewById(R.id.slidePanelTitle)
        slidePanelIcon = view.findViewById(R.id.slidePanelIcon)

        // Each adapter gets its own ItemEventListener bound to it, so a position reported by a
        // list is resolved against that list's items and selection.
        userAppsAdapter = AppListAdapter().apply {
            setItemEventCallback(ItemEventListener(this))
        }
        rvUserApps = view.findViewById(R.id.rvUserApps)
        systemAppsAdapter = AppListAdapter().apply {
            setItemEventCallback(ItemEventListener(this))
        }
        rvSystemApps = view.findViewById(R.id.rvSystemApps)

        // Runs after every lookup above because panel setup reads slidePanel, slidePanelTitle and
        // slidePanelIcon.
        setupSlidePanel()
        setupRecyclerView(rvUserApps, userAppsAdapter)
        setupRecyclerView(rvSystemApps, systemAppsAdapter)
    }

    private val connection = AppListConnection()

    /**
     * The observer is tied to viewLifecycleOwner, so it stops with the view. Each non-null
     * presenter loads apps using the package manager and then has the fragment's observers
     * attached.
     */
    private fun observePackageInfo() {
        val lifecycleOwner = viewLifecycleOwner
        connection.presenterLiveData.observe(lifecycleOwner,
                object : Observer<AppListPresenter> {
                    override fun onChanged(presenter: AppListPresenter?) {
                        if (presenter != null) {
                            val context = requireContext()
                            presenter.loadApps(context.packageManager, true)
                            observePresenter(presenter)
                        }
                    }
                })
    }

    /**
     * For example, 2 selected user apps and 1 selected system app, out of 40 and 60 items, give
     * "3/100". Nothing shows outside action mode because setActionTitle ignores a null mode.
     */
    private fun updateTitleCount() {
        actionModeCallback.setActionTitle(String.format("%d/%d", countSelectedApps(), countAllApps()))
    }

    /**
     * Only a true loading event scrolls both lists back to their first item.
     */
    private fun scrollListToTop(loaded: Boolean) {
        if (!loaded) return
        rvUserApps.scrollToPosition(0)
        rvSystemApps.scrollToPosition(0)
    }

    /**
     * The share helpers do nothing while the connection has no presenter.
     */
    private fun shareApp(app: AppOutline) {
        getPresenter()?.shareApp(app)
    }

    private fun shareApps(apps: List<AppOutline>) {
        getPresenter()?.shareApps(apps)
    }

    private fun countSelectedApps(): Int {
        return userAppsAdapter.selectedCount + systemAppsAdapter.selectedCount
    }

    private fun countAllApps(): Int {
        return userAppsAdapter.itemCount + systemAppsAdapter.itemCount
    }

    /**
     * Joins user selections and then system selections into one list for a single share call.
     */
    private fun shareSelectedApps() {
        shareApps(userAppsAdapter.selectedApps() + systemAppsAdapter.selectedApps())
    }

    /**
     * Opens the system app details screen through a "package" scheme Uri built from the app's
     * package name.
     */
    private fun openAppSettings(app: AppOutline) {
        startActivity(Intent()
                .setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", app.packageName, null)))
    }

    /**
     * INVISIBLE, rather than GONE, keeps the progress bar's space in the layout.
     */
    private fun showLoadingIndicator(visibility: Boolean) {
        view!!.findViewById<ProgressBar>(R.id.progressBar).visibility = if (visibility) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Shows nothing when the event yields no content.
     */
    private fun showMessage(event: Event<String>) {
        event.contentIfNotHandled?.let { message ->
            Snackbar.make(rootLayout, message, Snackbar.LENGTH_LONG).show()
        }
    }

    /**
     * Returns without a dialog if the fragment is detached or the event has no content. The
     * positive button uses whatever presenter is present at click time.
     */
    private fun showNoObbDialog(event: Event<AppOutline>) {
        val context = context ?: return
        val data = event.contentIfNotHandled ?: return
        AlertDialog.Builder(context).apply {
            setTitle(R.string.dialog_title_extract_data)
            setMessage(R.string.dialog_message_extract_data)
            setPositiveButton(R.string.dialog_extract) { _, _ -> getPresenter()?.extractWithData(data) }
            setNegativeButton(R.string.cancel, null)
            setCancelable(true)
            show()
        }
    }

    /**
     * Both share paths reuse the one bottom sheet and replace its file list before showing it. A
     * single file is wrapped in a one-item list.
     */
    private fun showMultipleShareList(event: Event<List<File>>) {
        event.contentIfNotHandled?.let { files ->
            bottomSheet.setFiles(files)
            bottomSheet.show()
        }
    }

    private fun showShareList(event: Event<File>) {
        event.contentIfNotHandled?.let { file ->
            bottomSheet.setFiles(listOf(file))
            bottomSheet.show()
        }
    }

    /**
     * Copies the incoming list so the adapter holds its own list, and diffs that copy against the
     * current items. The new items are set before the updates are dispatched, so the adapter's
     * notifications match its new data.
     */
    private fun showSystemApps(event: Event<List<AppOutline>>) {
        event.contentIfNotHandled?.let { data ->
            val newData = ArrayList(data)
            val oldData = systemAppsAdapter.items
            val result = DiffUtil.calculateDiff(ListDiffCallback(oldData, newData))
            systemAppsAdapter.setItems(newData)
            result.dispatchUpdatesTo(systemAppsAdapter)
        }
    }

    /**
     * Same diff-then-swap order as showSystemApps, applied to the user list.
     */
    private fun showUserApps(event: Event<List<AppOutline>>) {
        event.contentIfNotHandled?.let { data ->
            val newData = ArrayList(data)
            val oldData = userAppsAdapter.items
            val result = DiffUtil.calculateDiff(ListDiffCallback(oldData, newData))
            userAppsAdapter.setItems(newData)
            result.dispatchUpdatesTo(userAppsAdapter)
        }
    }

    /**
     * Acts on whichever list the panel state makes active. If any item there is unselected, it
     * selects all; once all are selected, the next call deselects all. The title count is
     * refreshed either way.
     */
    private fun toggleSelectAll() {
        val focusListAdapter = resolveActiveAdapter()
        if (focusListAdapter.selectedCount != focusListAdapter.itemCount) {
            focusListAdapter.selectAll()
        } else {
            focusListAdapter.deselectAll()
        }
        updateTitleCount()
    }

    /**
     * Every observer binds to the view lifecycle, so observers are dropped when the view is
     * destroyed.
     */
    private fun observePresenter(presenter: AppListPresenter) {
        val lifecycleOwner = viewLifecycleOwner
        presenter.userAppsEvent.observe(lifecycleOwner, Observer(this::showUserApps))
        presenter.systemAppsEvent.observe(lifecycleOwner, Observer(this::showSystemApps))
        presenter.progressVisibility.observe(lifecycleOwner, Observer(this::showLoadingIndicator))
        presenter.fileEvent.observe(lifecycleOwner, Observer(this::showShareList))
        presenter.filesEvent.observe(lifecycleOwner, Observer(this::showMultipleShareList))
        presenter.loadingEvent.observe(lifecycleOwner, Observer(this::scrollListToTop))
        presenter.appEvent.observe(lifecycleOwner, Observer(this::showNoObbDialog))
        presenter.messageEvent.observe(lifecycleOwner, Observer(this::showMessage))
    }

    /**
     * Called when action mode ends, so selections never outlive the mode.
     */
    private fun clearSelection() {
        userAppsAdapter.clearSelection()
        systemAppsAdapter.clearSelection()
    }

    private fun copyLabel(app: AppOutline) {
        copyToClipboard(app.label)
    }

    private fun copyPackageName(app: AppOutline) {
        copyToClipboard(app.packageName)
    }

    private fun copyVersionCode(app: AppOutline) {
        copyToClipboard(app.versionCode.toString())
    }

    private fun copyVersionName(app: AppOutline) {
        copyToClipboard(app.versionName)
    }

    /**
     * Skips silently when detached. The clip has no label, and a snackbar echoes the copied text.
     */
    private fun copyToClipboard(text: CharSequence) {
        val context = context ?: return
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager)
                .setPrimaryClip(ClipData.newPlainText(null, text))
        Snackbar.make(rootLayout, getString(R.string.had_copied_text, text), Snackbar.LENGTH_LONG).show()
    }

    /**
     * Runs the action at once when every permission in the request is granted. Otherwise it stores
     * the action under the request code and asks for the permission, leaving
     * onRequestPermissionsResult to run it.
     */
    private fun runWithStoragePermission(action: () -> Unit) {
        val context = context ?: return
        val (requestCode, permissions) = storagePermissionRequest
        val grants = permissions.asSequence()
                .map { ContextCompat.checkSelfPermission(context, it) }
                .all { it == PackageManager.PERMISSION_GRANTED }
        if (grants) {
            action()
            return
        }
        pendingPermissionActions.put(requestCode, action)
        requestPermissions(permissions, requestCode)
    }

    private fun requestExtract(app: AppOutline) {
        runWithStoragePermission {
            getPresenter()?.extractApp(app)
        }
    }

    private fun requestExtractWithObb(app: AppOutline) {
        runWithStoragePermission {
            getPresenter()?.extractWithObb(app)
        }
    }

    /**
     * The app list is built before the lambda is created, so the apps to extract stay fixed even
     * if the selection is cleared while permission is pending.
     */
    private fun requestExtractMultiple(apps: List<AppOutline>) {
        runWithStoragePermission {
            getPresenter()?.extractApps(apps)
        }
    }

    /**
     * Reads the selections here, before the action mode callback finishes the mode and clears
     * them.
     */
    private fun requestExtractSelected() {
        requestExtractMultiple(userAppsAdapter.selectedApps() + systemAppsAdapter.selectedApps())
    }

    /**
     * Set on each list adapter through setItemEventCallback. Each call receives the touched view
     * and its adapter position, and the Boolean results report whether the event was consumed.
     */
    interface ItemEventCallback {

        fun onItemClick(view: View, position: Int): Boolean

        fun onItemLongClick(view: View, position: Int)

        fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean
    }

    inner class ItemEventListener(
            private val adapter: AppListAdapter
    ) : ItemEventCallback {

        /**
         * Last ACTION_DOWN coordinates inside the item view, used to anchor the context menu on
         * newer platform versions.
         */
        private var lastTouchX = 0f
        private var lastTouchY = 0f

        /**
         * Builds a fresh map from menu item id to action on every long press, so the menu always
         * acts on the item just pressed.
         */
        private fun bindContextMenu(view: View, app: AppOutline) {
            val menuActions = SparseArray<() -> Unit>()
            menuActions.put(R.id.extract) {
                requestExtract(app)
            }
            menuActions.put(R.id.extract_with_obb) {
                requestExtractWithObb(app)
            }
            menuActions.put(R.id.share) {
                shareApp(app)
            }
            menuActions.put(R.id.detail) {
                openAppSettings(app)
            }
            menuActions.put(R.id.copy_label) {
                copyLabel(app)
            }
            menuActions.put(R.id.copy_package_name) {
                copyPackageName(app)
            }
            menuActions.put(R.id.copy_version_name) {
                copyVersionName(app)
            }
            menuActions.put(R.id.copy_version_code) {
                copyVersionCode(app)
            }
            val itemClickListener = ContextMenuItemClickListener(menuActions)
            view.setOnCreateContextMenuListener(ContextMenuCreateListener(menuActions, itemClickListener))
        }

        private fun toggleItemSelection(position: Int) {
            adapter.toggleSelection(position)
            updateTitleCount()
        }

        /**
         * Toggling off the last selected item leaves zero selected, which finishes the action
         * mode.
         */
        private fun toggleOrCloseActionMode(position: Int) {
            toggleItemSelection(position)
            if (countSelectedApps() == 0) {
                actionModeCallback.finishActionMode()
            }
        }

        /**
         * If the item is unselected and no mode is running, action mode starts first, so the title
         * count lands on the new mode. Mode starts only from an AppCompatActivity. Otherwise the
         * tap toggles the item and may end the mode. The click is always consumed.
         */
        override fun onItemClick(view: View, position: Int): Boolean {
            if (!adapter.isSelected(position) && !actionModeCallback.isActionModeActive) {
                val activity = activity
                if (activity is AppCompatActivity) {
                    activity.startSupportActionMode(actionModeCallback)
                    toggleItemSelection(position)
                }
            } else {
                toggleOrCloseActionMode(position)
            }
            return true
        }

        /**
         * Only records the touch point; returning false lets normal click and long press handling
         * continue.
         */
        override fun onItemTouch(view: View, event: MotionEvent, position: Int): Boolean {
            if (event.actionMasked == MotionEvent.ACTION_DOWN) {
                lastTouchX = event.x
                lastTouchY = event.y
            }
            return false
        }

        /**
         * Outside selection, this shows the context menu, placed at the recorded touch point on
         * API 24 (N) and newer. On a selected item, or while action mode runs, a long press
         * toggles the item like a tap does.
         */
        override fun onItemLongClick(view: View, position: Int) {
            val item = adapter.getItem(position)
            if (!adapter.isSelected(position) && !actionModeCallback.isActionModeActive) {
                bindContextMenu(view, item)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.showContextMenu(lastTouchX, lastTouchY)
                } else {
                    view.showContextMenu()
                }
            } else {
                toggleOrCloseActionMode(position)
            }
        }
    }

    /**
     * Holds the fragment through a WeakReference. Once the fragment is gone, the menu actions and
     * the selection clearing do nothing.
     */
    private class ActionModeCallback(fragment: AppListFragment) : ActionMode.Callback {

        private val fragmentRef = WeakReference(fragment)
        /**
         * Non-null only between onCreateActionMode and onDestroyActionMode, which is what
         * isActionModeActive reports.
         */
        private var actionMode: ActionMode? = null

        fun finishActionMode() {
            actionMode?.finish()
        }

        val isActionModeActive: Boolean
            get() = actionMode != null

        fun setActionTitle(title: CharSequence) {
            actionMode?.title = title
        }

        /**
         * Refuses to start when no mode is supplied, leaving actionMode null.
         */
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            if (mode != null) {
                actionMode = mode
                mode.menuInflater.inflate(R.menu.action_app_list_items, menu)
                return true
            }
            return false
        }

        /**
         * Returning false tells the framework the menu was not updated.
         */
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        /**
         * Select-all keeps the mode open. Extract and share finish it after their call, which
         * clears selections through onDestroyActionMode. Unknown ids return false so the click is
         * not consumed.
         */
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.select_all -> {
                    fragmentRef.get()?.toggleSelectAll()
                }
                R.id.extract -> {
                    fragmentRef.get()?.requestExtractSelected()
                    finishActionMode()
                }
                R.id.share -> {
                    fragmentRef.get()?.shareSelectedApps()
                    finishActionMode()
                }
                else -> return false
            }
            return true
        }

        /**
         * Clears the stored mode before selections are cleared, so isActionModeActive is already
         * false at that point.
         */
        override fun onDestroyActionMode(mode: ActionMode?) {
            actionMode = null
            fragmentRef.get()?.clearSelection()
        }
    }

    /**
     * Enables the options menu, binds views, then starts presenter observation, which relies on
     * the adapters that bindViews creates.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        bindViews(view)
        observePackageInfo()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.option_app_list, menu)
    }

    /**
     * Reattaches the search listeners each time the menu is prepared. A submitted query is
     * searched with 0; a changed query is searched with 0 when empty and 700 otherwise. Closing
     * the search asks the presenter to refresh.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        val menuItem = menu.findItem(R.id.search)
        val searchView = (menuItem.actionView as SearchView).apply {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                override fun onQueryTextSubmit(query: String?): Boolean {
                    if (query != null) {
                        getPresenter()?.search(query, 0)
                        return true
                    }
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    if (newText != null) {
                        getPresenter()?.search(newText, if (newText.isEmpty()) 0 else 700)
                        return true
                    }
                    return false
                }
            })
            setOnCloseListener(object : SearchView.OnCloseListener {
                override fun onClose(): Boolean {
                    getPresenter()?.refresh()
                    return false
                }
            })
        }
        this.searchViewItem = menuItem
        this.searchView = searchView
    }

    /**
     * Runs the stored action only when every grant result is PERMISSION_GRANTED, and removes it
     * either way. Request codes with no stored action are passed to the superclass.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val action = pendingPermissionActions.get(requestCode)
        if (action != null) {
            if (grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
                action.invoke()
            }
            pendingPermissionActions.delete(requestCode)
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.settings -> {
                startActivity(Intent(context, SettingsActivity::class.java))
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Binding here, before the view exists, lets the presenter reach presenterLiveData, which is
     * observed once the view is created.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        connection.bind(requireContext())
    }

    /**
     * Maps the panel state to a list: expanded means user apps and collapsed means system apps.
     * Any other state returns a new adapter that is attached to neither list.
     */
    private fun resolveActiveAdapter(): AppListAdapter {
        val layoutParams = slidePanel.layoutParams as CoordinatorLayout.LayoutParams
        val behavior = layoutParams.behavior as SlidePanelBehavior<*>
        return when (behavior.state) {
            SlidePanelBehavior.STATE_EXPANDED -> userAppsAdapter
            SlidePanelBehavior.STATE_COLLAPSED -> systemAppsAdapter
            else -> AppListAdapter()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_app_list, container, false)
    }

    /**
     * Unbinds before super.onDetach, while the context is still attached.
     */
    override fun onDetach() {
        connection.unbind(requireContext())
        super.onDetach()
    }

    /**
     * Collapses the search field when one exists and always returns false.
     */
    override fun handleBackPress(): Boolean {
        searchViewItem?.collapseActionView()
        return false
    }

    private fun getPresenter(): AppListPresenter? = connection.presenter

    /**
     * Either list's touch listener clears search focus and returns false, so scrolling and item
     * touches proceed.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setupRecyclerView(view: RecyclerView, adapter: RecyclerView.Adapter<*>) {
        val ctx = requireContext()
        view.layoutManager = LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false)
        view.adapter = adapter
        view.addItemDecoration(ListDividerDecoration(ctx, LinearLayoutManager.VERTICAL,
                ContextCompat.getDrawable(ctx, R.drawable.list_divider)!!))
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                searchView?.clearFocus()
                return false
            }
        })
    }

    companion object {

        /**
         * Request code 1 is paired with the write external storage permission.
         * runWithStoragePermission destructures this pair, so the code stored with a pending
         * action matches the code seen in onRequestPermissionsResult.
         */
        private val storagePermissionRequest = Pair(
                1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        )
    }
}
