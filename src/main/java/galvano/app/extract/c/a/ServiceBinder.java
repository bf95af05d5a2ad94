/*
 * Wraps a service object in a Binder so a local client that binds gets that same instance back
 * through getService.
 */
package galvano.app.extract.c.a;

import android.os.Binder;

/**
 * 绑定服务使用的帮助类
 */
public final class ServiceBinder<S> extends Binder {
    private final S service;

    public ServiceBinder(S service) {
        super();
        this.service = service;
    }

    public S getService() {
        return service;
    }
}
