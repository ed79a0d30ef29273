/*
 * Binds each view field of an OrderDetailCheckoutViewHolder to the view with its id inside the
 * item's root view, and clears the same fields again on unbind. The constructor must run on the UI
 * thread. Unbind may be called only once, because it drops the target reference and throws on a
 * second call. Each field assigned in the constructor is cleared in unbind, in the same order, so
 * adding or removing a binding means editing both lists.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

public class OrderDetailCheckoutViewHolder_ViewBinding implements Unbinder {
    /**
     * Set in the constructor and nulled by unbind; a null value marks the bindings as already
     * cleared.
     */
    private OrderDetailCheckoutViewHolder target;

    @UiThread
    public OrderDetailCheckoutViewHolder_ViewBinding(OrderDetailCheckoutViewHolder target, View source) {
        this.target = target;

        // findRequiredView throws IllegalStateException when the id is absent from source; the
        // quoted field string only names the field in that message. itemDecorationView needs no
        // cast, so it stays a plain View.
        target.itemDecorationView = Utils.findRequiredView(source, R.id.item_decoration_view, "field 'itemDecorationView'");
        // findRequiredViewAsType also casts the view and throws if it is not of the given class.
        // Changing a widget type in the layout therefore means changing the class argument and the
        // field type together.
        target.remarkStrTv = Utils.findRequiredViewAsType(source, R.id.remark_str_tv, "field 'remarkStrTv'", TextView.class);
        target.totalQtyTv = Utils.findRequiredViewAsType(source, R.id.total_qty_tv, "field 'totalQtyTv'", TextView.class);
        target.originalAmountTv = Utils.findRequiredViewAsType(source, R.id.original_amount_tv, "field 'originalAmountTv'", TextView.class);
        target.discountTv = Utils.findRequiredViewAsType(source, R.id.discount_tv, "field 'discountTv'", TextView.class);
        target.amountTv = Utils.findRequiredViewAsType(source, R.id.amount_tv, "field 'amountTv'", TextView.class);
        target.payTypeTv = Utils.findRequiredViewAsType(source, R.id.pay_type_tv, "field 'payTypeTv'", TextView.class);
        // The id is pay_toatl_tv while the field is payTotalTv; renaming either side means editing
        // this line.
        target.payTotalTv = Utils.findRequiredViewAsType(source, R.id.pay_toatl_tv, "field 'payTotalTv'", TextView.class);
        target.orderCancelTv = Utils.findRequiredViewAsType(source, R.id.order_cancel_tv, "field 'orderCancelTv'", TextView.class);
        target.orderReceiveTv = Utils.findRequiredViewAsType(source, R.id.order_receive_tv, "field 'orderReceiveTv'", TextView.class);
        target.orderKdsTv = Utils.findRequiredViewAsType(source, R.id.order_kds_tv, "field 'orderKdsTv'", TextView.class);
        target.orderDeliveryTv = Utils.findRequiredViewAsType(source, R.id.order_delivery_tv, "field 'orderDeliveryTv'", TextView.class);
        target.orderCheckoutTv = Utils.findRequiredViewAsType(source, R.id.order_checkout_tv, "field 'orderCheckoutTv'", TextView.class);
        target.sourcekeyTv = Utils.findRequiredViewAsType(source, R.id.sourcekey_tv, "field 'sourcekeyTv'", TextView.class);
        target.deliveryPlatformTv = Utils.findRequiredViewAsType(source, R.id.delivery_platform_tv, "field 'deliveryPlatformTv'", TextView.class);
        target.deliveryOrderNoTv = Utils.findRequiredViewAsType(source, R.id.delivery_order_no_tv, "field 'deliveryOrderNoTv'", TextView.class);
        target.orderReprintTv = Utils.findRequiredViewAsType(source, R.id.order_reprint_tv, "field 'orderReprintTv'", TextView.class);
        target.typeDeliverTv = Utils.findRequiredViewAsType(source, R.id.type_deliver_tv, "field 'typeDeliverTv'", TextView.class);
        target.checkoutDeliverTv = Utils.findRequiredViewAsType(source, R.id.checkout_deliver_tv, "field 'checkoutDeliverTv'", TextView.class);
        // payDeliverTv is bound to receive_deliver_tv, not to an id built from its own name.
        target.payDeliverTv = Utils.findRequiredViewAsType(source, R.id.receive_deliver_tv, "field 'payDeliverTv'", TextView.class);
        target.takeDeliverTv = Utils.findRequiredViewAsType(source, R.id.take_deliver_tv, "field 'takeDeliverTv'", TextView.class);
        target.successDeliverTv = Utils.findRequiredViewAsType(source, R.id.success_deliver_tv, "field 'successDeliverTv'", TextView.class);
        // lineDivider is also kept as a plain View.
        target.lineDivider = Utils.findRequiredView(source, R.id.line_divider, "field 'lineDivider'");
        // CancelResultCallback hides this container with GONE when a cancel succeeds with
        // cancelOnly set.
        target.llDeliver = Utils.findRequiredViewAsType(source, R.id.ll_deliver, "field 'llDeliver'", LinearLayout.class);
        // ivAllow1 to ivAllow3 are bound as ImageView; nothing in this class sets their content.
        target.ivAllow1 = Utils.findRequiredViewAsType(source, R.id.iv_allow1, "field 'ivAllow1'", ImageView.class);
        target.ivAllow2 = Utils.findRequiredViewAsType(source, R.id.iv_allow2, "field 'ivAllow2'", ImageView.class);
        target.ivAllow3 = Utils.findRequiredViewAsType(source, R.id.iv_allow3, "field 'ivAllow3'", ImageView.class);
        // llCheckoutDeliver, llReceiveDeliver, llTakeDeliver and llDeliverSuccess are cast to
        // LinearLayout, so each of these layout ids must stay a LinearLayout or the binding
        // throws.
        target.llCheckoutDeliver = Utils.findRequiredViewAsType(source, R.id.ll_checkout_deliver, "field 'llCheckoutDeliver'", LinearLayout.class);
        target.llReceiveDeliver = Utils.findRequiredViewAsType(source, R.id.ll_receive_deliver, "field 'llReceiveDeliver'", LinearLayout.class);
        target.llTakeDeliver = Utils.findRequiredViewAsType(source, R.id.ll_take_deliver, "field 'llTakeDeliver'", LinearLayout.class);
        target.llDeliverSuccess = Utils.findRequiredViewAsType(source, R.id.ll_deliver_success, "field 'llDeliverSuccess'", LinearLayout.class);
        target.failDeliverTv = Utils.findRequiredViewAsType(source, R.id.fail_deliver_tv, "field 'failDeliverTv'", TextView.class);
        target.redeliverTv = Utils.findRequiredViewAsType(source, R.id.redeliver_tv, "field 'redeliverTv'", TextView.class);
        // CancelDeliverCallback posts its reason-picking step on this view, so it must be bound
        // before any cancel-reason reply arrives.
        target.llDeliverCancel = Utils.findRequiredViewAsType(source, R.id.ll_deliver_cancel, "field 'llDeliverCancel'", LinearLayout.class);
        target.cancelDeliverTv = Utils.findRequiredViewAsType(source, R.id.cancel_deliver_tv, "field 'cancelDeliverTv'", TextView.class);
        target.deliverInfoTv = Utils.findRequiredViewAsType(source, R.id.deliver_info_tv, "field 'deliverInfoTv'", TextView.class);
        // hangOrderLL, hangOrderTv and hangOrderIv bind the hang-order row's container, text and
        // image views.
        target.hangOrderLL = Utils.findRequiredViewAsType(source, R.id.hang_order_ll, "field 'hangOrderLL'", LinearLayout.class);
        target.hangOrderTv = Utils.findRequiredViewAsType(source, R.id.hang_order_tv, "field 'hangOrderTv'", TextView.class);
        target.hangOrderIv = Utils.findRequiredViewAsType(source, R.id.hang_order_iv, "field 'hangOrderIv'", ImageView.class);
        // The field is orderkdsLl with a lower-case k, unlike orderKdsTv and orderKdsIv; the id is
        // order_kds_ll.
        target.orderkdsLl = Utils.findRequiredViewAsType(source, R.id.order_kds_ll, "field 'orderkdsLl'", LinearLayout.class);
        target.orderKdsIv = Utils.findRequiredViewAsType(source, R.id.order_kds_iv, "field 'orderKdsIv'", ImageView.class);
        target.wxTakeFoodNoticeTv = Utils.findRequiredViewAsType(source, R.id.wx_take_food_notice_tv, "field 'wxTakeFoodNoticeTv'", TextView.class);
        // The invoice row is bound as one LinearLayout and two TextViews.
        target.invoicedLl = Utils.findRequiredViewAsType(source, R.id.invoiced_ll, "field 'invoicedLl'", LinearLayout.class);
        target.invoicedTypeTv = Utils.findRequiredViewAsType(source, R.id.invoiced_type_tv, "field 'invoicedTypeTv'", TextView.class);
        target.invoiceInfoTv = Utils.findRequiredViewAsType(source, R.id.invoice_info_tv, "field 'invoiceInfoTv'", TextView.class);
        // Last binding; unbind also clears takeOutMealCompleteTv last.
        target.takeOutMealCompleteTv = Utils.findRequiredViewAsType(source, R.id.take_out_meal_complete_tv, "field 'takeOutMealCompleteTv'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Copies the field into a local so it can be nulled before the views are released.
        OrderDetailCheckoutViewHolder target = this.target;
        // A second unbind fails here instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared first, so any later unbind call reaches the check above.
        this.target = null;

        // Each view field goes back to null so the holder stops referencing the views it was bound
        // to.
        target.itemDecorationView = null;
        target.remarkStrTv = null;
        target.totalQtyTv = null;
        target.originalAmountTv = null;
        target.discountTv = null;
        target.amountTv = null;
        target.payTypeTv = null;
        target.payTotalTv = null;
        target.orderCancelTv = null;
        target.orderReceiveTv = null;
        target.orderKdsTv = null;
        target.orderDeliveryTv = null;
        target.orderCheckoutTv = null;
        target.sourcekeyTv = null;
        target.deliveryPlatformTv = null;
        target.deliveryOrderNoTv = null;
        target.orderReprintTv = null;
        target.typeDeliverTv = null;
        target.checkoutDeliverTv = null;
        target.payDeliverTv = null;
        target.takeDeliverTv = null;
        target.successDeliverTv = null;
        target.lineDivider = null;
        // After this line llDeliver is null, so CancelResultCallback must not reach a holder that
        // has been unbound.
        target.llDeliver = null;
        target.ivAllow1 = null;
        target.ivAllow2 = null;
        target.ivAllow3 = null;
        target.llCheckoutDeliver = null;
        target.llReceiveDeliver = null;
        target.llTakeDeliver = null;
        target.llDeliverSuccess = null;
        target.failDeliverTv = null;
        target.redeliverTv = null;
        // The same applies to llDeliverCancel, which CancelDeliverCallback posts on.
        target.llDeliverCancel = null;
        target.cancelDeliverTv = null;
        target.deliverInfoTv = null;
        target.hangOrderLL = null;
        target.hangOrderTv = null;
        target.hangOrderIv = null;
        target.orderkdsLl = null;
        target.orderKdsIv = null;
        target.wxTakeFoodNoticeTv = null;
        target.invoicedLl = null;
        target.invoicedTypeTv = null;
        target.invoiceInfoTv = null;
        target.takeOutMealCompleteTv = null;
    }
}
