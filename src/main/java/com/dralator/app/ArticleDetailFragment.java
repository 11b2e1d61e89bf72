/*
 * Builds the screen for one article. onCreate takes the article id from the "id" argument, and
 * onCreateView then reads the article row and turns each field into a section: a video or header
 * image, itinerary, price, map, gallery, body text, comments, share button and ad. Most sections
 * are made VISIBLE only when their field holds usable data. The map is started in onCreateView but
 * drawn later in onMapReady, using the latitude, longitude, zoom and markerTitle fields parsed
 * there. The resume, pause and destroy overrides pass those calls on to the MapView.
 */
package com.dralator.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.a.e_2;
import com.dralator.app.adapter.HtmlFormatter;
import com.dralator.app.adapter.ImageGalleryAdapter;
import com.dralator.app.database.ArticleDatabase;
import com.dralator.app.network.NetworkChecker;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightGridView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

import java.util.HashMap;

/**
 * A {@link Fragment} showing one article.
 * Activities that contain this fragment must implement the
 * {@link OnArticleInteractionListener} interface.
 */
public class ArticleDetailFragment extends Fragment implements CommentsFragment.CommentListener, YouTubePlayer.OnInitializedListener, OnMapReadyCallback {

    /**
     * Set in onAttach and cleared in onDetach; the interface declares no methods, so nothing is
     * ever called on it.
     */
    private OnArticleInteractionListener listener;
    /**
     * Taken from the "id" argument in onCreate; it stays null when the fragment has no arguments
     * and is passed as is to getArticle.
     */
    private String articleId;
    private View rootView;
    private ViewGroup container;
    private ExpandableHeightGridView galleryGrid;
    private YouTubePlayer youtubePlayer;
    private YouTubePlayerSupportFragment youtubeFragment;

    /**
     * The whole article row; onInitializationSuccess reads its "youtube" entry again after the
     * view is built.
     */
    private HashMap<String, String> details;
    /**
     * Copies of entries in details, filled by loadArticle; onCreateView rewrites itinerary in
     * place from tag markup into HTML.
     */
    private String id, name, content, fullUrl, img, imgPath, itinerary, price, map, gallery;

    // map
    private LatLng position;
    private GoogleMap googleMap;
    private MapView mapView;
    private String markerTitle;
    /**
     * Parsed from the map field in onCreateView and only read later, when onMapReady positions the
     * camera and marker.
     */
    private double longitude, latitude;
    private int zoom;

    // AdMob
    private NativeExpressAdView adView;
    private AdRequest adRequest;

    /**
     * Load the article from the database and save its fields into the current object
     */
    private void loadArticle(){
        // Opens the database for this one read and closes it straight after; the language from
        // R.string.lang selects which translation of the row is returned.
        ArticleDatabase db = new ArticleDatabase(getContext());
        db.setLanguage(getActivity().getResources().getString(R.string.lang));
        details = db.getArticle(articleId);
        db.close();

        // save into the current object
        id = details.get("faj_id");
        name = details.get("name");
        content = details.get("content");
        fullUrl = details.get("full_url");
        img = details.get("img");
        imgPath = details.get("img_path");
        itinerary = details.get("itinerary");
        price = details.get("price");
        map = details.get("map");
        // The column name really is "gallerie"; the value is a semicolon-separated list of image
        // file names.
        gallery = details.get("gallerie");
    }

