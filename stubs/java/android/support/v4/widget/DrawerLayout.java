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

    /** addDrawerListener: the toggle needs no drawer callbacks here. */
    public void a(android.support.v7.a.b toggle) {
    }

    public void openDrawer(int gravity) {
        drawer().setVisibility(VISIBLE);
        drawer().bringToFront();
    }

    /** closeDrawers */
    public void b() {
        drawer().setVisibility(GONE);
    }

    /** closeDrawer */
    public void f(int gravity) {
        b();
    }

    /** isDrawerOpen */
    public boolean g(int gravity) {
        return drawer().getVisibility() == VISIBLE;
    }
}
