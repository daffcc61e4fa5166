package com.jaldeza.woocommercegenericapp.classes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;

import com.forzaeu.woocommercegenericapp.R;
import com.squareup.picasso.Picasso;

import java.io.IOException;

@SuppressWarnings({"deprecation"})
public class PushNotificationHelper {
    private Context context;

    public PushNotificationHelper(Context context) {
        this.context = context;
    }

    /**
     * This method is used to load image from web url.
     *
     * @return Bitmap of the image to show in notification
     */
    private Bitmap fetchBitmap(String url) {
        Bitmap bitmap = null;
        try {
            // Picasso's get() loads synchronously, so the caller must not be on the main thread.
            // It returns null on an IOException, and callers then fall back to a text
            // notification.
            bitmap = Picasso.with(context).load(url).get();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * This method is used to show the notification for text data.
     *
     * @param builder     the notification builder instance
     * @param drawable    drawable resource id (unused; the launcher icon is shown)
     * @param title       title of notification to be displayed
     * @param description description of notification to be displayed
     * @param pendingIntent the pendingIntent instance containing the intent to take action once clicked.
     */
    private void showTextNotification(NotificationCompat.Builder builder,
                                      int drawable,
                                      String title,
                                      String description,
                                      PendingIntent pendingIntent) {

        /* Inbox style is built but not applied */
        NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
        inboxStyle.addLine(description);

        /* Notification sound */
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context
                .NOTIFICATION_SERVICE);

        // Notification channels exist only from API 26. Creating a channel with an existing id is
        // allowed, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            android.app.NotificationChannel mChannel = new android.app.NotificationChannel(
                    "CHANNEL_ID_MAB_PRESTASHOP",
                    "CHANNEL_MAB_PRESTASHOP",
                    NotificationManager.IMPORTANCE_DEFAULT);

            // Configure the notification channel.
            mChannel.enableLights(true);
            // Sets the notification light color for notifications posted to this
            // channel, if the device supports this feature.
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            // The pattern alternates wait and vibrate times in milliseconds, starting with a wait.
            // The nine values add up to 2800 ms.
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);

            NotificationChannelGroup group = new NotificationChannelGroup("CHANNEL_DEFAULT", "EXPORT_COMPLETED");
            mNotificationManager.createNotificationChannelGroup(group);
        }

        // The channel id must match the channel created above. Below API 26 it is ignored.
        Notification n = builder
                .setChannelId("CHANNEL_ID_MAB_PRESTASHOP")
                .setTicker(title)
                .setWhen(System.currentTimeMillis())
                .setColor(ContextCompat.getColor(context, R.color.buttonBackgroundColor_Green))
                .setAutoCancel(true)
                .setContentTitle(title)
                .setContentIntent(pendingIntent)
                .setSound(defaultSoundUri)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(description))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentText(description)
                .build();

        // The post-increment uses the current value as the notification id, and the increment
        // below adds one more. Each call therefore moves the counter by 2, for example posting id
        // 5 and leaving 7, so notifications do not replace each other.
        mNotificationManager.notify(RequestCodes.textNotificationId++, n);
        n.flags |= Notification.FLAG_AUTO_CANCEL;
        RequestCodes.textNotificationId++;
    }


    /**
     * Shows a notification, with a big picture when the image can be loaded.
     *
     * @param title       title of notification to be displayed
     * @param description description of notification to be displayed
     * @param intent      The intent to take action once clicked.
     * @param imageUrl    The url of image to be displayed with notification.
     */
    public final void showNotification(String title, String description, Intent intent, String imageUrl) {

        // Nothing is shown for an empty description.
        if (!TextUtils.isEmpty(description)) {
            // setFlags replaces all of the caller's intent flags. CLEAR_TOP with SINGLE_TOP reuses
            // an existing instance of the target and closes the activities above it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Each notification moves one of the two counters by 2, so their sum gives each one
            // its own request code: an earlier notification's PendingIntent, for an equal intent,
            // is not cancelled and keeps its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context,
                    RequestCodes.textNotificationId + RequestCodes.pictureNotificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
            String defaultImagePath = "android.resource://" + context.getPackageName() + "/raw/notification";
            Uri defaultImage = Uri.parse(defaultImagePath);

            // Show a big picture notification when an image url is given
            if (!TextUtils.isEmpty(imageUrl)) {
                // Downloads on the calling thread. A null result falls through to the text
                // notification.
                Bitmap imageBitmap = fetchBitmap(imageUrl);
                if (imageBitmap != null) {

                    // Big picture style with the downloaded image
                    NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                    bigPictureStyle.setBigContentTitle(title);
                    // The summary shows the description with its HTML markup turned into plain
                    // text. The content text below stays raw.
                    bigPictureStyle.setSummaryText(Html.fromHtml(description).toString());
                    bigPictureStyle.bigPicture(imageBitmap);

                    Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    NotificationManager mNotificationManager = (NotificationManager)
                            context.getSystemService(Context.NOTIFICATION_SERVICE);

                    // Notification channels exist only from API 26. Creating a channel with an
                    // existing id is allowed, so this runs on every call.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        android.app.NotificationChannel mChannel = new android.app.NotificationChannel("CHANNEL_ID_MAB_PRESTASHOP",
                                "CHANNEL_MAB_PRESTASHOP", NotificationManager.IMPORTANCE_DEFAULT);
                        // Configure the notification channel.
                        mChannel.enableLights(true);
                        mChannel.setLightColor(Color.RED);
                        mChannel.enableVibration(true);
                        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                        mNotificationManager.createNotificationChannel(mChannel);
                        NotificationChannelGroup group = new NotificationChannelGroup("CHANNEL_DEFAULT",
                                "EXPORT_COMPLETED");
                        mNotificationManager.createNotificationChannelGroup(group);
                    }

                    // setWhen is called twice. The later System.currentTimeMillis() value is the
                    // one kept.
                    Notification n = builder
                            .setChannelId("CHANNEL_ID_MAB_PRESTASHOP")
                            .setTicker(title)
                            .setWhen(0)
                            .setColor(ContextCompat.getColor(context, R.color.buttonBackgroundColor_Green))
                            .setAutoCancel(true)
                            .setContentTitle(title)
                            .setContentIntent(pendingIntent)
                            .setSound(defaultSoundUri)
                            .setWhen(System.currentTimeMillis())
                            .setStyle(bigPictureStyle)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                            .setContentText(description)
                            .build();

                    // Uses the second counter with the same scheme: one id per call, and the
                    // counter moves by 2.
                    mNotificationManager.notify(RequestCodes.pictureNotificationId++, n);
                    n.flags = Notification.FLAG_AUTO_CANCEL;
                    RequestCodes.pictureNotificationId++;
                } else {
                    // The image could not be loaded, so a text notification is shown.
                    showTextNotification(builder, R.mipmap.ic_launcher, title, description, pendingIntent);
                }
            } else {
                // No image url was given.
                showTextNotification(builder, R.mipmap.ic_launcher, title, description, pendingIntent);
            }
        }
    }
}
