/*
 * Starts the messaging and token-refresh services under Robolectric and reads back what they
 * produce. push builds a messaging intent from key/value extras, runs the service once and returns
 * the title and text of the notification with id 0. The title and message are chosen first by the
 * saved Language preference, then by the device locale, then by the plain title and message keys,
 * and last by fixed default strings. The refresh test checks that the token is stored and that the
 * register post is made only once.
 */
package com.dralator.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A pushed notification in the user's language, and a token refresh. */
public class MessagingTest extends AppTestBase {

    /**
     * extras alternate key and value: each even index is a key and the next index is its value, so
     * an odd count throws ArrayIndexOutOfBoundsException on the last key.
     */
    private static String[] push(String... extras) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(FirebaseMessagingService.class, intent).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        // Each push reads the notification with id 0, the one the service is expected to post.
        Notification shown = shadowOf(manager).getNotification(0);
        return new String[] {shown.extras.getString(Notification.EXTRA_TITLE), shown.extras.getString(Notification.EXTRA_TEXT)};
    }

    @Test
    public void aPushedMessageIsShownInTheSavedLanguage() {
        // The saved Language fr selects the _fr title and message over the _en ones.
        commonPrefs().edit().putString("Language", "fr").apply();
        String[] shown = push("title_fr", "Nouveau", "message_fr", "Un article", "title_en", "New", "message_en", "An article");
        assertEquals("Nouveau", shown[0]);
        assertEquals("Un article", shown[1]);
    }

    @Test
    public void withoutASavedLanguageTheDeviceLanguageChooses() {
        // With no saved Language, the default locale, set here to English, selects the _en keys.
        Locale.setDefault(Locale.ENGLISH);
        assertEquals("New", push("title_fr", "Nouveau", "message_fr", "Un article", "title_en", "New", "message_en", "An article")[0]);
    }

    @Test
    public void withoutTextInTheLanguageTheGeneralTextOrTheDefaultShows() {
        commonPrefs().edit().putString("Language", "en").apply();
        // English is saved, but only French keys and the general keys exist, so the general title
        // wins; a push with none of these keys shows the default title and text.
        assertEquals("Hello", push("title_fr", "Bonjour", "message_fr", "Salut", "title", "Hello", "message", "Hi")[0]);
        String[] fallback = push("other", "x");
        assertEquals("Example App", fallback[0]);
        assertEquals("New Content Published !", fallback[1]);
    }

    @Test
    public void aRefreshedTokenIsStoredAndRegisteredOnce() throws Exception {
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT");
        Robolectric.buildService(FirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), commonPrefs().getString("firebase_token", ""));
        until(() -> commonPrefs().getBoolean("firebase_token_sent", false));
        // The register post must carry the same token that the instance reports.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), received("register").get(0).get("token"));

        // A second refresh with the same token must not post again, so the register count stays at
        // one.
        Robolectric.buildService(FirebaseInstanceIDService.class, refresh).create().startCommand(0, 1);
        until(() -> true);
        assertEquals(1, received("register").size());
    }
}
