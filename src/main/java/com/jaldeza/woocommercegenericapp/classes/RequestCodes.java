package com.jaldeza.woocommercegenericapp.classes;

/**
 * The next ids of text and picture push notifications. Each notification moves its counter by 2,
 * and the sum of both counters is the request code of its PendingIntent.
 */
public final class RequestCodes {
    public static int textNotificationId = 100;
    public static int pictureNotificationId = 101;
}
