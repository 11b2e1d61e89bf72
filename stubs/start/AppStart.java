// The start: launches MainActivity under Robolectric (the host here) against the content server stand-in,
// prints what the screen shows and writes a picture of it to target/app-start.png, then opens every screen
// from the drawer as a user would, printing what each shows, with a picture of each in target/screens/.
package com.dralator.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.dralator.app.MainActivity;
import com.dralator.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    private MainActivity activity;
    private Ui ui;

    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(Paths.get("stubs/content"));
        UrlRedirect.install(server.port());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.dralator.app", MainActivity.class.getName());
            activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            ui = new Ui(activity);
            until(() -> ui.count(R.id.publicationsGridView) > 0);
            until(() -> !server.received("img/totoro.png").isEmpty());

            System.out.println("Toolbar: " + title());
            System.out.println("No-internet banner: " + (ui.shown(R.id.main_no_internet_message) ? "shown" : "hidden"));
            System.out.println("Home: " + names(R.id.publicationsGridView));
            System.out.println("Registered with the server: " + server.received("register").size() + " time(s); topics sent: "
                    + server.received("subs").stream().map(m -> m.get("subs")).findFirst().orElse("none"));
            picture(new File("target/app-start.png"));
            System.out.println("Picture of the screen: target/app-start.png");

            System.out.println("Every screen, from the drawer:");
            ui.drawer(R.string.menu_articles);
            screen("articles", names(R.id.articlesListView));
            ui.tap(R.id.articlesListView, ui.count(R.id.articlesListView) - 1);
            until(() -> ui.shown(R.id.commentsTitle) && ui.text(R.id.commentsTitle).contains("("));
            screen("article", ui.text(R.id.articlesOneTitle) + " | " + ui.text(R.id.commentsTitle));
            int images = ui.count(R.id.gallerieExpandableHeightGridView);
            ui.tap(R.id.gallerieExpandableHeightGridView, 1);
            until(() -> !server.received("img/g2.png").isEmpty());
            screen("gallery", "image 2 of " + images);
            ui.drawer(R.string.menu_animes);
            screen("animes", names(R.id.animesGridView));
            ui.tap(R.id.animesGridView, 0);
            screen("anime", ui.text(R.id.reportagesOneTitle));
            ui.drawer(R.string.menu_reportages);
            screen("reportages", names(R.id.animesGridView));
            ui.tap(R.id.animesGridView, 0);
            screen("reportage", ui.text(R.id.reportagesOneTitle));
            ui.drawer(R.string.menu_map);
            until(() -> ((ViewGroup) ui.view(R.id.carte)).getChildCount() > 0);
            List<String> markers = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) ui.view(R.id.carte)).getChildCount(); i++) {
                markers.add(((TextView) ((ViewGroup) ui.view(R.id.carte)).getChildAt(i)).getText().toString());
            }
            screen("map", "markers " + markers);
            ui.drawer(R.string.menu_search);
            ((EditText) ui.view(R.id.searchInput)).setText("ramen");
            screen("search", "\"ramen\": " + ui.text(R.id.searchNbResults) + " " + names(R.id.resultsExpandableHeightGridView));
            ui.drawer(R.string.menu_contact);
            screen("contact", "form with " + ((TextView) ui.view(R.id.contact_send)).getText());
            for (int entry : new int[] {R.string.menu_weather, R.string.menu_youtube, R.string.menu_twitter}) {
                ui.drawer(entry);
                ViewGroup container = ui.view(R.id.FragmentContainer);
                screen(activity.getResources().getResourceEntryName(entry).substring(5),
                        "web view of " + shadowOf((WebView) container.getChildAt(0)).getLastLoadedUrl());
            }
            ui.drawer(R.string.menu_settings);
            ListView settings = activity.getFragmentManager().findFragmentById(R.id.FragmentContainer).getView()
                    .findViewById(android.R.id.list);
            screen("settings", settings.getAdapter().getCount() + " rows, first " + settings.getAdapter().getItem(0));
            activity.onBackPressed();
            ui.drawer(R.string.menu_lang);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            screen("language dialog", dialog.getListView().getAdapter().getItem(0) + " / " + dialog.getListView().getAdapter().getItem(1));
        } finally {
            server.stop();
        }
    }

    private static void until(BooleanSupplier done) throws InterruptedException {
        Idle.mainLooperUntil(done, 30000);
    }

    private String title() {
        return String.valueOf(((Toolbar) ui.view(R.id.toolbar)).getTitle());
    }

    /** The names the list shows, read from its cells. */
    private String names(int listId) {
        AdapterView<?> list = ui.view(listId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < ui.count(listId); i++) {
            names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString());
        }
        return names.toString();
    }

    private void screen(String name, String shows) throws Exception {
        for (int i = 0; i < 20; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File file = new File("target/screens/" + name.replace(' ', '-') + ".png");
        file.getParentFile().mkdirs();
        picture(file);
        System.out.println("  " + name + " [" + title() + "]: " + shows + "  (" + file + ")");
    }

    private void picture(File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
