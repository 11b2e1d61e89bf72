/*
 * Builds the screen for one reportage from a single database row, read in onCreateView using the
 * id taken from the "id" argument in onCreate. Every value is read straight from the details map
 * rather than copied into fields. The screen shows the header image, an optional gallery, the
 * title, the body text and a share button. It then toggles the activity-wide offline banner and
 * loads an ad.
 */
package com.dralator.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.a.a.e_2;
import com.dralator.app.adapter.HtmlFormatter;
import com.dralator.app.adapter.ImageGalleryAdapter;
import com.dralator.app.database.ReportageDatabase;
import com.dralator.app.network.NetworkChecker;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightGridView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.HashMap;

/**
 * A {@link Fragment} showing one reportage.
 * Activities that contain this fragment must implement the
 * {@link OnReportageInteractionListener} interface.
 */
public class ReportageDetailFragment extends Fragment {

    private OnReportageInteractionListener listener;
    /**
     * Set in onCreate from the "id" argument; it is null if there are no arguments.
     */
    private String reportageId;
    private View rootView;
    private ViewGroup container;
    private ExpandableHeightGridView galleryGrid;

    /**
     * The reportage row; the gallery click handler and the share button read it again after
     * onCreateView returns.
     */
    private HashMap<String, String> details;

    // AdMob
    private NativeExpressAdView adView;
    private AdRequest adRequest;

    /**
     * Load the reportage from the database
     */
    private void loadDetails(){
        // Opens the database for this one read, selects the translation named by R.string.lang,
        // and closes it straight after.
        ReportageDatabase db = new ReportageDatabase(getContext());
        db.setLanguage(getActivity().getResources().getString(R.string.lang));
        details = db.getReportageById(reportageId);
        db.close();
    }

    /**
     * Share a reportage
     * @param name of the reportage
     * @param link of the reportage
     */
    private void shareReportage(String name, String link){
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // For example, the name Osaka and the link L give the body "Osaka : L".
        String shareBody = name + " : " + link;

        shareIntent.putExtra(Intent.EXTRA_SUBJECT, name);
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareBody);

        // The user picks the receiving app through a chooser titled with R.string.shareIt_via.
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.shareIt_via)));
    }

    public ReportageDetailFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // A missing action bar makes setTitle throw a NullPointerException; it is swallowed, so
        // the rest of the view is still built.
        try {
            getActivity().getSupportActionBar().setTitle(getString(R.string.toolbarReportages));
        }catch (NullPointerException e){

        }

        // Must run before the reads of details below.
        loadDetails();

        this.container = container;
        rootView = inflater.inflate(R.layout.fragment_one_reportage, this.container, false);

        // display the image
        ImageView reportagesOneImg = (ImageView) rootView.findViewById(R.id.reportagesOneImg);
        // The header image address is the "img_path" value and the "img" value joined with no
        // separator.
        e_2.b(getContext()).a(details.get("img_path") + details.get("img")).a(reportagesOneImg);

        // display gallery
        final String[] galleryUrls = details.get("gallerie").split(";");
        // "gallerie" holds semicolon-separated file names. An empty value splits into a single
        // empty element, which this test rejects, so the gallery stays hidden. For example,
        // "a.jpg;b.jpg" shows two thumbnails.
        if (galleryUrls.length > 0 && !galleryUrls[0].equals("")) {

            // create a title
            TextView reportagesOneGalleryTitle = (TextView) rootView.findViewById(R.id.reportagesOneGalleryTitle);
            reportagesOneGalleryTitle.setVisibility(View.VISIBLE);

            // Thumbnails come from the "thumbs/" folder under img_path, while the full gallery
            // below uses img_path itself.
            ImageGalleryAdapter gallery_image_adapter = new ImageGalleryAdapter(getContext(), details.get("img_path") + "thumbs/", galleryUrls);
            galleryGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.gallerieExpandableHeightGridView);
            galleryGrid.setAdapter(gallery_image_adapter);
            galleryGrid.setExpanded(true);

            galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    // Open the gallery at the clicked image
                    GalleryFragment fragment = new GalleryFragment();
                    // Opens the gallery at the tapped index with the full list; the transaction
                    // goes on the back stack so Back returns here.
                    fragment.setGalleryData(getContext(), details.get("img_path"), galleryUrls, position);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, fragment).addToBackStack(null).commit();
                }
            });


            galleryGrid.setVisibility(View.VISIBLE);
            galleryGrid.forceLayout();
        }

        // display title
        TextView reportagesOneTitle = (TextView)rootView.findViewById(R.id.reportagesOneTitle);
        reportagesOneTitle.setText(new HtmlFormatter().toSpanned(details.get("name")));

        // display content
        TextView reportagesOneContent = (TextView)rootView.findViewById(R.id.reportagesOneContent);
        // Unlike articles, the whole body is one TextView rendered through HtmlFormatter, without
        // any image splitting.
        reportagesOneContent.setText(new HtmlFormatter().toSpanned(details.get("content")));


        // share button
        FloatingActionButton share = (FloatingActionButton) rootView.findViewById(R.id.reportagesOneShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name and link are read from details when the button is clicked.
                shareReportage(details.get("name"), details.get("full_url"));
            }
        });

        // check if the internet is on
        NetworkChecker checker = new NetworkChecker(getContext());
        boolean internet_on = checker.isOnline();

        if(internet_on){
            // The offline banner belongs to the activity's layout, so the host activity must
            // contain main_no_internet_message.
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
        // Throws unless the host activity implements the interface, so this fragment cannot be
        // attached to any other activity.
        if (context instanceof OnReportageInteractionListener) {
            listener = (OnReportageInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Runs before onCreateView, so reportageId is ready when loadDetails uses it.
            reportageId = getArguments().getString("id");
        }
    }

    /**
     * onDetach
     */
    @Override
    public void onDetach() {
       super.onDetach();
       // Dropping the listener means the activity is no longer referenced after the fragment is
       // detached.
       listener = null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnReportageInteractionListener {
    }
}
