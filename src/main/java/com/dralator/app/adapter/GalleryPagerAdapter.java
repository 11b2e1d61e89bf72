/*
 * Feeds a pager one full-screen image per name, each page built on demand and removed when the
 * pager lets it go.
 */
package com.dralator.app.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.a.a.e_2;

/**
 * One page per gallery image, each showing the full image at path followed by its name.
 */
public class GalleryPagerAdapter extends PagerAdapter {

    private final Context context;
    private final String path;
    private final String[] names;

    public GalleryPagerAdapter(Context context, String path, String[] names, int position) {
        this.context = context;
        this.path = path;
        this.names = names;
    }

    @Override
    public int getCount() {
        // One page per name; an empty array gives an empty pager.
        return names.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView page = new ImageView(context);
        page.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The address is path plus the name, e.g. "img/" and "g2.png" give "img/g2.png".
        e_2.b(context).a(path + names[position]).a(page);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object page) {
        // Removes the same ImageView that instantiateItem added and returned as the page's key.
        container.removeView((ImageView) page);
    }
}
