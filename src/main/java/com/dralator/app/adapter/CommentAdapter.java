package com.dralator.app.adapter;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row per comment, each text view showing the value of its key.
 */
public class CommentAdapter extends SimpleAdapter {

    public CommentAdapter(Context context, ArrayList<HashMap<String, String>> comments, int layout, String[] from, int[] to) {
        super(context, comments, layout, from, to);
    }
}
