/*
 * Renders the current sale's cart as list rows, one per grouped product taken from the selling
 * manager when the adapter is built. Each row view keeps one ProductViewHolder in its tag, and the
 * holder's bind draws the row in one of two ways. A group with a main product is shown as a single
 * item. A group without one is shown as a group header with its members in a nested non-scrolling
 * list that has its own adapter and holder. Because row views are recycled, bind resets every
 * widget it uses. Delete taps go to the registered SaleItemListener, and taps on members of
 * non-promotion groups go to a ProductActionHelper built from the hosting activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import app.checkout.SellingManager;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ProductBadgeUtil;
import cn.valririo.www.util.QuantityFormatUtil;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import productcheck.ProductQtyChecker;
import orderitem.OrderItemHelper;
import logging.AppLog;
import resource.ResourceHelper;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

/**
 * 销售商品列表适配器
 */
public class SaleListAdapter extends BaseAdapter {
    /**
     * Snapshot of the selling manager's groups, copied once in the constructor, so later cart
     * changes show only after a new adapter is built.
     */
    private List<GroupProduct> products;
    private Context context;
    private LayoutInflater inflater;
    private String subtotalLabel;
    /**
     * Optional receiver of delete taps; while it is null, delete taps do nothing.
     */
    private SaleItemListener listener;
    /**
     * Built from the constructor's context cast to BaseActivity, so the adapter must be created
     * with a BaseActivity context or construction throws ClassCastException.
     */
    private ProductActionHelper helper;

    public SaleListAdapter(Context context) {
        this.context = context;
        // Copying into a CopyOnWriteArrayList gives rows a fixed list to read, and iterating it
        // never throws ConcurrentModificationException.
        this.products = new CopyOnWriteArrayList<>(AppState.sellingManager.groupProducts);
        this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Looked up once and reused in the subtotal text of every row.
        this.subtotalLabel = ResourceHelper.getString(R.string.subtotal);
        helper = new ProductActionHelper((BaseActivity) context);
    }



