// Stand-in for the support library's FragmentManager: replaces fragments in containers, keeps the back stack and dispatches the lifecycle.
package android.support.v4.app;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class FragmentManager {
    private final AppCompatActivity activity;
    /** Null for the activity's manager; for a child manager, the fragment whose view holds its containers. */
    private final Fragment parent;
    final List<Fragment> added = new ArrayList<>();
    private final Deque<FragmentTransaction> backStack = new ArrayDeque<>();
    private boolean resumed;

    public FragmentManager(AppCompatActivity activity, Fragment parent) {
        this.activity = activity;
        this.parent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    void execute(FragmentTransaction t) {
        // A transaction that runs once the activity is finishing or destroyed is dropped without a
        // word; the support library throws IllegalStateException when a commit reaches a destroyed
        // activity.
        if (activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        for (Fragment f : new ArrayList<>(added)) {
            if (f.containerId == t.containerId) {
                remove(f, !t.onBackStack);
                t.removed.add(f);
            }
        }
        t.fragment.containerId = t.containerId;
        t.fragment.manager = this;
        t.fragment.activity = activity;
        t.fragment.onAttach(activity);
        show(t.fragment);
        if (t.onBackStack) {
            backStack.push(t);
        }
        activity.invalidateOptionsMenu();
    }

    /** Undoes the last back stack transaction; false when there is none. */
    public boolean popBackStackImmediate() {
        FragmentTransaction t = backStack.poll();
        if (t == null) {
            return false;
        }
        remove(t.fragment, true);
        for (Fragment f : t.removed) {
            show(f);
        }
        activity.invalidateOptionsMenu();
        return true;
    }

    private void show(Fragment f) {
        if (!f.created) {
            f.created = true;
            // onCreate always gets null here, unlike the support library, which passes the saved
            // state when the activity is recreated.
            f.onCreate(null);
        }
        added.add(f);
        ViewGroup container = (ViewGroup) (parent == null ? activity.findViewById(f.containerId)
                : parent.getView() == null ? null : parent.getView().findViewById(f.containerId));
        // A missing container leaves the fragment added but without a view; the support library
        // throws IllegalArgumentException for a container id it cannot find.
        if (container == null) {
            return;
        }
        f.view = f.onCreateView(activity.getLayoutInflater(), container, null);
        if (f.view != null) {
            container.addView(f.view);
        }
        if (isResumed()) {
            f.onResume();
        }
    }

    private void remove(Fragment f, boolean detach) {
        if (isResumed() && f.view != null) {
            f.onPause();
        }
        if (f.view != null && f.view.getParent() != null) {
            ((ViewGroup) f.view.getParent()).removeView(f.view);
        }
        if (f.view != null) {
            f.onDestroyView();
        }
        f.view = null;
        added.remove(f);
        if (detach) {
            if (f.childManager != null) {
                f.childManager.dispatchDetach();
            }
            f.onDetach();
            // Like the real one, a detached fragment has no activity any more.
            f.activity = null;
        }
    }

    private boolean isResumed() {
        return parent == null ? resumed : parent.manager != null && parent.manager.isResumed();
    }

    public void dispatchResume() {
        resumed = true;
        for (Fragment f : new ArrayList<>(added)) {
            if (f.view != null) {
                f.onResume();
            }
        }
    }

    public void dispatchPause() {
        for (Fragment f : new ArrayList<>(added)) {
            if (f.view != null) {
                f.onPause();
            }
        }
        resumed = false;
    }

    public void dispatchDetach() {
        for (Fragment f : new ArrayList<>(added)) {
            remove(f, true);
        }
    }

    public void dispatchPrepareOptionsMenu(Menu menu) {
        for (Fragment f : new ArrayList<>(added)) {
            if (f.hasOptionsMenu) {
                f.onPrepareOptionsMenu(menu);
            }
        }
    }

    public void dispatchConfigurationChanged(Configuration newConfig) {
        for (Fragment f : new ArrayList<>(added)) {
            f.onConfigurationChanged(newConfig);
        }
    }

    public void dispatchSaveInstanceState(Bundle outState) {
        for (int i = 0; i < added.size(); i++) {
            Bundle state = new Bundle();
            added.get(i).onSaveInstanceState(state);
            outState.putBundle("android:support:fragment:" + i, state);
        }
    }
}
