/*
 * Checks pull-to-refresh on the home, Articles, Animes and Reportages screens against a server
 * that records each list download. pull fakes a downward drag with touch events, and pullToRefresh
 * also waits for the spinner to stop. Setting a list's stored hash to stale forces that list to be
 * downloaded again, while lists whose hash still matches are not fetched. Held tasks are run after
 * a screen is destroyed or left, to check that late results are stored but not shown.
 */
package com.dralator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The swipe refreshes and the hash check that downloads a list only when it changed. */
public class SyncTest extends AppTestBase {

    /** Pulls the layout's list down from its top and waits for the sync to end. */
    private void pullToRefresh(int layoutId) throws InterruptedException {
        pull(layoutId);
        until(() -> !((SwipeRefreshLayout) view(layoutId)).isRefreshing());
    }

    /**
     * The touch goes down near the top, moves down 130 and then 150 more pixels, and lifts, a drag
     * of 280 pixels that the layout must take as a pull.
     */
    private void pull(int layoutId) {
        SwipeRefreshLayout layout = view(layoutId);
        long t = android.os.SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 150, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 300, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 300, 0));
    }

    /**
     * Counts requests for list_<name>.json; for example, articles counts list_articles.json.
     */
    private int downloads(String list) {
        return received("list_" + list + ".json").size();
    }

    @Test
    public void homeRefreshDownloadsOnlyTheListsWhoseHashChanged() throws Exception {
        launchHome();
        // The start has already downloaded the articles list once.
        assertEquals(1, downloads("articles"));
        commonPrefs().edit().putString("list_articles_hash", "stale").apply();
        pullToRefresh(R.id.publicationsRefresh);
        // The refresh calls new_publications a second time; only articles, whose hash was made
        // stale, is downloaded again, and the other three lists stay at one download.
        assertEquals(2, received("new_publications").size());
        assertEquals(2, downloads("articles"));
        assertEquals(1, downloads("publications"));
        assertEquals(1, downloads("animes"));
        assertEquals(1, downloads("reportages"));
        View grid = view(R.id.publicationsGridView);
        // After the refresh the grid's parent must be visible and the grid must hold three items.
        assertEquals(View.VISIBLE, ((View) grid.getParent()).getVisibility());
        assertEquals(3, ((AdapterView<?>) grid).getAdapter().getCount());
    }

    @Test
    public void aSyncOutlivingItsScreenStoresItsListAndShowsNothing() throws Exception {
        // The home is closed, as by a rotation, while its first sync runs.
        List<Runnable> held = holdTasks();
        // The activity is destroyed before any held task runs, so the sync ends with no screen,
        // yet its list hash must still be saved.
        launch(new Intent(Intent.ACTION_MAIN));
        controller.pause().stop().destroy();
        runHeld(held);
        assertFalse(commonPrefs().getString("list_publications_hash", "").isEmpty());

        // Back from the articles while their refresh runs.
        ShadowPausedAsyncTask.reset();
        launchHome();
        drawer(R.string.menu_articles);
        commonPrefs().edit().putString("list_articles_hash", "stale").apply();
        held = holdTasks();
        pull(R.id.articlesRefresh);
        activity.onBackPressed();
        runHeld(held);
        // The refresh that started before Back still downloads the articles a second time.
        assertEquals(2, downloads("articles"));

        // The map is closed while it syncs: its dialog goes with it.
        drawer(R.string.menu_map);
        controller.pause().stop().destroy();
        // Destroying the activity must dismiss the map's dialog before the held tasks run.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        runHeld(held);
    }

    /**
     * After the first pull the list has been downloaded once; once its hash is made stale, a
     * second pull downloads it again, replaces the stale hash and leaves items rows in the view.
     */
    private void checkScreenRefresh(int entry, int layoutId, int gridId, String list, int items) throws Exception {
        launchHome();
        drawer(entry);
        pullToRefresh(layoutId);
        assertEquals(1, downloads(list));
        commonPrefs().edit().putString("list_" + list + "_hash", "stale").apply();
        pullToRefresh(layoutId);
        assertEquals(2, downloads(list));
        assertFalse(commonPrefs().getString("list_" + list + "_hash", "").equals("stale"));
        assertEquals(items, ((AdapterView<?>) view(gridId)).getAdapter().getCount());
    }

    @Test
    public void articlesRefreshUpdatesTheArticles() throws Exception {
        checkScreenRefresh(R.string.menu_articles, R.id.articlesRefresh, R.id.articlesListView, "articles", 3);
    }

    @Test
    public void animesRefreshUpdatesTheAnimes() throws Exception {
        checkScreenRefresh(R.string.menu_animes, R.id.animesRefresh, R.id.animesGridView, "animes", 2);
    }

    @Test
    public void reportagesRefreshUpdatesTheReportages() throws Exception {
        // Reportages use the same layout and grid ids as Animes; only the list name differs.
        checkScreenRefresh(R.string.menu_reportages, R.id.animesRefresh, R.id.animesGridView, "reportages", 2);
    }
}
