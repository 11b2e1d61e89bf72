// The start: launches MainActivity under Robolectric (the host here) against the content server stand-in,
// prints what the screen shows and writes a picture of it to target/app-start.png.
package com.dralator.app.start;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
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

/**
 * Starts the content server and passes its port to UrlRedirect.install before the activity is
 * built. It then waits for the home grid to get items and for every cell to hold a bitmap, each
 * wait limited to 30000 through Idle.mainLooperUntil. It prints what it found, taking the topics
 * from the first subs request, and stops the server in finally even if a step throws.
 */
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
            until(() -> images(ui.view(R.id.publicationsGridView)));

            System.out.println("Toolbar: " + title());
            System.out.println("No-internet banner: " + (ui.shown(R.id.main_no_internet_message) ? "shown" : "hidden"));
            System.out.println("Home: " + names(R.id.publicationsGridView));
            System.out.println("Registered with the server: " + server.received("register").size() + " time(s); topics sent: "
                    + server.received("subs").stream().map(m -> m.get("subs")).findFirst().orElse("none"));
            picture(new File("target/app-start.png"));
            System.out.println("Picture of the screen: target/app-start.png");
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

    /** True once every cell of the grid shows its downloaded image. */
    private static boolean images(ViewGroup grid) {
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (!(((ImageView) grid.getChildAt(i).findViewById(R.id.img)).getDrawable() instanceof BitmapDrawable)) {
                return false;
            }
        }
        return grid.getChildCount() > 0;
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

    private void picture(File file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
