package com.android.launcher3.notification;

import android.service.notification.NotificationListenerService;

/**
 * The app's notification listener. The user grants the app notification access by enabling it,
 * which the badging settings check for.
 */
public class NotificationListener extends NotificationListenerService {
}
