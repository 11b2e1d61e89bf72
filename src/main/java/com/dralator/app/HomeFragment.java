/*
 * Shows a home grid of mixed publications read from PublicationDatabase. Tapping a cell opens an
 * article, anime or reportage detail screen, chosen by the row's content_type. On the first online
 * creation, and on each online swipe, RefreshPublicationsTask syncs four lists in order:
 * publications, articles, animes, reportages. Each list is guarded by its own remote hash and
 * stored hash in "CommonPrefs", and the task reports fixed checkpoints to a progress bar. When the
 * task finishes, populateList rebuilds the grid from the database. In every other case the stored
 * publications are shown right away. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.dralator.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.dralator.app.adapter.NameImageAdapter;
import com.dralator.app.database.AnimeDatabase;
import com.dralator.app.database.ArticleDatabase;
import com.dralator.app.database.PublicationDatabase;
import com.dralator.app.database.ReportageDatabase;
import com.dralator.app.network.HttpRequester;
import com.dralator.app.network.NetworkChecker;
import com.dralator.app.network.ResponseChecker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends android.support.v4.app.Fragment implements AnimeDetailFragment.AnimeListener, ArticleDetailFragment.OnArticleInteractionListener, ReportageDetailFragment.OnReportageInteractionListener {

    private OnFragmentInteractionListener listener;
    private View rootView;
    private GridView publicationsGrid;
    /**
     * Holds the progress bar. During a non-swipe sync it is shown in place of refreshLayout, and
     * the two are swapped back in onPostExecute.
     */
    private LinearLayout loadingLayout;
    private SwipeRefreshLayout refreshLayout;
    private ProgressBar progressBar;
    /**
     * Set to true only when onCreateView starts the first sync.
     */
    private boolean categoryLoaded = false;
    /**
     * True for a sync started by the swipe gesture. It keeps the grid visible and tells
     * onPostExecute to stop the swipe spinner.
     */
    private boolean refreshing = false;
    /**
     * Grid rows. Positions match indexes in this list because populateList replaces the list and
     * the adapter together.
     */
    private ArrayList<HashMap<String,String>> publications;


    /**
     * Reads every publication in the language from the lang resource, closes the database, and
     * binds "title" and "img" to the name and image views of list_small.
     */
    private void populateList() {
        PublicationDatabase publicationDatabase = new PublicationDatabase(getContext());
        publicationDatabase.setLanguage(getActivity().getResources().getString(R.string.lang));
        publications = publicationDatabase.getPublications();
        publicationDatabase.close();
        NameImageAdapter adapter = new NameImageAdapter(getContext(), publications, R.layout.list_small,
                new String[] { "title", "img" }, new int[] { R.id.name, R.id.img });
        publicationsGrid.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_publications, container, false);
        loadingLayout = (LinearLayout) rootView.findViewById(R.id.loadingPublications);
        publicationsGrid = (GridView) rootView.findViewById(R.id.publicationsGridView);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.publicationsRefresh);
        progressBar = (ProgressBar) rootView.findViewById(R.id.loadingPbar);
        try { getActivity().getSupportActionBar().setTitle(getActivity().getResources().getString(R.string.toolbarPublications)); }
        catch (NullPointerException e) { }
        publicationsGrid.setClickable(true);
        publicationsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View v, int position, long arg3)
            {
                Object obj = publicationsGrid.getItemAtPosition(position);
                android.support.v4.app.Fragment fr;
                Bundle args = new Bundle();
                // content_type chooses both the id key ("article_id", "anime_id" or
                // "reportage_id") and the detail fragment. A tap on a row with any other type does
                // nothing.
                if (publications.get(position).get("content_type").equals("article")) {
                    args.putString("id", publications.get(position).get("article_id"));
                    fr = new ArticleDetailFragment();
                    fr.setArguments(args);
                    // Each branch adds to the back stack, so the back button returns to this grid.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, fr).addToBackStack(null).commit();
                } else if (publications.get(position).get("content_type").equals("anime")) {
                    args.putString("id", publications.get(position).get("anime_id"));
                    fr = new AnimeDetailFragment();
                    fr.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, fr).addToBackStack(null).commit();
                } else if (publications.get(position).get("content_type").equals("reportage")) {
                    args.putString("id", publications.get(position).get("reportage_id"));
                    fr = new ReportageDetailFragment();
                    fr.setArguments(args);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, fr).addToBackStack(null).commit();
                }
            }
        });
        // Shows or hides the activity-level offline banner according to connectivity at creation
        // time.
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (!networkChecker.isOnline())
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.VISIBLE);
        else
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.GONE);
        // The first creation that has no saved state and is online syncs before the grid is
        // filled. Offline, recreated or later creations show the stored rows at once.
        if (savedInstanceState == null && !categoryLoaded && networkChecker.isOnline()) {
            new RefreshPublicationsTask().execute();
            categoryLoaded = true;
        } else
            populateList();
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the task starts so that onPreExecute keeps the grid visible instead
                // of swapping in the loading layout.
                refreshing = true;
                NetworkChecker networkChecker = new NetworkChecker(getContext());
                if (!networkChecker.isOnline())
                    getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.VISIBLE);
                else
                    getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.GONE);
                // When offline no task runs, so the flag and the spinner are reset here right
                // away.
                if (networkChecker.isOnline())
                    new RefreshPublicationsTask().execute();
                else {
                    refreshing = false;
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        return rootView;
    }

    public interface OnFragmentInteractionListener { }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host that does not implement the interface throws a RuntimeException
        // naming that host.
        if (context instanceof OnFragmentInteractionListener) {
            listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on this fragment's options menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs the four list syncs one after another on a background thread and reports progress to
     * the bar. It returns no result, because the synced data is read back from the databases.
     */
    private class RefreshPublicationsTask extends AsyncTask<Void,Integer,Void> {

        // Taken when the task starts: the fragment may be detached before the sync ends.
        private final Context context = getContext().getApplicationContext();

        @Override
        protected Void doInBackground(Void... x) {
            // The progress values are fixed checkpoints out of 100, not download sizes.
            // Publications cover 0 to 10, articles 10 to 70, animes 70 to 80 and reportages 80 to
            // 100.
            this.publishProgress(0);
            HttpRequester httpRequester = new HttpRequester(context);
            // Fetch publications
            String remote_hash = httpRequester.request("https://content.example/app/new_publications");
            // Both hashes pass through ResponseChecker, so they are compared in the same form. A
            // missing preference uses the empty default.
            remote_hash = new ResponseChecker().checkResponse(remote_hash);
            SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            String local_hash = new ResponseChecker().checkResponse(prefs.getString("list_publications_hash", ""));
            this.publishProgress(5);
            // The list is downloaded only when the hashes differ. Its hash key is written only
            // after its import is stored. After a null response, a JSONException or a rolled back
            // import the key stays the same, so the next run retries that list.
            if (!remote_hash.equals(local_hash)) {
                httpRequester = new HttpRequester(context);
                String result = httpRequester.request("https://content.example/app/list_publications.json");
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONArray jsonArray = obj.getJSONArray("publications");
                        PublicationDatabase publicationDatabase = new PublicationDatabase(context);
                        // The database is closed before the hash is written, and the hash is
                        // written only when the import reports that it was stored.
                        boolean stored = publicationDatabase.importPublications(jsonArray, true);
                        publicationDatabase.close();
                        if (stored) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("list_publications_hash", remote_hash);
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        // If there is an error the app won't update
                    }
                }
            }
            this.publishProgress(10);
            // Fetch articles
            httpRequester = new HttpRequester(context);
            // Articles use the same pattern with their own endpoint, JSON key and preference key.
            // A failure in the publications step does not stop this step.
            remote_hash = httpRequester.request("https://content.example/app/new_articles");
            remote_hash = new ResponseChecker().checkResponse(remote_hash);
            prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            local_hash = new ResponseChecker().checkResponse(prefs.getString("list_articles_hash", ""));
            this.publishProgress(20);
            if (!remote_hash.equals(local_hash)) {
                httpRequester = new HttpRequester(context);
                // A null response here leaves list_articles_hash unchanged.
                String result = httpRequester.request("https://content.example/app/list_articles.json");
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONArray jsonArray = obj.getJSONArray("articles");
                        ArticleDatabase articleDatabase = new ArticleDatabase(context);
                        // A false result from the import keeps the old article hash, so the next
                        // sync downloads the list again.
                        boolean stored = articleDatabase.importArticles(jsonArray, true);
                        articleDatabase.close();
                        if (stored) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("list_articles_hash", remote_hash);
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        // If there is an error the app won't update
                    }
                }
            }
            this.publishProgress(70);
            // Fetch animes
            httpRequester = new HttpRequester(context);
            // Anime sync starts whatever the article step's outcome was.
            remote_hash = httpRequester.request("https://content.example/app/new_animes");
            remote_hash = new ResponseChecker().checkResponse(remote_hash);
            prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            local_hash = new ResponseChecker().checkResponse(prefs.getString("list_animes_hash", ""));
            this.publishProgress(75);
            if (!remote_hash.equals(local_hash)) {
                httpRequester = new HttpRequester(context);
                String result = httpRequester.request("https://content.example/app/list_animes.json");
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONArray jsonArray = obj.getJSONArray("animes");
                        AnimeDatabase animeDatabase = new AnimeDatabase(context);
                        // The anime hash is written only when insertAnimes returns true.
                        boolean stored = animeDatabase.insertAnimes(jsonArray, true);
                        animeDatabase.close();
                        if (stored) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("list_animes_hash", remote_hash);
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        // If there is an error the app won't update
                    }
                }
            }
            this.publishProgress(80);
            // Fetch reportages
            httpRequester = new HttpRequester(context);
            // The last list uses the same hash check with its own endpoint and preference key.
            remote_hash = httpRequester.request("https://content.example/app/new_reportages");
            remote_hash = new ResponseChecker().checkResponse(remote_hash);
            prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            local_hash = new ResponseChecker().checkResponse(prefs.getString("list_reportages_hash", ""));
            this.publishProgress(85);
            if (!remote_hash.equals(local_hash)) {
                httpRequester = new HttpRequester(context);
                String result = httpRequester.request("https://content.example/app/list_reportages.json");
                if (result != null) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONArray jsonArray = obj.getJSONArray("reportages");
                        ReportageDatabase reportageDatabase = new ReportageDatabase(context);
                        // The reportage hash is written only when saveReportages returns true.
                        boolean stored = reportageDatabase.saveReportages(jsonArray, true);
                        reportageDatabase.close();
                        if (stored) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("list_reportages_hash", remote_hash);
                            editor.apply();
                        }
                    } catch (JSONException e) {
                        // If there is an error the app won't update
                    }
                }
            }
            // The bar reaches 100 even when a step failed, because failures are swallowed above.
            this.publishProgress(100);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-swipe sync hides the grid and shows the loading layout with its bar. A swipe
            // sync leaves the grid in place under its spinner.
            if (!refreshing) {
                refreshLayout.setVisibility(View.GONE);
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Progress that arrives after the fragment has left is ignored, since the bar may
            // belong to a view that is gone.
            if (isAdded())
                progressBar.setProgress(progress[0]);
        }

        @Override
        protected void onPostExecute(Void arg) {
            super.onPostExecute(arg);
            // Left or closed meanwhile: a new view reads the stored lists when it is built.
            if (!isAdded())
                return;
            // Undoes the swap made in onPreExecute. It is harmless after a swipe sync, where
            // nothing was swapped.
            loadingLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.VISIBLE);
            if (refreshing)
                refreshLayout.setRefreshing(false);
            // Rebuilds the grid and its position-to-row mapping from the freshly synced database.
            populateList();
        }
    }
}
