/*
 * Maps a type string to a new notification by comparing it with each TYPE constant's toString();
 * null or unmatched input yields null.
 */
package com.quatato;

public class NotificationFactory {

    public static Notification newNotification(String notificationType) {
        Notification notification = null;
        if (Notification.TYPE.MINI_NOTIFICATION.toString().equals(notificationType)) {
            notification = new MiniNotification();
        } else if (Notification.TYPE.FULL.toString().equals(notificationType)) {
            notification = new FullscreenNotification();
        }
        return notification;
    }
}
