/*
 * Registers the foreground notification channel under an ID the caller gives, with its localized
 * name from resources and low importance. The class only has static methods, and its private
 * constructor blocks instances.
 */
package galvano.app.extract.d;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import galvano.app.extract.R;

/**
 * 通知渠道工具类
 */
public final class NotificationChannelHelper {

    private NotificationChannelHelper() {
    }

    /**
     * 创建通知渠道（API 26 及以上）
     */
    public static void createChannel(Context context, String channelId) {
        // Notification channels exist only from Android 8.0 (API 26), so on older versions the
        // call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId,
                    context.getString(R.string.notification_channel_foreground), NotificationManager.IMPORTANCE_LOW);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }
}
