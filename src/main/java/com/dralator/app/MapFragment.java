package com.dralator.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dralator.app.database.ArticleDatabase;
import com.dralator.app.network.HttpRequester;
import com.dralator.app.network.NetworkChecker;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows articles that have coordinates as map markers. The map is built only after ArticleSyncTask
 * finishes, so places is filled before the map callback walks it.
 */
public class MapFragment extends android.support.v4.app.Fragment implements
        OnMapReadyCallback {

    private ArrayList<HashMap<String, String>> places;
    private ProgressDialog progressDialog;

    private MapView mapView;
    private GoogleMap map;
    private View rootView;
    public Float zoom;
    public Double latitude, longitude;
    private boolean markerOpened = false;

    private MapInteractionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_carte, container, false);

        try {
            getActivity().getSupportActionBar().setTitle(getString(R.string.toolbarMap));
        } catch (NullPointerException e) {
        }

        // Is Internet Available ?
        NetworkChecker nc = new NetworkChecker(getContext());

        if (nc.isOnline()) {
            // Internet available... hide the message
            TextView main_no_internet = (TextView) getActivity().findViewById(R.id.main_no_internet_message);
            main_no_internet.setVisibility(View.GONE);
        } else {
            TextView main_no_internet = (TextView) getActivity().findViewById(R.id.main_no_internet_message);
            main_no_internet.setVisibility(View.VISIBLE);
        }

        TextView no_internet_inside = (TextView) rootView.findViewById(R.id.no_internet_message_inside_txt);
        ImageView no_internet_inside_img = (ImageView) rootView.findViewById(R.id.no_internet_message_inside_img);

        // Offline, the sync task never starts, so initMapView is never called and no map is shown.
        if (!nc.isOnline()) {
            // No internet connection
            no_internet_inside.setVisibility(View.VISIBLE);
            no_internet_inside_img.setVisibility(View.VISIBLE);
        } else {
            no_internet_inside.setVisibility(View.GONE);
            no_internet_inside_img.setVisibility(View.GONE);

            // Sync Articles
            new ArticleSyncTask(savedInstanceState).execute();
        }

        // Set after the task is started but before its onPostExecute can run on the main thread,
        // so the map callback always sees these values. A saved state without them, saved before
        // the map was ready, gives the default view below.
        if (savedInstanceState != null) {
            zoom = (Float)savedInstanceState.getFloat("zoom", 4f);
            latitude = (Double)savedInstanceState.getDouble("lat", 34.927465);
            longitude = (Double)savedInstanceState.getDouble("lon", 136.857937);
        } else {
            zoom = 4f;
            latitude = 34.927465;
            longitude = 136.857937;
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof MapInteractionListener) {
            listener = (MapInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(true);

        LatLng latLng = new LatLng(latitude, longitude);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));

        // "map" holds "lat;lon", e.g. "35.0;135.7" gives lat 35.0 and lon 135.7. Empty values,
        // values without ';', values containing ";;" and values with an empty latitude or
        // longitude get no marker, and parts after the second are ignored.
        for (int i = 0; i < places.size(); i++) {
            HashMap<String, String> placeJson = places.get(i);
            String place = placeJson.get("map");

            if (!place.equals("") && place.contains(";") && !place.contains(";;")
                    && !place.startsWith(";") && place.split(";").length > 1) {
                String[] location = place.split(";");
                double lat = Double.parseDouble(location[0]);
                double lon = Double.parseDouble(location[1]);

                final Marker marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(lat, lon))
                        .title(placeJson.get("name"))
                        .draggable(false)
                        .visible(true)
                );
                // The article id is attached to the marker and read back by the click handler
                // below as the "id" argument.
                marker.setTag(placeJson.get("id"));
            }
        }

        // Open article on click
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                android.support.v4.app.Fragment f = new ArticleDetailFragment();
                Bundle b = new Bundle();
                b.putString("id", marker.getTag().toString());
                f.setArguments(b);
                markerOpened = true;
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.FragmentContainer, f)
                        .addToBackStack(null).commit();
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // A sync still running has no screen left to show its dialog on.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void initMapView(Bundle savedInstanceState) {
        mapView = (MapView) rootView.findViewById(R.id.carte);
        mapView.onCreate(savedInstanceState);
        mapView.onResume();
        mapView.getMapAsync(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // If the map is not ready yet the exception is swallowed and no camera values are saved.
        try {
            outState.putFloat("zoom", map.getCameraPosition().zoom);
            outState.putDouble("lat", map.getCameraPosition().target.latitude);
            outState.putDouble("lon", map.getCameraPosition().target.longitude);
        } catch (NullPointerException e) {
            // Map not ready
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public interface MapInteractionListener {
    }

    /**
     * Update local sqlite data using new data from the server.
     */
    private class ArticleSyncTask extends AsyncTask<Void, Void, Void> {

        private Bundle savedState;
        // Taken when the task starts: the fragment may be detached before the sync ends.
        private final Context context = getContext().getApplicationContext();

        public ArticleSyncTask(Bundle savedInstanceState) {
            this.savedState = savedInstanceState;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Show progress dialog
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... p) {

            // 1 - Verify if we need to sync (verify hash)
            String newHash, oldHash;

            HttpRequester httpRequester = new HttpRequester(context);
            newHash = httpRequester.request("https://content.example/app/new_articles");

            // No answer: the stored articles are shown as they are
            if (newHash == null) {
                return null;
            }

            // Clean hash string
            newHash = newHash.replace("\n","").replace("\r", "").replace(" ", "").replace("\t", "");

            SharedPreferences prefs = context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE);
            oldHash = prefs.getString("list_articles_hash", "");

            // Clean hash string
            oldHash = oldHash.replace("\n","").replace("\r", "").replace(" ", "").replace("\t", "");

            // The article list is downloaded only when the server hash differs from the stored
            // one.
            if (!(newHash.equals(oldHash))) {
                // We have a new hash therefore data has changed, sync with server ...

                // 2 - Sync to get list of articles json file

                // Get json list
                httpRequester = new HttpRequester(context);
                String jsonString = httpRequester.request("https://content.example/app/list_articles.json");

                if (jsonString != null) {
                    ArticleDatabase db = new ArticleDatabase(context);
                    try {
                        JSONObject json = new JSONObject(jsonString);
                        JSONArray articles = json.getJSONArray("articles");
                        // Rows are saved under R.string.lang, the same value onPostExecute reads
                        // with, so both must stay in step.
                        db.setLanguage(context.getResources().getString(R.string.lang));

                        for (int i = 0; i < articles.length(); i++) {
                            JSONObject article = articles.getJSONObject(i);
                            db.saveArticle(article);
                        }

                        // Set hash on client, once the list is read: a broken list is fetched
                        // again on the next sync
                        SharedPreferences.Editor prefsEditor = prefs.edit();
                        prefsEditor.putString("list_articles_hash", newHash);
                        prefsEditor.apply();
                    } catch (JSONException e) {
                    } finally {
                        db.close();
                    }
                }

                context.getSharedPreferences("CommonPrefs", Context.MODE_PRIVATE).getString("list_articles_hash", "");
            }

            return null;
        }

        /**
         * Runs on the main thread. places must be loaded before initMapView because the map
         * callback iterates it.
         */
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Dismiss progress dialog
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Left or closed meanwhile: no map to fill
            if (!isAdded()) {
                return;
            }

            // Fill places ArrayList with articles from the database
            ArticleDatabase db = new ArticleDatabase(getContext());
            db.setLanguage(getResources().getString(R.string.lang));
            places = db.getMappedArticlesByCategory("");
            db.close();

            initMapView(savedState);
        }
    }
}
