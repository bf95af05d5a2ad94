/*
 * Runs on the main thread to replace whatever toast ToastHelper last recorded with a new long
 * toast for the given text.
 */
package galvano.app.extract.d;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
    final Context context;
    final CharSequence text;

    ToastRunnable(Context context, CharSequence text) {
        this.context = context;
        this.text = text;
    }

    @Override
    public final void run() {
        ToastHelper helper = ToastHelper.INSTANCE;
        // The earlier toast is cancelled before the new one is shown, so calls in quick succession
        // do not queue up toasts.
        ToastHelper.cancelLastToast(helper);
        Toast newToast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        newToast.show();
        // The new toast is recorded so that the next run can cancel it.
        ToastHelper.setToast(helper, newToast);
    }
}
