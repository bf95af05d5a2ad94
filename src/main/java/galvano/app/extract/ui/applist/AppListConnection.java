/*
 * Binds to AppListService and publishes the service's presenter through a LiveData, so observers
 * learn when it arrives and when unbinding clears it. bind starts the binding, onServiceConnected
 * stores the presenter, and unbind releases the binding and resets the value to null. The bound
 * flag tracks bindService calls, while isConnected depends only on the presenter value.
 */
package galvano.app.extract.ui.applist;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import androidx.lifecycle.MutableLiveData;

import kotlin.jvm.internal.Intrinsics;

import galvano.app.extract.c.a.ServiceBinder;

/**
 * 该类代表一个与应用列表服务的连接
 */
public final class AppListConnection implements ServiceConnection {

    private final MutableLiveData<AppListPresenter> presenterLiveData = new MutableLiveData<>();

    private boolean bound;

    /**
     * 与 AppListService 建立连接
     */
    public final void bind(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (isConnected()) {
            return;
        }
        // BIND_AUTO_CREATE starts the service if it is not running, and BIND_IMPORTANT raises its
        // priority to that of the client.
        context.bindService(new Intent(context, AppListService.class),
                this, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        bound = true;
    }

    /* 用于获取服务 Presenter */
    public final AppListPresenter getPresenter() {
        return presenterLiveData.getValue();
    }

    public final MutableLiveData<AppListPresenter> getPresenterLiveData() {
        return this.presenterLiveData;
    }

    public final boolean isConnected() {
        return getPresenter() != null;
    }

    /**
     * 断开与 AppListService 的连接
     */
    public final void unbind(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        if (!bound) {
            return;
        }
        context.unbindService(this);
        bound = false;
        // LiveData.setValue must run on the main thread. The null tells observers that the
        // presenter is gone.
        presenterLiveData.setValue(null);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        if (name == null || binder == null) {
            return;
        }
        if (!(binder instanceof ServiceBinder) || !(((ServiceBinder) binder).getService() instanceof AppListPresenter)) {
            throw new IllegalStateException("IBinder should be subclass of ServiceBinder<AppListPresenter>");
        }
        // 获取与服务相关联的 Presenter，暴露给外部代码
        if (presenterLiveData.getValue() == null) {
            // Keeps the first presenter, so a later connection is ignored while a presenter is
            // already set.
            presenterLiveData.setValue((AppListPresenter) ((ServiceBinder) binder).getService());
        }
    }

    /**
     * Leaves the presenter value unchanged, so only unbind clears it.
     */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

}
