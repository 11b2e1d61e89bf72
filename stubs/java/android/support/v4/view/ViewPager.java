// Stand-in for the support library's ViewPager: shows one page of its adapter; a horizontal swipe moves a page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class ViewPager extends FrameLayout {
    private PagerAdapter adapter;
    private int current;
    private Object page;
    private float downX;
    private final int slop;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** Like the real one, makes no page before it is shown or asked for one. */
    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        page = null;
        removeAllViews();
        if (isAttachedToWindow()) {
            setCurrentItem(0);
        }
    }

    public void setCurrentItem(int item) {
        // An index out of range is ignored, where the support library clamps it to the first or
        // last page.
        if (adapter == null || item < 0 || item >= adapter.getCount()) {
            return;
        }
        if (page != null) {
            adapter.destroyItem(this, current, page);
        }
        current = item;
        // Only the current page exists; the support library also keeps a page on each side.
        page = adapter.instantiateItem(this, item);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (page == null) {
            setCurrentItem(current);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > slop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(ev.getX() - downX) > slop) {
            setCurrentItem(ev.getX() < downX ? current + 1 : current - 1);
        }
        return true;
    }
}
