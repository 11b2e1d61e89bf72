/*
 * Hosts the app's UI as one activity: a toolbar, a navigation drawer and a single fragment
 * container whose content the drawer menu swaps. On creation it applies the saved language before
 * the layout is inflated. Then, when online, it asks TokenRegistrar to register the push token if
 * it is reported unsent, and resends topic subscriptions if the stored flag says the server was
 * not updated. Language, token and subscription state live in the "CommonPrefs" preferences shared
 * with the Firebase services, while per-topic notification choices come from the default
 * preferences. A language change saves the code and recreates the activity so every string reloads
 * in the new locale.
 */
package com.dralator.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.dralator.app.network.HttpRequester;
import com.dralator.app.network.NetworkChecker;
import com.dralator.app.network.ResponseChecker;
import com.dralator.app.network.TokenRegistrar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MapFragment.MapInteractionListener,
        CommentsFragment.CommentListener,
        ContactFragment.ContactListener,
        GalleryFragment.GalleryListener,
        AnimesFragment.AnimeListListener,
        ArticlesFragment.OnFragmentInteractionListener,
        HomeFragment.OnFragmentInteractionListener,
        ReportagesFragment.FragmentListener,
        AnimeDetailFragment.FragmentListener,
        ArticleDetailFragment.OnArticleInteractionListener,
        ReportageDetailFragment.OnReportageInteractionListener,
        SearchFragment.OnSearchInteractionListener,
        WeatherFragment.FragmentListener,
        WebViewFragment.WebViewListener

