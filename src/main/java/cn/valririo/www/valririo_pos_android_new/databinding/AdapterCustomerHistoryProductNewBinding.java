/*
 * Binds one row layout of six views under a LinearLayout root: five text views and a
 * PredicateLayout. inflate creates the row against an optional parent and attaches it only on
 * request. bind hands the root to the constructor, which fills every field through find and throws
 * on the first missing id.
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
import cn.valririo.www.view.PredicateLayout;

/** Typed handles to the views of adapter_customer_history_product_new; bind throws naming the first missing id. */
public final class AdapterCustomerHistoryProductNewBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView itemGuiderTv;

    @NonNull
    public final TextView nameTv;

    @NonNull
    public final TextView numTv;

    @NonNull
    public final TextView priceTv;

    @NonNull
    public final TextView subtotalTv;

    @NonNull
    public final PredicateLayout tagPl;

    /**
     * The root is cast first, then the lookups run in field order. For example, a missing price_tv
     * stops construction after itemGuiderTv, nameTv and numTv are set.
     */
    private AdapterCustomerHistoryProductNewBinding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        itemGuiderTv = find(rootView, R.id.item_guider_tv);
        nameTv = find(rootView, R.id.name_tv);
        numTv = find(rootView, R.id.num_tv);
        priceTv = find(rootView, R.id.price_tv);
        subtotalTv = find(rootView, R.id.subtotal_tv);
        tagPl = find(rootView, R.id.tag_pl);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AdapterCustomerHistoryProductNewBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The parent is passed so the row's layout attributes are resolved against it, but
        // attaching is left to the next step. parent may be null only when attachToParent is
        // false, since addView is then called on it.
        View root = inflater.inflate(R.layout.adapter_customer_history_product_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AdapterCustomerHistoryProductNewBinding bind(@NonNull View rootView) {
        return new AdapterCustomerHistoryProductNewBinding(rootView);
    }

    static <T extends View> T find(View rootView, int id) {
        T view = ViewBindings.findChildViewById(rootView, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: "
                    .concat(rootView.getResources().getResourceName(id)));
        }
        return view;
    }
}
