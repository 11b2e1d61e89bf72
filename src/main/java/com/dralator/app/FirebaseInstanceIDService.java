/*
 * Keeps the latest Firebase registration token in the "CommonPrefs" preferences and, only when it
 * differs from the stored one, marks it unsent and starts registration through TokenRegistrar.
 */
package com.dralator.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.dralator.app.network.TokenRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseInstanceIDService extends com.google.firebase.iid.FirebaseInstanceIdService {

    private void storeToken(String token) {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);

        String previousToken = prefs.getString("firebase_token", "");

        if (!previousToken.equals(token)) {
            SharedPreferences.Editor prefsEditor = prefs.edit();
            prefsEditor.putString("firebase_token", token);
            prefsEditor.putBoolean("firebase_token_sent", false);
            // apply() updates the in-memory preferences at once, so the new token and the cleared
            // sent flag are already visible when the registration below starts.
            prefsEditor.apply();

            TokenRegistrar tokenRegistrar = new TokenRegistrar(getBaseContext());
            tokenRegistrar.registerToken();
        }

    }

    @Override
    public void onTokenRefresh() {
        // Called when Firebase issues a new token; the same value twice in a row causes no second
        // registration.
        storeToken(FirebaseInstanceId.getInstance().getToken());
    }

}
