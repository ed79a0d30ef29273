/*
 * Binds item_meituan_maidan_coupon, a LinearLayout row with amount, detail and name text views for
 * one coupon. inflate creates the row from its layout, adds it to the parent only when asked, and
 * passes it to bind. bind calls the private constructor, which fetches each child through find and
 * throws on the first one that is absent.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of item_meituan_maidan_coupon; bind throws naming the first missing id. */
public final class ItemMeituanMaidanCouponBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView couponAmountTv;

    @NonNull
    public final TextView couponDetailTv;

    @NonNull
    public final TextView couponNameTv;

    /**
     * The root cast runs first, so a root that is not a LinearLayout fails with ClassCastException
     * before any child is checked; lookups then run amount, detail, name.
     */
    private ItemMeituanMaidanCouponBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        couponAmountTv = find(rootView, R.id.coupon_amount_tv);
        couponDetailTv = find(rootView, R.id.coupon_detail_tv);
        couponNameTv = find(rootView, R.id.coupon_name_tv);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMeituanMaidanCouponBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToParent is false in this call and handled by the explicit addView, so the row is
        // added to the parent at most once.
        View root = inflater.inflate(R.layout.item_meituan_maidan_coupon, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMeituanMaidanCouponBinding bind(@NonNull View rootView) {
        return new ItemMeituanMaidanCouponBinding(rootView);
    }

    /**
     * Returns the child found under rootView, or throws a NullPointerException whose message
     * carries the id's resource name.
     */
    static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
