/*
 * Shows the notification settings from R.xml.settings and attaches one shared change listener to
 * each of eight topic checkboxes. Toggling a box subscribes to or unsubscribes from the matching
 * Firebase Cloud Messaging topic, and sets "firebase_subs_updated_server" in CommonPrefs to "no".
 * If the device is online, it then asks MainActivity to sync the subscriptions.
 * onSharedPreferenceChanged writes the same "no" flag into the preferences it is given.
 */
package com.dralator.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AppCompatActivity;

import com.dralator.app.network.NetworkChecker;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * Activities that contain this fragment must implement the
 * {@link ContactFragment.ContactListener} interface
 */
public class SettingsFragment extends PreferenceFragment implements
        SharedPreferences.OnSharedPreferenceChangeListener{

    /**
     * Held only while the fragment is attached; nothing here calls it.
     */
    private ContactFragment.ContactListener listener;

    // on preference change
    Preference.OnPreferenceChangeListener preferenceChangeListener = new Preference.OnPreferenceChangeListener(){

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // The topic is the key without its prefix, so "pref_key_notifs_food" gives the topic
            // "food".
            String wholeKey = preference.getKey();
            String shortKey = wholeKey.replace("pref_key_notifs_", "");
            // A checkbox passes its new state as a Boolean, and valueOf turns its text back into a
            // boolean.
            boolean subscribe = Boolean.valueOf(newValue.toString());

            if(subscribe){
                FirebaseMessaging.getInstance().subscribeToTopic(shortKey);
            }else{
                FirebaseMessaging.getInstance().unsubscribeFromTopic(shortKey);
            }

            // set in the settings that an update is required
            getActivity().getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).edit().putString("firebase_subs_updated_server", "no").apply();
            // Stored now, because syncSubscriptions reads every topic from the preferences.
            ((CheckBoxPreference) preference).setChecked(subscribe);

            // synchronize the settings with the server
            NetworkChecker checker = new NetworkChecker(getActivity());
            // When offline, only the local flag and the checkbox change; the flag stays "no" for a
            // later sync.
            boolean internet_on = checker.isOnline();

            // The cast means the host activity must be MainActivity for any toggle made while
            // online.
            if(internet_on){
                ((MainActivity)getActivity()).syncSubscriptions(false);
            }

            // Returning true lets the preference save the new value as well.
            return true;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            // A null view makes getView throw a NullPointerException, which is swallowed here.
            getView().setBackgroundColor(Color.parseColor("#FFFAF3"));
        }catch (NullPointerException e){

        }

        // A clickable background takes taps on empty areas, so they do not reach views behind the
        // settings.
        getView().setClickable(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host activity implements ContactFragment.ContactListener.
        if (context instanceof ContactFragment.ContactListener) {
            listener = (ContactFragment.ContactListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.toolbarSettings));
        }catch (NullPointerException e){

        }
        // Must run before the findPreference calls, which look up keys in this resource.
        addPreferencesFromResource(R.xml.settings);

        // Each key must exist in R.xml.settings, or findPreference returns null before the
        // listener is attached. Every key starts with "pref_key_notifs_", which the listener
        // strips to get the topic name.
        CheckBoxPreference videoNotifs = (CheckBoxPreference) findPreference("pref_key_notifs_video");
        videoNotifs.setOnPreferenceChangeListener(preferenceChangeListener);

        CheckBoxPreference visitNotifs = (CheckBoxPreference) findPreference("pref_key_notifs_visit");
        visitNotifs.setOnPreferenceChangeListener(preferenceChangeListener);

        CheckBoxPreference foodNotifs = (CheckBoxPreference) findPreference("pref_key_notifs_food");
        foodNotifs.setOnPreferenceChangeListener(preferenceChangeListener);

        CheckBoxPreference matsuriNotifs = (CheckBoxPreference) findPreference("pref_key_notifs_matsuri");
        matsuriNotifs.setOnPreferenceChangeListener(preferenceChangeListener);

        CheckBoxPreference discountNotifs = (CheckBoxPreference) findPreference("pref_key_notifs_discount");
        discountNotifs.setOnPreferenceChangeListener(preferenceChangeListener);

        CheckBoxPreference otherNotifs = (CheckBoxPreference) findPreference("pref_key_notifs_other");
        otherNotifs.setOnPreferenceChangeListener(preferenceChangeListener);

        // for animes
        CheckBoxPreference animeNotifs = (CheckBoxPreference) findPreference("pref_key_notifs_anime");
        animeNotifs.setOnPreferenceChangeListener(preferenceChangeListener);

        // for reportage
        CheckBoxPreference reportageNotifs = (CheckBoxPreference) findPreference("pref_key_notifs_reportage");
        reportageNotifs.setOnPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Marks the server as out of date after any change to these preferences; apply saves the
        // change asynchronously.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("firebase_subs_updated_server", "no");
        editor.apply();


    }
}
