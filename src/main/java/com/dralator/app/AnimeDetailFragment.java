/*
 * Shows one anime read from AnimeDatabase in the app's language, using the reportage detail
 * layout. onCreate copies the "id" argument into animeId, and onCreateView then loads the detail
 * map and fills the views from it: header image, an optional gallery grid that opens
 * GalleryFragment at the tapped image, the title and content rendered as HTML, a child
 * CommentsFragment, a share button, the offline banner and an ad. Everything the view reads comes
 * from that one map, loaded once for each view creation.
 */
package com.dralator.app;

import android.content.Context;
import android.content.Intent;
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
import com.dralator.app.database.AnimeDatabase;
import com.dralator.app.network.NetworkChecker;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightGridView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.HashMap;

/**
 * A {@link Fragment} showing one anime, laid out as a reportage is in ReportageDetailFragment, with the
 * comments of type "animes" below it.
 */
public class AnimeDetailFragment extends Fragment {

    private FragmentListener listener;
    private String animeId;
    private HashMap<String, String> details;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            getActivity().getSupportActionBar().setTitle(getString(R.string.toolbarAnimes));
        } catch (NullPointerException e) {
            // No action bar to set the title on
        }

        AnimeDatabase db = new AnimeDatabase(getContext());
        db.setLanguage(getActivity().getResources().getString(R.string.lang));
        // animeId is null when no argument bundle was given. The map must hold "img_path", "img",
        // "gallerie", "name", "content", "full_url" and "faj_id", and "gallerie" must be non-null
        // because it is split below.
        details = db.getAnimeById(animeId);
        db.close();

        View rootView = inflater.inflate(R.layout.fragment_one_reportage, container, false);

        // The address is "img_path" and "img" joined with nothing between them, so one of the two
        // must carry the separator.
        e_2.b(getContext()).a(details.get("img_path") + details.get("img")).a((ImageView) rootView.findViewById(R.id.reportagesOneImg));

        // Thumbnails come from "thumbs/" under img_path; the viewer opened on click uses img_path.
        final String[] galleryUrls = details.get("gallerie").split(";");
        // Splitting an empty string gives a one-element array holding "", so that case means there
        // is no gallery. For example, "a.jpg;b.jpg" gives two tiles, while "" leaves the title and
        // grid hidden.
        if (galleryUrls.length > 0 && !galleryUrls[0].equals("")) {
            rootView.findViewById(R.id.reportagesOneGalleryTitle).setVisibility(View.VISIBLE);
            ExpandableHeightGridView galleryGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.gallerieExpandableHeightGridView);
            galleryGrid.setAdapter(new ImageGalleryAdapter(getContext(), details.get("img_path") + "thumbs/", galleryUrls));
            galleryGrid.setExpanded(true);
            galleryGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    GalleryFragment fragment = new GalleryFragment();
                    // position indexes galleryUrls, the same array the adapter was built from, so
                    // the viewer opens at the tapped image.
                    fragment.setGalleryData(getContext(), details.get("img_path"), galleryUrls, position);
                    // The transaction is added to the back stack so that Back returns to this
                    // anime.
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.FragmentContainer, fragment).addToBackStack(null).commit();
                }
            });
            galleryGrid.setVisibility(View.VISIBLE);
        }

        ((TextView) rootView.findViewById(R.id.reportagesOneTitle)).setText(new HtmlFormatter().toSpanned(details.get("name")));
        ((TextView) rootView.findViewById(R.id.reportagesOneContent)).setText(new HtmlFormatter().toSpanned(details.get("content")));

        // Comment section
        Fragment comments = new CommentsFragment();
        Bundle b = new Bundle();
        b.putString("type", "animes");
        // Comments are keyed by the stored "faj_id" value, not by the animeId argument.
        b.putString("id", details.get("faj_id"));
        comments.setArguments(b);
        // The child fragment manager ties the comments to this fragment's lifecycle.
        // CommentsFragment's onAttach also requires the host activity to implement its
        // CommentListener.
        getChildFragmentManager().beginTransaction().replace(R.id.commentFragment, comments).commit();

        FloatingActionButton share = (FloatingActionButton) rootView.findViewById(R.id.reportagesOneShare);
        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, details.get("name"));
                // The name and link are read from details at click time, for example "Name :
                // link".
                shareIntent.putExtra(Intent.EXTRA_TEXT, details.get("name") + " : " + details.get("full_url"));
                startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.shareIt_via)));
            }
        });

        boolean internetOn = new NetworkChecker(getContext()).isOnline();
        // The banner is in the activity layout, so every host activity must contain
        // main_no_internet_message.
        getActivity().findViewById(R.id.main_no_internet_message).setVisibility(internetOn ? View.GONE : View.VISIBLE);

        MobileAds.initialize(getContext(), getString(R.string.banner_ad_unit_id));
        ((NativeExpressAdView) rootView.findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // FragmentListener declares no methods. The host only has to implement it, otherwise
        // attaching fails at once.
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            animeId = getArguments().getString("id");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public interface AnimeListener {
    }

    public interface FragmentListener {
    }
}
