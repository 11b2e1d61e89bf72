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

import java.util.Map;

import org.junit.Test;

/** Jobs 2 to 11: the screens that show the content server's data. */
public class ContentScreensTest extends AppTestBase {

    private static final int ARTICLE_101 = 0;

    private String title() {
        return ((Toolbar) view(R.id.toolbar)).getTitle().toString();
    }

    private String homeItem(int position) {
        return ((Map<?, ?>) ((AdapterView<?>) view(R.id.publicationsGridView)).getAdapter().getItem(position)).get("title").toString();
    }

    @Test
    public void homeFeedOpensTheArticleAnimeAndReportageTapped() throws Exception {
        launchHome();
        assertEquals(3, ((AdapterView<?>) view(R.id.publicationsGridView)).getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            String type = ((Map<?, ?>) ((AdapterView<?>) view(R.id.publicationsGridView)).getAdapter().getItem(i)).get("content_type").toString();
            tap(R.id.publicationsGridView, i);
            if (type.equals("article")) {
                until(() -> shown(R.id.articlesOneTitle));
                assertEquals("Kyoto temples in autumn", text(R.id.articlesOneTitle));
            } else {
                until(() -> shown(R.id.reportagesOneTitle));
                assertEquals(type.equals("anime") ? "My Neighbor Totoro" : "Climbing Mount Fuji", text(R.id.reportagesOneTitle));
            }
            activity.onBackPressed();
            until(() -> shown(R.id.publicationsGridView));
        }
    }
}
