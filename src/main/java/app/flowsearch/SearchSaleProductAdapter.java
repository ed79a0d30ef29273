/*
 * Lists the products of the current sale in search results. Each row has a quantity field, minus
 * and plus buttons, unit or reason text, a price tag, a batch label and a serial-number row. Rows
 * are drawn from the adapter's list, but every click edits AppState.sellingManager.basket at the
 * row's position, redraws and posts a SaleEvent of type 4. Each control carries its position and
 * an action type in view tags. One shared listener per holder reads those tags to choose keyboard
 * entry, step down, step up or serial-number selection. getView fully rebinds a holder only when
 * the row now shows a different product object.
 */
package app.flowsearch;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.checkout.SellingManager;

import app.belrero.CartManager;

import app.db.ProductAttributeManager;

import cn.leapad.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopFlowOutSnSelectDialogFragment;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductBatch;

import logging.AppLog;

import java.math.BigDecimal;
import java.util.List;

import resource.ResourceHelper;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.sn.SnManager;

/**
 * 搜索结果中的销售商品列表（带加减按钮和数量输入）
 */
public class SearchSaleProductAdapter extends BaseAdapter {

    /**
     * Used to get the inflater, and cast to BaseActivity to show the serial-number dialog.
     */
    private Context context;
    private List<Product> products;
    private LayoutInflater inflater;

