/*
 * Static factories that wrap the Notification.Builder and NotificationChannel constructors. Both
 * constructors take a channel id and exist only from Android API 26 onward, so callers need that
 * API level.
 */
package com.ixvivik.plugins;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;

/**
 * 通知构建辅助类。
 */
public final class AdForceDismissNotificationHelper {

    /** 创建 Notification.Builder */
    public static Notification.Builder createBuilder(Context context, String channelId) {
        return new Notification.Builder(context, channelId);
    }

    /** 创建 NotificationChannel */
    public static NotificationChannel createChannel(String channelId, CharSequence name, int importance) {
        return new NotificationChannel(channelId, name, importance);
    }
}
