// Stand-in for recyclerview-flexibledivider's VerticalDividerItemDecoration (no registry serves it):
// a vertical divider of the given colour and width between the items of a horizontal list. The
// builder keeps the short method names the app calls: j(color) sets the colour, n(dimenRes) the width.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class VerticalDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int width;

    VerticalDividerItemDecoration(int color, int width) {
        paint.setColor(color);
        this.width = width;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        boolean last = adapter == null || position == adapter.getItemCount() - 1;
        outRect.set(0, 0, last ? 0 : width, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            int left = child.getRight();
            c.drawRect(left, child.getTop(), left + width, child.getBottom(), paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int color;
        private int width;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder j(int color) {
            this.color = color;
            return this;
        }

        public Builder n(int dimenRes) {
            this.width = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        public VerticalDividerItemDecoration build() {
            return new VerticalDividerItemDecoration(color, width);
        }
    }
}
