/*
 * Gates the pager's touch handling on one flag. While it is false, the pager neither takes touches
 * from its pages nor handles them itself, so no swipe changes the page.
 */
package cn.valririo.www.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be turned off (setScrollable(false)); pages still change in code. */
public class ScrollControlViewPager extends ViewPager {

    private boolean scrollable = true;

    public ScrollControlViewPager(Context context) {
        super(context);
    }

    public ScrollControlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false leaves the touches to the page's own views, so taps inside pages still
        // work.
        return scrollable && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While not scrollable, super is not called, so the pager tracks no drag.
        return scrollable && super.onTouchEvent(ev);
    }
}
