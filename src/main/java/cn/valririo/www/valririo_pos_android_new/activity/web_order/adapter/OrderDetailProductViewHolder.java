/*
 * Shows one product line in an order's detail list. bindItem builds the name, quantity, unit
 * price, line total, joined attribute and comment text, and a refund marker from the row's Item.
 * It resizes the row to one of two heights depending on whether that text exists. It also sets a
 * click that lists combo sub-items in a single-button warning dialog hosted by the fragment.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import app.checkout.SellingManager;

import config.CurrencyConfig;

import app.db.ProductDao2;

import app.belrero.HangOrderHelper;

import model.ChildItem;

import resource.ResourceHelper;

import cn.valririo.www.valririo_pos_android_new.activity.comm.WarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ChildViewHolder;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.web_order.Item;
import cn.valririo.www.vo.web_order.ProductOrderItemTakeawaySubItem;

import java.math.BigDecimal;
import java.util.List;

public class OrderDetailProductViewHolder extends ChildViewHolder {
    @BindView(R.id.product_name_tv)
    TextView productNameTv;
    @BindView(R.id.product_qty_tv)
    TextView productQtyTv;
    @BindView(R.id.product_price_tv)
    TextView productPriceTv;
    @BindView(R.id.product_total_tv)
    TextView productTotalTv;
    @BindView(R.id.product_comment_tv)
    TextView productCommentTv;
    @BindView(R.id.refund_success_tv)
    TextView refundSuccessTv;
    /**
     * Kept so bindItem can change the row's layout height and click listener.
     */
    private View rootView;
    private BaseFragment fragment;

    public OrderDetailProductViewHolder(BaseFragment fragment, @NonNull View itemView) {
        super(itemView);
        rootView = itemView;
        this.fragment = fragment;
        // Fills the @BindView fields from itemView; they stay null until this call.
        ButterKnife.bind(this, itemView);
    }

    public void bindItem(@Nullable ChildItem item) {
        final Item goodsItem = item.getItem();
        // An item without an Item returns before any view is touched.
        if (goodsItem == null) {
            return;
        }

        String comment = HangOrderHelper.joinComment(TextUtil.joinAttributes(goodsItem.getAttributes()), goodsItem.getComment());

        // Both branches set the height from a dimension resource, so a recycled row never keeps
        // the other height. The cast assumes the row is attached with RecyclerView.LayoutParams.
        if (!TextUtils.isEmpty(comment)) {
            ((RecyclerView.LayoutParams) rootView.getLayoutParams()).height = rootView.getResources().getDimensionPixelSize(R.dimen.takeout_orders_item_product_height60);
            productCommentTv.setText(comment);
            productCommentTv.setVisibility(View.VISIBLE);
        } else {
            ((RecyclerView.LayoutParams) rootView.getLayoutParams()).height = rootView.getResources().getDimensionPixelSize(R.dimen.takeout_orders_item_product_height40);
            productCommentTv.setVisibility(View.GONE);
        }

        String productName = goodsItem.getProductName();
        // Special item types keep the plain name. Other types look up the product's attributes,
        // and when formatPriceShort returns a non-empty text t, the name becomes name(t).
        if (!HangOrderHelper.isSpecialItemType(item.getType())) {
            SdkProduct product = ProductDao2.getInstance().findAttributes(goodsItem.getProductUid());
            if (product != null) {
                String text = SellingManager.formatPriceShort(product);
                if (!TextUtils.isEmpty(text)) {
                    productName += "(" + text + ")";
                }
            }
        }


        String qtyStr = NumberUtil2.format(goodsItem.getProductQuantity());
        // The price column shows getUnitPrice for this item type; unitPriceStr holds
        // TextUtil.getItemAmount and fills the total column.
        BigDecimal unitPrice = HangOrderHelper.getUnitPrice(item.getType(), goodsItem);
        String unitPriceStr = NumberUtil2.format(TextUtil.getItemAmount(goodsItem));
        // Hidden first so a recycled row does not keep the marker; only state 2 shows it.
        refundSuccessTv.setVisibility(View.GONE);
        if (goodsItem.getState() == 2) {
            refundSuccessTv.setVisibility(View.VISIBLE);
        }
        productNameTv.setText(productName);
        productQtyTv.setText(qtyStr);
        productPriceTv.setText(CurrencyConfig.symbol + NumberUtil2.format(unitPrice));
        productTotalTv.setText(CurrencyConfig.symbol + unitPriceStr);
        // Replaced on each bind, so a click always opens the sub-items of the Item bound last.
        rootView.setOnClickListener(v -> showComboDetails(goodsItem, v));
    }

    /**
     * Does nothing for items without sub-items. Otherwise the message is the combo header string
     * followed by name*qty, for each sub-item. For sub-items A and B, the text is the header, then
     * A*qa,B*qb, with qa and qb from NumberUtil2.format.
     */
    private void showComboDetails(Item goodsItem, View v) {
        List<ProductOrderItemTakeawaySubItem> orderItemTakeawaySubItems = goodsItem.getOrderItemTakeawaySubItems();
        if (CollectionUtil.isNotEmpty(orderItemTakeawaySubItems)) {
            StringBuilder message = new StringBuilder();
            message.append(ResourceHelper.getString(R.string.product_list_of_combo));
            for (ProductOrderItemTakeawaySubItem subProduct : orderItemTakeawaySubItems) {
                message.append(subProduct.getProductName());
                message.append("*");
                message.append(NumberUtil2.format(subProduct.getProductQuantity()));
                message.append(",");
            }

            // Cutting the last character drops the trailing comma; the list is non-empty here, so
            // that character is always a comma.
            WarningDialogFragment warningDialogFragment = WarningDialogFragment.newInstance(message.substring(0, message.length() - 1));
            warningDialogFragment.setSingleButton(true);
            warningDialogFragment.show(fragment);
        }
    }

}
