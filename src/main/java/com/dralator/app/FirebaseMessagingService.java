/*
 * Turns incoming Firebase data messages into a system notification whose text follows the app's
 * language. onMessageReceived reads the "Language" value that MainActivity saves in "CommonPrefs",
 * falling back to the device locale when none is saved. It then prefers the localized
 * title/message keys, then the generic keys, then a built-in French or English text. The chosen
 * pair goes to showNotification, which builds a notification that reopens MainActivity when
 * tapped. Every notification is posted under id 0, so a new message replaces one that is still
 * shown.
 */
package com.dralator.app;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Locale;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {

    /**
     * Set again on each message; kept as a field but only read within onMessageReceived.
     */
    private String language;

    private void showNotification(String title, String message, String url) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 and FLAG_ONE_SHOT: the pending intent can be used only once, so a tapped
        // notification cannot launch the activity again.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setColor(0xFF0000)
                        .setSmallIcon(this.getNotificationIcon())
                        .setContentIntent(pendingIntent);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The fixed id 0 means at most one notification from this service is visible at a time; a
        // newer one overwrites the older.
        manager.notify(0, mBuilder.build());
    }

    private int getNotificationIcon() {
        // Lollipop and later get the dedicated notification drawable; older versions fall back to
        // the launcher icon.
        boolean setLollipopIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        if (setLollipopIcon) {
            return R.drawable.faj_notif;
        } else {
            return R.mipmap.ic_launcher;
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);

        // Check Language
        language = prefs.getString("Language", "");
        // No saved choice yet, which happens before MainActivity has ever stored a language.
        if (language.equalsIgnoreCase("")) {
            // Language not set, get system's
            language = Locale.getDefault().getLanguage();
        }

        // Check language, if data exists for that language
        if (language.equalsIgnoreCase("fr") && message.getData().containsKey("title_fr") && message.getData().containsKey("message_fr")) {
            // French text is used only when both title_fr and message_fr are present; a payload
            // with just one of them falls through to the generic keys.
            showNotification(message.getData().get("title_fr"), message.getData().get("message_fr"), "");
        } else if (language.equalsIgnoreCase("en") && message.getData().containsKey("title_en") && message.getData().containsKey("message_en")) {
            // Same rule for English: both title_en and message_en are needed.
            showNotification(message.getData().get("title_en"), message.getData().get("message_en"), "");
        } else {

            // Reached for languages other than fr or en, or when localized keys are incomplete.
            // For example, a device in "de" with title and message keys shows them; without those
            // keys neither default branch matches and nothing is shown.
            if (message.getData().containsKey("title") && message.getData().containsKey("message")) {
                // Message Payload (no check by language)
                // Show Notification
                showNotification(message.getData().get("title"), message.getData().get("message"), "");
            } else {
                // No payload

                if (language.equalsIgnoreCase("fr")) {
                    // Show french default notification
                    showNotification("Appli Exemple", "Nouveau contennu publié !", "");
                } else if (language.equalsIgnoreCase("en")) {
                    // Show english default notification
                    showNotification("Example App", "New Content Published !", "");
                }
            }

        }
    }
}
