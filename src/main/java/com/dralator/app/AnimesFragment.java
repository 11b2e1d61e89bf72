/*
 * Shows the locally stored anime list in a grid and keeps it in step with a remote list.
 * onCreateView fills the grid from AnimeDatabase through loadAnimes, opens AnimeDetailFragment for
 * a tapped cell, and shows or hides the activity's no-internet banner. A swipe refresh starts
 * SyncAnimesTask. That task compares a remote hash with the one kept in shared preferences and
 * downloads and stores the list only when they differ. It then stops the spinner and reloads the
 * grid from the database. The grid adapter and the click handler share the animes list, so a grid
 * position indexes it directly.
 */
package com.dralator.app;

import android.app.ProgressDialog;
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
import com.dralator.app.database.AnimeDatabase;
import com.dralator.app.network.HttpRequester;
import com.dralator.app.network.NetworkChecker;
import com.dralator.app.network.ResponseChecker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimesFragment extends Fragment implements AnimeDetailFragment.AnimeListener {

    private boolean loaded = false;
    /**
     * True once a swipe refresh has started; it decides whether SyncAnimesTask shows a progress
     * dialog or relies on the refresh spinner.
     */
    private boolean refreshing = false;
    private ProgressDialog progressDialog;
    private GridView animesGrid;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Rows read from the database, replaced on every loadAnimes call; the adapter reads their
     * "name" and "img" keys and the click handler reads "id".
     */
    private ArrayList<HashMap<String, String>> animes;
    private View rootView;
    private AnimeListListener listener;

    public AnimesFragment() {
        // Required empty public constructor
    }

    public interface AnimeListListener {

    }

    /**
     * Reads every anime for the language named in the lang string resource and binds them to the
     * grid with a fresh adapter, so the grid shows the database as it is at call time.
     */
    private void loadAnimes() {
        // Get all animes from the database
        AnimeDatabase db = new AnimeDatabase(getContext());
        db.setLanguage(getActivity().getResources().getString(R.string.lang));
        this.animes = db.getAllAnimes();
        db.close();

        // Load the animes in the gridview
        NameImageAdapter adapter = new NameImageAdapter(
            getContext(), animes, R.layout.list_small, new String[]{"name", "img"}, new int[]{R.id.name, R.id.img}
        );
        animesGrid.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_list_animes, container, false);

        // Change the toolbar title
        try {
            getActivity().getSupportActionBar().setTitle(getString(R.string.toolbarAnimes));
        } catch (NullPointerException e) {
            // No action bar to set the title on
        }

        // Select the animes grid
        animesGrid = (GridView) rootView.findViewById(R.id.animesGridView);

        // Click on an anime, open its detail fragment
        animesGrid.setClickable(true);
        animesGrid.setOnItemClickListener(
            new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    animesGrid.getItemAtPosition(position);

                    // Open detail fragment
                    Fragment detailFragment = new AnimeDetailFragment();
                    Bundle args = new Bundle();
                    // The tapped position indexes animes directly because the grid's adapter was
                    // built from that same list; the detail fragment receives only the anime id.
                    args.putString("id", animes.get(position).get("id"));
                    detailFragment.setArguments(args);

                    // Replacing the container and adding the change to the back stack lets the
                    // back button return to this grid.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .replace(R.id.FragmentContainer, detailFragment)
                            .addToBackStack(null)
                            .commit();
                }
            }
        );

        // Check internet connection
        NetworkChecker nw = new NetworkChecker(getContext());
        // The banner belongs to the activity layout, so it is looked up through getActivity()
        // rather than rootView.
        if(nw.isOnline()) {
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.GONE);
        } else {
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.VISIBLE);
        }

        // Load the animes from the database
        if(savedInstanceState == null && !loaded && nw.isOnline()) {
            // Both branches load from the database; loaded is set only when the fragment is built
            // fresh, without saved state, while online.
            this.loadAnimes();
            loaded = true;
        } else {
            this.loadAnimes();
        }

        // Swipe to refresh layout
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.animesRefresh);
        refreshLayout.setOnRefreshListener(
            new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Set before the task starts so its onPreExecute skips the progress dialog and
                    // its result handler stops the spinner instead.
                    refreshing = true;
                    NetworkChecker nw = new NetworkChecker(getContext());
                    if(nw.isOnline()) {
                        getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.GONE);
                    } else {
                        getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.VISIBLE);
                    }
                    if(nw.isOnline()) {
                        SyncAnimesTask task = new SyncAnimesTask();
                        task.execute();
                    } else {
                        // Offline no task runs, so the spinner is stopped here.
                        refreshing = false;
                        refreshLayout.setRefreshing(false);
                    }
                }
            }
        );

        return rootView;
    }

    /**
     * Brings the stored anime list up to date off the UI thread and then reloads the grid; a new
     * instance is needed for each sync because an AsyncTask runs only once.
     */
    public class SyncAnimesTask extends AsyncTask<Void, Void, Void> {

        // Taken when the task starts: the fragment may be detached before the sync ends.
        private final Context context = getContext().getApplicationContext();

        /**
         * The full list is downloaded only when the remote hash differs from the stored one, which
         * is empty when none was ever saved. Each item is inserted when its id is new and updated
         * otherwise, so items "a" and "b" with only "a" stored give one update and one insert. The
         * new hash is saved only after the loop, so a null download or a JSON error keeps the old
         * hash and the next refresh tries again.
         */
        protected Void syncAnimesInBackground(Void... voids) {
            // Get the hash of the list
            HttpRequester httpRequester = new HttpRequester(context);
            String currentHash = new ResponseChecker().checkResponse(httpRequester.request("https://api.example/app/new_animes"));

            SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            String hash = new ResponseChecker().checkResponse(prefs.getString("list_animes_hash", ""));

            // Check if the cache must be reloaded
            if(!currentHash.equals(hash)) {
                // Get the values
                String jsonStr = new HttpRequester(context).request("https://api.example/app/list_animes.json");

                // If the JSON request is not null, add the values
                if(jsonStr != null) {
                    AnimeDatabase db = new AnimeDatabase(context);
                    try {
                        JSONObject obj = new JSONObject(jsonStr);
                        JSONArray items = obj.getJSONArray("animes");
                        JSONObject item;
                        // The language is set before the loop so every insert and update uses the
                        // same lang value that loadAnimes reads with.
                        db.setLanguage(context.getResources().getString(R.string.lang));
                        for (int i = 0; i < items.length(); i++) {
                            item = items.getJSONObject(i);

                            if(!db.hasAnime(item.getString("id"))) {
                                db.insertAnime(item);
                            } else {
                                db.updateAnime(item);
                            }
                        }

                        // Update the hash value
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("list_animes_hash", currentHash);
                        editor.apply();
                    } catch (JSONException e) {
                        // Error with the JSON
                    } finally {
                        // Closing in finally keeps the database from staying open after a JSON
                        // error.
                        db.close();
                    }
                }
            }

            return null;
        }

        /**
         * Function called when the task has completed its work
         * @param aVoid Not used
         */
        protected void handleSyncResult(Void aVoid) {
            super.onPostExecute(aVoid);
            // The dialog exists only for a sync not started by a swipe; for a swipe the spinner is
            // stopped instead.
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else if(refreshing) {
                refreshLayout.setRefreshing(false);
            }

            // Left or closed meanwhile: a new view reads the stored animes when it is built.
            if(!isAdded()) {
                return;
            }
            loadAnimes();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Forwards to the helper, so the network and database work runs off the UI thread
            // while handleSyncResult runs on it.
            return syncAnimesInBackground(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            handleSyncResult(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking, non-cancelable dialog appears only when the task was not started by a
            // swipe refresh.
            if(!refreshing) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getActivity().getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement AnimeListListener; any other host makes attaching fail with a
        // RuntimeException.
        if (context instanceof AnimeListListener) {
            listener = (AnimeListListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Nothing is written to the bundle, so a recreated fragment starts with loaded and
        // refreshing false.
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
