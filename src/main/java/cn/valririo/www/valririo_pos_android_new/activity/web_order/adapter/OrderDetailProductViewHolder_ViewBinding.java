/*
 * Binds the six text view fields of an OrderDetailProductViewHolder to their ids in the row view
 * and clears them on unbind. The constructor runs on the UI thread, and unbind works only once.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class OrderDetailProductViewHolder_ViewBinding implements Unbinder {
    private OrderDetailProductViewHolder target;

    @UiThread
    public OrderDetailProductViewHolder_ViewBinding(OrderDetailProductViewHolder target, View source) {
        this.target = target;

        // Each lookup throws IllegalStateException if the id is missing or the view is not a
        // TextView.
        target.productNameTv = Utils.findRequiredViewAsType(source, R.id.product_name_tv, "field 'productNameTv'", TextView.class);
        target.productQtyTv = Utils.findRequiredViewAsType(source, R.id.product_qty_tv, "field 'productQtyTv'", TextView.class);
        target.productPriceTv = Utils.findRequiredViewAsType(source, R.id.product_price_tv, "field 'productPriceTv'", TextView.class);
        target.productTotalTv = Utils.findRequiredViewAsType(source, R.id.product_total_tv, "field 'productTotalTv'", TextView.class);
        target.productCommentTv = Utils.findRequiredViewAsType(source, R.id.product_comment_tv, "field 'productCommentTv'", TextView.class);
        target.refundSuccessTv = Utils.findRequiredViewAsType(source, R.id.refund_success_tv, "field 'refundSuccessTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        OrderDetailProductViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Dropping the target first makes a second unbind throw at the check above.
        this.target = null;

        // After this the holder's text fields are null, so bindItem must not run on this holder
        // again.
        target.productNameTv = null;
        target.productQtyTv = null;
        target.productPriceTv = null;
        target.productTotalTv = null;
        target.productCommentTv = null;
        target.refundSuccessTv = null;
    }
}
