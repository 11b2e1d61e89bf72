/*
 * Runs each content database under Robolectric against the JSON in the stubs/content list files.
 * list reads one file and returns the array stored under the key that names its kind, and only
 * makes copies of chosen entries so that edits leave the source array untouched. Rows are keyed by
 * their remote id. A row missing a key is not stored and does not replace an existing row. A batch
 * import with recreate replaces the table only when every row is good; otherwise it returns false
 * and leaves no open transaction. Reads return the text of the language set last.
 */
package com.dralator.app.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules of the four content databases, on the content server's own data files. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /**
     * Robolectric's application context, shared by every database created in a test.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private static JSONArray list(String kind) throws Exception {
        // The path is relative to the directory the tests run from, and the file is decoded as
        // UTF-8.
        String json = new String(Files.readAllBytes(Paths.get("stubs/content/list_" + kind + ".json")), "UTF-8");
        return new JSONObject(json).getJSONArray(kind);
    }

    private static JSONArray only(JSONArray all, int... indexes) throws Exception {
        JSONArray some = new JSONArray();
        for (int i : indexes) {
            // Each picked object is rebuilt from its string form, a deep copy, so the put and
            // remove calls below leave all unchanged.
            some.put(new JSONObject(all.getJSONObject(i).toString()));
        }
        return some;
    }

    @Test
    public void articlesImportReplaceAndKeepTheUniqueRemoteId() throws Exception {
        ArticleDatabase db = new ArticleDatabase(context);
        JSONArray all = list("articles");
        // A recreate import of the first article alone fills the table to start with.
        db.importArticles(only(all, 0), true);
        // Without recreate an existing id is skipped and the new one added.
        JSONArray renamed = only(all, 0, 1);
        renamed.getJSONObject(0).put("name_en", "Renamed");
        db.importArticles(renamed, false);
        // The name still comes from the original name_en, which shows the stored row was kept over
        // the renamed copy.
        assertEquals("Kyoto temples in autumn", db.getArticleByFajId("101").get("name"));
        assertTrue(db.hasArticle("102"));
        // saveArticle replaces the row with the same remote id.
        assertTrue(db.saveArticle(renamed.getJSONObject(0)) > 0);
        assertEquals("Renamed", db.getArticleByFajId("101").get("name"));
        // An empty category returns every row: two after both imports.
        assertEquals(2, db.getArticlesByCategory("").size());
        // A missing key stores nothing.
        JSONObject broken = new JSONObject(all.getJSONObject(2).toString());
        broken.remove("price_en");
        // saveArticle returns 0 when it stores nothing and a positive value when it stores a row.
        assertEquals(0, db.saveArticle(broken));
        assertFalse(db.hasArticle("103"));
        // Nor does it lose the stored row with that id.
        broken.put("id", "101");
        assertEquals(0, db.saveArticle(broken));
        // updateArticle with the same incomplete object also leaves the renamed row in place.
        db.updateArticle(broken);
        assertEquals("Renamed", db.getArticleByFajId("101").get("name"));
        // A failed full import leaves the table as it was and says so; a good one replaces everything.
        JSONArray bad = only(all, 2);
        bad.put(broken);
        // The bad batch holds one good row and one incomplete row, so the whole import returns
        // false and the two earlier rows remain.
        assertFalse(db.importArticles(bad, true));
        assertEquals(2, db.getArticlesByCategory("").size());
        // A good recreate import leaves only its single row.
        assertTrue(db.importArticles(only(all, 2), true));
        assertEquals(1, db.getArticlesByCategory("").size());
        assertTrue(db.hasArticle("103"));
        db.close();
    }

    @Test
    public void articleQueriesFollowTheLanguageAndTheFilters() throws Exception {
        ArticleDatabase db = new ArticleDatabase(context);
        db.importArticles(list("articles"), true);
        // setLanguage switches which language columns the reads return, for example name_fr and
        // map_fr in place of the _en ones.
        db.setLanguage("fr");
        HashMap<String, String> kyoto = db.getArticleByFajId("101");
        assertEquals("Les temples de Kyoto en automne", kyoto.get("name"));
        assertEquals(list("articles").getJSONObject(0).getString("map_fr"), kyoto.get("map"));
        assertEquals("", kyoto.get("youtube"));
        // With fr set, the search returns the French name of the article it matches.
        assertEquals("Cuisine de rue a Osaka", db.searchArticles("ramen").get(0).get("name"));
        db.setLanguage("en");
        // getArticle takes the local row id found in the id field, while getArticleByFajId takes
        // the remote id.
        assertEquals("Kyoto temples in autumn", db.getArticle(kyoto.get("id")).get("name"));
        assertEquals(1, db.getArticlesByCategory("food").size());
        assertEquals(2, db.getMappedArticlesByCategory("").size());
        // An unknown id gives an empty map rather than null.
        assertTrue(db.getArticle("999").isEmpty());
        db.close();
    }

    @Test
    public void animesAreUniqueByRemoteIdAndUpdatedInPlace() throws Exception {
        AnimeDatabase db = new AnimeDatabase(context);
        JSONArray all = list("animes");
        // insertAnime returns a positive value for a new remote id and -1 for an id already
        // stored.
        assertTrue(db.insertAnime(all.getJSONObject(0)) > 0);
        assertEquals(-1, db.insertAnime(all.getJSONObject(0)));
        JSONObject renamed = new JSONObject(all.getJSONObject(0).toString()).put("name_fr", "Totoro");
        // updateAnime rewrites the row in place, so the count stays at one.
        db.updateAnime(renamed);
        db.setLanguage("fr");
        assertEquals("Totoro", db.getAnimeByFajId("201").get("name"));
        assertEquals(1, db.getAllAnimes().size());
        // An update that lacks a key keeps the stored anime; an unknown id finds nothing.
        renamed.remove("note");
        db.updateAnime(renamed);
        assertEquals("Totoro", db.getAnimeByFajId("201").get("name"));
        assertTrue(db.getAnimeByFajId("999").isEmpty());
        // A batch that lacks a key is rolled back, says so and leaves no transaction open.
        JSONArray bad = only(all, 1);
        bad.put(renamed);
        assertFalse(db.insertAnimes(bad, true));
        assertFalse(db.getWritableDatabase().inTransaction());
        // The rollback leaves the earlier anime 201 in place.
        assertTrue(db.hasAnime("201"));
        // A good recreate batch drops anime 201 and keeps only the second anime.
        db.insertAnimes(only(all, 1), true);
        assertFalse(db.hasAnime("201"));
        assertEquals(1, db.getAllAnimes().size());
        // Without recreate, the full list adds the missing anime without duplicating the stored
        // one, which gives two rows.
        db.insertAnimes(all, false);
        assertEquals(2, db.getAllAnimes().size());
        db.close();
    }

    @Test
    public void reportagesSaveWithAndWithoutRecreate() throws Exception {
        ReportageDatabase db = new ReportageDatabase(context);
        JSONArray all = list("reportages");
        // Saving the same list twice without recreate does not duplicate rows.
        db.saveReportages(all, false);
        db.saveReportages(all, false);
        assertEquals(2, db.getAllReportages().size());
        JSONObject nara = new JSONObject(all.getJSONObject(1).toString()).put("name_en", "Nara");
        // replaceReportage swaps the row with remote id 302 for the edited one.
        db.replaceReportage(nara);
        assertEquals("Nara", db.getReportageByFajId("302").get("name"));
        // A reportage that lacks a key neither replaces the stored one nor leaves the batch open.
        nara.remove("gallerie");
        db.replaceReportage(nara.put("name_en", "Deer"));
        assertEquals("Nara", db.getReportageByFajId("302").get("name"));
        JSONArray bad = only(all, 0);
        bad.put(nara);
        // A failed recreate batch keeps both rows; a good batch with only the first entry then
        // leaves one row and drops 302.
        assertFalse(db.saveReportages(bad, true));
        assertFalse(db.getWritableDatabase().inTransaction());
        assertEquals(2, db.getAllReportages().size());
        db.saveReportages(only(all, 0), true);
        assertEquals(1, db.getAllReportages().size());
        assertTrue(db.getReportageByFajId("302").isEmpty());
        db.close();
    }

    @Test
    public void publicationsPointAtTheLocalRowsOfTheirContent() throws Exception {
        ArticleDatabase articles = new ArticleDatabase(context);
        articles.importArticles(list("articles"), true);
        // The article's local row id, which the publication row must point to.
        String articleRow = articles.getArticleByFajId("101").get("id");
        articles.close();
        PublicationDatabase db = new PublicationDatabase(context);
        JSONArray publications = only(list("publications"), 0);
        // A second publication with the type news is added, with its own id and date.
        publications.put(new JSONObject(publications.getJSONObject(0).toString())
                .put("id", "9").put("content_type", "news").put("date", "2020-01-01 00:00"));
        JSONArray bad = new JSONArray(publications.toString());
        // The second entry of the copy lacks title_en, so importing the copy fails.
        bad.getJSONObject(1).remove("title_en");
        assertFalse(db.importPublications(bad, true));
        assertTrue(db.importPublications(publications, true));
        db.setLanguage("fr");
        // The second row read back has an empty img; the first row is the one that points at the
        // article.
        assertEquals("", db.getPublications().get(1).get("img"));
        HashMap<String, String> article = db.getPublications().get(0);
        assertEquals(articleRow, article.get("article_id"));
        assertEquals("kyoto.png", article.get("img"));
        assertEquals("Nouvel article", article.get("title"));
        db.close();
    }
}
