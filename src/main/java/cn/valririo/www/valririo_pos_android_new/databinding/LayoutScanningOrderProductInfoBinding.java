/*
 * Binds layout_scanning_order_product_info, a LinearLayout panel with a product image and name, a
 * quantity text with add and subtract images, a maximum consume count text and a confirm button.
 * bind resolves all seven children by id in one expression and passes them straight to the private
 * constructor, which stores them in public fields. getRoot returns the LinearLayout root that bind
 * cast.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** ViewBinding of layout_scanning_order_product_info: one scanned order line with its quantity steppers. */
public final class LayoutScanningOrderProductInfoBinding implements ViewBinding {

    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageView addIv;
    @NonNull
    public final Button confirmBtn;
    @NonNull
    public final TextView maxConsumeCntTv;
    @NonNull
    public final ImageView productImg;
    @NonNull
    public final TextView productNameTv;
    @NonNull
    public final TextView productQtyTv;
    @NonNull
    public final ImageView subtractIv;

    private LayoutScanningOrderProductInfoBinding(@NonNull LinearLayout rootView, @NonNull ImageView addIv,
            @NonNull Button confirmBtn, @NonNull TextView maxConsumeCntTv, @NonNull ImageView productImg,
            @NonNull TextView productNameTv, @NonNull TextView productQtyTv, @NonNull ImageView subtractIv) {
        this.rootView = rootView;
        this.addIv = addIv;
        this.confirmBtn = confirmBtn;
        this.maxConsumeCntTv = maxConsumeCntTv;
        this.productImg = productImg;
        this.productNameTv = productNameTv;
        this.productQtyTv = productQtyTv;
        this.subtractIv = subtractIv;
    }

    @NonNull
    @Override
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LayoutScanningOrderProductInfoBinding bind(@NonNull View rootView) {
        // Arguments are evaluated left to right, so the root cast happens before any lookup. Each
        // generic findChildViewById result takes its type from the matching constructor parameter,
        // so a child of the wrong class fails with ClassCastException while the binding is built.
        return new LayoutScanningOrderProductInfoBinding((LinearLayout) rootView,
                ViewBindings.findChildViewById(rootView, R.id.add_iv),
                ViewBindings.findChildViewById(rootView, R.id.confirm_btn),
                ViewBindings.findChildViewById(rootView, R.id.max_consume_cnt_tv),
                ViewBindings.findChildViewById(rootView, R.id.product_img),
                ViewBindings.findChildViewById(rootView, R.id.product_name_tv),
                ViewBindings.findChildViewById(rootView, R.id.product_qty_tv),
                ViewBindings.findChildViewById(rootView, R.id.subtract_iv));
    }
}
