/*
 * Feeds a grid the thumbnails of a gallery, one cell per image name, with the name itself as the
 * item and its position as the id.
 */
package com.dralator.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.a.a.e_2;

/**
 * The gallery grid: one thumbnail per image name, loaded from the thumbnails path.
 */
public class ImageGalleryAdapter extends BaseAdapter {

    private final Context context;
    private final String thumbsPath;
    private final String[] names;

    public ImageGalleryAdapter(Context context, String thumbsPath, String[] names) {
        this.context = context;
        this.thumbsPath = thumbsPath;
        this.names = names;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id stays tied to its image only while the names array is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView thumb = new ImageView(context);
        // Every cell spans the column width and is 200 pixels tall; CENTER_CROP fills it and cuts
        // what overflows.
        thumb.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 200));
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The thumbnail address is thumbsPath followed by the name.
        e_2.b(context).a(thumbsPath + names[position]).a(thumb);
        return thumb;
    }
}
