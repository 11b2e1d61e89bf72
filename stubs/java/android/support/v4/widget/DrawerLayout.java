// Stand-in for the support library's DrawerLayout: a FrameLayout whose child with a layout_gravity is the drawer, hidden until opened.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        drawer().setVisibility(GONE);
    }

    private View drawer() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).gravity != LayoutParams.UNSPECIFIED_GRAVITY) {
                return child;
            }
        }
        throw new IllegalStateException("DrawerLayout needs a child with a layout_gravity");
    }

    /** The toggle needs no drawer callbacks here. */
    public void addDrawerListener(android.support.v7.app.ActionBarDrawerToggle toggle) {
    }

    public void openDrawer(int gravity) {
        drawer().setVisibility(VISIBLE);
        drawer().bringToFront();
    }

    public void closeDrawers() {
        drawer().setVisibility(GONE);
    }

    /**
     * The gravity is ignored and the one drawer closes; the support library throws
     * IllegalArgumentException when no drawer has that gravity.
     */
    public void closeDrawer(int gravity) {
        closeDrawers();
    }

    public boolean isDrawerOpen(int gravity) {
        return drawer().getVisibility() == VISIBLE;
    }
}
