// Drives the running app as a user would, for the start and the tests: reads views, taps drawer rows and list items.
package com.dralator.app.start;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dralator.app.R;

public final class Ui {
    private final Activity activity;

    public Ui(Activity activity) {
        this.activity = activity;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    public boolean shown(int id) {
        View v = view(id);
        return v != null && v.isShown();
    }

    public String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** The number of items of the list or grid, 0 while it has none. */
    public int count(int listId) {
        AdapterView<?> list = view(listId);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Taps the drawer row titled with this string. */
    public void drawer(int title) throws InterruptedException {
        ListView nav = view(R.id.nav_view);
        for (int i = 0; i < nav.getAdapter().getCount(); i++) {
            if (nav.getAdapter().getItem(i).toString().equals(activity.getString(title))) {
                nav.performItemClick(null, i, i);
                Idle.mainLooperUntil(() -> true, 0);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + activity.getString(title));
    }

    /** Taps item position of the list or grid once it has that many items. */
    public void tap(int listId, int position) throws InterruptedException {
        Idle.mainLooperUntil(() -> count(listId) > position, 20000);
        ((AdapterView<?>) view(listId)).performItemClick(null, position, position);
        Idle.mainLooperUntil(() -> true, 0);
    }
}
