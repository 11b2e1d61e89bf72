/*
 * Shows one fixed weather page in a web view built in code, with no layout file; the host activity
 * must implement FragmentListener, or onAttach throws.
 */
package com.dralator.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The drawer's weather entry: the content server's weather page in a web view.
 */
public class WeatherFragment extends Fragment {

    private FragmentListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            getActivity().getSupportActionBar().setTitle(getString(R.string.menu_weather));
        } catch (NullPointerException e) {
            // No action bar to set the title on
        }
        WebView webView = new WebView(getContext());
        // With a WebViewClient set, links the page opens load inside this view instead of an
        // outside browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl("https://content.example/app/weather");
        // The web view itself is the fragment's whole view.
        return webView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof FragmentListener) {
            listener = (FragmentListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement FragmentListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity.
        listener = null;
    }

    public interface FragmentListener {
    }
}
