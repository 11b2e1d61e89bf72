package com.dralator.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.a.a.e_2;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Grid cells built from a list of maps: each text view gets the text of its key, and each image
 * view the picture at the entry's "img_path" followed by the value of its key.
 */
public class NameImageAdapter extends SimpleAdapter {

    private final Context context;
    private final ArrayList<HashMap<String, String>> items;
    private final String[] from;
    private final int[] to;

    public NameImageAdapter(Context context, ArrayList<HashMap<String, String>> items, int layout, String[] from, int[] to) {
        super(context, items, layout, from, to);
        this.context = context;
        this.items = items;
        this.from = from;
        this.to = to;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        for (int i = 0; i < to.length; i++) {
            View target = view.findViewById(to[i]);
            if (target instanceof ImageView) {
                e_2.b(context).a(items.get(position).get("img_path") + items.get(position).get(from[i])).a((ImageView) target);
            }
        }
        return view;
    }

    /** Images are loaded in getView, where the entry's path is known. */
    @Override
    public void setViewImage(ImageView view, String value) {
    }
}
