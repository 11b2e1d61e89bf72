// Stand-in for the design library's NavigationView: lists the menu named by its menu="@menu/..." attribute as rows and reports the tapped item.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class NavigationView extends ListView {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final List<MenuItem> items = new ArrayList<>();
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Menu menu = new PopupMenu(context, this).getMenu();
        new MenuInflater(context).inflate(attrs.getAttributeResourceValue(null, "menu", 0), menu);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            items.add(menu.getItem(i));
            titles.add(menu.getItem(i).getTitle());
        }
        setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                // The listener's result is ignored here; in the design library a true result marks
                // the tapped item as checked.
                listener.onNavigationItemSelected(items.get(position));
            }
        });
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }
}
