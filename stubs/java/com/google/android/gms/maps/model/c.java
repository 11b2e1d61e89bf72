// Stand-in for the Maps Marker (model.c): carries its tag.
package com.google.android.gms.maps.model;

public class c {
    private Object tag;

    /** setTag */
    public void a(Object tag) {
        this.tag = tag;
    }

    /** getTag */
    public Object a() {
        return tag;
    }
}
