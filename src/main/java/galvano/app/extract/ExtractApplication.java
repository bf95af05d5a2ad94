/*
 * Sets up the application-wide AppSettings with this Application as soon as the process creates
 * it.
 */
package galvano.app.extract;

import android.app.Application;

import galvano.app.extract.b.b.AppSettings;

/**
 * 应用入口：初始化设置
 */
public final class ExtractApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AppSettings.INSTANCE.init(this);
    }
}
