package galvano.app.extract.ui.applist;

import androidx.lifecycle.Observer;

final class ObserverAdapter implements Observer {

    private final c.p.c.b_2 callback;

    ObserverAdapter(c.p.c.b_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void onChanged(Object obj) {
        this.callback.d(obj);
    }
}
