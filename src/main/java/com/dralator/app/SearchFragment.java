/*
 * Searches articles as the user types. Every text change calls search, which queries the database,
 * shows the number of hits and replaces the grid adapter with one built from the new list. The
 * results field links search to the click handler, which opens ArticleDetailFragment for the
 * tapped row's "id". The offline banner in the activity is set once, when the view is created.
 */
package com.dralator.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.dralator.app.adapter.NameImageAdapter;
import com.dralator.app.database.ArticleDatabase;
import com.dralator.app.network.NetworkChecker;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A {@link Fragment} searching the articles.
 * Activities that contain this fragment must implement the
 * {@link OnSearchInteractionListener} interface.
 */
public class SearchFragment extends Fragment {

    private OnSearchInteractionListener listener;

    // search results
    private ArrayList<HashMap<String, String>> results;
    /**
     * The grid is shown expanded, and its item positions index into results.
     */
    private ExpandableHeightGridView resultsGrid;
    private EditText searchInput;
    private TextView resultsCount;
    private View rootView;

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_search, container, false);
        try {
            getActivity().getSupportActionBar().setTitle(getString(R.string.toolbarSearch));
        }catch (NullPointerException e){

        }


        searchInput = (EditText)rootView.findViewById(R.id.searchInput);
        // afterTextChanged fires on every edit, including deletions; an empty box passes an empty
        // string to search as is.
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                search(editable.toString());
            }
        });


        resultsGrid = (ExpandableHeightGridView) rootView.findViewById(R.id.resultsExpandableHeightGridView);
        resultsGrid.setClickable(true);
        resultsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

                resultsGrid.getItemAtPosition(position);
                // Create new fragment
                Fragment newFragment = new ArticleDetailFragment();
                Bundle arg = new Bundle();
                // position indexes results directly because the adapter was built from the same
                // list; the result rows carry their id under "id".
                arg.putString("id", results.get(position).get("id"));
                newFragment.setArguments(arg);

               // Uses the activity's manager to replace the main container, and adds the
               // transaction to the back stack so Back returns to the search.
               FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

                // Show the article in the fragment container
                // and add the transaction to the back stack
                transaction.replace(R.id.FragmentContainer, newFragment).addToBackStack(null).commit();
            }
        });

        // check if the internet is on
        NetworkChecker checker = new NetworkChecker(getContext());
        boolean internet_on = checker.isOnline();

        if(internet_on){
            // The banner is looked up in the activity's layout, not in rootView.
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.GONE);
        }else{
            getActivity().findViewById(R.id.main_no_internet_message).setVisibility(View.VISIBLE);
        }

        return rootView;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnSearchInteractionListener) {
            listener = (OnSearchInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    /**
     * onDetach
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    public void search(String input){
        // The database is opened, queried and closed once per keystroke, in the language given by
        // R.string.lang.
        ArticleDatabase db = new ArticleDatabase(getContext());
        db.setLanguage(getActivity().getResources().getString(R.string.lang));
        results = db.searchArticles(input);
        db.close();

        // display number of results
        resultsCount = (TextView)rootView.findViewById(R.id.searchNbResults);

        // The count is followed by a space and the localized label, for example "3 " followed by
        // R.string.nbResults.
        String infoDisplayed = results.size() + " " + getActivity().getResources().getString(R.string.nbResults);

        resultsCount.setText(infoDisplayed);


        // Each row's "name" and "img" values are bound, in that order, to R.id.name and R.id.img
        // in list_small.
        NameImageAdapter adapter = new NameImageAdapter(
                getContext(),
                results,
                R.layout.list_small,
                new String[] { "name", "img" },
                new int[] { R.id.name, R.id.img }
                );

        // A new adapter is built on every search, so the grid always shows the latest list, even
        // an empty one.
        resultsGrid.invalidate();

        // Assign adapter to GridView
        resultsGrid.setAdapter(adapter);
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface OnSearchInteractionListener {
    }

}