{
    /**
     * Assigned in onCreate and looked up again in onBackPressed; onNavigationItemSelected relies
     * on it being set.
     */
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;
    /**
     * Last locale applied by setLanguage.
     */
    private Locale locale;

    private void showLanguageDialog() {
        // The order matters: the click handler maps index 0 to "fr" and any other index to "en".
        final CharSequence[] items = {"Français", "English"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Language");
        builder.setItems(items, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {

                // Passing true recreates the activity, so the new language shows at once.
                if (item == 0) {
                    // French
                    setLanguage("fr", true);
                } else {
                    // English
                    setLanguage("en", true);
                }

            }

        });

        builder.show();
    }

    /**
     * Stored under "Language" in "CommonPrefs", the key read back by applySavedLanguage at
     * start-up and by FirebaseMessagingService to pick notification text.
     */
    public void saveLanguage(String lang) {

        SharedPreferences prefs = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = prefs.edit();

        prefsEditor.putString("Language", lang);
        prefsEditor.apply();
    }

    public void setLanguage(String lang, Boolean restart) {
        // An empty code is ignored: no locale change, nothing saved and no restart.
        if (!lang.equalsIgnoreCase("")) {
            locale = new Locale(lang);
            // setDefault changes the process-wide default, so Locale.getDefault() anywhere in the
            // app returns this language from now on.
            Locale.setDefault(locale);
            saveLanguage(lang);
            Configuration conf = getResources().getConfiguration();
            // Configuration.setLocale exists only from API 17; older versions assign the public
            // field directly.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                conf.locale = locale;
            } else {
                conf.setLocale(locale);
            }
            // Only updates the resources; views already inflated keep their old strings, which is
            // why a restart is offered.
            getResources().updateConfiguration(conf, getResources().getDisplayMetrics());

            if (restart) {
                // Starts a fresh copy of this activity with the same intent and finishes this one.
                // The new instance runs applySavedLanguage in onCreate and picks up the code just
                // saved. overridePendingTransition(0, 0) suppresses the swap animation.
                startActivity(getIntent());
                finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Settings is placed on the framework FragmentManager, not the support one, so popping it
        // here removes a settings screen before another screen goes into the container.
        getFragmentManager().popBackStack();
        int id = item.getItemId();

        // Each content item replaces the container and adds the transaction to the support back
        // stack, so Back returns to the previous screen.
        if (id == R.id.menu_items_home) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.FragmentContainer, new HomeFragment())
                    .addToBackStack(null)
                    .commit();

            // Close left drawer
            drawerLayout.closeDrawers();
        } else if (id == R.id.menu_items_articles) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.FragmentContainer, new ArticlesFragment())
                    .addToBackStack(null).commit();

            // Close left drawer
            drawerLayout.closeDrawers();
        } else if (id == R.id.menu_items_map) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.FragmentContainer, new MapFragment())
                    .addToBackStack(null).commit();

            // Close left drawer
            drawerLayout.closeDrawers();
        } else if (id == R.id.menu_items_animes) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.FragmentContainer, new AnimesFragment())
                    .addToBackStack(null).commit();

            // Close left drawer
            drawerLayout.closeDrawers();
        } else if (id == R.id.menu_items_reportages) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.FragmentContainer, new ReportagesFragment())
                    .addToBackStack(null).commit();

            // Close left drawer
            drawerLayout.closeDrawers();
        } else if (id == R.id.menu_items_weather) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.FragmentContainer, new WeatherFragment())
                    .addToBackStack(null).commit();

            // Close left drawer
            drawerLayout.closeDrawers();
        } else if (id == R.id.menu_items_search) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.FragmentContainer, new SearchFragment())
                    .addToBackStack(null).commit();

            // Close left drawer
            drawerLayout.closeDrawers();
        } else if (id == R.id.menu_items_contact) {
            getSupportFragmentManager().beginTransaction()
             .replace(R.id.FragmentContainer, new ContactFragment())
             .addToBackStack(null).commit();

            // Close left drawer
            drawerLayout.closeDrawers();
        } else if (id == R.id.menu_items_youtube) {
            // The title is set before the attempt, so it is correct whichever way the channel
            // opens.
            toolbar.setTitle(getString(R.string.toolbarYoutube));

            try {
                // getPackageInfo throws when the YouTube app is not installed; the catch then
                // opens the same URL in WebViewFragment. The broad catch also covers startActivity
                // failing.
                getPackageManager().getPackageInfo("com.google.android.youtube", 0);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/ExampleChannel?sub_confirmation=1"));
                // NEW_TASK lets the external app run in its own task instead of on top of this
                // one.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                // Open WebView
                android.support.v4.app.Fragment f = new WebViewFragment();
                Bundle b = new Bundle();
                b.putString("url", "https://www.youtube.com/ExampleChannel?sub_confirmation=1");
                f.setArguments(b);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.FragmentContainer, f)
                        .addToBackStack(null).commit();

                // Close left drawer
                drawerLayout.closeDrawers();
            }
        } else if (id == R.id.menu_items_twitter) {
            toolbar.setTitle(getString(R.string.toolbarTwitter));

            try {
                getPackageManager().getPackageInfo("com.twitter.android", 0);
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?user_id=1234567890"));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            } catch (Exception e) {
                // Open WebView
                android.support.v4.app.Fragment f = new WebViewFragment();
                Bundle b = new Bundle();
                b.putString("url", "https://twitter.com/ExampleChannel");
                f.setArguments(b);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.FragmentContainer, f)
                        .addToBackStack(null).commit();

                // Close left drawer
                drawerLayout.closeDrawers();
            }
        } else if (id == R.id.menu_items_settings) {

            // Because this transaction is on the framework manager, its back stack is the one
            // onBackPressed checks and pops.
            getFragmentManager().beginTransaction()
                    .replace(R.id.FragmentContainer, new SettingsFragment())
                    .addToBackStack(null)
                    .commit();

            // Close left drawer
            drawerLayout.closeDrawers();

        } else if (id == R.id.menu_items_lang) {
            // Show Language Dialog
            showLanguageDialog();

            // Close left drawer
            drawerLayout.closeDrawers();
        }

        // Runs for every item, including ids not matched above; returning true marks the item as
        // selected.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    /**
     * For each of eight topics, reads its switch from the default preferences (default true, so a
     * topic never set is subscribed), subscribes or unsubscribes in Firebase, and collects
     * subscribed names into a ';'-separated list. The list is then posted with the current token.
     * serverUpdatedFlag becomes the task's updateRequested, which decides whether success is
     * recorded.
     */
    public void syncSubscriptions(boolean serverUpdatedFlag) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        String subs = "";

        if (sharedPref.getBoolean("pref_key_notifs_video", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("video");
            // Example: with video and food on and the rest off, subs becomes "video;food;" and is
            // trimmed to "video;food" below.
            subs += "video;";
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("video");
        }

        if (sharedPref.getBoolean("pref_key_notifs_visit", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("visit");
            subs += "visit;";
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("visit");
        }

        if (sharedPref.getBoolean("pref_key_notifs_food", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("food");
            subs += "food;";
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("food");
        }

        if (sharedPref.getBoolean("pref_key_notifs_matsuri", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("matsuri");
            subs += "matsuri;";
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("matsuri");
        }

        if (sharedPref.getBoolean("pref_key_notifs_discount", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("discount");
            subs += "discount;";
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("discount");
        }

        if (sharedPref.getBoolean("pref_key_notifs_other", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("other");
            subs += "other;";
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("other");
        }

        if (sharedPref.getBoolean("pref_key_notifs_anime", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("anime");
            subs += "anime;";
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("anime");
        }

        if (sharedPref.getBoolean("pref_key_notifs_reportage", true)) {
            FirebaseMessaging.getInstance().subscribeToTopic("reportage");
            subs += "reportage;";
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("reportage");
        }

        // With every topic off nothing is posted, so the server keeps its previous list and
        // "firebase_subs_updated_server" is left as it was.
        if (!subs.equals("")) {
            HashMap<String, String> postData = new HashMap<String, String>();
            // The token is read at call time; it is posted with the topic list in one request.
            postData.put("token", FirebaseInstanceId.getInstance().getToken());
            // Drops the trailing ';'; inside this branch subs is never empty, so the length check
            // always passes.
            postData.put("subs", (subs.length() > 0 ? subs.substring(0, subs.length() - 1) : subs));

            SubscriptionTask task = new SubscriptionTask();
            task.setUpdateRequested(serverUpdatedFlag);
            task.setUrl("https://content.example/app/subs");
            task.setSubscriptionData(postData);

            // Runs off the main thread; the outcome is written to preferences in onPostExecute.
            task.execute();
        }
    }

    /**
     * Posts the subscribed topics to the server and stores whether the server was updated.
     */
    public class SubscriptionTask extends AsyncTask<Void, Void, Void> {

        /**
         * True by default; when false, even a successful post stores "no", so the sync is repeated
         * on the next online start.
         */
        private boolean updateRequested;
        private String url;
        private HashMap<String, String> subscriptionData;

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * writes visible to the main thread.
         */
        private boolean succeeded = false;
        private String errorMessage = "";

        public SubscriptionTask() {
            this.updateRequested = true;
        }

        public void setUpdateRequested(boolean updateRequested) {
            this.updateRequested = updateRequested;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setSubscriptionData(HashMap<String, String> subscriptionData) {
            this.subscriptionData = subscriptionData;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... p) {

            // POST Subscription Data
            HttpRequester httpRequester = new HttpRequester(getBaseContext());
            String respRaw = httpRequester.httpPost(url, subscriptionData);

            // Check response
            ResponseChecker rc = new ResponseChecker();
            // Success counts only when the checked result equals "ok"; any other result leaves
            // succeeded false and keeps the raw body in errorMessage.
            String resp = rc.checkResponse(respRaw);

            if (resp.equals("ok")) {
                // Server updated successfully
                succeeded = true;
            } else {
                errorMessage = respRaw;
            }

            return null;
        }

        protected void onPostExecute(Void p) {
            super.onPostExecute(p);

            // Check if subscription was successfully sent to the server
            // Set a flag
            SharedPreferences prefs = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
            SharedPreferences.Editor prefsEditor = prefs.edit();

            // "yes" needs both a successful post and updateRequested; otherwise "no" is stored,
            // which onCreate treats as not synced.
            if (succeeded && updateRequested) {
                prefsEditor.putString("firebase_subs_updated_server", "yes");
                prefsEditor.apply();
            } else {
                prefsEditor.putString("firebase_subs_updated_server", "no");
                prefsEditor.apply();
            }
        }
    }

    /**
     * Falls back to the R.string.lang resource, i.e. the language the device's resources resolve
     * to. That value is then saved by setLanguage, so from the first launch on a code is always
     * stored. No restart is requested because onCreate calls this before the layout exists.
     */
    public void applySavedLanguage() {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        String lang = prefs.getString("Language", "");

        if (lang.equalsIgnoreCase("")) {
            // Language not set (ever)
            lang = getResources().getString(R.string.lang);
        }

        setLanguage(lang, false);
    }

    public boolean isSubscriptionUpdatedOnServer() {
        SharedPreferences prefs = getSharedPreferences("CommonPrefs", MODE_PRIVATE);
        // A missing value counts as "no", so the first online launch always sends subscriptions.
        String updated = prefs.getString("firebase_subs_updated_server", "no");

        return (updated.equals("yes"));
    }

    /**
     * Only the framework FragmentManager's back stack is counted here; that stack holds the
     * settings screen.
     */
    @Override
    public void onBackPressed() {

        // Get the number of entries in the back stack
        int backStackEntryCount = getFragmentManager().getBackStackEntryCount();

        // Are we on the last back stack fragment?
        if (backStackEntryCount == 0) {
            // If the drawer is open, back will close it
            drawerLayout =(DrawerLayout) findViewById(R.id.drawer_layout);

            // With no framework entries, an open drawer is closed first; otherwise super handles
            // Back, which also pops the support back stack of the content screens.
            if(drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                // Otherwise, it may return to the previous fragment stack
                super.onBackPressed();
            }
        } else {
            // A settings screen is on top: pop it instead of leaving the activity.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must run before super.onCreate and setContentView so the layout is inflated with the
        // chosen locale's strings.
        applySavedLanguage();

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.toolbarArticles));
        setSupportActionBar(toolbar);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        );
        drawerLayout.addDrawerListener(toggle);
        // Matches the toolbar's drawer icon to the drawer's current open or closed state.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        NetworkChecker nc = new NetworkChecker(MainActivity.this);
        TextView main_no_internet = (TextView) findViewById(R.id.main_no_internet_message);

        // Offline: only the banner is shown, and token and subscription sync wait for a later
        // online start.
        if (!nc.isOnline()) {
            // No internet connection
            main_no_internet.setVisibility(View.VISIBLE);
        } else {
            main_no_internet.setVisibility(View.GONE);

            // Make sure we stored the token on the server
            TokenRegistrar registrar = new TokenRegistrar(getBaseContext());

            // Registration is requested only when TokenRegistrar reports the token as unsent.
            if (!registrar.isTokenSent()) {
                registrar.registerToken();
            }

            // Sync subscriptions
            if (!isSubscriptionUpdatedOnServer()) {
                // Subscriptions were not sent
                syncSubscriptions(true);
            }
        }

        // Load Default fragment, off the back stack so that Back leaves the app from it
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.FragmentContainer, new HomeFragment())
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
