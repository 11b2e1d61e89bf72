/*
 * Shows stored articles in a grid, filtered by the category chosen in the options menu, and opens
 * a detail screen when a cell is tapped. Rows go from ArticleDatabase into `articles` through
 * loadArticles. The grid adapter and the click handler both read that list by position. A
 * swipe-to-refresh gesture starts RefreshArticlesTask when online. The task compares a remote hash
 * with the one kept in shared preferences and saves or updates articles only when the two differ,
 * then reloads the grid on the UI thread. The host activity must implement
 * OnFragmentInteractionListener.
 */
package com.dralator.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.dralator.app.adapter.NameImageAdapter;
import com.dralator.app.database.ArticleDatabase;
import com.dralator.app.network.HttpRequester;
import com.dralator.app.network.NetworkChecker;
import com.dralator.app.network.ResponseChecker;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticlesFragment extends android.support.v4.app.Fragment implements ArticleDetailFragment.OnArticleInteractionListener {

    private OnFragmentInteractionListener listener;
    private View rootView;
    private GridView articlesGrid;
    /**
     * Set to true only in the first branch of onCreateView, after the first creation that has no
     * saved state and is online.
     */
    private boolean categoryLoaded = false;
    private ProgressDialog progressDialog;
    private SwipeRefreshLayout refreshLayout;
    /**
     * True while a swipe refresh is running. The task reads it to choose between the swipe
     * layout's own spinner and a modal progress dialog.
     */
    private boolean refreshing = false;
    /**
     * Rows behind the grid. A grid position equals an index in this list, which is how the click
     * handler finds the article id.
     */
    private ArrayList<HashMap<String,String>> articles;

    /**
     * Filled in onPrepareOptionsMenu. Each item reloads the grid with a fixed category string.
     */
    MenuItem menuAll;
    MenuItem menuVideos;
    MenuItem menuVisits;
    MenuItem menuFood;
    MenuItem menuMatsuri;
    MenuItem menuDiscount;
    MenuItem menuOther;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_list_articles, container, false);
        // If there is no activity or action bar, the NullPointerException is swallowed and the
        // title stays as it was.
        try { getActivity().getSupportActionBar().setTitle(getString(R.string.toolbarArticles)); }
        catch (NullPointerException e) { }
        articlesGrid = (GridView) rootView.findViewById(R.id.articlesListView);
        articlesGrid.setClickable(true);
        articlesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Object obj = articlesGrid.getItemAtPosition(position);
                android.support.v4.app.Fragment fr = new ArticleDetailFragment();
                Bundle args = new Bundle();
                // Indexing by position is valid because loadArticles built the adapter from this
                // same list. The detail fragment receives the article's "id" value under the key
                // "id".
                args.putString("id", articles.get(position).get("id"));
                fr.setArguments(args);
                // Adding to the back stack lets the back button return to this grid instead of
                // leaving the screen.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, fr).addToBackStack(null).commit();
            }
        });
        // Shows or hides the activity-level offline banner according to connectivity at creation
        // time.
        NetworkChecker networkChecker = new NetworkChecker(getContext());
        if (!networkChecker.isOnline())
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.VISIBLE);
        else
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.GONE);
        // Both branches show the stored rows for the empty category, so creating the view never
        // downloads anything. Network sync happens only from the swipe gesture.
        if (savedInstanceState == null && !categoryLoaded && networkChecker.isOnline()) {
            loadArticles("");
            categoryLoaded = true;
        } else
            loadArticles("");
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.articlesRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the task starts so that its onPreExecute skips the modal dialog.
                refreshing = true;
                NetworkChecker networkChecker = new NetworkChecker(getContext());
                if (!networkChecker.isOnline())
                    getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.VISIBLE);
                else
                    getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.GONE);
                // When offline no task runs, so the flag and the spinner are reset here right
                // away.
                if (networkChecker.isOnline())
                    new RefreshArticlesTask().execute();
                else {
                    refreshing = false;
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        return rootView;
    }

    /**
     * Has no methods. onAttach only checks that the host implements it.
     */
    public interface OnFragmentInteractionListener {
    }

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
        // Without this call onPrepareOptionsMenu is never invoked, and the category items would
        // have no listeners.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host's menu must contain this id and every category id below. Each item gets a
        // listener that returns true to mark the click as handled.
        MenuItem menuCategories = menu.findItem(R.id.articlesCategories);
        menuCategories.setVisible(true);
        menuAll = menu.findItem(R.id.btnArticlesListCatAll);
        menuAll.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // The "all" item passes the empty category, which is the same value used on
                // creation and after a refresh.
                loadArticles("");
                return true;
            }
        });
        menuVideos = menu.findItem(R.id.btnArticlesListCatVideos);
        menuVideos.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                loadArticles("video");
                return true;
            }
        });
        menuVisits = menu.findItem(R.id.btnArticlesListCatVisites);
        menuVisits.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                loadArticles("visit");
                return true;
            }
        });
        menuFood = menu.findItem(R.id.btnArticlesListCatFood);
        menuFood.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                loadArticles("food");
                return true;
            }
        });
        menuDiscount = menu.findItem(R.id.btnArticlesListCatDiscount);
        menuDiscount.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                loadArticles("discount");
                return true;
            }
        });
        menuMatsuri = menu.findItem(R.id.btnArticlesListCatMatsuri);
        menuMatsuri.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                loadArticles("matsuri");
                return true;
            }
        });
        menuOther = menu.findItem(R.id.btnArticlesListCatOther);
        menuOther.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                loadArticles("other");
                return true;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }



    /**
     * Opens the database for each call and sets its language from the lang string resource. It
     * reads the rows for the category, closes the database, then binds each row's "name" and "img"
     * to the matching views of list_articles. The list and the adapter are replaced together,
     * which keeps click positions in step with the rows shown.
     */
    public void loadArticles (String category) {
        ArticleDatabase articleDatabase = new ArticleDatabase(getContext());
        articleDatabase.setLanguage(getActivity().getResources().getString(R.string.lang));
        articles = articleDatabase.getArticlesByCategory(category);
        articleDatabase.close();
        NameImageAdapter adapter = new NameImageAdapter(getContext(), articles, R.layout.list_articles,
                new String[] {"name", "img"}, new int[] {R.id.name, R.id.img});
        articlesGrid.invalidate();
        articlesGrid.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Takes no parameters and returns nothing. The Integer progress type is declared, but no
     * progress is published in this task.
     */
    public class RefreshArticlesTask extends AsyncTask<Void,Integer,Void> {

        // Taken when the task starts: the fragment may be detached before the sync ends.
        private final Context context = getContext().getApplicationContext();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog appears only when the task was not started by a swipe. It cannot be
            // cancelled, so the user waits until onPostExecute dismisses it.
            if (!refreshing) {
                progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage(getActivity().getResources().getString(R.string.please_wait));
                progressDialog.setCancelable(false);
                progressDialog.show();
            }
        }

        @Override
        protected Void doInBackground(Void... x) {
            // Download the article list only when the remote hash differs from the stored one
            HttpRequester httpRequester = new HttpRequester(context);
            // The remote hash passes through ResponseChecker, just like the stored one, so both
            // sides are compared in the same form.
            String remote_hash = httpRequester.request("https://content.example/app/new_articles");
            remote_hash = new ResponseChecker().checkResponse(remote_hash);
            SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            // When the preference has never been written, the empty default goes through the same
            // check.
            String local_hash = new ResponseChecker().checkResponse(prefs.getString("list_articles_hash", ""));
            // Equal hashes skip the list download completely. For example, a stored value "abc"
            // and a remote value "abc" cause no second request.
            if (!remote_hash.equals(local_hash)) {
                httpRequester = new HttpRequester(context);
                String result = httpRequester.request("https://content.example/app/list_articles.json");
                // A null response stores nothing and leaves the hash unchanged, so the next
                // refresh tries again.
                if (result != null) {
                ArticleDatabase articleDatabase = new ArticleDatabase(context);
                try {
                    JSONObject obj = new JSONObject(result);
                    JSONArray jsonArray = obj.getJSONArray("articles");
                    articleDatabase.setLanguage(context.getResources().getString(R.string.lang));
                    JSONObject jsonObject;
                    for (int i=0; i < jsonArray.length(); i++) {
                        jsonObject = jsonArray.getJSONObject(i);
                        // Rows are matched by "id": unknown ids are inserted and known ones are
                        // updated. Stored articles that are missing from the response are kept.
                        if (!articleDatabase.hasArticle(jsonObject.getString("id")))
                            articleDatabase.saveArticle(jsonObject);
                        else
                            articleDatabase.updateArticle (jsonObject);
                    }
                    // The hash is written only after every element has been handled. A
                    // JSONException skips this write, so the next run retries, although articles
                    // saved before the failure stay saved.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("list_articles_hash", remote_hash);
                    editor.apply();
                } catch (JSONException e) {
                } finally {
                    // Runs after both success and a JSONException, so the database is always
                    // closed once it was opened.
                    articleDatabase.close();
                }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void arg) {
            super.onPostExecute(arg);
            // The dialog is dismissed even when the fragment has gone, so it does not stay on
            // screen.
            if (progressDialog != null && progressDialog.isShowing())
                progressDialog.dismiss();
            // Left or closed meanwhile: a new view reads the stored articles when it is built.
            if (!isAdded())
                return;
            if (refreshing)
                refreshLayout.setRefreshing(false);
            // Always reloads the empty category, whatever category was chosen in the menu before
            // the refresh.
            loadArticles("");
        }
    }
}
