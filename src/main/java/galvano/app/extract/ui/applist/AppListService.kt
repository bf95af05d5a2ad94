/*
 * Runs as a bound service, and as a foreground service while unbound, that loads installed apps,
 * filters them by search text and copies APKs to a chosen folder or to the cache for sharing. It
 * can also zip an APK together with the app's obb or data folder. Every long job is posted to one
 * background HandlerThread, so jobs run one at a time in posting order. Results reach the UI only
 * through the LiveData fields exposed by the getters. loadApps fills userApps and systemApps once;
 * search, refresh and later loadApps calls then read those lists.
 */
package galvano.app.extract.ui.applist

import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.documentfile.provider.DocumentFile
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import galvano.app.extract.R
import galvano.app.extract.b.AppOutline
import galvano.app.extract.b.b.AppSettings
import galvano.app.extract.c.a.ServiceBinder
import galvano.app.extract.d.FileUtils
import galvano.app.extract.d.NotificationChannelHelper
import galvano.app.extract.d.ToastHelper
import galvano.app.extract.d.ZipWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.zip.Deflater

class AppListService : Service(), AppListPresenter, LifecycleObserver {

    /**
     * Set on unbind and cleared on bind or rebind; the task queued in onUnbind stops the service
     * only if this is still true when that task runs.
     */
    private var unbound = false
    /**
     * Written on the handler thread and read on the caller's thread in loadApps, hence volatile;
     * once true, the app lists are not loaded again.
     */
    @Volatile
    private var loaded = false

    /**
     * Each app it returns goes into userApps or systemApps according to its isSystem flag.
     */
    private val appLoader: AppInfoSource = PackageInfoSource()

    /**
     * Full label-sorted lists, filled only on the handler thread by loadApps and posted unchanged
     * when no search is active.
     */
    private val userApps = ArrayList<AppOutline>(0)
    private val systemApps = ArrayList<AppOutline>(0)

    private val loadingLiveData = MutableLiveData<Boolean>()
    private val userAppsLiveData = MutableLiveData<Event<List<AppOutline>>>()
    private val systemAppsLiveData = MutableLiveData<Event<List<AppOutline>>>()
    private val fileLiveData = MutableLiveData<Event<File>>()
    private val filesLiveData = MutableLiveData<Event<List<File>>>()
    private val doneLiveData = MutableLiveData<Boolean>()
    private val appLiveData = MutableLiveData<Event<AppOutline>>()
    private val messageLiveData = MutableLiveData<Event<String>>()

    /**
     * Created on first use; every background job and the delayed search run on this single thread,
     * so they never overlap and keep their posting order.
     */
    private val taskHandler by lazy {
        val thread = HandlerThread("AppListService")
        thread.start()
        Handler(thread.looper)
    }

    private val labelComparator = LabelComparator()

    /**
     * Replaced with new lists on each search run, so a list already posted to observers is not
     * changed by a later search.
     */
    private var filteredUserApps = ArrayList<AppOutline>(0)
    private var filteredSystemApps = ArrayList<AppOutline>(0)

    /**
     * A single shared instance, so removeCallbacks in search and refresh can cancel a search that
     * is still pending.
     */
    private val searchTask = SearchRunnable()

    override fun getSystemAppsEvent(): MutableLiveData<Event<List<AppOutline>>>
        = systemAppsLiveData

    override fun getUserAppsEvent(): MutableLiveData<Event<List<AppOutline>>>
        = userAppsLiveData

    override fun getProgressVisibility(): MutableLiveData<Boolean>
        = loadingLiveData

    override fun getLoadingEvent(): MutableLiveData<Boolean>
        = doneLiveData

    override fun getMessageEvent(): MutableLiveData<Event<String>>
        = messageLiveData

    override fun getFileEvent(): MutableLiveData<Event<File>>
        = fileLiveData

    override fun getFilesEvent(): MutableLiveData<Event<List<File>>>
        = filesLiveData

    override fun getAppEvent(): MutableLiveData<Event<AppOutline>>
        = appLiveData

