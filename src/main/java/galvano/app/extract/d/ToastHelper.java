/*
 * Shows long toasts from any thread by posting the work to the main looper. Only one toast is
 * tracked: each new one cancels the one shown before it. The static toast field is read and
 * written only inside ToastRunnable, which runs on the main thread, so the field is never touched
 * by two threads at once.
 */
package galvano.app.extract.d;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import kotlin.jvm.internal.Intrinsics;

public final class ToastHelper {
    public static final ToastHelper INSTANCE = new ToastHelper();
    /**
     * The handler is bound to the main looper when the class loads, so posts from worker threads
     * still show on the UI thread.
     */
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;

    private ToastHelper() {
        super();
    }

    /**
     * 供 {@link ToastRunnable} 调用，取消上一条 Toast
     */
    public static final void cancelLastToast(ToastHelper helper) {
        helper.cancelToast();
    }

    /**
     * 供 {@link ToastRunnable} 调用，记录当前显示的 Toast
     */
    public static final void setToast(ToastHelper helper, Toast toast) {
        // The helper argument is not read; the field is static.
        ToastHelper.toast = toast;
    }

    /**
     * 取消上一条 Toast
     */
    private final void cancelToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    /**
     * 在主线程显示 Toast
     */
    public final void show(Context context, CharSequence text) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(text, "text");
        // Work is posted instead of run directly, so show returns at once even when called on the
        // main thread.
        handler.post(new ToastRunnable(context, text));
    }
}
