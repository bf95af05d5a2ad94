/*
 * An IntentService that, each time it is started, deletes every top-level entry in the app's
 * external cache folder, including folder contents through FileUtils, and keeps the cache folder
 * itself. The work runs on the IntentService worker thread, and the Intent's contents are ignored.
 * Callers start it through Companion.start; failed deletions are only logged by FileUtils.
 */
package galvano.app.extract.transaction;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import galvano.app.extract.d.FileUtils;

import java.io.File;

/**
 * 缓存清理服务
 */
public final class CacheClearService extends IntentService {
    public static final Companion Companion = new Companion(null);

    public CacheClearService() {
        super(CacheClearService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // getExternalCacheDir can return null when shared storage is not available, and then
        // nothing is cleared.
        File cacheDir = getExternalCacheDir();
        if (cacheDir != null && cacheDir.exists()) {
            // A null listing, from an I/O error, is skipped just like an empty folder.
            File[] caches = cacheDir.listFiles();
            if (caches != null) {
                for (File it : caches) {
                    FileUtils utils = FileUtils.INSTANCE;
                    Intrinsics.checkExpressionValueIsNotNull(it, "it");
                    // The boolean result is ignored, so one failed entry does not stop the entries
                    // after it.
                    utils.delete(it);
                }
            }

        }
    }

    public static final class Companion {
        private Companion() {
            super();
        }

        /**
         * Kotlin synthetic constructor used to build the static Companion instance; the marker
         * argument is not read.
         */
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * 开始清理服务
         */
        public final void start(Context context) {
            // Each call sends a new start request, and repeated requests run one after another on
            // the same worker thread.
            Intrinsics.checkParameterIsNotNull(context, "context");
            Intent intent = new Intent(context, CacheClearService.class);
            context.startService(intent);
        }
    }
}
