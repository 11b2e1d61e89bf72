/*
 * Walks the main screen's drawer and the Back button, reading state from views, fragments,
 * preferences and the posts the server received. title reads the toolbar, and webViewUrl reads the
 * last URL loaded by the WebView that is the container's first child. The settings test unticks
 * and then reticks one topic and follows what reaches the subs endpoint, the local topic set and
 * the server-updated flag. The language test picks the first dialog entry and relaunches from the
 * intent the activity started. Back is checked in order: it closes the drawer, then pops Settings,
 * then leaves the screen, and finally finishes the start screen.
 */
package com.dralator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toolbar;

import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Settings topics, language, the YouTube, Twitter and weather entries, back. */
public class NavigationTest extends AppTestBase {

    private String title() {
        return ((Toolbar) view(R.id.toolbar)).getTitle().toString();
    }

    private String webViewUrl() {
        ViewGroup container = view(R.id.FragmentContainer);
        // The container's first child must be the WebView; any other view there fails the cast.
        return shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl();
    }

    @Test
    public void settingsCheckboxesSubscribeAndResendTheTopics() throws Exception {
        launchHome();
        // The start has already made the first subs post, so the later counts build on that one.
        until(() -> received("subs").size() == 1);
        drawer(R.string.menu_settings);
        until(() -> activity.getFragmentManager().findFragmentById(R.id.FragmentContainer) instanceof SettingsFragment);
        SettingsFragment settings = (SettingsFragment) activity.getFragmentManager().findFragmentById(R.id.FragmentContainer);
        ListView list = settings.getView().findViewById(android.R.id.list);
        int food = -1;
        // The loop finds the row whose item is the food preference object itself, compared by
        // reference; if no row matches, food stays -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) == settings.findPreference("pref_key_notifs_food")) {
                food = i;
            }
        }
        // The food checkbox starts ticked, so one click on its row unticks it.
        list.performItemClick(null, food, food);
        until(() -> received("subs").size() == 2);
        assertFalse(((CheckBoxPreference) settings.findPreference("pref_key_notifs_food")).isChecked());
        // The second post lists the remaining topics, joined by semicolons in their fixed order,
        // with food removed.
        assertEquals("video;visit;matsuri;discount;other;anime;reportage", received("subs").get(1).get("subs"));
        assertFalse(FirebaseMessaging.getInstance().topics().contains("food"));

        // The flag must read no before it is set to yes, so that after this only the offline click
        // below can turn it back to no.
        until(() -> "no".equals(commonPrefs().getString("firebase_subs_updated_server", "")));
        // Offline the change is kept for the next start to send.
        commonPrefs().edit().putString("firebase_subs_updated_server", "yes").apply();
        offline();
        list.performItemClick(null, food, food);
        // Offline, no third post is made, the flag returns to no, the food topic is subscribed
        // again locally and the preference is saved as ticked.
        until(() -> true);
        assertEquals(2, received("subs").size());
        assertEquals("no", commonPrefs().getString("firebase_subs_updated_server", ""));
        assertTrue(FirebaseMessaging.getInstance().topics().contains("food"));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_key_notifs_food", false));
    }

    @Test
    public void languageDialogRestartsTheAppInFrench() throws Exception {
        launchHome();
        drawer(R.string.menu_lang);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first entry of the language list must be the French name.
        assertEquals("Français", dialog.getListView().getAdapter().getItem(0).toString());
        dialog.getListView().performItemClick(null, 0, 0);
        // The pick finishes the current activity and saves fr under Language before the restart.
        assertTrue(activity.isFinishing());
        assertEquals("fr", commonPrefs().getString("Language", ""));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertNotNull(restart);
        assertNull("one pick starts one MainActivity", shadowOf(activity).getNextStartedActivity());

        // The started intent is launched as a new activity, which must show the French home title
        // and load three publications.
        launch(restart);
        until(() -> true);
        assertEquals("Accueil", title());
        android.widget.AdapterView<?> home = view(R.id.publicationsGridView);
        until(() -> home.getAdapter() != null && home.getAdapter().getCount() == 3);
        assertEquals("fr", activity.getString(R.string.lang));
        // The third item's title must be the French text, so the language choice reaches the
        // content that is shown.
        assertTrue(((java.util.Map<?, ?>) home.getAdapter().getItem(2)).get("title").toString().startsWith("Nouvel"));
    }

    @Test
    public void youtubeShowsItsPageWithoutTheAppAndTwitterOpensItsApp() throws Exception {
        launchHome();
        drawer(R.string.menu_youtube);
        until(() -> ((ViewGroup) view(R.id.FragmentContainer)).getChildAt(0) instanceof WebView);
        // With no video app installed, the channel page opens in an in-app WebView and the toolbar
        // takes the entry's name.
        assertEquals("https://www.youtube.com/ExampleChannel?sub_confirmation=1", webViewUrl());
        assertEquals("YouTube", title());

        // Installing the package in the shadow package manager makes the social entry open that
        // app through a VIEW intent instead of a page.
        PackageInfo twitter = new PackageInfo();
        twitter.packageName = "com.twitter.android";
        shadowOf(activity.getPackageManager()).installPackage(twitter);
        drawer(R.string.menu_twitter);
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals("twitter://user?user_id=1234567890", app.getDataString());
    }

    @Test
    public void weatherShowsTheServersPage() throws Exception {
        launchHome();
        drawer(R.string.menu_weather);
        until(() -> ((ViewGroup) view(R.id.FragmentContainer)).getChildAt(0) instanceof WebView);
        assertEquals("https://content.example/app/weather", webViewUrl());
    }

    @Test
    public void backClosesTheDrawerThenPopsSettingsThenTheScreens() throws Exception {
        launchHome();
        Toolbar toolbar = view(R.id.toolbar);
        // Each ImageButton in the toolbar is clicked, and the drawer toggle is expected to be one
        // of them.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(shown(R.id.nav_view));
        // While the drawer is open, Back only closes it.
        activity.onBackPressed();
        assertFalse(shown(R.id.nav_view));

        drawer(R.string.menu_settings);
        // Settings is shown as a fragment in the container, so the test waits until
        // findFragmentById finds one.
        until(() -> activity.getFragmentManager().findFragmentById(R.id.FragmentContainer) != null);
        // An entry chosen while Settings shows replaces it: the Articles grid alone.
        drawer(R.string.menu_articles);
        until(() -> shown(R.id.articlesListView));
        // No fragment remains and the container holds a single child, so Settings was removed
        // rather than stacked under the Articles screen.
        assertNull(activity.getFragmentManager().findFragmentById(R.id.FragmentContainer));
        assertEquals(1, ((ViewGroup) view(R.id.FragmentContainer)).getChildCount());
        drawer(R.string.menu_settings);
        until(() -> activity.getFragmentManager().findFragmentById(R.id.FragmentContainer) != null);
        // Back from Settings removes the fragment and shows the Articles list beneath it again.
        activity.onBackPressed();
        until(() -> activity.getFragmentManager().findFragmentById(R.id.FragmentContainer) == null);
        assertTrue(shown(R.id.articlesListView));

        // Back from Articles removes its list view and shows the start grid again.
        activity.onBackPressed();
        until(() -> shown(R.id.publicationsGridView));
        assertNull(view(R.id.articlesListView));
        // The start screen is left at once, not emptied.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(shown(R.id.publicationsGridView));
    }
}
