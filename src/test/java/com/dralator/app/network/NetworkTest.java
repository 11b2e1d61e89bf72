/*
 * Calls the network helpers directly against the test server and reads what the server recorded.
 * HttpRequester's GETs and form posts carry a thash field, the md5 of the stored firebase_token,
 * once a token is stored; a failed post returns nok and a failed GET returns null. TokenRegistrar
 * counts a token as sent only after the server accepts it. syncSubscriptions posts the ticked
 * topics, sets the matching local topics and keeps the firebase_subs_updated_server flag.
 */
package com.dralator.app.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dralator.app.AppTestBase;
import com.dralator.app.MainActivity;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The requester, the hasher, the token registration and the subscription sync. */
public class NetworkTest extends AppTestBase {

    @Test
    public void postsAreFormEncodedWithTheTokenHash() {
        // Without a stored token a request is a plain GET.
        new HttpRequester(context()).request("https://content.example/app/new_animes");
        // No firebase_token is stored yet, so the request carries no thash.
        assertNull(received("new_animes").get(0).get("thash"));
        commonPrefs().edit().putString("firebase_token", "tok").apply();
        HashMap<String, String> data = new HashMap<>();
        // The message holds a space, &, =, é and +, and each must come through form encoding and
        // decoding unchanged.
        data.put("message", "a b&c=é+");
        // The server refuses the incomplete form; every line read ends with a line break.
        assertEquals("nok\n", new HttpRequester(context()).httpPost("https://api.example/app/contact", data));
        Map<String, String> got = received("contact").get(0);
        assertEquals("a b&c=é+", got.get("message"));
        // thash is the md5 hex of the stored token, not the token itself.
        assertEquals(new Md5Hasher().md5Hex("tok"), got.get("thash"));
        new HttpRequester(context()).request("https://content.example/app/new_animes");
        assertEquals(new Md5Hasher().md5Hex("tok"), received("new_animes").get(1).get("thash"));
    }

    @Test
    public void aFailedRequestGivesNokOrNull() {
        server.stop();
        HttpRequester requester = new HttpRequester(context());
        // With the server down, the post returns the string nok and the GET returns null.
        assertEquals("nok", requester.httpPost("https://api.example/app/contact", new HashMap<>()));
        assertNull(requester.httpGet("https://api.example/app/weather"));
    }

    @Test
    public void md5KeepsLeadingZeros() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", new Md5Hasher().md5Hex(""));
        // The expected digest of a starts with a zero digit, so a conversion that dropped leading
        // zeros would give 31 characters and fail.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", new Md5Hasher().md5Hex("a"));
    }

    @Test
    public void theTokenCountsAsSentOnlyOnceTheServerAccepts() throws Exception {
        TokenRegistrar registrar = new TokenRegistrar(context());
        server.stop();
        // The failed attempt runs in the background; the sleep and the wait let it end before
        // isTokenSent is read as false.
        registrar.registerToken();
        Thread.sleep(500);
        until(() -> true);
        assertFalse(registrar.isTokenSent());
        startServer();
        // Once the server is back, a second call succeeds, and the posted data includes a MODEL
        // entry.
        registrar.registerToken();
        until(registrar::isTokenSent);
        assertTrue(received("register").get(0).get("data").contains("MODEL"));
    }

    @Test
    public void subscriptionsSendTheCheckedTopicsAndKeepTheServerFlag() throws Exception {
        offline();
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        // Food and reportage are unticked before the sync, so the posted list lacks both topics
        // and the local reportage topic is dropped.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean("pref_key_notifs_food", false).putBoolean("pref_key_notifs_reportage", false).apply();
        activity.syncSubscriptions(true);
        until(() -> "yes".equals(commonPrefs().getString("firebase_subs_updated_server", "")));
        assertEquals("video;visit;matsuri;discount;other;anime", received("subs").get(0).get("subs"));
        assertFalse(FirebaseMessaging.getInstance().topics().contains("reportage"));
        assertTrue(activity.isSubscriptionUpdatedOnServer());

        // A refused post marks the server as not updated.
        server.stop();
        // With the server stopped the post fails, and the flag turns to no.
        activity.syncSubscriptions(true);
        until(() -> "no".equals(commonPrefs().getString("firebase_subs_updated_server", "")));
        startServer();

        // With every topic off nothing is sent and the flag stays.
        commonPrefs().edit().putString("firebase_subs_updated_server", "yes").apply();
        android.content.SharedPreferences.Editor off = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        for (String topic : new String[] {"video", "visit", "matsuri", "discount", "other", "anime"}) {
            off.putBoolean("pref_key_notifs_" + topic, false);
        }
        off.apply();
        // With every remaining topic unticked, no subs post is made, the flag set to yes stays,
        // and no local topic remains.
        activity.syncSubscriptions(true);
        Thread.sleep(300);
        until(() -> true);
        assertTrue(received("subs").isEmpty());
        assertTrue(activity.isSubscriptionUpdatedOnServer());
        assertTrue(FirebaseMessaging.getInstance().topics().isEmpty());
    }
}
