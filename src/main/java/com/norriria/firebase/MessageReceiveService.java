/*
 * Receives Firebase Cloud Messaging pushes, records them and shows a system notification that
 * opens NotificationDisplayActivity. Data messages are stored through DatabaseHelper unless their
 * title equals a fixed security-notification title. In that case the user is marked logged out and
 * several preference files are cleared instead of storing the message. Type "2" messages take
 * their text from a JSON array entry matching the stored account number, and other types store
 * sender and reference fields. Refreshed tokens are saved to the default shared preferences.
 */
package com.norriria.firebase;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.norriria.DB.DatabaseHelper;
import com.talreria.mybank.bankpassbook.R;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageReceiveService extends FirebaseMessagingService {

    private static final String TAG = "MessageReceive : ";
    private DatabaseHelper databaseHelper;

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {

        // Recreated on each message because a service instance may handle many messages.
        databaseHelper = new DatabaseHelper(getApplicationContext());

        Log.d(TAG, "From: " + remoteMessage.getFrom() + " -- Data size :" + remoteMessage.getData().size());

        // Only data payloads are stored. Notification-only messages are displayed and never
        // written to the database.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            String title = remoteMessage.getData().get("title");
            String message = remoteMessage.getData().get("message");
            String senderMid = "";
            String refCaption = "";
            String referenceNos = "";
            String postAmount = "";
            String notificationType = remoteMessage.getData().get("notificationType");
            Integer type;

            if (notificationType != null && !notificationType.isEmpty()) {
                // A non-numeric type throws NumberFormatException out of this handler. A missing
                // or empty type falls back to type 1.
                type = Integer.parseInt(notificationType);
            } else {
                type = 1;
                notificationType = "1";
            }

            Log.e(TAG, "onMessageReceived: Notification Log" + title + " " + message + " " + notificationType);

            // title is dereferenced directly, so the data payload must contain a "title" key.
            if (!title.equals("MyBank Security Notification")) {
                if (notificationType.equals("2")) {
                    SharedPreferences PCADetails = getApplicationContext().getSharedPreferences("PCADetails", Context.MODE_PRIVATE);
                    String PCAAcNo = PCADetails.getString("PCAAccNo", "");
                    title = remoteMessage.getData().get("title");
                    message = remoteMessage.getData().get("message");
                    String result;
                    try {
                        result = remoteMessage.getData().get("result");
                        JSONArray resultArray = new JSONArray(result);
                        // The first element whose CreditAccountNo equals the stored account number
                        // supplies the message text. If none matches, or the JSON fails to parse,
                        // the payload's own message is kept.
                        for (int i = 0; i < resultArray.length(); i++) {
                            JSONObject jsonObject = resultArray.getJSONObject(i);
                            if (jsonObject.getString("CreditAccountNo").equals(PCAAcNo)) {
                                message = jsonObject.getString("NotificationTemplate");
                                break;
                            }
                        }

                    } catch (Exception e) {
                        Log.e("Exception", e.getMessage());
                    }
                } else {
                    // These four fields are filled only for non-"2" types. Type "2" rows are
                    // stored with them as empty strings.
                    senderMid = remoteMessage.getData().get("sendermid");
                    refCaption = remoteMessage.getData().get("refcaption");
                    referenceNos = remoteMessage.getData().get("referencenos");
                    postAmount = remoteMessage.getData().get("postamount");
                }

                // The helper's delete call runs before every insert, including the first. Its
                // return value is only logged.
                Log.e("deletePCANotification", "" + databaseHelper.deletePCANotification());
                databaseHelper.insertNotification(title, message, senderMid, refCaption, referenceNos, postAmount, type);
            } else {
                Log.e(TAG, "onMessageReceived: Notification Log Logout");
                SharedPreferences.Editor logoutSharedPreference = getSharedPreferences("USER_SESSION", Context.MODE_PRIVATE).edit();
                logoutSharedPreference.putBoolean("IS_LOGGED_OUT", true);
                logoutSharedPreference.apply();
                // Logout sets IS_LOGGED_OUT in USER_SESSION before wiping the other preference
                // files. The user still sees the notification afterwards.
                clearAllSharedPreferences();
            }

            receiveNotification(title, message);
        } else {
            // getNotification() is assumed non-null for messages without data.
            receiveNotification(remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody());
        }
        super.onMessageReceived(remoteMessage);
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);
        Log.e(TAG, "Refreshed token");
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Stored under FCM_Token in the default preferences, so other screens read the latest
        // token from there.
        prefs.edit().putString("FCM_Token", token).apply();
    }

    private void receiveNotification(String title, String message) {
        Intent intent = new Intent(getApplicationContext(), NotificationDisplayActivity.class);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From Android 12 (S) a PendingIntent must declare its mutability. Older versions
            // instead use one-shot, update-current flags.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT
                    | PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_icon)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        Random random = new Random();
        // Picks a notification ID from 65 to 79. If a new notification draws an ID that is still
        // showing, it replaces that notification.
        int m = random.nextInt(15) + 65;
        // Creating a channel that already exists with this ID does not add a second one. The
        // channel's importance is set to high here.
        NotificationChannel channel = new NotificationChannel(channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_HIGH);
        notificationManager.createNotificationChannel(channel);

        notificationManager.notify(m /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Clears seven named preference files with apply(), so the writes finish asynchronously.
     * USER_SESSION and the default preferences holding the token are left untouched.
     */
    void clearAllSharedPreferences() {
        SharedPreferences timePref = getApplicationContext().getSharedPreferences("time", Context.MODE_PRIVATE); // 0 - for private mode
        timePref.edit().clear().apply();

        SharedPreferences IsCustomer = getApplicationContext().getSharedPreferences("IsCustomer", MODE_PRIVATE);
        IsCustomer.edit().clear().apply();

        SharedPreferences mPIN = getApplicationContext().getSharedPreferences("mPin", MODE_PRIVATE);
        mPIN.edit().clear().apply();

        SharedPreferences imps = getApplicationContext().getSharedPreferences("impskey", MODE_PRIVATE);
        imps.edit().clear().apply();

        SharedPreferences notificationPreferences = getApplicationContext().getSharedPreferences("notification", MODE_PRIVATE);
        notificationPreferences.edit().clear().apply();

        SharedPreferences acnoPref = getApplicationContext().getSharedPreferences("acno", MODE_PRIVATE);
        acnoPref.edit().clear().apply();

        SharedPreferences screenShotPrefs = getApplicationContext().getSharedPreferences("screenshotActiveKey", MODE_PRIVATE);
        screenShotPrefs.edit().clear().apply();
    }
}
