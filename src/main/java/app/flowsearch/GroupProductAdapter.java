/*
 * Fills a list view with cart rows, one per GroupProduct. A group that has a main product gets a
 * single-item row with quantity, unit price, subtotal, discount and remark lines; a group without
 * one gets a combo row listing its sub-products in a nested non-scrolling list. The constructor
 * copies the given list into a CopyOnWriteArrayList, so changes made to the caller's list
 * afterwards do not reach this adapter. getView reuses row views through a holder kept in the view
 * tag. Delete taps go to the registered SaleItemListener with the row position, and sub-product
 * taps call MainActivity to edit that sub-product.
 */
package app.flowsearch;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.checkout.SellingManager;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.QuantityFormatUtil;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import productcheck.ProductQtyChecker;

import logging.AppLog;

import common.FeatureFlags;
import resource.ResourceHelper;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

public class GroupProductAdapter extends BaseAdapter {
    /**
     * Display labels read once from resources in the constructor and reused on every bind.
     */
    private String discountLabel;
    private String subtotalLabel;
    private String sellingPriceLabel;

    private Context context;
    private List<GroupProduct> groups;
    private SaleItemListener listener;
    private LayoutInflater inflater;

    public GroupProductAdapter(Context context) {
        // Uses the group list held by the shared selling manager in AppState.
        this(context, AppState.sellingManager.groupProducts);
    }

    public GroupProductAdapter(Context context, List<GroupProduct> groups) {
        this.context = context;

        // Adapter-owned copy: getView reads from this list, not from the caller's list.
        this.groups = new CopyOnWriteArrayList();
        this.groups.addAll(groups);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        discountLabel = ResourceHelper.getString(R.string.discount);

        subtotalLabel = ResourceHelper.getString(R.string.subtotal);
        sellingPriceLabel = ResourceHelper.getString(R.string.msg_selling_price);
    }

    @Override
    public int getCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId return fixed values, so an AdapterView cannot look up row data
        // through them and rows are identified by position alone.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The position must lie within the copied list's size, or get throws.
        GroupProduct groupProduct = groups.get(position);
        AppLog.i("SaleList3Adapter getView");
        View v;
        if (convertView == null) {
            // The layout is chosen only when a fresh view is inflated; a recycled convertView
            // keeps whichever layout it was first inflated with.
            if (FeatureFlags.isNewLayout()) {
                v = inflater.inflate(R.layout.adapter_sale_product_new, parent, false);
            } else {
                v = inflater.inflate(R.layout.adapter_sale_product_style_1, parent, false);
            }
        } else {
            v = convertView;
        }

        ProductViewHolder holder = (ProductViewHolder) v.getTag();

        // Compares by reference: a view whose holder is already bound to this same GroupProduct
        // object keeps its earlier texts and its captured delete position, and is not rebound.
        if ((holder == null) || (holder.groupProduct == null) || (holder.groupProduct != groupProduct)) {
            if (holder == null) {
                holder = new ProductViewHolder();
            }
            // Child views are looked up again on every rebind, even when the holder is reused.
            holder.bindViews(v);
            holder.bind(position, groupProduct);
            v.setTag(holder);
        }

