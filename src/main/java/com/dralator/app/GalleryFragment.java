/*
 * Shows a swipeable pager of images that opens at a chosen position. setGalleryData must be called
 * before the view is built, because onCreateView passes the stored title, image urls and position
 * to GalleryPagerAdapter and opens the pager at that position.
 */
package com.dralator.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dralator.app.adapter.GalleryPagerAdapter;

public class GalleryFragment extends Fragment {

    private View rootView;
    private GalleryListener listener;
    private Context context;
    private String title;
    private String[] imageUrls;
    private int position;
    private ViewPager pager;

    public GalleryFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        final GalleryPagerAdapter pagerAdapter = new GalleryPagerAdapter(
                getContext(), title, imageUrls, position
        );
        pager = (ViewPager) rootView.findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        // Opens at the stored page; without setGalleryData, position keeps its default of 0.
        pager.setCurrentItem(position);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement GalleryListener, otherwise attaching throws.
        if (context instanceof GalleryListener) {
            listener = (GalleryListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void setGalleryData(Context context, String title, String[] imageUrls, int position) {
        this.context = context;
        this.title = title;
        this.imageUrls = imageUrls;
        this.position = position;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        // The pager is hidden when the host goes away.
        pager.setVisibility(View.GONE);
    }

    public interface GalleryListener {

    }
}