    /**
     * Share an article
     * @param name of the article
     * @param link of the article
     */
    private void shareArticle(String name, String link){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The body joins name and link with " : ", so a name Nara and a link L give "Nara : L".
        String shareBody = name + " : " + link;

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // The chooser asks the user to pick the receiving app each time, with its title taken from
        // R.string.shareIt_via.
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.shareIt_via)));
    }

    public ArticleDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // If there is no action bar, setTitle throws a NullPointerException; it is swallowed, so
        // the title stays unchanged and the rest of the view is still built.
        try {
            getActivity().getSupportActionBar().setTitle(getString(R.string.toolbarArticles));
        }catch (NullPointerException e){

        }
        LinearLayout content_block;

        // Has to run before anything below, since every section reads the fields it fills.
        loadArticle();

        this.container = container;
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        rootView = inflater.inflate(R.layout.fragment_one_article, this.container, false);

        // display the video
        if(!details.get("youtube").equals("")){
            // A non-empty "youtube" value replaces the header image with a player; an empty string
            // falls through to the image branch.
            rootView.findViewById(R.id.fragment_youtube_player).setVisibility(View.VISIBLE);
            youtubeFragment = new YouTubePlayerSupportFragment();
            // The result of initializing arrives through this fragment's onInitializationSuccess
            // or onInitializationFailure.
            youtubeFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
            // The player goes into the child fragment manager, so it lives and is removed along
            // with this fragment.
            FragmentTransaction transaction = this.getChildFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_youtube_player, youtubeFragment);
            transaction.commit();
        }else{
            // display the image
            ImageView articlesOneImg = (ImageView)rootView.findViewById(R.id.articlesOneImg);
            articlesOneImg.setVisibility(View.VISIBLE);
            // The image address is imgPath and img joined with no separator, so imgPath must end
            // with its own slash.
            e_2.b(getContext()).a(imgPath + img).a(articlesOneImg);
        }

        // The three tests match the ones guarding the itinerary, price and map blocks below, so
        // this heading appears exactly when at least one of those sections does.
        if((itinerary != null && !itinerary.equals("")) || (price != null && !price.equals("")) || (map != null && !map.equals("") && map.contains(";") && !map.contains(";;"))){
            rootView.findViewById(R.id.articlesOneUsefullInfoTitle).setVisibility(View.VISIBLE);
        }

        // display the itinerary
        if(itinerary != null && !itinerary.equals("")){

            rootView.findViewById(R.id.articlesOneItineraryTitle).setVisibility(View.VISIBLE);
            TextView articlesOneItineraryContent = (TextView)rootView.findViewById(R.id.articlesOneItineraryContent);
            articlesOneItineraryContent.setVisibility(View.VISIBLE);

            // Converts tag markup into HTML. "[Itineraire]" becomes a break, "[Etape=" becomes an
            // indented red bullet, "[Trajet=" becomes plain indentation, and every remaining "]"
            // becomes a break. For example, "[Etape=Station]" becomes the bullet, then "Station",
            // then "<br>". The "[Itineraire]" tag must be replaced before the general "]" rule, or
            // it would be left as "[Itineraire<br>".
            itinerary = itinerary.replace("[Itineraire]", "<br>");
            itinerary = itinerary.replace("[Etape=", "&nbsp;&nbsp;&nbsp;<font color='#b82e2e'><big>&#x0229A;</big></font>&nbsp;&nbsp;");
            itinerary = itinerary.replace("[Trajet=", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
            itinerary = itinerary.replace("]", "<br>");
            // After the "]" rule, the closing tag reads "[/Itineraire<br>". These three forms are
            // removed longest first, so any break before the tag goes too.
            itinerary = itinerary.replace("<br>\n[/Itineraire<br>", "");
            itinerary = itinerary.replace("<br>[/Itineraire<br>", "");
            itinerary = itinerary.replace("[/Itineraire<br>", "");

            // Raw line breaks, tabs and carriage returns are dropped because breaks now come only
            // from the <br> tags. This runs after the previous step because one of the forms
            // removed there contains a "\n".
            itinerary = itinerary.replace("\n", "");
            itinerary = itinerary.replace("\t", "");
            itinerary = itinerary.replace("\r", "");

            while(itinerary.matches("/  /")){
                itinerary = itinerary.replace("  ", " ");
            }

            // Trims trailing breaks: 10 is the length of "<br>  <br>" and 4 is the length of
            // "<br>".
            if( itinerary.endsWith("<br>  <br>")){
                itinerary = itinerary.substring(0, itinerary.length()- 10);
            }

            if( itinerary.endsWith("<br>")){
                itinerary = itinerary.substring(0, itinerary.length()-4);
            }

            articlesOneItineraryContent.setText(new HtmlFormatter().toSpanned(itinerary));
        }

        // display the price
        if(price != null && !price.equals("")){
            TextView articlesOnePriceTitle = (TextView)rootView.findViewById(R.id.articlesOnePriceTitle);
            articlesOnePriceTitle.setVisibility(View.VISIBLE);
            // When the itinerary block is shown above it, the price title's padding is set to
            // zero.
            if(itinerary != null && !itinerary.equals("")){
                articlesOnePriceTitle.setPadding(0,0,0,0);
            }
            TextView articlesOnePriceContent = (TextView)rootView.findViewById(R.id.articlesOnePriceContent);
            articlesOnePriceContent.setVisibility(View.VISIBLE);
            articlesOnePriceContent.setText(price);
        }

        // display the map
        if(map != null && !map.equals("") && map.contains(";") && !map.contains(";;")){

            // The map value has the form latitude;longitude;zoom with an optional fourth marker
            // title. Requiring a ";" and rejecting ";;" rules out empty fields. For example,
            // "35.0;135.7;12;Temple" gives latitude 35.0, longitude 135.7, zoom 12 and the marker
            // "Temple".
            rootView.findViewById(R.id.articlesOneMapTitle).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.articlesOneMapContent).setVisibility(View.VISIBLE);
            String[] info = map.split(";");
            latitude = Double.parseDouble(info[0]);
            longitude = Double.parseDouble(info[1]);
            zoom = Integer.parseInt(info[2]);

            // Without a fourth field, the marker is titled with the article name.
            if(info.length>3 && info[3] != null){
                markerTitle = info[3];
            }else{
                markerTitle = name;
            }

            // Gets the MapView from the XML layout and creates it
            mapView = (MapView) rootView.findViewById(R.id.articlesOneMapContent);
            // A MapView inside a fragment needs its lifecycle passed on by hand. It is created
            // with the saved state and resumed, then getMapAsync calls onMapReady once the map is
            // available.
            mapView.onCreate(savedInstanceState);

            // Gets to GoogleMap from the MapView and does initialization stuff
            mapView.onResume();
            mapView.getMapAsync(this);
        }

        // Splitting an empty string gives one empty element, so the check on galleryUrls[0] is
        // what detects an article with no gallery. For example, "a.jpg;b.jpg" gives two thumbnails
        // loaded from imgPath plus "thumbs/".
        final String[] galleryUrls = gallery.split(";");
        if(galleryUrls.length > 0 && !galleryUrls[0].equals("")) {

            // create a title
            TextView articlesOneGalleryTitle = (TextView) rootView.findViewById(R.id.articlesOneGalleryTitle);
            articlesOneGalleryTitle.setVisibility(View.VISIBLE);
            articlesOneGalleryTitle.setVisibility(View.VISIBLE);

            ImageGalleryAdapter gallery_image_adapter = new ImageGalleryAdapter(getContext(), imgPath + "thumbs/", galleryUrls);
            galleryGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.gallerieExpandableHeightGridView);
            galleryGrid.setAdapter(gallery_image_adapter);
            // Expanded so the grid takes the height of all its rows inside the scrolling page
            // instead of scrolling by itself.
            galleryGrid.setExpanded(true);

            galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Open the gallery at the clicked image
                    GalleryFragment fragment = new GalleryFragment();
                    // The gallery gets the full-size path (imgPath, without "thumbs/"), the whole
                    // list and the index that was tapped.
                    fragment.setGalleryData(getContext(), imgPath, galleryUrls, position);
                    // This replaces the activity's main container rather than a child, and is
                    // added to the back stack so Back returns to this article.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, fragment).addToBackStack(null).commit();
                }
            });


            galleryGrid.setVisibility(View.VISIBLE);
            galleryGrid.forceLayout();
        }





        // Title
        TextView articlesOneTitle = (TextView)rootView.findViewById(R.id.articlesOneTitle);
        articlesOneTitle.setText(new HtmlFormatter().toSpanned(name));

        // Content
        content_block = (LinearLayout) rootView.findViewById(R.id.articlesOneContent);
        ImageView imageModel;
        TextView tvModel;
        // The body is cut at each "<img>" marker. Pieces that contain ".jpg" or ".png" become
        // images and the rest become text. For example, "Intro<img>pic.jpg<img>More" gives text,
        // then an image loaded from imgPath plus "pic.jpg", then text.
        String[] contents = content.split("<img>");
        for (int i = 0; i < contents.length; i++){
            contents[i] = contents[i].replace("<img>", "");
            if(contents[i].contains(".jpg") || contents[i].contains(".png")) {

                // Get the ImageView, add an ID and add it to the container
                imageModel = new ImageView(getContext());
                // The piece index serves as the view id, so the image view just added can be found
                // again through rootView on the next line.
                imageModel.setId(i);
                content_block.addView(imageModel);
                e_2.b(getContext()).a(imgPath + contents[i]).a(R.drawable.loading_1280_720).d().a((ImageView) rootView.findViewById(imageModel.getId()));


            }else{
                // create a textview
                tvModel = new TextView(getContext());
                tvModel.setText(new HtmlFormatter().toSpanned((String) contents[i]));
                // setTextAppearance(Context, int) is the form for API levels below 23; the
                // single-argument form only exists from API 23.
                if(Build.VERSION.SDK_INT < 23) {
                    tvModel.setTextAppearance(getContext(), R.style.FAJArticleDesc);
                }else{
                    tvModel.setTextAppearance(R.style.FAJArticleDesc);
                }
                // add the textview to the container
                content_block.addView(tvModel);
            }
        }

        // display the coment section
        Fragment comments = new CommentsFragment();
        // The comments section is keyed by the type "articles" and the article's faj_id value.
        Bundle b = new Bundle();
        b.putString("type", "articles");
        b.putString("id", id);
        comments.setArguments(b);


        // add fragment, in this fragment's own manager: it lives and goes with this view
        FragmentTransaction ft_comment = getChildFragmentManager().beginTransaction();
        ft_comment.replace(R.id.commentFragment, comments);
        ft_comment.commit();


        // share button
        FloatingActionButton share = (FloatingActionButton) rootView.findViewById(R.id.articlesOneShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name and fullUrl fields are read at click time; loadArticle has already set
                // them.
                shareArticle(name, fullUrl);
            }
        });

        // check if the internet is on
        NetworkChecker checker = new NetworkChecker(getContext());
        boolean internet_on = checker.isOnline();

        if(internet_on){
            // The offline banner is looked up in the activity's layout, not in rootView, so the
            // host activity's layout must contain it.
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.GONE);
        }else{
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.VISIBLE);
        }


        // AdMob
        MobileAds.initialize(getContext(), getString(R.string.banner_ad_unit_id));

        // Create an ad request.
        adRequest = new AdRequest.Builder().build();

        // Load ads into Banner Ad.
        adView = (NativeExpressAdView) rootView.findViewById(R.id.adView);
        // A new ad request is built and loaded each time the view is created.
        adView.loadAd(adRequest);

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws unless the host activity implements the interface, so this fragment can only be
        // attached to such an activity.
        if (context instanceof OnArticleInteractionListener) {
            listener = (OnArticleInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Runs before onCreateView, so articleId is already set when loadArticle reads it.
            articleId = getArguments().getString("id");
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {

        // Recoverable errors show a short localized toast; any other error shows the result's text
        // in a long toast.
        if(result.isUserRecoverableError()){
            // Recoverable error: show a message
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.youtubePB), Toast.LENGTH_SHORT).show();
            }
        else{
            // Other failure conditions such as the wrong API key etc.
                Toast.makeText(getActivity(),"YouTubePlayer.onInitializationFailure(): " + result.toString(),Toast.LENGTH_LONG).show();
            }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A player restored by the library keeps its earlier state, so the video is cued only on a
        // fresh start; cueVideo prepares the video without starting playback.
        if(!wasRestored){
            // Set the video ID
            youtubePlayer = player;
            youtubePlayer.cueVideo(details.get("youtube"));
        }

    }

    @Override
    public void onMapReady(GoogleMap loadedMap)
    {
        googleMap = loadedMap;

        // Only reached after the map branch in onCreateView has parsed the coordinates; the marker
        // sits at that position and cannot be dragged.
        if(map != null) {
            position = new LatLng(latitude, longitude);
            googleMap.getUiSettings().setZoomControlsEnabled(true);
            googleMap.getUiSettings().setCompassEnabled(true);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
            googleMap.addMarker(new MarkerOptions().position(position).title(markerTitle).draggable(false).visible(true));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) {
            // Resumes the map together with the fragment when the map section exists.
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if (mapView != null) {
            // The map is paused before the fragment's own pause runs.
            mapView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // The map goes with the view it was created in
        if (mapView != null) {
            // Clearing the reference means that if the view is rebuilt for an article without a
            // map, onResume and onPause skip the old map.
            mapView.onDestroy();
            mapView = null;
        }
        super.onDestroyView();
    }

    /**
     * onDetach
     */
    @Override
    public void onDetach() {
       super.onDetach();
       // Dropping the listener means the fragment holds no reference to the activity after it is
       // detached.
       listener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only defers to the superclass.
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnArticleInteractionListener {
    }
}
