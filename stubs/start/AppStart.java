// The start: launches MainActivity under Robolectric (the host here) against the content server stand-in,
// prints what the screen shows and writes a picture of it to target/app-start.png.
package com.dralator.app.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.Toolbar;

import com.dralator.app.MainActivity;
import com.dralator.app.R;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ContentServer server = ContentServer.start(Paths.get("stubs/content"));
        UrlRedirect.install(server.port());
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("com.dralator.app", MainActivity.class.getName());
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
            GridView home = activity.findViewById(R.id.publicationsGridView);
            Idle.mainLooperUntil(() -> home.getAdapter() != null && home.getAdapter().getCount() > 0, 30000);
            // Let the pictures arrive.
            Idle.mainLooperUntil(() -> server.received("img/totoro.png").size() > 0, 10000);
            Thread.sleep(500);
            shadowOf(android.os.Looper.getMainLooper()).idle();

            System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
            System.out.println("No-internet banner: "
                    + (activity.findViewById(R.id.main_no_internet_message).getVisibility() == View.VISIBLE ? "shown" : "hidden"));
            System.out.println("Home (" + home.getAdapter().getCount() + " items):");
            for (int i = 0; i < home.getAdapter().getCount(); i++) {
                Map<?, ?> item = (Map<?, ?>) home.getAdapter().getItem(i);
                System.out.println("  - " + item.get("title") + " [" + item.get("content_type") + "]");
            }
            System.out.println("Registered with the server: " + server.received("register").size() + " time(s); topics sent: "
                    + server.received("subs").stream().map(m -> m.get("subs")).findFirst().orElse("none"));

            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            try (OutputStream out = new FileOutputStream("target/app-start.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture of the screen: target/app-start.png");
        } finally {
            server.stop();
        }
    }
}