    /**
     * The list is held by reference, not copied. Clicks edit AppState.sellingManager.basket at
     * the same positions, so both must list the same items in the same order.
     */
    public SearchSaleProductAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Callers get no item here; click handling works from the position tags instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Fetched before the view so the holder can compare it with the product it last bound.
        Product product = products.get(position);

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_search_sale_product, parent, false);
        }
        ProductViewHolder viewHolder = (ProductViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ProductViewHolder();
        }

        // Compared by reference. When a reused row still holds the same Product object, it is
        // refreshed only if the shown quantity differs, or, in sale mode 4, if the unit caption in
        // info3 no longer matches. For example, a row showing 2 whose product now holds 3 is
        // refreshed without rebinding every view.
        if (viewHolder.product != null && viewHolder.product == product) {
            BigDecimal qty = NumberUtil2.toBigDecimal(viewHolder.quantity.getText().toString());
            String caption = viewHolder.info3.getText().toString();
            String text = product.getProductUnitName();
            if (qty.compareTo(product.getQty()) != 0 || (AppState.sellingManager.saleMode == 4
                    && !TextUtils.equals(caption, text))) {
                viewHolder.refreshQty(position);
            }
            // Positions are re-tagged even when nothing else changes, because removing an earlier
            // item shifts later items to new positions.
            viewHolder.subtractButton.setTag(R.id.tag_position, position);
            viewHolder.addButton.setTag(R.id.tag_position, position);
            viewHolder.quantity.setTag(R.id.tag_position, position);
        } else {
            // A new or different product needs the views looked up again and every field rebound
            // before the holder is cached in the tag.
            viewHolder.bindViews(convertView);
            viewHolder.bind(position, product);
            convertView.setTag(viewHolder);
        }
        // Tag, unit and serial-number rows are redrawn on every call, whichever branch ran.
        viewHolder.bindTag();
        viewHolder.bindUnit();
        viewHolder.bindSn(position);
        // setMinimumHeight takes pixels.
        convertView.setMinimumHeight(60);

        return convertView;
    }

    /**
     * One holder per row view. It keeps the product last bound and a keyboard popup that is reused
     * across quantity taps.
     */
    private class ProductViewHolder {

        /**
         * Created on the first quantity tap, then pointed at whichever quantity view is tapped
         * next.
         */
        private NumberKeyboardPopup keyboard;

        /**
         * The action type given to the serial-number row; the listener handles it in its type 2
         * branch.
         */
        final int defaultType = 2;

        Product product;

        TextView discountIcon;
        TextView barcode;
        TextView name;
        AppCompatTextView quantity;
        TextView info1;
        TextView info2;
        TextView info3;
        TextView info4;
        TextView remark;
        TextView tag;
        TextView info6Text;
        LinearLayout info6Layout;
        TextView info7Text;
        LinearLayout info7Layout;

        ImageButton subtractButton;
        ImageButton addButton;

        //点击事件监听
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Views with no position are ignored. So are views whose position is past the end
                // because the list has shrunk.
                final Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null || position >= products.size()) {
                    return;
                }

                // The tagged types are 0 for quantity entry, -1 for minus, 1 for plus and 2 for
                // serial numbers. Untagged views do nothing.
                final Integer type = (Integer) v.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }

                if (type == 0) {
                    // 修改数量
                    if (keyboard == null) {
                        // The popup writes into the tapped view, and its dismissal reads the text
                        // typed there.
                        keyboard = new NumberKeyboardPopup((TextView) v);
                        keyboard.setInputType(0);
                    } else {
                        keyboard.setInputView((TextView) v);

                    }

                    // The dismiss listener is replaced on each tap, so it captures this tap's
                    // position and view.
                    keyboard.setOnDismissListener(new NumberKeyboardPopup.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            String qtyStr = ((TextView) v).getText().toString();

                            AppLog.i("keyboard position = " + position);
                            AppLog.i("keyboard qtyStr = " + qtyStr);

                            // A blank entry removes the item from the basket, and so does 0. Any
                            // other value must pass the product stock check and the first batch's
                            // stock check before it is stored. A refused value restores the old
                            // quantity text and returns before the redraw and event.
                            if (!StringUtil.isBlank(qtyStr)) {
                                BigDecimal decimal = NumberUtil2.toBigDecimal(qtyStr);
                                if (decimal.compareTo(BigDecimal.ZERO) == 0) {
                                    AppState.sellingManager.basket.remove(position.intValue());
                                } else {
                                    // The basket's product at this position is the one edited,
                                    // which is why the basket and the list must stay in step.
                                    Product product = AppState.sellingManager.basket.get(position);

                                    if (!CartManager.checkStock(decimal, product.getSdkProduct())) {
                                        quantity.setText(NumberUtil2.format(product.getQty()));
                                        return;
                                    }

                                    // Only the first batch is checked. Entering 6 when the first
                                    // batch holds 5 shows a toast and keeps the old quantity.
                                    if (CollectionUtil.isNotEmpty(product.getProductBatches())) {
                                        //当前商品的某个批次，输入超过了库存
                                        BigDecimal batchNowQty = product.getProductBatches().get(0).getProductBatch().getCurrentStock(); //当前选中批次的库存量
                                        if (decimal.compareTo(batchNowQty) > 0) {
                                            ManagerApp.getInstance().showToast(R.string.batch_stock_no_enough);

                                            quantity.setText(NumberUtil2.format(product.getQty()));
                                            return;
                                        }
                                    }

                                    product.setQty(decimal);
                                    AppState.sellingManager.basket.set(position, product);
                                }
                                // The redraw and event run after both a removal and an update.
                                notifyDataSetChanged();

                                SaleEvent event = new SaleEvent();
                                event.setType(4);
                                BusProvider.getInstance().post(event);
                            } else {
                                AppState.sellingManager.basket.remove(position.intValue());
                                notifyDataSetChanged();

                                SaleEvent event = new SaleEvent();
                                event.setType(4);
                                BusProvider.getInstance().post(event);
                            }
                        }
                    });
                    keyboard.show();
                    return;
                }

                // Both step buttons read the current quantity from the basket, not from the row's
                // text.
                BigDecimal qty = AppState.sellingManager.basket.get(position).getQty();

                if (type == -1) {
                    // Minus acts only when the quantity is at least 1. A quantity of 1 becomes 0
                    // and the item is removed, and 3.5 becomes 2.5. A quantity of 0.5 is left
                    // unchanged, with no redraw or event.
                    if (qty.compareTo(BigDecimal.ONE) >= 0) {
                        qty = qty.subtract(BigDecimal.ONE);

                        if (qty.compareTo(BigDecimal.ZERO) == 0) {
                            AppState.sellingManager.basket.remove(position.intValue());
                        } else {
                            Product product = AppState.sellingManager.basket.get(position);
                            product.setQty(qty);
                            AppState.sellingManager.basket.set(position, product);
                        }
                        notifyDataSetChanged();

                        SaleEvent event = new SaleEvent();
                        event.setType(4);
                        BusProvider.getInstance().post(event);
                    }

                } else if (type == 1) {
                    // Plus steps by one while the quantity is below MAX_QTY, then applies
                    // the same stock and first-batch checks as keyboard entry. For example,
                    // quantity 4 with a batch stock of 4 would make 5 and is refused.
                    if (qty.compareTo(NumberUtil2.MAX_QTY) < 0) {
                        BigDecimal newQty = qty.add(BigDecimal.ONE); //加一后的新数量
                        Product product = AppState.sellingManager.basket.get(position);

                        if (!CartManager.checkStock(newQty, product.getSdkProduct())) {
                            return;
                        }

                        if (CollectionUtil.isNotEmpty(product.getProductBatches())) {
                            //当前商品的某个批次，输入超过了库存
                            BigDecimal batchNowQty = product.getProductBatches().get(0).getProductBatch().getCurrentStock(); //当前选中批次的库存量
                            if (newQty.compareTo(batchNowQty) > 0) {
                                ManagerApp.getInstance().showToast(R.string.batch_stock_no_enough);
                                return;
                            }
                        }

                        product.setQty(newQty);
                        AppState.sellingManager.basket.set(position, product);
                        notifyDataSetChanged();

                        SaleEvent event = new SaleEvent();
                        event.setType(4);
                        BusProvider.getInstance().post(event);
                    }
                } else if (type == 2) {
                    // Type 2 is the SN row, and the host context must be a BaseActivity. The
                    // dialog result copies quantity and serial numbers into this holder's product
                    // and writes it back at the position, then posts a SaleEvent of type 4.
                    BaseFragment fragment = PopFlowOutSnSelectDialogFragment.Companion.newInstance(product);
                    fragment.setResultListener((resultCode, data) -> {
                        if (resultCode == Activity.RESULT_OK) {
                            // Nothing changes unless the result is RESULT_OK. The updated product
                            // is read from the serializable extra named product.
                            Product newProduct = (Product) data.getSerializableExtra("product");
                            product.setQty(newProduct.getQty());
                            product.getSdkProduct().setProductSns(newProduct.getSdkProduct().getProductSns());
                            AppState.sellingManager.basket.set(position, product);
                            notifyDataSetChanged();

                            SaleEvent event = new SaleEvent();
                            event.setType(4);
                            BusProvider.getInstance().post(event);
                        }
                    });
                    ((BaseActivity) context).showFragment(fragment);
                }

            }
        };


        /**
         * Where the text goes depends on the sale mode. Mode 7 shows the discard reason in info2,
         * mode 4 shows the unit name in info3, and any other mode shows the unit name in info2.
         * Empty values use INVISIBLE rather than GONE, so the slot keeps its space.
         */
        private void bindUnit() {
            if (AppState.sellingManager.saleMode == 7) {
                SyncDiscardReason reason = product.getSyncDiscardReason();
                if (reason != null) {
                    info2.setText(reason.getDetail());
                    info2.setVisibility(View.VISIBLE);
                } else {
                    info2.setText("");
                    info2.setVisibility(View.INVISIBLE);
                }
            } else if (AppState.sellingManager.saleMode == 4) {

                String unitName = product.getProductUnitName();
                if (StringUtil.isBlank(unitName)) {
                    info3.setText("");
                    info3.setVisibility(View.INVISIBLE);
                } else {
                    info3.setText(unitName);
                    info3.setVisibility(View.VISIBLE);
                }
            } else {
                String unitName = product.getProductUnitName();
                if (StringUtil.isBlank(unitName)) {
                    info2.setText("");
                    info2.setVisibility(View.INVISIBLE);
                } else {
                    info2.setText(unitName);
                    info2.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * The buy price appears in info1 only with the matching authority; otherwise two asterisks
         * are shown.
         */
        private void bindBuyPrice(SdkProduct sdkProduct) {
            if (AppState.hasAuthority(1487215197754462327L)) {
                info1.setText(NumberUtil2.format(sdkProduct.getBuyPrice()));
            } else {
                info1.setText("**");
            }
        }

        /**
         * Runs only when info7Layout is not GONE. In sale mode 7, bind sets that visibility from
         * showBatchInfo first. For a batch-enabled product, one batch shows its batch number,
         * several show the total_batch_selected text with their count, and none clears the text. A
         * product that is not batch-enabled hides the layout but keeps its space.
         */
        private void bindBatch(Product product) {
            //商品批号
            if (info7Layout.getVisibility() != View.GONE) {
                boolean isBatchProduct = ProductAttributeManager.getInstance().isBatchEnabled(product.getSdkProduct().getUid());

                if (isBatchProduct) {
                    info7Layout.setVisibility(View.VISIBLE);

                    List<SdkProductBatch> sdkProductBatches = product.getProductBatches();
                    if (CollectionUtil.isNotEmpty(sdkProductBatches)) {
                        if (sdkProductBatches.size() == 1) {
                            info7Text.setText(sdkProductBatches.get(0).getProductBatch().getBatchNo());
                        } else {
                            info7Text.setText(ResourceHelper.getString(R.string.total_batch_selected, sdkProductBatches.size()));
                        }
                    } else {
                        info7Text.setText("");
                    }
                } else {
                    info7Layout.setVisibility(View.INVISIBLE);
                }
            }
        }
        /**
         * Runs only with the serial-number feature on. SnManager.refreshSn updates the product
         * first. A product with enableSn equal to 1 then gets a tappable row tagged with the
         * position and type 2, showing the serial count or a prompt when none are entered.
         */
        private void bindSn(int position) {
            if (FeatureSwitch.isSnEnabled()) {
                SnManager.refreshSn(product);
                if (product.getEnableSn() != null && product.getEnableSn() == 1) {
                    info6Layout.setVisibility(View.VISIBLE);

                    info6Layout.setTag(R.id.tag_position, position);
                    info6Layout.setTag(R.id.tag_type, defaultType);
                    info6Layout.setOnClickListener(clickListener);
                    List<?> sns = product.getSdkProduct().getProductSns();
                    if (CollectionUtil.isNotEmpty(sns)) {
                        info6Text.setText(ResourceHelper.getString(R.string.enter_sn_cnt, "" + sns.size()));
                    } else {
                        info6Text.setText(R.string.enter_sn);
                    }
                } else {
                    // The row stays invisible but keeps its space. With the feature off, this
                    // method leaves the row as it was.
                    info6Layout.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * The short price tag is hidden when formatPriceShort returns an empty string. The remark
         * is hidden on every bind.
         */
        private void bindTag() {

            String tagStr = SellingManager.formatPriceShort(product.getSdkProduct());
            if (!TextUtils.isEmpty(tagStr)) {
                tag.setText(tagStr);
                tag.setVisibility(View.VISIBLE);
            } else {
                tag.setVisibility(View.GONE);
            }

            remark.setVisibility(View.GONE);

        }

        /**
         * Must run before bind and the other bind methods, which all write through these fields.
         */
        public void bindViews(View convertView) {

            discountIcon = convertView.findViewById(R.id.discount_icon);
            barcode = convertView.findViewById(R.id.barcode_tv);
            name = convertView.findViewById(R.id.plu_name_tv);
            quantity = convertView.findViewById(R.id.plu_num_tv);

            info4 = convertView.findViewById(R.id.adapter_info_4_tv);

            remark = convertView.findViewById(R.id.remark_tv);
            tag = convertView.findViewById(R.id.tag_tv);

            info1 = convertView.findViewById(R.id.adapter_info_1_tv);
            info2 = convertView.findViewById(R.id.adapter_info_2_tv);
            info3 = convertView.findViewById(R.id.adapter_info_3_tv);

            subtractButton = convertView.findViewById(R.id.subtract_ib);
            addButton = convertView.findViewById(R.id.add_ib);

            info6Layout = convertView.findViewById(R.id.adapter_info_6_ll);
            info6Text = convertView.findViewById(R.id.adapter_info_6_tv);

            info7Layout = convertView.findViewById(R.id.adapter_info_7_ll);
            info7Text = convertView.findViewById(R.id.adapter_info_7_tv);
        }

        /**
         * Stores the product that getView later compares by reference. It then fills the texts and
         * gives the three controls their position and type tags, so the shared listener can route
         * their clicks.
         */
        public void bind(int position, Product product) {
            this.product = product;
            SdkProduct sdkProduct = product.getSdkProduct();

            // 隐藏折扣图标
            hideDiscount();
            barcode.setText(sdkProduct.getBarcode());
            name.setText(sdkProduct.getName());

            quantity.setText(NumberUtil2.format(product.getQty()));

            subtractButton.setTag(R.id.tag_position, position);
            subtractButton.setTag(R.id.tag_type, -1);
            subtractButton.setOnClickListener(clickListener);

            addButton.setTag(R.id.tag_position, position);
            addButton.setTag(R.id.tag_type, 1);
            addButton.setOnClickListener(clickListener);

            quantity.setTag(R.id.tag_position, position);
            quantity.setTag(R.id.tag_type, 0);
            quantity.setOnClickListener(clickListener);

            // info4 is always hidden.
            info4.setVisibility(View.GONE);

            // In sale mode 7 the batch layout follows AppConfig.showBatchInfo, and bindBatch below
            // acts only when that leaves it visible.
            if (AppState.sellingManager.saleMode == 7) {
                info7Layout.setVisibility(AppConfig.showBatchInfo ? View.VISIBLE : View.GONE);
                info7Text.setVisibility(info7Layout.getVisibility());
            }

            // Sale mode 4 uses info1 for the buy price and info2 for stock, each masked with
            // asterisks without its authority. bindUnit then puts the unit name in info3 for this
            // mode.
            if (AppState.sellingManager.saleMode == 4) {

                bindBuyPrice(sdkProduct);

                if (AppState.hasAuthority(1369619075620456481L)) {
                    this.info2.setText(NumberUtil2.format(sdkProduct.getStock()));
                } else {
                    this.info2.setText("**");
                }
            }

            bindBatch(product);
        }

        /**
         * Refreshes only the quantity and, in sale mode 4, the buy price. The product is read from
         * the list at the given position, not from the holder's field.
         */
        public void refreshQty(int position) {
            Product product = products.get(position);
            quantity.setText(NumberUtil2.format(product.getQty()));
            if (AppState.sellingManager.saleMode == 4) {
                bindBuyPrice(product.getSdkProduct());
            }
        }

        private void hideDiscount() {
            discountIcon.setVisibility(View.GONE);
        }
    }
}
