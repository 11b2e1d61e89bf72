/*
 * Shows the stored reportages in a grid and keeps them in step with the server. onCreateView fills
 * the grid from ReportageDatabase at once, so stored items show even offline. A swipe runs
 * SyncReportagesTask when the device is online: it writes the server list into that database in
 * the background, then reloads the grid. The reportages list is shared between loadReportages,
 * which replaces it, and the click listener, which maps a tapped position to its id for
 * ReportageDetailFragment. The host activity must implement FragmentListener.
 */
package com.dralator.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dralator.app.adapter.NameImageAdapter;
import com.dralator.app.database.ReportageDatabase;
import com.dralator.app.network.HttpRequester;
import com.dralator.app.network.NetworkChecker;
import com.dralator.app.network.ResponseChecker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid of reportages read from the local database, as AnimesFragment does for animes. Swipe to
 * refresh syncs that database from the server; a tap opens the reportage in ReportageDetailFragment.
 */
public class ReportagesFragment extends Fragment {

    private GridView reportagesGrid;
    private SwipeRefreshLayout refreshLayout;
    /**
     * The same list object handed to the adapter, so a grid position indexes it directly; replaced
     * on each load.
     */
    private ArrayList<HashMap<String, String>> reportages;
    private FragmentListener listener;

    public interface FragmentListener {
    }

    /**
     * Reads every reportage in the app's language and gives the grid a fresh adapter: each map's
     * "name" fills R.id.name, and NameImageAdapter loads the image at its "img_path" followed by
     * its "img". Runs only after reportagesGrid is set.
     */
    private void loadReportages() {
        ReportageDatabase db = new ReportageDatabase(getContext());
        db.setLanguage(getActivity().getResources().getString(R.string.lang));
        reportages = db.getAllReportages();
        db.close();
        reportagesGrid.setAdapter(new NameImageAdapter(
                getContext(), reportages, R.layout.list_small, new String[]{"name", "img"}, new int[]{R.id.name, R.id.img}));
    }

    /**
     * Toggles a view of the activity's layout, not of this fragment, so the activity must hold
     * main_no_internet_message.
     */
    private void showConnection(NetworkChecker nw) {
        getActivity().findViewById(R.id.main_no_internet_message).setVisibility(nw.isOnline() ? View.GONE : View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The animes layout is reused, which is why the grid and refresh ids below carry anime
        // names.
        View rootView = inflater.inflate(R.layout.fragment_list_animes, container, false);
        try {
            getActivity().getSupportActionBar().setTitle(getString(R.string.toolbarReportages));
        } catch (NullPointerException e) {
            // No action bar to set the title on
        }

        reportagesGrid = (GridView) rootView.findViewById(R.id.animesGridView);
        reportagesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Fragment detailFragment = new ReportageDetailFragment();
                Bundle args = new Bundle();
                // Only the reportage's id is passed, under the key "id".
                args.putString("id", reportages.get(position).get("id"));
                detailFragment.setArguments(args);
                // Added to the back stack so the back key returns to this grid.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, detailFragment).addToBackStack(null).commit();
            }
        });

        showConnection(new NetworkChecker(getContext()));
        // Stored data is shown before any sync, so the grid is filled even offline.
        loadReportages();

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.animesRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                NetworkChecker nw = new NetworkChecker(getContext());
                showConnection(nw);
                if (nw.isOnline()) {
                    new SyncReportagesTask().execute();
                } else {
                    // No task runs offline, so the spinner must be stopped here or it would keep
                    // turning.
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        return rootView;
    }

    /**
     * Inner, not static, so it can reach refreshLayout, isAdded and loadReportages of the fragment
     * that started it.
     */
    public class SyncReportagesTask extends AsyncTask<Void, Void, Void> {

        // Taken when the task starts: the fragment may be detached before the sync ends.
        private final Context context = getContext().getApplicationContext();

        @Override
        protected Void doInBackground(Void... params) {
            // A failed request yields "nok" through ResponseChecker, and a missing stored hash
            // yields "", so the two differ and the list download is tried.
            String currentHash = new ResponseChecker().checkResponse(new HttpRequester(context).request("https://api.example/app/new_reportages"));
            SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            String hash = new ResponseChecker().checkResponse(prefs.getString("list_reportages_hash", ""));

            // The list is downloaded only when the server hash differs from the stored one, and
            // the new hash is kept only once every item is written.
            if (!currentHash.equals(hash)) {
                String jsonStr = new HttpRequester(context).request("https://api.example/app/list_reportages.json");
                if (jsonStr != null) {
                    try {
                        JSONArray items = new JSONObject(jsonStr).getJSONArray("reportages");
                        ReportageDatabase db = new ReportageDatabase(context);
                        for (int i = 0; i < items.length(); i++) {
                            JSONObject item = items.getJSONObject(i);
                            // Existing ids are replaced and new ones inserted; rows absent from
                            // the server list are left as they are by this loop.
                            if (!db.hasReportage(item.getString("id"))) {
                                db.insertReportage(item);
                            } else {
                                db.replaceReportage(item);
                            }
                        }
                        db.close();
                        prefs.edit().putString("list_reportages_hash", currentHash).apply();
                    } catch (JSONException e) {
                        // The old hash stays, so the next sync retries
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Stopped before the isAdded check, so the spinner ends even when the fragment has
            // left.
            refreshLayout.setRefreshing(false);
            // Left or closed meanwhile: a new view reads the stored reportages when it is built.
            if (!isAdded()) {
                return;
            }
            loadReportages();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            // Hosting this fragment in an activity that does not implement FragmentListener fails
            // here, at attach.
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
