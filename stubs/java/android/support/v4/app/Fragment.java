// Stand-in for the support library's Fragment (also named k in the app): a plain class that FragmentManager drives.
package android.support.v4.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

/** Each lifecycle call has its real name and its short one; the real name hands on to the short one. */
public class Fragment {
    AppCompatActivity activity;
    FragmentManager manager;
    int containerId;
    View view;
    boolean created;
    boolean hasOptionsMenu;
    private Bundle arguments;
    FragmentManager childManager;

    public void onAttach(Context context) { a(context); }
    public void a(Context context) { }
    public void onCreate(Bundle savedInstanceState) { a(savedInstanceState); }
    public void a(Bundle savedInstanceState) { }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return a(inflater, container, savedInstanceState);
    }
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void onResume() { q(); }
    public void q() { }
    public void onPause() { r(); }
    public void r() { }
    public void onSaveInstanceState(Bundle outState) { e(outState); }
    public void e(Bundle outState) { }
    public void onDetach() { b(); }
    public void b() { }
    public void onPrepareOptionsMenu(Menu menu) { a(menu); }
    public void a(Menu menu) { }
    public void onConfigurationChanged(Configuration newConfig) { }
    public void onDestroyView() { }

    public Context getContext() { return activity; }
    public Context h() { return getContext(); }
    public AppCompatActivity getActivity() { return activity; }
    public AppCompatActivity i() { return getActivity(); }
    public Resources getResources() { return activity.getResources(); }
    public Resources j() { return getResources(); }
    public Bundle getArguments() { return arguments; }
    public Bundle g() { return getArguments(); }
    public void setArguments(Bundle args) { arguments = args; }
    public void g(Bundle args) { setArguments(args); }
    public String getString(int resId) { return getResources().getString(resId); }
    public String a(int resId) { return getString(resId); }
    public boolean isAdded() { return activity != null && manager != null && manager.added.contains(this); }
    public boolean m() { return isAdded(); }
    public void setHasOptionsMenu(boolean hasMenu) { hasOptionsMenu = hasMenu; }
    public void d(boolean hasMenu) { setHasOptionsMenu(hasMenu); }
    public View getView() { return view; }

    public void startActivity(Intent intent) { activity.startActivity(intent); }

    /** Its fragments go into containers inside this fragment's view. */
    public FragmentManager getChildFragmentManager() {
        if (childManager == null) {
            childManager = new FragmentManager(activity, this);
        }
        return childManager;
    }
}
