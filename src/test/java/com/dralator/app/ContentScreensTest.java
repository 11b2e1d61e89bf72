/*
 * Checks, through the real UI driven by AppTestBase, that each content screen shows what the stub
 * server holds: the home feed, the article, anime and reportage lists and details, comments, the
 * gallery, the map, search and the contact form. Most tests start from launchHome, open a screen
 * from the drawer or by tapping a named item, and wait with until before asserting, since data
 * arrives from AsyncTasks. Effects on the server side are checked through the requests it
 * recorded. Failure cases restart the server on other files or take the device offline.
 */
package com.dralator.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toolbar;

import com.dralator.app.database.ArticleDatabase;
import com.dralator.app.start.ContentServer;
import com.dralator.app.start.UrlRedirect;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

/** The screens that show the content server's data. */
public class ContentScreensTest extends AppTestBase {

    private static final int ARTICLE_101 = 0;

    private String title() {
        // Title text of the activity's toolbar, as each screen names itself.
        return ((Toolbar) view(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void homeFeedOpensTheArticleAnimeAndReportageTapped() throws Exception {
        launchHome();
        AdapterView<?> grid = view(R.id.publicationsGridView);
        // Three home items; the cell at position 2 is rendered through the adapter itself to check
        // its name.
        assertEquals(3, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(2, null, grid);
        assertEquals("New article", ((TextView) cell.findViewById(R.id.name)).getText().toString());
        for (int i = 0; i < 3; i++) {
            // The grid is looked up again on each pass, since going back rebuilds it.
            String type = ((Map<?, ?>) ((AdapterView<?>) view(R.id.publicationsGridView)).getAdapter().getItem(i)).get("content_type").toString();
            tap(R.id.publicationsGridView, i);
            // Articles open their own detail screen; animes and reportages share the reportage
            // detail screen, so only the expected title differs.
            if (type.equals("article")) {
                until(() -> shown(R.id.articlesOneTitle));
                assertEquals("Kyoto temples in autumn", text(R.id.articlesOneTitle));
            } else {
                until(() -> shown(R.id.reportagesOneTitle));
                assertEquals(type.equals("anime") ? "My Neighbor Totoro" : "Climbing Mount Fuji", text(R.id.reportagesOneTitle));
            }
            activity.onBackPressed();
            // The test waits for the grid again before the next tap, so the tap lands on the home
            // screen.
            until(() -> shown(R.id.publicationsGridView));
        }
    }

    private void openArticle(String name) throws InterruptedException {
        launchHome();
        drawer(R.string.menu_articles);
        tapNamed(R.id.articlesListView, name);
        until(() -> shown(R.id.articlesOneTitle));
    }

    @Test
    public void articlesAreFilteredByTheCategoryMenu() throws Exception {
        launchHome();
        drawer(R.string.menu_articles);
        AdapterView<?> grid = view(R.id.articlesListView);
        assertEquals("Articles", title());
        assertEquals(3, grid.getAdapter().getCount());
        Toolbar toolbar = view(R.id.toolbar);
        // The categories item appears only after the options menu is built, so the test waits for
        // it to exist and be visible before using it.
        until(() -> toolbar.getMenu().findItem(R.id.articlesCategories) != null
                && toolbar.getMenu().findItem(R.id.articlesCategories).isVisible());
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.btnArticlesListCatFood, 0));
        // Fetched again after filtering, in case the grid was rebuilt; three articles narrow to
        // one.
        grid = view(R.id.articlesListView);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Osaka street food", ((Map<?, ?>) grid.getAdapter().getItem(0)).get("name"));
        tap(R.id.articlesListView, 0);
        until(() -> shown(R.id.articlesOneTitle));
        assertEquals("Osaka street food", text(R.id.articlesOneTitle));
    }

    @Test
    public void articleDetailShowsEveryPart() throws Exception {
        openArticle("Kyoto temples in autumn");
        assertShown(R.id.articlesOneImg);
        assertFalse(shown(R.id.fragment_youtube_player));
        // The content is cut at the inline image: text, image, text.
        LinearLayout content = view(R.id.articlesOneContent);
        assertEquals(3, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof TextView && content.getChildAt(2) instanceof TextView);
        assertTrue(content.getChildAt(1) instanceof ImageView);
        // Exactly one request for the inline image shows it was loaded, and only once.
        until(() -> received("img/kyoto_inline.png").size() == 1);
        assertTrue(text(R.id.articlesOneItineraryContent).contains("Kyoto Station"));
        assertEquals("400 yen", text(R.id.articlesOnePriceContent));
        ViewGroup map = view(R.id.articlesOneMapContent);
        // The map holds one marker, named after the place.
        until(() -> map.getChildCount() == 1);
        assertEquals("Kiyomizu-dera Temple", ((TextView) map.getChildAt(0)).getText().toString());
        assertEquals(2, ((AdapterView<?>) view(R.id.gallerieExpandableHeightGridView)).getAdapter().getCount());
        until(() -> shown(R.id.commentsTitle));

        view(R.id.articlesOneShare).performClick();
        // The share button starts a chooser; the share intent itself rides in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Shared text is the title, " : " and the page's address.
        assertEquals("Kyoto temples in autumn : https://content.example/en/articles/101-kyoto-temples",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aVideoArticleShowsThePlayerInsteadOfTheImage() throws Exception {
        openArticle("The Gion Matsuri on video");
        // The player slot must be visible and hold exactly one view, whose text carries the video
        // id.
        until(() -> shown(R.id.fragment_youtube_player)
                && ((ViewGroup) view(R.id.fragment_youtube_player)).getChildCount() == 1);
        assertEquals("YouTube video Xy12Ab34Cd5",
                ((TextView) ((ViewGroup) view(R.id.fragment_youtube_player)).getChildAt(0)).getText().toString());
        // A video article hides the header image, the map title and the gallery title.
        assertFalse(shown(R.id.articlesOneImg));
        assertFalse(shown(R.id.articlesOneMapTitle));
        assertFalse(shown(R.id.articlesOneGalleryTitle));
    }

    @Test
    public void commentsAreListedAndAPostedOneIsAdded() throws Exception {
        openArticle("Kyoto temples in autumn");
        until(() -> text(R.id.commentsTitle).equals("Comments (2)"));
        AdapterView<?> list = view(R.id.commentsListView);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Aiko", ((TextView) row.findViewById(R.id.name)).getText().toString());

        ((EditText) view(R.id.commentName)).setText("Kenji");
        ((EditText) view(R.id.commentMail)).setText("kenji@example.org");
        ((EditText) view(R.id.commentMessage)).setText("Thanks!");
        // Sending adds the new comment to the list: the count goes from 2 to 3 and the success
        // message shows.
        view(R.id.commentSend).performClick();
        until(() -> text(R.id.commentsTitle).equals("Comments (3)"));
        assertEquals(activity.getString(R.string.commentSuccess), text(R.id.commentSuccess));
        // The server received one add_comment post naming the article's type and id; of extra,
        // only the length, 32, is checked.
        Map<String, String> posted = received("add_comment").get(0);
        assertEquals("articles", posted.get("type"));
        assertEquals("101", posted.get("id"));
        assertEquals(32, posted.get("extra").length());
    }

    @Test
    public void anEntryWithoutCommentsSaysSo() throws Exception {
        openArticle("Osaka street food");
        until(() -> shown(R.id.commentNoneYet));
        // An article with no comments still shows the title, with a count of 0.
        assertEquals("Comments (0)", text(R.id.commentsTitle));
    }

    @Test
    public void theGalleryOpensAtTheTappedImageAndSwipes() throws Exception {
        openArticle("Kyoto temples in autumn");
        // Position 1 is the second image, g2.
        tap(R.id.gallerieExpandableHeightGridView, 1);
        until(() -> shown(R.id.pager));
        until(() -> received("img/g2.png").size() == 1);
        // Asserted the moment g2 arrives: the pager opened at the tapped image, and g1 has not
        // been requested yet.
        assertEquals(0, received("img/g1.png").size());
        View pager = view(R.id.pager);
        // A rightward drag from x 50 to 250 turns to the previous page, which requests g1.
        swipe(pager, 50, 40, 250, 40);
        until(() -> received("img/g1.png").size() == 1);
        activity.onBackPressed();
        // Back from the pager leads to the article.
        until(() -> shown(R.id.articlesOneTitle));
    }

    /** A finger from (x1, y1) to (x2, y2). */
    private static void swipe(View v, float x1, float y1, float x2, float y2) {
        // Four events 10 apart on one clock: down, a move at the midpoint, a move at the end, and
        // up; from (50, 40) to (250, 40) the midpoint is (150, 40).
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, (y1 + y2) / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x2, y2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
    }

    @Test
    public void animesListOpensTheAnimeWithItsComments() throws Exception {
        launchHome();
        drawer(R.string.menu_animes);
        assertEquals("Animes", title());
        assertEquals(2, ((AdapterView<?>) view(R.id.animesGridView)).getAdapter().getCount());
        // tapNamed waits for the name, so the tap does not depend on the grid's order.
        tapNamed(R.id.animesGridView, "Your Name");
        until(() -> shown(R.id.reportagesOneTitle) && shown(R.id.commentsTitle));
        assertEquals("Your Name", text(R.id.reportagesOneTitle));
        // The last comments request is the one sent for this anime.
        Map<String, String> asked = received("comments").get(received("comments").size() - 1);
        assertEquals("animes", asked.get("type"));
        assertEquals("202", asked.get("id"));
    }

    @Test
    public void reportagesListOpensTheReportage() throws Exception {
        launchHome();
        drawer(R.string.menu_reportages);
        assertEquals("Reportages", title());
        // ReportagesFragment reuses the animes layout, so its grid has the animes grid id.
        assertEquals(2, ((AdapterView<?>) view(R.id.animesGridView)).getAdapter().getCount());
        tapNamed(R.id.animesGridView, "The deer of Nara");
        until(() -> shown(R.id.reportagesOneTitle));
        assertEquals("The deer of Nara", text(R.id.reportagesOneTitle));
        // This reportage has no gallery, so its gallery title stays hidden.
        assertFalse(shown(R.id.reportagesOneGalleryTitle));
    }

    @Test
    public void aMapMarkerOpensItsArticle() throws Exception {
        launchHome();
        // A stored place with an empty longitude gets no marker.
        JSONObject broken = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/content/list_articles.json")), "UTF-8"))
                .getJSONArray("articles").getJSONObject(0).put("id", "999").put("map_en", "35.0;").put("map_fr", "35.0;");
        // Article 999 is written straight to the database with "35.0;" as its place in both
        // languages.
        new ArticleDatabase(activity).saveArticle(broken);
        // A stale hash makes the map's sync fetch the list again, giving two list requests in all.
        commonPrefs().edit().putString("list_articles_hash", "stale").apply();
        drawer(R.string.menu_map);
        ViewGroup map = view(R.id.carte);
        until(() -> map.getChildCount() == 2);
        assertEquals(2, received("list_articles.json").size());
        assertFalse(shown(R.id.no_internet_message_inside_txt));
        // The marker order is not fixed, so Osaka's marker is picked by its text.
        View osaka = ((TextView) map.getChildAt(0)).getText().toString().equals("Osaka street food")
                ? map.getChildAt(0) : map.getChildAt(1);
        osaka.performClick();
        until(() -> shown(R.id.articlesOneTitle));
        assertEquals("Osaka street food", text(R.id.articlesOneTitle));
    }

    @Test
    public void theMapShowsItsStoredPlacesWhenTheServerFails() throws Exception {
        launchHome();
        // Hash kept from the first sync, to compare after the failed one.
        String hash = commonPrefs().getString("list_articles_hash", "");
        // A new list that can't be read: the stored hash stays, so the next sync fetches it again.
        server.stop();
        Path dir = Files.createTempDirectory("content");
        // Its "articles" holds the number 1, not a list of articles.
        Files.write(dir.resolve("list_articles.json"), "{\"articles\": 1}".getBytes("UTF-8"));
        // The new server serves only this file from a temporary directory, and UrlRedirect must
        // follow its new port.
        server = ContentServer.start(dir);
        UrlRedirect.install(server.port());
        drawer(R.string.menu_map);
        // Both stored places are still drawn from the database.
        until(() -> ((ViewGroup) view(R.id.carte)).getChildCount() == 2);
        // The new server counts only its own requests: one fetch of the list, made by opening the
        // map.
        assertEquals(1, received("list_articles.json").size());
        assertEquals(hash, commonPrefs().getString("list_articles_hash", ""));
        // No answer at all.
        server.stop();
        activity.onBackPressed();
        // With the server stopped, reopening the map must still show the two stored places.
        drawer(R.string.menu_map);
        until(() -> ((ViewGroup) view(R.id.carte)).getChildCount() == 2);
    }

    @Test
    public void theMapOfflineShowsTheInsideMessage() throws Exception {
        launchHome();
        offline();
        drawer(R.string.menu_map);
        // Offline, the map shows its own message as well as the activity's, and draws no markers.
        assertShown(R.id.no_internet_message_inside_txt);
        assertShown(R.id.main_no_internet_message);
        assertEquals(0, ((ViewGroup) view(R.id.carte)).getChildCount());
    }

    @Test
    public void searchListsTheMatchingArticles() throws Exception {
        launchHome();
        drawer(R.string.menu_search);
        ((EditText) view(R.id.searchInput)).setText("ramen");
        // Checked right after setText with no wait, so the count updates as the text changes.
        assertEquals("1 " + activity.getString(R.string.nbResults), text(R.id.searchNbResults));
        tapNamed(R.id.resultsExpandableHeightGridView, "Osaka street food");
        until(() -> shown(R.id.articlesOneTitle));
        assertEquals("Osaka street food", text(R.id.articlesOneTitle));
    }

    @Test
    public void contactFormIsPosted() throws Exception {
        launchHome();
        drawer(R.string.menu_contact);
        ((EditText) view(R.id.contact_name)).setText("Mai");
        ((EditText) view(R.id.contact_mail)).setText("mai@example.org");
        ((EditText) view(R.id.contact_message)).setText("Hello");
        // Posting succeeds, the server receives the message, and the form is cleared, as the empty
        // name field shows.
        view(R.id.contact_send).performClick();
        until(() -> shown(R.id.contactSentSuccess));
        assertEquals(activity.getString(R.string.contact_send_success), text(R.id.contactSentSuccess));
        assertEquals("Hello", received("contact").get(0).get("message"));
        assertEquals("", text(R.id.contact_name));
    }
}
