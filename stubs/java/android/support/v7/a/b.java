// Stand-in for the support library's ActionBarDrawerToggle: the toolbar's navigation button opens and closes the drawer.
package android.support.v7.a;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;

public class b {
    private final DrawerLayout drawer;
    private final Toolbar toolbar;
    private final int openDescription;

    public b(Activity activity, DrawerLayout drawer, Toolbar toolbar, int openDescription, int closeDescription) {
        this.drawer = drawer;
        this.toolbar = toolbar;
        this.openDescription = openDescription;
    }

    /** syncState */
    public void a() {
        toolbar.setNavigationIcon(android.R.drawable.ic_menu_sort_by_size);
        toolbar.setNavigationContentDescription(openDescription);
        toolbar.setNavigationOnClickListener(v -> {
            if (drawer.g(Gravity.START)) {
                drawer.f(Gravity.START);
            } else {
                drawer.openDrawer(Gravity.START);
            }
        });
    }
}
