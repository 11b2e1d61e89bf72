// Stand-in for the support library's FragmentTransaction: one replace, optionally on the back stack, committed on the main looper.
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class FragmentTransaction {
    final FragmentManager manager;
    int containerId;
    Fragment fragment;
    boolean onBackStack;
    final List<Fragment> removed = new ArrayList<>();

    FragmentTransaction(FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction replace(int containerId, Fragment fragment) {
        this.containerId = containerId;
        this.fragment = fragment;
        return this;
    }

    public FragmentTransaction addToBackStack(String name) {
        onBackStack = true;
        return this;
    }

    /** Like the real one, runs later on the main looper. */
    public int commit() {
        new Handler(Looper.getMainLooper()).post(() -> manager.execute(this));
        return 0;
    }
}
