/*
 * Draws a solid divider between RecyclerView rows. getItemOffsets reserves a gap of the given
 * height under each row except the last. onDraw then fills that gap for each visible child with
 * the stored paint, inset by the margin from the padded left and right edges. Both methods use the
 * same last-row test against the adapter's item count, so a row gets a drawn divider exactly where
 * space was reserved.
 */
package cn.valririo.www.valririo_pos_android_new.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A divider of the given colour and height (px) under each row but the last, inset by margin (px)
 * on both sides.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    /**
     * Shared by every draw call; only its colour is set, once, in the constructor.
     */
    private final Paint paint = new Paint();
    private final int height;
    private final int margin;

    public RecyclerViewItemDecoration(int color, int height, int margin) {
        paint.setColor(color);
        this.height = height;
        this.margin = margin;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // getChildAdapterPosition returns NO_POSITION (−1) for a view with no adapter position.
        // When the adapter is empty, itemCount − 1 is also −1, so such a view is treated as last.
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        // With no adapter attached, last is false, so every row gets a gap. With 5 items, the row
        // at position 4 gets none.
        boolean last = adapter != null && position == adapter.getItemCount() - 1;
        // Only the bottom offset is set, so rows keep their own left, top and right spacing.
        outRect.set(0, 0, 0, last ? 0 : height);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // The drawn line spans the padded content width minus margin on each side.
        int left = parent.getPaddingLeft() + margin;
        int right = parent.getWidth() - parent.getPaddingRight() - margin;
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // This repeats the test in getItemOffsets, so no divider is painted under the last
            // row, where no gap was reserved.
            if (adapter != null && position == adapter.getItemCount() - 1) {
                continue;
            }
            // The rectangle starts at the child's bottom edge and fills the reserved gap. onDraw
            // runs beneath the item views, so the rows paint over anything that overlaps them.
            int top = child.getBottom();
            canvas.drawRect(left, top, right, top + height, paint);
        }
    }
}
