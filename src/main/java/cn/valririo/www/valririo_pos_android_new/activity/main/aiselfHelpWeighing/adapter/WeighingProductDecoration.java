/*
 * Adds the same margin on all four sides of every grid cell. The margin is read from the
 * weighing_product_margin dimension and rounded to whole pixels, so neighbouring cells end up
 * twice that distance apart. Drawing is left to the default behaviour.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.adapter;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class WeighingProductDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // For example, 7.6px becomes 8 and 7.4px becomes 7. The dimension is read again on every
        // call.
        int paddingSize = (int) (ManagerApp.getApp().getResources().getDimension(R.dimen.weighing_product_margin) + 0.5f);//0.5是为了四舍五入
        outRect.left = paddingSize;
        outRect.right = paddingSize;
        outRect.top = paddingSize;
        outRect.bottom = paddingSize;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
    }

}
