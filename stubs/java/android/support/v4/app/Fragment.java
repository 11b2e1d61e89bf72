// Stand-in for the support library's Fragment: a plain class that FragmentManager drives.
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

public class Fragment {
    AppCompatActivity activity;
    FragmentManager manager;
    int containerId;
    View view;
    boolean created;
    boolean hasOptionsMenu;
    private Bundle arguments;
    FragmentManager childManager;

    public void onAttach(Context context) { }
    public void onCreate(Bundle savedInstanceState) { }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) { return null; }
    public void onResume() { }
    public void onPause() { }
    public void onSaveInstanceState(Bundle outState) { }
    public void onDetach() { }
    public void onPrepareOptionsMenu(Menu menu) { }
    public void onConfigurationChanged(Configuration newConfig) { }
    public void onDestroyView() { }

    public Context getContext() { return activity; }
    public AppCompatActivity getActivity() { return activity; }
    /**
     * With no activity this throws NullPointerException, where the support library throws
     * IllegalStateException for a fragment that is not attached.
     */
    public Resources getResources() { return activity.getResources(); }
    public Bundle getArguments() { return arguments; }
    public void setArguments(Bundle args) { arguments = args; }
    public String getString(int resId) { return getResources().getString(resId); }
    public boolean isAdded() { return activity != null && manager != null && manager.added.contains(this); }
    public void setHasOptionsMenu(boolean hasMenu) { hasOptionsMenu = hasMenu; }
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