        return v;
    }

    public void setListener(SaleItemListener listener) {
        this.listener = listener;
    }

    /**
     * Holds one row's child views and the group it was last bound to. pluNumTextSize keeps the
     * layout's original quantity text size so a later bind can undo the larger size set for time
     * products.
     */
    private class ProductViewHolder {//商品item viewholder view
        public GroupProduct groupProduct;

        ImageView discountIcon;
        TextView noTv;
        TextView pluNameTv;
        TextView pluNumTv;
        float pluNumTextSize;
        TextView auxiliaryQtyTv;
        TextView priceTv;
        TextView subtotalTv;

        ImageButton delButton;
        LinearLayout tagLayout;
        TextView tagTv;
        LinearLayout discountLayout;
        LinearLayout subtotalLayout;
        TextView discountTv;
        NonScrollListView groupProductList;

        LinearLayout extLayout;

        /**
         * Returns true when the product carries a real discount, meaning the discount list is
         * neither empty nor exactly [NONE]. With the selling-price switch on, the row shows the
         * discounted sell price and the discount layout is always visible. Otherwise it shows
         * amount minus qty × list price minus original tags amount: qty 2, list price 10, tags 1
         * and amount 18 give 18 − 20 − 1 = −3.
         */
        private boolean bindDiscount(Product product) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            BigDecimal sdkProductAmount = product.getDiscountedSellPrice();
            if (FeatureSwitch.isShowSellingPrice()) {
                discountTv.setText(sellingPriceLabel + CurrencyConfig.symbol + NumberUtil2.formatAmount(sdkProductAmount));
            }

            boolean hasDiscount;
            if (discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                hasDiscount = false;
                discountIcon.setVisibility(View.GONE);
                discountLayout.setVisibility(FeatureSwitch.isShowSellingPrice() ? View.VISIBLE : View.GONE);
            } else {
                hasDiscount = true;
                discountIcon.setImageResource(R.drawable.promotion);
                discountIcon.setVisibility(View.VISIBLE);

                BigDecimal oldSdkProductAmount = product.getQty().multiply(product.getSdkProduct().getSellPrice());
                BigDecimal discountAmount = product.getAmount().subtract(oldSdkProductAmount).subtract(product.getOriginalTagsAmount());
                if (!FeatureSwitch.isShowSellingPrice()) {
                    discountTv.setText(discountLabel + ": " + NumberUtil2.formatNumber(discountAmount));
                }
                discountLayout.setVisibility(View.VISIBLE);
            }

            return hasDiscount;
        }

        /**
         * Used only for combo rows. Here a list that holds only PROMOTION_COMBO counts as no
         * promotion, so the icon and discount layout are hidden. Any other non-empty list shows
         * the icon but leaves the discount layout's visibility as it is.
         */
        private boolean bindPromotion(Product product) {
            boolean isPromotion;
            List<DiscountType> discountTypes = product.getDiscountTypes();
            if (discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.PROMOTION_COMBO))) {
                isPromotion = false;
                discountIcon.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
            } else {
                isPromotion = true;
                discountIcon.setImageResource(R.drawable.promotion);
                discountIcon.setVisibility(View.VISIBLE);
            }

            return isPromotion;
        }

        /**
         * Builds one remark text from attribute tags, free-text remarks, batch numbers and the
         * package option. The result is written to the tagTv passed in, and these parameters
         * shadow the holder's fields. When tagLayout is null, as for sub-product rows, visibility
         * is toggled on tagTv itself. Returns whether any text was produced.
         */
        private boolean bindRemarks(Product product, TextView tagTv, LinearLayout tagLayout) {
            StringBuffer tagsSb = new StringBuffer(20);
            List<SdkProductAttribute> tags = product.getTags();

            if (CollectionUtil.isNotEmpty(tags)) {
                int size = tags.size();
                for (int i = 0; i < size; i++) {
                    SdkProductAttribute sdkProductAttribute = tags.get(i);
                    BigDecimal newValue = NumberUtil2.toBigDecimal(sdkProductAttribute.getAttributeValue());
                    BigDecimal originalValue = NumberUtil2.toBigDecimal(sdkProductAttribute.getOriginalAttributeValue());
                    // Each tag renders as name(original±difference), with "X" and the count
                    // appended when more than one is selected. For example, original 5 and new 7
                    // with 3 selected gives Size(5+2)X3, with the numbers as NumberUtil2 formats
                    // them.
                    BigDecimal diff = newValue.subtract(originalValue);

                    StringBuilder sb2 = new StringBuilder(32);
                    sb2.append("(");
                    sb2.append(NumberUtil2.formatAmount(originalValue));
                    // Only a positive difference gets an explicit '+'. A negative one is appended
                    // as formatted, and a zero difference adds nothing after the original value.
                    if (diff.compareTo(BigDecimal.ZERO) < 0) {
                        sb2.append(NumberUtil2.formatNumber(diff));
                    } else if (diff.compareTo(BigDecimal.ZERO) > 0) {
                        sb2.append('+');
                        sb2.append(NumberUtil2.formatNumber(diff));
                    }
                    sb2.append(")");

                    tagsSb.append(TextUtil.sanitize(sdkProductAttribute.getAttributeName()) + sb2);

                    if (sdkProductAttribute.getSelectedQty() > 1) {
                        tagsSb.append("X").append(sdkProductAttribute.getSelectedQty());
                    }
                    if (i != size - 1) {
                        tagsSb.append(",");
                    }
                }
            }

            StringBuilder remarkSb = new StringBuilder(20);
            String remarkTv = product.getRemarks();

            if (tagsSb.length() > 0) {
                // remarkSb is still empty at this point, so tags always come first and no
                // separator is added.
                if (remarkSb.length() > 0) remarkSb.append(", ");
                remarkSb.append(tagsSb.toString());
            }

            // Free-text remarks follow the tags, separated by ", ".
            if (!StringUtil.isEmpty(remarkTv)) {
                if (remarkSb.length() > 0) {
                    remarkSb.append(", ");
                }

                remarkSb.append(remarkTv);
            }

            List<SdkProductBatch> productBatchList = product.getProductBatches();
            if (CollectionUtil.isNotEmpty(productBatchList)) {
                StringBuilder productBatchSb = new StringBuilder();
                productBatchSb.append(ResourceHelper.getString(R.string.product_batch));
                productBatchSb.append(":");
                for (SdkProductBatch sdkProductBatch : productBatchList) {
                    productBatchSb.append(sdkProductBatch.getProductBatch().getBatchNo());
                    productBatchSb.append(",");
                }

                // Drops the trailing comma; the list is non-empty, so at least one comma exists.
                // Batches A1 and B2 give the label, then ":A1,B2".
                String batchNos = productBatchSb.substring(0, productBatchSb.length() - 1);

                // Batch numbers go on their own line after any tags or remarks.
                if (remarkSb.length() > 0) {
                    remarkSb.append("\n");
                    remarkSb.append(batchNos);
                } else {
                    remarkSb.append(batchNos);
                }
            }

            if (product.getPackageOption() != null) {
                // The package option text is appended with no separator.
                remarkSb.append(product.getPackageOption().getRemarkStr());
            }

            boolean hasRemarks = remarkSb.length() > 0;

            if (hasRemarks) {
                tagTv.setText(remarkSb.toString());

                // 备注内容
                if (tagLayout != null) {
                    tagLayout.setVisibility(View.VISIBLE);
                } else {
                    tagTv.setVisibility(View.VISIBLE);
                }
            } else {
                tagTv.setText("");
                if (tagLayout != null) {
                    tagLayout.setVisibility(View.GONE);
                } else {
                    tagTv.setVisibility(View.GONE);
                }
            }

            return hasRemarks;
        }

        public void bindViews(View v) {
            discountIcon = (ImageView) v.findViewById(R.id.discount_icon);
            noTv = (TextView) v.findViewById(R.id.no_tv);
            pluNameTv = (TextView) v.findViewById(R.id.plu_name_tv);
            pluNumTv = (TextView) v.findViewById(R.id.plu_num_tv);
            // Zero means not yet captured. The size is recorded only once, before bind can change
            // it, so it stays the layout's original pixel size.
            if (pluNumTextSize == 0) {
                pluNumTextSize = pluNumTv.getTextSize();
            }
            priceTv = (TextView) v.findViewById(R.id.price_tv);
            delButton = (ImageButton) v.findViewById(R.id.del_ib);
            extLayout = (LinearLayout) v.findViewById(R.id.ext_ll);
            tagLayout = (LinearLayout) v.findViewById(R.id.tag_ll);
            discountLayout = (LinearLayout) v.findViewById(R.id.discount_ll);
            subtotalLayout = (LinearLayout) v.findViewById(R.id.subtotal_ll);
            tagTv = (TextView) v.findViewById(R.id.tag_tv);
            discountTv = (TextView) v.findViewById(R.id.discount_tv);
            subtotalTv = (TextView) v.findViewById(R.id.subtotal_tv);
            auxiliaryQtyTv = (TextView) v.findViewById(R.id.auxiliary_qty_tv);
            groupProductList = (NonScrollListView) v.findViewById(R.id.group_product_ls);
        }

        public void bind(final int position, GroupProduct groupProduct) {
            this.groupProduct = groupProduct;
            final Product product = groupProduct.getMainProduct();

            // Row numbers are 1-based.
            noTv.setText(NumberUtil2.toText(position + 1));
            // The click handler captures the position at bind time, and ClickGuard drops rapid
            // repeat taps.
            delButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ClickGuard.isFastClick()) {
                        return;
                    }

                    if (listener != null) {
                        listener.onItemDel(position);
                    }
                }
            });

            if (product != null) {
                // The extension area shows when there is a discount, any remark text, or a
                // quantity other than one. The old layout always shows it. Boolean |= evaluates
                // every right-hand side, so bindDiscount and bindRemarks always run and update
                // their views.
                boolean hasExtension = false;
                hasExtension |= bindDiscount(product);
                hasExtension |= bindRemarks(product, tagTv, tagLayout);
                // compareTo ignores scale, so a quantity of 1.000 counts as exactly one.
                hasExtension |= !(product.getQty().compareTo(BigDecimal.ONE) == 0);

                if (!hasExtension && FeatureFlags.isNewLayout()) {
                    extLayout.setVisibility(View.GONE);
                } else {
                    extLayout.setVisibility(View.VISIBLE);
                }

                SdkProduct sdkProduct = product.getSdkProduct();
                String priceStr = SellingManager.formatPriceShort(product.getSdkProduct());
                // The row title is the display name, followed by "-" and the short price when the
                // price string is non-empty.
                StringBuilder showNameSb = new StringBuilder(SellingManager.getDisplayName(product.getSdkProduct(), false));

                if (!TextUtils.isEmpty(priceStr)) {
                    showNameSb.append("-").append(priceStr);
                }
                pluNameTv.setText(showNameSb.toString());
                // Restores the original pixel size first, so a recycled row that showed a time
                // product does not keep the size of 24 scaled pixels set below.
                pluNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pluNumTextSize);
                if (sdkProduct.isTimeProduct()) {
                    pluNumTv.setText(product.covertQty2Time());
                    pluNumTv.setTextSize(24);
                } else if (FeatureSwitch.isScaleMode()) {
                    if (AppConfig.channel.equals("uepay")) {
                        pluNumTv.setText(ScaleUtil.formatQtyWithUnit(sdkProduct.getBaseUnitName(), product.getQty()));
                    } else {
                        if (sdkProduct.isWeighting()) {
                            String numStr = "";
                            if (AppConfig.showWeightUnit) {
                                // Show UNIT
                                String baseUnitName = product.getSdkProduct().getBaseUnitName();
                                numStr = StringUtil.isEmpty(baseUnitName) ? product.getProductUnitName() : baseUnitName;
                                numStr = ScaleUtil.convertUnitName(numStr);
                            }
                            pluNumTv.setText(NumberUtil2.formatQty(product.getQty()) + numStr);
                        } else {
                            pluNumTv.setText(NumberUtil2.formatDecimal(product.getQty(), "0", 3));
                        }
                    }
                } else {
                    pluNumTv.setText(NumberUtil2.formatNumber(product.getQty()));
                }

                BigDecimal auxiliaryQuantity = product.getAuxiliaryQuantity();
                // The auxiliary quantity is shown in parentheses only when present and positive;
                // otherwise the text is cleared for recycled rows.
                if (auxiliaryQuantity != null && auxiliaryQuantity.signum() > 0) {
                    String auxiliaryQty = "(" + NumberUtil2.formatNumber(auxiliaryQuantity) + product.getAuxiliaryUnitName() + ")";
                    auxiliaryQtyTv.setText(auxiliaryQty);
                } else {
                    auxiliaryQtyTv.setText("");
                }

                // The new layout shows the list sell price, or the minimum amount for time
                // products. The old layout shows the discounted sell price.
                if (FeatureFlags.isNewLayout()) {
                    BigDecimal sellPrice = sdkProduct.getSellPrice();
                    BigDecimal showPrice = sellPrice;
                    if (product.getSdkProduct().isTimeProduct()) {
                        BigDecimal atLeastAmount = product.getSdkProduct().getTimeAttribute().getAtLeastAmount();
                        showPrice = atLeastAmount;
                    }
                    priceTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(showPrice));
                } else {
                    priceTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(product.getDiscountedSellPrice()));
                }

                BigDecimal amount = product.getAmount();
                // Falls back to qty × list sell price when the product has no amount.
                if (amount != null) {
                    subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + NumberUtil2.formatAmount(amount));
                } else {
                    BigDecimal subtotalBigDecimal = product.getQty().multiply(product.getSdkProduct().getSellPrice());
                    subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + NumberUtil2.formatAmount(subtotalBigDecimal));
                }


                List<DiscountType> discountTypes = product.getDiscountTypes();
                // Hides the subtotal only when all four hold: new layout, quantity exactly one,
                // style 7, and no discount (empty list or only NONE).
                if (FeatureFlags.isNewLayout() &&
                        BigDecimal.ONE.compareTo(product.getQty()) == 0 &&
                        FeatureSwitch.isStyle(7) &&
                        (discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE)))) {
                    subtotalLayout.setVisibility(View.GONE);
                } else {
                    subtotalLayout.setVisibility(View.VISIBLE);
                }

                // Shows the subtract icon when qty is above one and not locked, otherwise the
                // delete icon. Both call onItemDel with the same position.
                if (product.getQty().compareTo(BigDecimal.ONE) > 0 && !ProductQtyChecker.isQtyLocked(product)) {
                    delButton.setImageResource(R.drawable.qty_subtract);
                } else {
                    delButton.setImageResource(R.drawable.qty_delete);
                }

                // Clears any nested sub-product list left by a recycled combo row.
                groupProductList.setAdapter(null);
                groupProductList.setVisibility(View.GONE);
            } else {
                // Combo row: quantity and prices come from the group totals, and the remark and
                // discount areas are hidden.
                String name = groupProduct.getGroupName();
                pluNameTv.setText(name);
                pluNumTv.setText(NumberUtil2.formatNumber(groupProduct.getGroupQty()));
                pluNumTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, pluNumTextSize);
                auxiliaryQtyTv.setText("");

                BigDecimal groupOriginalPrice = groupProduct.getGroupOriginalPrice();
                BigDecimal groupSubtotal = groupProduct.getGroupSubtotal();

                priceTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(groupOriginalPrice));
                // The subtotal shows only when it differs from the original price, with scale
                // ignored. For example, 30.00 against 25.00 shows it, and 30 against 30.00 hides
                // it.
                if (groupOriginalPrice.compareTo(groupSubtotal) != 0) {
                    subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + NumberUtil2.formatAmount(groupProduct.getGroupSubtotal()));
                    subtotalLayout.setVisibility(View.VISIBLE);
                } else {
                    subtotalTv.setText("");
                    subtotalLayout.setVisibility(View.GONE);
                }

                delButton.setImageResource(R.drawable.qty_delete);

                tagLayout.setVisibility(View.GONE);
                discountLayout.setVisibility(View.GONE);
                extLayout.setVisibility(View.VISIBLE);

                final List<Product> products = groupProduct.getGroupProducts();
                // The group must hold at least one product, or get(0) throws. Only the first
                // sub-product's discount types decide the promotion icon.
                bindPromotion(products.get(0));

                // A new nested adapter is created on every bind of a combo row.
                SubProductAdapter subProductAdapter = new SubProductAdapter(products);
                groupProductList.setAdapter(subProductAdapter);
                groupProductList.setVisibility(View.VISIBLE);

                groupProductList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int subPosition, long id) {
                        if (ClickGuard.isFastClick()) {
                            return;
                        }

                        // Reads the group's current list at click time by sub-position, rather
                        // than the list captured at bind. The context must be a MainActivity, or
                        // the cast throws.
                        Product subProduct = groupProduct.getGroupProducts().get(subPosition);
                        AppLog.i("subProduct = " + subProduct);

                        ((MainActivity) context).editGroupSubProduct(subProduct, subPosition, name, position, 0);
                    }
                });
            }
        }

        // 套餐子商品适配器
        class SubProductAdapter extends BaseAdapter {
            /**
             * Holds the list passed in directly, without copying it.
             */
            private List<Product> products;

            SubProductAdapter(List<Product> products) {
                this.products = products;
            }

            @Override
            public int getCount() {
                return products.size();
            }

            @Override
            public Object getItem(int position) {
                return products.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The item id is simply the position.
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Product product = products.get(position);
                View v;
                if (convertView == null) {
                    v = inflater.inflate(R.layout.adapter_sale_sub_product, parent, false);
                } else {
                    v = convertView;
                }

                SubProductViewHolder holder = (SubProductViewHolder) v.getTag();

                // Same reference rule as the outer adapter: a view already bound to this product
                // object skips rebinding.
                if ((holder == null) || (holder.product == null) || (holder.product != product)) {
                    if (holder == null) {
                        holder = new SubProductViewHolder();
                    }

                    holder.bindViews(v);
                    holder.bind(product);
                    v.setTag(holder);
                }

                AppLog.i("SubProductAdapter getView");
                // Runs on every getView, even when the holder was not rebound, so the remark text
                // is refreshed from the product each time. The null layout makes bindRemarks
                // toggle tagTv itself.
                bindRemarks(product, holder.tagTv, null);
                return v;
            }

            // 子商品viewholder view
            class SubProductViewHolder {
                TextView nameTv;
                TextView numTv;
                TextView tagTv;
                Product product;

                public void bindViews(View v) {
                    nameTv = (TextView) v.findViewById(R.id.plu_name_tv);
                    numTv = (TextView) v.findViewById(R.id.plu_num_tv);
                    tagTv = (TextView) v.findViewById(R.id.tag_tv);
                }

                public void bind(Product product) {
                    this.product = product;
                    // The display name is requested with the flag set to true here, while the main
                    // row passes false.
                    nameTv.setText(SellingManager.getDisplayName(product.getSdkProduct(), true));

                    BigDecimal auxiliaryQuantity = product.getAuxiliaryQuantity();
                    String auxiliaryUnitName = product.getAuxiliaryUnitName();
                    // Quantity and auxiliary quantity are combined into one string by
                    // QuantityFormatUtil.
                    numTv.setText(QuantityFormatUtil.format(product.getQty(), auxiliaryQuantity, auxiliaryUnitName, false));
                }
            }
        }

    }
}
