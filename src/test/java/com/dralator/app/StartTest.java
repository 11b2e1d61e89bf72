/*
 * Launches the main activity online and offline and counts the posts the server received. Online,
 * the token is registered and the topics are posted once, each guarded by a stored flag, and the
 * home screen shows without the offline banner. Offline, the banner shows, nothing is posted and
 * the grid is empty.
 */
package com.dralator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Toolbar;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

/** The start, online and offline. */
public class StartTest extends AppTestBase {

    @Test
    public void onlineStartRegistersOnceSyncsTopicsAndShowsHome() throws Exception {
        launchHome();
        // The test waits on both stored flags before it counts any posts.
        until(() -> commonPrefs().getBoolean("firebase_token_sent", false)
                && "yes".equals(commonPrefs().getString("firebase_subs_updated_server", "")));
        assertFalse(shown(R.id.main_no_internet_message));
        assertEquals("Home", ((Toolbar) view(R.id.toolbar)).getTitle().toString());
        assertEquals(1, received("register").size());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), received("register").get(0).get("token"));
        // A fresh start posts every topic, joined by semicolons in this fixed order.
        assertEquals("video;visit;food;matsuri;discount;other;anime;reportage", received("subs").get(0).get("subs"));

        // A second start finds both flags set and posts neither again.
        launchHome();
        assertEquals(1, received("register").size());
        assertEquals(1, received("subs").size());
    }

    @Test
    public void offlineStartShowsTheBannerAndPostsNothing() throws Exception {
        offline();
        launch(new Intent(Intent.ACTION_MAIN));
        until(() -> true);
        assertTrue(shown(R.id.main_no_internet_message));
        // The register, subs and new_publications counts must all stay at zero.
        assertEquals(0, received("register").size() + received("subs").size() + received("new_publications").size());
        assertEquals(0, ((android.widget.GridView) view(R.id.publicationsGridView)).getAdapter().getCount());
    }
}
