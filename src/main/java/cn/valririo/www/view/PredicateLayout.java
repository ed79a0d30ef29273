/*
 * Places visible children in rows from left to right and starts a new row when the next child
 * would pass the usable width. onMeasure and onLayout apply the same wrap rule and margins, so the
 * rows laid out fill exactly the measured height. GONE children take no space. setViewMargin
 * converts dp to pixels and requests a new layout.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out left to right, wrapping to a new line when a row is full (tags, labels). */
public class PredicateLayout extends ViewGroup {

    /**
     * Pixel margins set by setViewMargin; all four are zero until it is called.
     */
    private int marginLeft;
    private int marginTop;
    private int marginRight;
    private int marginBottom;

    public PredicateLayout(Context context) {
        super(context);
    }

    public PredicateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Space around each child, in dp. */
    public void setViewMargin(int left, int top, int right, int bottom) {
        // Example: 4dp at density 2.75 rounds to 11px.
        float d = getResources().getDisplayMetrics().density;
        marginLeft = Math.round(left * d);
        marginTop = Math.round(top * d);
        marginRight = Math.round(right * d);
        marginBottom = Math.round(bottom * d);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit, every child stays on one row.
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int lineHeight = 0;
        int height = 0;
        int width = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxWidth), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            int w = child.getMeasuredWidth() + marginLeft + marginRight;
            int h = child.getMeasuredHeight() + marginTop + marginBottom;
            // A child that starts a row never wraps (x > 0), so one wider than the row gets its
            // own row. Example: maxWidth 300 and slots of 120: x goes 120, 240, then 240 + 120 =
            // 360 > 300, so the row height is added and x restarts at 120.
            if (x > 0 && x + w > maxWidth) {
                height += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            x += w;
            // width records the widest row.
            width = Math.max(width, x);
            lineHeight = Math.max(lineHeight, h);
        }
        height += lineHeight;
        // EXACTLY keeps the given width. Otherwise the content width plus padding is used, and
        // resolveSize caps it at an AT_MOST limit.
        int measuredWidth = widthMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec)
                : width + getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(resolveSize(measuredWidth, widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows wrap against the width actually laid out, which can differ from the one measured
        // against, e.g. after UNSPECIFIED measuring.
        int maxWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int cw = child.getMeasuredWidth();
            int ch = child.getMeasuredHeight();
            int w = cw + marginLeft + marginRight;
            if (x > 0 && x + w > maxWidth) {
                y += lineHeight;
                x = 0;
                lineHeight = 0;
            }
            // Padding offsets the whole flow; the margins offset the child inside its slot.
            int left = getPaddingLeft() + x + marginLeft;
            int top = getPaddingTop() + y + marginTop;
            child.layout(left, top, left + cw, top + ch);
            x += w;
            // A row is as tall as its tallest slot, vertical margins included.
            lineHeight = Math.max(lineHeight, ch + marginTop + marginBottom);
        }
    }
}