    /**
     * Filters both full lists by the current query on the handler thread, posts the results and
     * turns the progress indicator on and off around the work.
     */
    private inner class SearchRunnable : Runnable {

        /**
         * Set by search on the caller's thread just before the runnable is reposted, so run reads
         * the latest query.
         */
        var query = ""

        /**
         * A label matches only if it contains every term, ignoring case; an empty term list
         * matches every label.
         */
        private fun matchesAllTerms(terms: List<String>, outline: AppOutline): Boolean {
            return terms.all { outline.label.contains(it, true) }
        }

        override fun run() {
            // progressVisibility and the other event names used here resolve to the getters above.
            progressVisibility.postValue(true)

            filteredUserApps = ArrayList(0)
            filteredSystemApps = ArrayList(0)

            val query = query.trim()
            val search = query.isNotEmpty()

            if (search) {
                // Example: the query "  my  app " trims to "my  app", splits into ["my", "",
                // "app"] and filters to ["my", "app"], so the label "My Chat App" matches.
                val terms = query.split(" ")
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }

                userApps.forEach { if (matchesAllTerms(terms, it)) filteredUserApps.add(it) }
                systemApps.forEach { if (matchesAllTerms(terms, it)) filteredSystemApps.add(it) }
            }

            // With a blank query the full lists are posted instead of the empty filtered ones.
            val userAppList = filteredUserApps.takeIf { search } ?: userApps
            userAppsEvent.postValue(Event(userAppList))

            val systemAppList = filteredSystemApps.takeIf { search } ?: systemApps
            systemAppsEvent.postValue(Event(systemAppList))

            progressVisibility.postValue(false)
        }
    }


    /**
     * Posts the cached lists at once when they are already loaded. Otherwise it loads them on the
     * handler thread, which checks loaded again, so two queued calls load only once.
     */
    override fun loadApps(pm: PackageManager, keepCache: Boolean) {
        if (loaded) {
            userAppsEvent.postValue(Event(userApps))
            systemAppsEvent.postValue(Event(systemApps))
            loadingEvent.postValue(true)
            return
        }

        taskHandler.post {
            if (loaded) return@post
            progressVisibility.postValue(true)
            // keepCache is passed to the loader unchanged.
            appLoader.loadInstalledApps(pm, keepCache).forEach {
                (if (it.isSystem) systemApps else userApps).add(it)
            }

            Collections.sort(userApps, labelComparator)
            Collections.sort(systemApps, labelComparator)

            userAppsEvent.postValue(Event(userApps))
            systemAppsEvent.postValue(Event(systemApps))
            loadingEvent.postValue(true)
            loaded = true
            progressVisibility.postValue(false)
        }
    }

    /**
     * Without an obb folder, it posts appEvent if a data folder exists, or a no-data message if
     * not. With an obb folder, it zips that folder and the APK in the cache and copies the zip
     * out.
     */
    override fun extractWithObb(appOutline: AppOutline) {
        val obbFile = getObbDir(appOutline)

        if (!obbFile.exists()) {
            if (getDataDir(appOutline).exists()) {
                appEvent.postValue(Event(appOutline))
            } else {
                val message = getString(R.string.app_have_no_data, appOutline.label)
                messageEvent.postValue(Event(message))
            }
            return
        }

        taskHandler.post {
            progressVisibility.postValue(true)

            val zipName = getZipFileName(appOutline)
            // The zip is built in a temporary file under the app's external cache folder; finally
            // deletes it whether or not the copy succeeded.
            val zipFile = createCacheFile(zipName)
            val zipStream = FileOutputStream(zipFile)
            try {
                val zipWriter = ZipWriter(application, zipStream, Deflater.DEFAULT_COMPRESSION)
                zipWriter.addFile(DocumentFile.fromFile(obbFile), "Android/obb/")
                val apkSrc = DocumentFile.fromFile(File(appOutline.sourceDir))
                zipWriter.addFile(apkSrc, "")
                zipWriter.close()

                val input = FileInputStream(zipFile)
                val out = openZipOutputStream(zipName)
                // The callback deletes the temporary zip only after a successful copy, and the
                // extracted message is shown only in that case.
                if (copyStream(input, out) { zipFile.delete() })
                    showAlreadyExtracted(appOutline)
            } catch (e: IOException) {
                e.printStackTrace()
                e.message?.let { ToastHelper.INSTANCE.show(this, it) }
            } finally {
                zipStream.close()
                zipFile.delete()
            }
            progressVisibility.postValue(false)
        }
    }

    override fun shareApp(appOutline: AppOutline) {
        taskHandler.post {
            progressVisibility.postValue(true)

            val appList = arrayListOf(appOutline)

            // The APK is copied to the external cache for sharing; fileEvent fires only when that
            // single copy succeeded.
            val cacheDir = externalCacheDir!!
            val files = this.copyApksTo(appList, cacheDir)

            if (files.size == 1) {
                fileEvent.postValue(Event(files[0]))
            }
            progressVisibility.postValue(false)
        }
    }

    /**
     * Cancels a pending search, reposts the unfiltered lists and hides the progress indicator.
     */
    override fun refresh() {
        taskHandler.removeCallbacks(searchTask)
        userAppsEvent.postValue(Event(userApps))
        systemAppsEvent.postValue(Event(systemApps))
        progressVisibility.postValue(false)
    }

    override fun shareApps(appOutlines: List<AppOutline>) {
        taskHandler.post {
            progressVisibility.postValue(true)
            val cacheDir = externalCacheDir!!
            val files = this.copyApksTo(appOutlines, cacheDir)
            // The files are posted only when every APK was copied; a partial result posts nothing.
            if (files.size == appOutlines.size) {
                filesEvent.postValue(Event(files))
            }
            progressVisibility.postValue(false)
        }
    }

    override fun onBind(intent: Intent): IBinder {
        // Starting itself keeps the service alive after clients unbind, so queued jobs can finish.
        startService(intent)
        unbound = false
        return ServiceBinder(this)
    }

    override fun onDestroy() {
        taskHandler.looper.quit()
        stopForeground(true)
        super.onDestroy()
    }

    override fun onRebind(intent: Intent) {
        super.onRebind(intent)
        unbound = false
        // A returning client removes the foreground notice that was shown when the last client
        // unbound.
        stopForeground(true)
    }

    override fun onUnbind(intent: Intent): Boolean {
        unbound = true
        // Stops once the queued tasks are done, unless a client has bound again by then
        taskHandler.post {
            if (unbound) {
                stopSelf()
            }
        }

        // While no client is bound, a foreground notification keeps pending jobs running.
        startForegroundNotice()

        // Returning true makes the system call onRebind for later binds.
        return true
    }

    /**
     * Debounces searches: each call replaces the query and restarts the delay, so only the last
     * query within the delay runs.
     */
    override fun search(queryText: String, delay: Long) {
        searchTask.query = queryText
        taskHandler.removeCallbacks(searchTask)
        taskHandler.postDelayed(searchTask, delay)
    }

    /**
     * Copies each APK in turn; a failure shows a toast for that app and the loop moves on to the
     * next one.
     */
    override fun extractApps(appOutlines: List<AppOutline>) {
        taskHandler.post {
            progressVisibility.postValue(true)
            for (appOutline in appOutlines) {
                val fileName = getApkFileName(appOutline)
                val output = openApkStream(fileName)
                try {
                    val input = FileInputStream(appOutline.sourceDir)
                    if (copyStream(input, output))
                        showAlreadyExtracted(appOutline)
                } catch (e: IOException) {
                    e.printStackTrace()
                    e.message?.let { ToastHelper.INSTANCE.show(this, it) }
                }
            }

            progressVisibility.postValue(false)
        }
    }

    /**
     * Does the same as extractApps for a single app.
     */
    override fun extractApp(appOutline: AppOutline) {
        taskHandler.post {
            progressVisibility.postValue(true)

            val fileName = this.getApkFileName(appOutline)
            val output = this.openApkStream(fileName)
            try {
                val input = FileInputStream(appOutline.sourceDir)
                if (this.copyStream(input, output))
                    this.showAlreadyExtracted(appOutline)
            } catch (e: IOException) {
                e.printStackTrace()
                e.message?.let { ToastHelper.INSTANCE.show(this, it) }
            }
            progressVisibility.postValue(false)
        }
    }

    /**
     * Works like extractWithObb but zips the Android/data folder with the APK, and posts a no-data
     * message when that folder is missing.
     */
    override fun extractWithData(appOutline: AppOutline) {
        val dataDir = getDataDir(appOutline)

        if (!dataDir.exists()) {
            val message = getString(R.string.app_have_no_data, appOutline.label)
            messageEvent.postValue(Event(message))
            return
        }

        taskHandler.post {
            progressVisibility.postValue(true)

            val zipName = getZipFileName(appOutline)
            val zipFile = createCacheFile(zipName)
            val zipStream = FileOutputStream(zipFile)
            try {
                val zipWriter = ZipWriter(application, zipStream, Deflater.DEFAULT_COMPRESSION)
                zipWriter.addFile(DocumentFile.fromFile(dataDir), "Android/data/")
                zipWriter.addFile(
                    DocumentFile.fromFile(File(appOutline.sourceDir)), ""
                )
                zipWriter.close()

                val input = FileInputStream(zipFile)
                val out = openZipOutputStream(zipName)
                if (copyStream(input, out) { zipFile.delete() })
                    showAlreadyExtracted(appOutline)
            } catch (e: IOException) {
                e.message?.let { ToastHelper.INSTANCE.show(this, it) }
            } finally {
                zipStream.close()
                zipFile.delete()
            }

            progressVisibility.postValue(false)
        }
    }

    private fun startForegroundNotice() {
        NotificationChannelHelper.createChannel(this, "foreground")
        val builder = NotificationCompat.Builder(this, "foreground").apply {
            setContentText(getString(R.string.notification_background_running_text))
            setSmallIcon(R.drawable.ic_get_app_white_24dp)
            setOngoing(true)
        }

        // Uses notification id 1 on the foreground channel, which createChannel sets up just
        // before.
        startForeground(1, builder.build())
    }

    /**
     * Returns the result of FileUtils.copyStream and runs the callback with the output only when
     * that copy succeeded.
     */
    private fun copyStream(
        input: FileInputStream,
        output: FileOutputStream,
        callback: (FileOutputStream) -> Unit = {}
    ): Boolean {
        return if (FileUtils.INSTANCE.copyStream(input, output)) {
            callback(output)
            true
        } else {
            false
        }
    }

    /**
     * Copies each app's APK into outputDir as label_vversion.apk and returns, in list order, only
     * the files that ended up in place. The callback runs once for each success.
     */
    private fun copyApksTo(
        appList: List<AppOutline>,
        outputDir: File,
        callback: (AppOutline) -> Unit = {}
    ): List<File> {
        val result = ArrayList<File>(appList.size)
        for (app in appList) {
            val srcFile = File(app.sourceDir)
            val destFile = File(outputDir, "${app.label}_v${app.versionName}.apk")
            // An existing copy of the same size is reused instead of copying again
            if (destFile.exists() && destFile.length() == srcFile.length()
                || FileUtils.INSTANCE.copyFile(srcFile, destFile)
            ) {
                result.add(destFile)
                callback(app)
            }
        }

        return result
    }

    private fun openApkStream(fileName: String): FileOutputStream {
        return openOutputStream("application/vnd.android.package-archive", fileName)
    }

    private fun createCacheFile(name: String): File {
        return File(getExternalFilesDir("cache"), name).also { it.createNewFile() }
    }

    /**
     * Creates the file in the folder chosen in settings, a tree URI, when that folder is writable.
     * Otherwise it creates the file in the app's external files folder. It then opens the file
     * read-write through the content resolver.
     */
    private fun openOutputStream(
        mimeType: String,
        fileName: String
    ): FileOutputStream {
        var file: DocumentFile? = null
        AppSettings.INSTANCE.extractionDir?.let { dirString ->
            val dir = DocumentFile.fromTreeUri(this, Uri.parse(dirString))!!
            if (dir.canWrite()) {
                file = dir.createFile(mimeType, fileName)!!
            }
        }

        // Falls back to the app's own external files directory
        if (file == null) {
            val dir = getExternalFilesDir(null)!!
            file = DocumentFile.fromFile(dir).createFile("undefined", fileName)!!
        }

        return contentResolver.openFileDescriptor(file!!.uri, "rw")!!.let {
            FileOutputStream(it.fileDescriptor)
        }
    }

    private fun openZipOutputStream(fileName: String): FileOutputStream {
        return openOutputStream("application/zip", fileName)
    }

    private fun getZipFileName(appOutline: AppOutline): String {
        // Example: label Maps with version 2.1 gives Maps_v2.1.zip; getApkFileName uses the same
        // pattern with .apk.
        return "%s_v%s.zip".format(appOutline.label, appOutline.versionName)
    }

    private fun getObbDir(appOutline: AppOutline): File {
        return File(getExternalRoot(), "Android/obb/${appOutline.packageName}")
    }

    private fun getDataDir(appOutline: AppOutline): File {
        return File(getExternalRoot(), "Android/data/${appOutline.packageName}")
    }

    // Four levels up from the app's external files directory
    private fun getExternalRoot(): File {
        // For the usual layout <root>/Android/data/<package>/files this yields <root>, under which
        // getObbDir and getDataDir build their paths.
        return getExternalFilesDir(null)!!.parentFile!!.parentFile!!.parentFile!!.parentFile!!
    }

    private fun getApkFileName(appOutline: AppOutline): String {
        return "%s_v%s.apk".format(appOutline.label, appOutline.versionName)
    }

    /**
     * Posts the extracted message for the app; it is called only after a successful copy.
     */
    private fun showAlreadyExtracted(appOutline: AppOutline) {
        val message = getString(
            R.string.app_have_been_extracted,
            appOutline.label
        )
        messageEvent.postValue(Event(message))
    }
}
