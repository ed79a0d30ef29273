/*
 * Binds item_label_print_selected_product_v2, a LinearLayout row with product name, spec and
 * quantity texts and a delete image. inflate builds the row from the layout resource and adds it
 * to a parent only when asked, then calls bind, which runs the constructor. The constructor
 * resolves each child through find, so an absent id surfaces as a NullPointerException from bind
 * or inflate.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of item_label_print_selected_product_v2; bind throws naming the first missing id. */
public final class ItemLabelPrintSelectedProductV2Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView productNameTv;

    @NonNull
    public final TextView specTv;

    @NonNull
    public final TextView qtyTv;

    @NonNull
    public final ImageView deleteBtn;

    /**
     * Children are resolved in declaration order, so the first one absent among product_name_tv,
     * spec_tv, qty_tv and delete_btn is the one reported; if any lookup throws, no binding object
     * is returned.
     */
    private ItemLabelPrintSelectedProductV2Binding(@NonNull View rootView) {
        this.rootView = (LinearLayout) rootView;
        productNameTv = find(rootView, R.id.product_name_tv);
        specTv = find(rootView, R.id.spec_tv);
        qtyTv = find(rootView, R.id.qty_tv);
        deleteBtn = find(rootView, R.id.delete_btn);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemLabelPrintSelectedProductV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // parent is passed so the inflated row gets layout params from it, but attach is false in
        // this call; the addView below attaches the row only when attachToParent is true.
        View root = inflater.inflate(R.layout.item_label_print_selected_product_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemLabelPrintSelectedProductV2Binding bind(@NonNull View rootView) {
        return new ItemLabelPrintSelectedProductV2Binding(rootView);
    }

    /**
     * Shared lookup for the constructor: it returns the child, typed by the field it is assigned
     * to, or throws with the id's resource name when the child is absent.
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
