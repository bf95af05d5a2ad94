/*
 * Adapts a one-argument function to a LiveData Observer and passes every changed value to it
 * unchanged, null included.
 */
package galvano.app.extract.ui.applist;

import androidx.lifecycle.Observer;

final class ObserverAdapter implements Observer {

    private final kotlin.jvm.functions.Function1 callback;

    ObserverAdapter(kotlin.jvm.functions.Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object obj) {
        this.callback.invoke(obj);
    }
}