    @Override
    public int getCount() {
        // Guards against null, although the constructor always sets the list, so this normally
        // returns the snapshot size.
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position as an Integer rather than the row's GroupProduct, so callers of
        // getItem get an index back.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Position must be below getCount, otherwise the list get throws
        // IndexOutOfBoundsException.
        final GroupProduct groupProduct = products.get(position);
        AppLog.i("SaleList3Adapter getView");

        View view;
        ProductViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.adapter_main_sale_product, parent, false);
        } else {
            view = convertView;
        }

        // A recycled view already carries its holder in the tag, so the view lookups in bindViews
        // run once per inflated view, not once per bind.
        holder = (ProductViewHolder) view.getTag();
        if (holder == null) {
            holder = new ProductViewHolder();
            holder.bindViews(view);
            view.setTag(holder);
        }

        // The position is passed on so the delete and member-click callbacks report the row
        // currently shown, even after the view has been recycled.
        holder.bind(position, groupProduct);

        return view;
    }

    public void setListener(SaleItemListener listener) {
        this.listener = listener;
    }

    private class ProductViewHolder {
        private TextView pluNameTv;           // 商品名字
        private TextView qtyTv;               // 数量
        private TextView priceTv;             // 商品价格
        private TextView originalPriceTv;     // 原商品价格
        private ImageView delIv;              // 删除商品

        private TextView subtotalTv;          // 小计
        private TextView promotionTv;         // 一般促销价或组合促销价
        private TextView passMarkTv;

        private TextView discountBadgeTv;     // 折扣
        private TextView waitCallBadgeTv;     // 等叫
        private TextView giftBadgeTv;         // 赠
        private TextView takePackBadgeTv;     // 打包
        private TextView serveAtOnceBadgeTv;  // 即起
        private TextView waitWeighStatusTv;

        private TextView tagTv; // 标签
        private PredicateLayout tagPl;
        private PredicateLayout guiderPl;

        private NonScrollListView groupProductLs;
        private GroupProduct groupProduct;
        private TextView remarkTv;
        private TextView auxiliaryQtyTv;// 辅助数量
        private float qtyDefaultTextSize;

        /**
         * Used only on group rows. It empties and hides the tag chips, guider chips and remark
         * that a recycled single-item row may have left. The auxiliary quantity is only emptied,
         * not hidden.
         */
        private void clearViews() {
            tagPl.removeAllViews();
            tagPl.setVisibility(View.GONE);
            guiderPl.removeAllViews();
            guiderPl.setVisibility(View.GONE);
            remarkTv.setText("");
            remarkTv.setVisibility(View.GONE); // gone!
            auxiliaryQtyTv.setText("");
        }

        /**
         * Feeds the nested member list of a group row. The group type decides which attribute
         * value is printed in each member's label.
         */
        class SubProductAdapter extends BaseAdapter {
            private List<Product> products;
            private String groupType;

            SubProductAdapter(List<Product> products, String groupType) {
                this.products = products;
                this.groupType = groupType;
            }

            @Override
            public int getCount() {
                // The group's member list is passed in directly and must not be null.
                return products.size();
            }

            @Override
            public Object getItem(int position) {
                return products.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                final Product product = products.get(position);

                View view;
                SubProductViewHolder holder;
                if (convertView == null) {
                    view = inflater.inflate(R.layout.adapter_sale_sub_product, parent, false);
                } else {
                    view = convertView;
                }

                // Same recycling pattern as the outer adapter: the tag holds the member holder, so
                // views are looked up once per inflated view.
                holder = (SubProductViewHolder) view.getTag();
                if (holder == null) {
                    holder = new SubProductViewHolder();
                    holder.bindViews(view);
                    view.setTag(holder);
                }

                holder.bind(product);
                AppLog.i("SubProductAdapter getView");
                return view;
            }

            class SubProductViewHolder {
                private TextView pluNameTv;
                private TextView pluNumTv;
                private TextView tagTv;
                private TextView waitCallBadgeTv;
                private TextView serveAtOnceBadgeTv;
                private TextView takePackBadgeTv;
                private Product product;

                public void bindViews(View view) {
                    pluNameTv = (TextView) view.findViewById(R.id.plu_name_tv);
                    pluNumTv = (TextView) view.findViewById(R.id.plu_num_tv);
                    tagTv = (TextView) view.findViewById(R.id.tag_tv);
                    waitCallBadgeTv = (TextView) view.findViewById(R.id.wait_call_badge_tv);
                    serveAtOnceBadgeTv = (TextView) view.findViewById(R.id.serve_at_once_badge_tv);
                    takePackBadgeTv = (TextView) view.findViewById(R.id.take_pack_badge_tv);
                }

                /**
                 * Sets the name with article, the three badges and the quantity text (main
                 * quantity plus auxiliary quantity and unit), then builds the combined remark and
                 * attribute label.
                 */
                public void bind(Product product) {
                    this.product = product;

                    pluNameTv.setText(SellingManager.getNameWithArticle(product.getSdkProduct()));

                    waitCallBadgeTv.setVisibility(ProductBadgeUtil.isWaitCallBadge(product) ? View.VISIBLE : View.GONE);
                    serveAtOnceBadgeTv.setVisibility(ProductBadgeUtil.isServeAtOnceBadge(product) ? View.VISIBLE : View.GONE);
                    takePackBadgeTv.setVisibility(ProductBadgeUtil.isTakePackBadge(product) ? View.VISIBLE : View.GONE);

                    pluNumTv.setText(QuantityFormatUtil.format(product.getQty(), product.getAuxiliaryQuantity(), product.getAuxiliaryUnitName(), false));

                    bindAttributes();
                }

                /**
                 * Builds one label: the remark first, then the attributes as name(formatted
                 * value), with an X suffix when selected more than once, separated by commas.
                 * Example: a remark "no ice", an attribute Large and an attribute Extra picked
                 * twice give "no ice, Large(v1),Extra(v2)X2", where v1 and v2 are the formatted
                 * values.
                 */
                private void bindAttributes() {
                    StringBuffer tagSb = new StringBuffer(20);
                    List<SdkProductAttribute> attributes;
                    SdkProductAttribute tag;
                    BigDecimal increasePriceVal;
                    attributes = product.getTags();
                    if (CollectionUtil.isNotEmpty(attributes)) {
                        int attributesSize = attributes.size();
                        for (int i = 0; i < attributesSize; i++) {
                            tag = attributes.get(i);
                            // In promotion groups the attribute's original value is printed. In
                            // other groups its current value is printed.
                            if ("PROMOTION_GROUP".equals(groupType)) {
                                increasePriceVal = NumberUtil2.toBigDecimal(tag.getOriginalAttributeValue());
                            } else {
                                increasePriceVal = NumberUtil2.toBigDecimal(tag.getAttributeValue());
                            }

                            tagSb.append(tag.getAttributeName() + new StringBuilder(32).append("(").append(NumberUtil2.formatNumber(increasePriceVal)).append(")"));
                            // Only a selected quantity above 1 gets the suffix, so a quantity of 0
                            // or 1 prints the name and value alone.
                            if (tag.getSelectedQty() > 1) {
                                tagSb.append("X");
                                tagSb.append(tag.getSelectedQty());
                            }

                            // A bare comma goes between attributes and none after the last. The
                            // remark joins the attribute list with ", " instead.
                            if (i != attributesSize - 1) {
                                tagSb.append(",");
                            }
                        }
                    }

                    // Starts empty, so the separator check just before the remark never adds
                    // anything, and the remark always leads.
                    StringBuilder tagBuilder = new StringBuilder(20);

                    if (!StringUtil.isBlank(product.getRemarks())) {
                        if (tagBuilder.length() > 0) {
                            tagBuilder.append(", ");
                        }
                        tagBuilder.append(product.getRemarks());
                    }

                    if (tagSb.length() > 0) {
                        if (tagBuilder.length() > 0) {
                            tagBuilder.append(", ");
                        }
                        tagBuilder.append(tagSb.toString());
                    }

                    // With no remark and no attributes the label is cleared and hidden, so a
                    // recycled member row does not show another member's text.
                    if (tagBuilder.length() > 0) {
                        tagTv.setText(tagBuilder.toString());
                        tagTv.setVisibility(View.VISIBLE);
                    } else {
                        tagTv.setText("");
                        tagTv.setVisibility(View.GONE);
                    }
                }
            }

        }

        /**
         * ClickGuard drops repeated rapid taps. The position is the one captured when this row was
         * last bound, and it is handed to the listener only if one is set.
         */
        private void onDeleteClick(int position, View v) {
            if (ClickGuard.isRapidClick()) {
                return;
            }

            if (listener != null) {
                listener.onItemDel(position);
            }
        }

        /**
         * Looks up every widget once for a newly inflated row. It also records the quantity view's
         * layout text size so bind can restore it on each use.
         */
        public void bindViews(View view) {
            passMarkTv = (TextView) view.findViewById(R.id.pass_product_mark_tv);

            waitWeighStatusTv = (TextView) view.findViewById(R.id.wait_weigh_status_tv);
            discountBadgeTv = (TextView) view.findViewById(R.id.discount_badge_tv);
            waitCallBadgeTv = (TextView) view.findViewById(R.id.wait_call_badge_tv);
            serveAtOnceBadgeTv = (TextView) view.findViewById(R.id.serve_at_once_badge_tv);
            giftBadgeTv = (TextView) view.findViewById(R.id.gift_badge_tv);
            takePackBadgeTv = (TextView) view.findViewById(R.id.take_pack_badge_tv);

            promotionTv = (TextView) view.findViewById(R.id.promotion_tv);
            pluNameTv = (TextView) view.findViewById(R.id.plu_name_tv);
            qtyTv = (TextView) view.findViewById(R.id.qty_tv);
            // getTextSize returns pixels, which is why bind restores it with COMPLEX_UNIT_PX.
            qtyDefaultTextSize = qtyTv.getTextSize();
            priceTv = (TextView) view.findViewById(R.id.price_tv);
            originalPriceTv = (TextView) view.findViewById(R.id.original_price_tv);
            delIv = (ImageView) view.findViewById(R.id.del_iv);

            tagPl = (PredicateLayout) view.findViewById(R.id.tag_pl);
            guiderPl = (PredicateLayout) view.findViewById(R.id.guider_pl);
            tagTv = (TextView) view.findViewById(R.id.tag_tv);
            subtotalTv = (TextView) view.findViewById(R.id.subtotal_tv);
            remarkTv = (TextView) view.findViewById(R.id.remark_tv);
            auxiliaryQtyTv = (TextView) view.findViewById(R.id.auxiliary_qty_tv);

            groupProductLs = (NonScrollListView) view.findViewById(R.id.group_product_ls);


        }

        /**
         * Fills a row from one group. The main-product branch fills badges, prices, tags, remark,
         * guiders, name, weigh status, quantity and subtotal, and detaches the nested list. The
         * group branch clears the single-item extras and fills the header, then attaches a fresh
         * SubProductAdapter for the members.
         */
        public void bind(final int position, GroupProduct groupProduct) {
            this.groupProduct = groupProduct;

            final Product mainProduct = groupProduct.getMainProduct();
            // Restored first on every bind because the time-product branch enlarges the quantity
            // text, and a recycled row would otherwise keep the larger size.
            qtyTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, qtyDefaultTextSize);

            // Replaces the listener from any earlier binding, so the captured position always
            // matches the row now shown.
            delIv.setOnClickListener(v -> {
                onDeleteClick(position, v);
            });

            // A non-null main product means the group is drawn as a single item. Otherwise it is
            // drawn as a group header with nested members.
            if (mainProduct != null) {
                bindMainBadges(mainProduct);
                updatePrice(mainProduct);
                bindTags(mainProduct);
                bindRemark(mainProduct);
                bindGuiders(mainProduct);

                SdkProduct sdkProduct = mainProduct.getSdkProduct();
                // When the short price text is non-empty it is appended to the name after a dash;
                // otherwise the name is shown alone.
                String formattedPrice = SellingManager.formatPriceShort(mainProduct.getSdkProduct());
                StringBuilder nameSb = new StringBuilder(
                        sdkProduct.getName());
                if (!TextUtils.isEmpty(formattedPrice)) {
                    nameSb.append("-");
                    nameSb.append(formattedPrice);
                }
                pluNameTv.setText(nameSb.toString());
                bindWeighStatus(mainProduct);

                if (sdkProduct.isTimeProduct()) {
                    // Time products show a converted time at text size 24. Other rows use the
                    // layout's default text size.
                    qtyTv.setText(mainProduct.covertQty2Time());
                    qtyTv.setTextSize(24f);
                } else if (AppConfig.posType == 7) {
                    if (AppConfig.payChannel.equals("uepay")) {
                        qtyTv.setText(ScaleUtil.formatWeightText(mainProduct.getSdkProduct().getBaseUnitName(), mainProduct.getQty()));
                    } else {
                        qtyTv.setText(NumberUtil2.formatStock(mainProduct.getQty(), "0", 3));
                    }
                } else {
                    qtyTv.setText(NumberUtil2.formatNumber(mainProduct.getQty()));
                }
                priceTv.setText(CurrencyConfig.symbol + NumberUtil2.formatNumber(mainProduct.getPriceAfterDiscount()));

                // The subtotal line appears only when the quantity is not exactly 1. compareTo
                // ignores scale, so 1.000 also counts as 1. The product's amount is used when
                // present; otherwise quantity times sell price is used. Example: quantity 3, no
                // amount and sell price 2.50 give a subtotal of 7.50.
                if (mainProduct.getQty().compareTo(BigDecimal.ONE) != 0) {
                    BigDecimal amount = mainProduct.getAmount();
                    if (amount != null) {
                        subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + NumberUtil2.formatNumber(amount));
                    } else {
                        BigDecimal sum = mainProduct.getQty().multiply(mainProduct.getSdkProduct().getSellPrice());
                        subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + NumberUtil2.formatNumber(sum));
                    }
                    subtotalTv.setVisibility(View.VISIBLE);
                } else {
                    subtotalTv.setVisibility(View.GONE);
                }

                // Quantity above 1 and not locked shows the decrement icon; anything else shows
                // the clear icon. Example: quantity 2 unlocked shows decrement, while quantity 2
                // locked or quantity 1 shows clear.
                if (mainProduct.getQty().compareTo(BigDecimal.ONE) > 0 &&
                        !ProductQtyChecker.isQtyLocked(mainProduct)) {
                    delIv.setImageResource(R.drawable.ic_qty_cut_f16);
                } else {
                    delIv.setImageResource(R.drawable.ic_text_clear_f16);
                }



                BigDecimal auxiliaryQuantity = mainProduct.getAuxiliaryQuantity();
                // The auxiliary text appears only for a positive auxiliary quantity. It is the
                // formatted number followed directly by the unit name, inside parentheses. A null,
                // zero or negative quantity leaves the text empty.
                if (auxiliaryQuantity != null && auxiliaryQuantity.signum() > 0) {
                    String auxiliaryText = "(" + NumberUtil2.formatNumber(auxiliaryQuantity) + mainProduct.getAuxiliaryUnitName() + ")";
                    auxiliaryQtyTv.setText(auxiliaryText);
                } else {
                    auxiliaryQtyTv.setText("");
                }

                // Detaches any member adapter left from when this recycled view showed a group,
                // and hides the nested list.
                groupProductLs.setAdapter(null);
                groupProductLs.setVisibility(View.GONE);
            } else {
                // Group rows have no weigh status, and clearViews removes single-item extras that
                // a recycled view may still show.
                waitWeighStatusTv.setVisibility(View.GONE);
                clearViews();
                bindGroupBadges(groupProduct);
                final String groupName = groupProduct.getGroupName();
                pluNameTv.setText(groupName);
                qtyTv.setText(NumberUtil2.formatNumber(groupProduct.getGroupQty()));
                BigDecimal groupOriginalPrice = groupProduct.getGroupOriginalPrice();
                BigDecimal groupSubtotal = groupProduct.getGroupSubtotal();
                // Promotion groups show the group subtotal as the price. Other groups show the
                // original price.
                if ("PROMOTION_GROUP".equals(groupProduct.getGroupType())) {
                    priceTv.setText(CurrencyConfig.symbol + NumberUtil2.formatNumber(groupSubtotal));
                } else {
                    priceTv.setText(CurrencyConfig.symbol + NumberUtil2.formatNumber(groupOriginalPrice));
                }

                // Non-promotion groups add a subtotal line when original price and subtotal
                // differ. Example: original 20 and subtotal 18 show price 20 with a subtotal of
                // 18. Otherwise only the text is cleared and the visibility is left unchanged.
                // groupOriginalPrice must be non-null here.
                if (!"PROMOTION_GROUP".equals(groupProduct.getGroupType()) && groupOriginalPrice.compareTo(groupSubtotal) != 0) {
                    subtotalTv.setText(subtotalLabel + ": " + CurrencyConfig.symbol + NumberUtil2.formatNumber(groupProduct.getGroupSubtotal()));
                    subtotalTv.setVisibility(View.VISIBLE);
                } else {
                    subtotalTv.setText("");
                }

                delIv.setImageResource(R.drawable.ic_text_clear_f16);

                List<Product> subProducts = groupProduct.getGroupProducts();
                // The member list must hold at least one product. The first member's discounts and
                // pass cost decide the original-price and pass-mark display for the whole group
                // row.
                Product firstProduct = subProducts.get(0);
                updatePrice(firstProduct);
                SubProductAdapter adapter = new SubProductAdapter(subProducts, groupProduct.getGroupType());
                groupProductLs.setAdapter(adapter);
                groupProductLs.setVisibility(View.VISIBLE);
                groupProductLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View itemView, int subProductPosition, long id) {
                        if ("PROMOTION_GROUP".equals(groupProduct.getGroupType())) {
                            // 组合促销：不支持操作组内商品
                            return;
                        }
                        if (ClickGuard.isRapidClick()) {
                            return;
                        }

                        // The member is read again from the group by the clicked index when the
                        // tap happens. It is passed to the helper with its index, the group name,
                        // the outer row position and a fixed 0.
                        Product currentProduct = groupProduct.getGroupProducts().get(subProductPosition);
                        AppLog.i("subProduct = " + currentProduct);
                        helper.handleSubProductClick(currentProduct, subProductPosition, groupName, position, 0);
                    }
                });
            }
        }

        /**
         * Rebuilds the tag chips from scratch, one per attribute, labelled name(formatted current
         * value) plus an X suffix when selected more than once. The chip layout is hidden when
         * there are no attributes.
         */
        private void bindTags(Product product) {
            tagPl.removeAllViews();
            tagPl.setViewMargin(0, 0, 4, 4);

            List<SdkProductAttribute> attributes = product.getTags();
            if (CollectionUtil.isNotEmpty(attributes)) {
                SdkProductAttribute attr;
                for (int i = 0, len = attributes.size(); i < len; i++) {
                    StringBuilder sb = new StringBuilder(20);
                    attr = attributes.get(i);
                    BigDecimal increasePriceVal = NumberUtil2.toBigDecimal(attr.getAttributeValue());
                    sb.append(attr.getAttributeName() + new StringBuilder(32).append("(").append(NumberUtil2.formatNumber(increasePriceVal)).append(")"));
                    if (attr.getSelectedQty() > 1) {
                        sb.append("X");
                        sb.append(attr.getSelectedQty());
                    }

                    TextView tv = (TextView) inflater.inflate(R.layout.adapter_main_sale_list_tag_ll, null);
                    tv.setText(sb.toString());
                    tagPl.addView(tv);
                }

                tagPl.setVisibility(View.VISIBLE);
            } else {
                tagPl.setVisibility(View.GONE);
            }
        }

        /**
         * Shows the remark after a localized prefix taken from the application. A blank remark
         * clears and hides the view so recycled rows don't keep old text.
         */
        private void bindRemark(Product product) {
            String remark = product.getRemarks();
            if (StringUtil.isNotBlank(remark)) {
                remarkTv.setText(ManagerApp.m().getText(R.string.self_order_remark) + remark);
                remarkTv.setVisibility(View.VISIBLE);
            } else {
                remarkTv.setText("");
                remarkTv.setVisibility(View.GONE); // gone!
            }
        }

        /**
         * Rebuilds the guider chips from scratch, one per guider name. The layout is hidden when
         * the product has no guiders.
         */
        private void bindGuiders(Product product) {
            guiderPl.removeAllViews();
            guiderPl.setViewMargin(0, 0, 4, 4);

            List<SdkGuider> sdkGuiders = product.getSdkGuiders();
            if (CollectionUtil.isNotEmpty(sdkGuiders)) {
                SdkGuider guider;
                for (int i = 0, len = sdkGuiders.size(); i < len; i++) {
                    guider = sdkGuiders.get(i);

                    TextView tv = (TextView) inflater.inflate(R.layout.adapter_main_sale_list_tag_ll, null);
                    tv.setText(guider.getName());
                    guiderPl.addView(tv);
                }

                guiderPl.setVisibility(View.VISIBLE);
            } else {
                guiderPl.setVisibility(View.GONE);
            }

        }

        /**
         * Sets all five badges on every bind, so a recycled row never keeps a badge from another
         * group. It mirrors bindMainBadges but takes its checks from the group.
         */
        private void bindGroupBadges(GroupProduct groupProduct) {
            discountBadgeTv.setVisibility(ProductBadgeUtil.isDiscountBadge(groupProduct) ? View.VISIBLE : View.GONE);
            waitCallBadgeTv.setVisibility(ProductBadgeUtil.isWaitCallBadge(groupProduct) ? View.VISIBLE : View.GONE);
            serveAtOnceBadgeTv.setVisibility(ProductBadgeUtil.isServeAtOnceBadge(groupProduct) ? View.VISIBLE : View.GONE);
            giftBadgeTv.setVisibility(ProductBadgeUtil.isGiftBadge(groupProduct) ? View.VISIBLE : View.GONE);
            takePackBadgeTv.setVisibility(ProductBadgeUtil.isTakePackBadge(groupProduct) ? View.VISIBLE : View.GONE);
        }

        /**
         * Same five badges, with checks on the single main product. Each badge is either shown or
         * removed from layout.
         */
        private void bindMainBadges(Product product) {
            discountBadgeTv.setVisibility(ProductBadgeUtil.isDiscountBadge(product) ? View.VISIBLE : View.GONE);
            waitCallBadgeTv.setVisibility(ProductBadgeUtil.isWaitCallBadge(product) ? View.VISIBLE : View.GONE);
            serveAtOnceBadgeTv.setVisibility(ProductBadgeUtil.isServeAtOnceBadge(product) ? View.VISIBLE : View.GONE);
            giftBadgeTv.setVisibility(ProductBadgeUtil.isGiftBadge(product) ? View.VISIBLE : View.GONE);
            takePackBadgeTv.setVisibility(ProductBadgeUtil.isTakePackBadge(product) ? View.VISIBLE : View.GONE);
        }

        /**
         * The helper gets the localized waiting and weighed labels. An empty result hides the
         * status view, and any other text is shown.
         */
        private void bindWeighStatus(Product product) {
            String text = OrderItemHelper.getWeighStatusText(product, context.getString(R.string.wait_weigh_short), context.getString(R.string.has_weigh_short));
            if (TextUtils.isEmpty(text)) {
                waitWeighStatusTv.setVisibility(View.GONE);
            } else {
                waitWeighStatusTv.setText(text);
                waitWeighStatusTv.setVisibility(View.VISIBLE);
            }
        }


        /**
         * The original sell price is shown and the price view is activated only when the discount
         * list holds a real discount. A list that is empty, or that holds only NONE or only
         * PROMOTION_GROUP, shows no original price. A list with two or more entries always counts
         * as discounted. The promotion text is hidden in both cases, and discountTypes must not be
         * null.
         */
        private void updatePrice(Product product) {

            List<DiscountType> discountTypes = product.getDiscountTypes();
            if (!discountTypes.isEmpty() && !(discountTypes.size() == 1 && (discountTypes.contains(DiscountType.NONE) || discountTypes.contains(DiscountType.PROMOTION_GROUP)))) {
                promotionTv.setVisibility(View.GONE);
                originalPriceTv.setText(CurrencyConfig.symbol + NumberUtil2.formatNumber(product.getSdkProduct().getSellPrice()));
                originalPriceTv.setVisibility(View.VISIBLE);
                priceTv.setActivated(true);
            } else {
                promotionTv.setVisibility(View.GONE);
                originalPriceTv.setVisibility(View.GONE);
                priceTv.setActivated(false);

            }

            // The pass mark appears only when the feature switch is on and the product carries a
            // customer pass cost. Otherwise it is hidden.
            if (FeatureSwitch.isEnabled() && product.getSdkCustomerPassProductCost() != null) {
                passMarkTv.setVisibility(View.VISIBLE);
            } else {
                passMarkTv.setVisibility(View.GONE);
            }
        }



    }



}
