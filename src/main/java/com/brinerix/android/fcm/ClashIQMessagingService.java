/*
 * Handles incoming push messages, using the data payload to choose between an in-app broadcast and
 * a system notification. An "update" key broadcasts a room index update. A description equal to
 * the ad reward key broadcasts a user data update. Otherwise, when the message has a notification
 * part, its click action decides whether to post a notification that opens the history screen. Any
 * exception during handling is caught and logged in onMessageReceived.
 */
package com.brinerix.android.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.brinerix.android.R;
import com.brinerix.android.activities.roomresults.IntentConstants;
import com.brinerix.android.v2.activities.HistoryActivityV2;

public class ClashIQMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        try {
            showNotification(remoteMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(RemoteMessage message) {
        // The checks run in order and only the first match acts, so a message that has both an
        // "update" key and a notification part only sends the broadcast.
        if (message.getData().get(IntentConstants.UPDATE) != null) {
            sendBroadcast(new Intent(IntentConstants.ROOM_INDEX_UPDATE));
        } else if (message.getData().get(IntentConstants.DESCRIPTION) != null && message.getData().get(IntentConstants.DESCRIPTION)
                .equalsIgnoreCase(IntentConstants.KEY_ADS_PUSH)) {
            sendBroadcast(new Intent(IntentConstants.USER_DATA_UPDATE));
        } else if (message.getData() != null && message.getNotification() != null) {

            // The two room-closed click actions, compared case-insensitively, also need a room_id
            // in the data, which is passed on to the screen as an extra.
            if (message.getData().get(IntentConstants.ROOM_ID) != null && (message.getNotification().getClickAction().equalsIgnoreCase
                    (IntentConstants
                            .ROOM_CLOSED_ACTION) || message.getNotification().getClickAction().equalsIgnoreCase(IntentConstants
                    .ROOM_OF_DAY_CLOSED_ACTION))) {
                Intent intent = new Intent();
                intent.putExtra(IntentConstants.ROOM_ID, message.getData().get(IntentConstants.ROOM_ID));

                if (IntentConstants.TRUE.equalsIgnoreCase(message.getData().get(IntentConstants.ROTD))) {
                    intent.setClass(this, HistoryActivityV2.class);
                } else {
                    intent.setClass(this, HistoryActivityV2.class);
                }
                sendNotification(intent, message);
            } else if (message.getNotification().getClickAction().equalsIgnoreCase(IntentConstants.INVITE_CODE)) {
                sendNotification(new Intent(this, HistoryActivityV2.class), message);
            } else if (message.getNotification().getClickAction().equalsIgnoreCase(IntentConstants.MONTHLY_REVENUE)) {
                sendNotification(new Intent(this, HistoryActivityV2.class), message);
            }
        }


    }

    private void sendNotification(Intent intent, RemoteMessage message) {

        // Marks the opened screen as launched from a notification.
        intent.putExtra(IntentConstants.NOTIFICATION_MESSAGE, true);
        // Every intent here targets the same activity and uses request code 0, so all
        // notifications share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its extras with
        // those of the latest message.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setShowWhen(true)
                        .setContentInfo(getString(R.string.app_name))
                        .setColor(getResources().getColor(R.color.colorAccent))
                        .setContentTitle(message.getNotification().getTitle())
                        .setContentText(message.getNotification().getBody())
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .setBigContentTitle(message.getNotification().getTitle())
                                .bigText(message.getNotification().getBody()))
                        .setSmallIcon(R.drawable.mail_exist)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // With the fixed id 0, each new notification replaces the previous one rather than
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());

    }
}
