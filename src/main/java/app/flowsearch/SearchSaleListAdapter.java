/*
 * Shows the search-sale cart lines in a list. getView inflates a row, keeps one ProductViewHolder
 * in the view tag, and rebinds only when the holder's product differs by reference. bind fills the
 * price, discount, unit price, subtotal, stock, serial, batch, trace-code and attribute columns.
 * It also tags each clickable view with its position and a type code for the holder's
 * RowClickListener. Column visibility comes from the sales-model header settings. The adapter
 * holds the cashier's discount permission and limits, which authorization callbacks overwrite.
 */
package app.flowsearch;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.checkout.AddProductResult;
import app.checkout.SellingManager;
import app.db.ProductAttributeManager;
import app.db.ProductDao;
import app.settings.AppSettings2;

import logger.AppLogger;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SalesModelHeader;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ProductLogUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import resource.ResourceHelper;

import logging.AppLog;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

public class SearchSaleListAdapter extends BaseAdapter {
    /**
     * The smallest discount allowed without authorization, in the same units as the price flow's
     * computed discount. null disables the check. It starts from the logged-in cashier, and
     * authorizing cashiers replace it.
     */
    Integer lowestDiscount;
    /**
     * The largest reduction off the sell price allowed without authorization. null disables the
     * check.
     */
    BigDecimal lowestPrice;
    MainActivity activity;
    /**
     * A copy of the list given at construction. Later changes to the caller's list are not seen by
     * the adapter.
     */
    private List<Product> products;
    /**
     * True when the cashier holds either of two authority codes. It also becomes true after an
     * authorization in the price flow and then stays true.
     */
    boolean hasDiscountPermission;
    private LayoutInflater inflater;

    public SearchSaleListAdapter(MainActivity activity, List<Product> products) {
        this.activity = activity;
        this.products = new ArrayList<>(products.size());
        this.products.addAll(products);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The bitwise | evaluates both authority checks. The result is the same as a logical OR.
        hasDiscountPermission = AppState.hasAuthority(1356752322002306705L) | AppState.hasAuthority(1356752328991462543L);
        lowestDiscount = AppState.cashierData.getLoginCashier().getLowestDiscount();
        lowestPrice = AppState.cashierData.getLoginCashier().getLowestPrice();
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0l;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The product comes from the adapter's snapshot by position, while click handling reads
        // the live cart.
        final Product product = products.get(position);
        ProductViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_search_sale_product, parent, false);
        }

        // The holder lives in the view tag. A newly inflated view gets a new holder, and with it a
        // new RowClickListener.
        holder = (ProductViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ProductViewHolder();
        }

        // 仅在商品变化时重新绑定
        if (holder.product == null || holder.product != product) {
            holder.bindViews(convertView);
            holder.bind(position, product);
            // The tag is set after binding, so a rebound view keeps this holder.
            convertView.setTag(holder);
        }
        // View.setMinimumHeight takes pixels, not dp.
        convertView.setMinimumHeight(60);
        return convertView;
    }


    /**
     * One row's views plus the product it shows. RowClickListener calls back into updateSnInfo,
     * updateTraceCodeInfo, applyQtyWithStockCheck and showStockNotEnough, and reads keyboard,
     * batchManaged and product.
     */
    class ProductViewHolder {

        final SearchSaleListAdapter adapter = SearchSaleListAdapter.this;

        TextView tagText;
        LinearLayout barcodeLayout;
        TextView barcodeText;
        TextView pluNameText;
        AppCompatTextView pluNumText;
        /**
         * Created lazily by RowClickListener and shared by this row's quantity and price edits.
         */
        NumberKeyboardPopup keyboard;
        /**
         * Set in bind. When true, quantity taps open the batch picker instead.
         */
        boolean batchManaged;

        View subtractView;
        View addView;
        View pluNumView;

        ImageButton subtractButton;
        ImageButton addButton;
        TextView remarkText;
        TextView discountIcon;

        TextView info1Text;  //售价
        TextView info2Text;  //折扣
        TextView info3Text;  //现价
        TextView info4Text;  //小计
        TextView info5Text;  //库存
        TextView info6Text;  //序列号
        LinearLayout info6Layout;
        TextView info7Text;  //批次
        LinearLayout info7Layout;
        TextView info8Text;  //货号
        TextView info9Text;  //自定义1
        TextView info10Text;  //自定义2
        TextView info11Text;  //自定义3
        LinearLayout traceCodeLayout;
        TextView traceCodeText;
        ImageView traceCodeArrow;

        /**
         * The product currently shown. getView compares it by reference, and the serial and
         * trace-code pickers may replace it.
         */
        Product product;

        final int positionTag = 2;
        final int typeSubtract = 3;
        final int typeKeyboard = 4;
        final int typeDiscount = 5;
        final int typeTraceCode = 6;

        /**
         * One listener serves every clickable view of this row. The view tags tell it the position
         * and the action.
         */
        View.OnClickListener clickListener = new RowClickListener(this);

        private ProductViewHolder() {
        }

        private void updateDiscountIcon() {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            // The icon is hidden when there are no discount types, or when the only type is NONE.
            if (discountTypes.isEmpty() || (discountTypes.size() == 1 && discountTypes.contains(DiscountType.NONE))) {
                discountIcon.setVisibility(View.GONE);
                AppLog.i("FFFFF 111 = " + product.getDiscountTypes());
            } else {
                discountIcon.setVisibility(View.VISIBLE);
            }
        }

        private void updateBatchInfo(Product product) {
            // GONE marks a column switched off in the header settings, and the updater leaves it
            // alone. Otherwise, INVISIBLE is used for a product without batches, which keeps the
            // column's space.
            if (info7Layout.getVisibility() == View.GONE) {
                return;
            }

            if (ProductAttributeManager.getInstance().isBatchEnabled(product.getSdkProduct().getUid())) {
                info7Layout.setVisibility(View.VISIBLE);

                List<SdkProductBatch> productBatches = product.getProductBatches();

                if (CollectionUtil.isNotEmpty(productBatches)) {
                    // A single batch shows its batch number. Several batches show a count, for
                    // example 3 batches selected.
                    if (productBatches.size() == 1) {
                        info7Text.setText(productBatches.get(0).getProductBatch().getBatchNo());
                    } else {
                        info7Text.setText(ResourceHelper.getString(R.string.total_batch_selected, productBatches.size()));
                    }


                } else {
                    info7Text.setText("");
                }

            } else {
                info7Layout.setVisibility(View.INVISIBLE);
            }
        }

        final void updateSnInfo(Product product) {
            if (info6Layout.getVisibility() == View.GONE) {
                return;
            }
            //设置序列号
            if (!StringUtil.isEmpty(product.getProductSn())) {
                info6Layout.setVisibility(View.VISIBLE);
                info6Text.setText(product.getProductSn());
            } else {
                // With no serial on the line, the column stays INVISIBLE unless four things hold:
                // appointments are loaded, the serial feature is on, the first attribute row has
                // enableSN 1, and serial records exist in the state picked below. The state is 2
                // only in saleMode 2 before checkout starts, and 1 otherwise.
                info6Layout.setVisibility(View.INVISIBLE);
                if (AppState.sellingManager.appointmentsLoaded && FeatureSwitch.isSnFeatureEnabled()) {
                    String[] sdkProductParams = {"" + product.getSdkProduct().getUid()};
                    //先判断商品是否需要序列号
                    List<SyncProductCommonAttribute> syncProductSnList = ProductAttributeManager.getInstance().query("productUid=?", sdkProductParams);
                    if (syncProductSnList.size() > 0) {
                        Integer eableSN = syncProductSnList.get(0).getEnableSN();
                        int state = 1;
                        if (AppState.sellingManager.saleMode == 2 && !AppState.sellingManager.checkoutStarted) {
                            state = 2;
                        }
                        if (eableSN != null && eableSN == 1) { //eableSN==1代表需要启动序列号管理
                            //再查是否有对应状态的序列号
                            String[] selectParams = {"" + product.getSdkProduct().getUid(), "" + state};
                            List<?> productSnList = ProductDao.getInstance().query("productUid=? and state=?", selectParams);
                            if (productSnList.size() > 0) {
                                info6Layout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
            }
        }

        /**
         * 商品溯源码相关列显示加载
         *
         * @param product 商品
         */
        final void updateTraceCodeInfo(Product product) {
            // Same GONE rule as the batch column.
            if (traceCodeLayout.getVisibility() == View.GONE) {
                return;
            }
            if (ProductAttributeManager.getInstance().isTraceCodeEnabled(product.getSdkProduct().getUid())) {
                traceCodeLayout.setVisibility(View.VISIBLE);

                List<String> productTraceCodeList = product.getTraceCodeList();

                // A non-empty code list shows a count and the arrow. An empty list clears the text
                // and hides the arrow.
                if (CollectionUtil.isNotEmpty(productTraceCodeList)) {
                    traceCodeText.setText(ResourceHelper.getString(R.string.total_trace_code_selected, productTraceCodeList.size()));
                    traceCodeArrow.setVisibility(View.VISIBLE);
                } else {
                    traceCodeText.setText("");
                    traceCodeArrow.setVisibility(View.GONE);
                }
            } else {
                traceCodeLayout.setVisibility(View.INVISIBLE);
            }
        }

        private void updateRemark() {
            // tagText is hidden on every bind. Tags are shown inside remarkText instead.
            tagText.setVisibility(View.GONE);
            //设置备注
            if ((product.getRemarks() != null && !product.getRemarks().equals(""))
                    || (product.getTags() != null && product.getTags().size() > 0)) {
                StringBuffer stringBuffer = new StringBuffer(20);
                //设置Tag
                if (product.getTags() != null && product.getTags().size() > 0) {
                    int size = product.getTags().size();
                    for (int i = 0; i < size; i++) {
                        SdkProductAttribute tag = product.getTags().get(i);
                        // Each tag value is parsed as a number, and a non-numeric value makes
                        // BigDecimal throw NumberFormatException. Positive values get (+x),
                        // negative values get (x), and zero gets no suffix. Tags A=2, B=0 and C=-1
                        // give A(+2),B,C(-1).
                        BigDecimal attributeValue1 = new BigDecimal(tag.getAttributeValue());
                        String valueText = "";
                        if (attributeValue1.signum() == 1) {
                            valueText = "(+" + NumberUtil2.format(attributeValue1) + ")";
                        } else if (attributeValue1.signum() == -1) {
                            valueText = "(" + NumberUtil2.format(attributeValue1) + ")";
                        }
                        stringBuffer.append(tag.getAttributeName() + valueText);
                        if (i != size - 1) {
                            stringBuffer.append(",");
                        }
                    }
                }
                // A non-empty remark comes first, followed by ", ". For example, remark hot and
                // tag A=2 give "hot, A(+2)".
                String remark = (product.getRemarks() != null && !product.getRemarks().equals("")
                        ? (product.getRemarks() + ", ") : "") + stringBuffer;
                remarkText.setText(remark);
                remarkText.setVisibility(View.VISIBLE);
            } else {
                remarkText.setText("");
                remarkText.setVisibility(View.GONE);
            }
        }

        /**
         * Confirm path from the stock dialog. product is a copy holding the proposed quantity, and
         * newAddQty is the difference it was built with. The live line must have the same selling
         * uid, and an old quantity equal to proposed minus difference: proposed 5 with difference
         * 2 needs a live 3. A mismatch, a bad position or a blocked activity drops the change
         * silently.
         */
        final void applyQtyWithStockCheck(Product product, Integer tag, BigDecimal newAddQty, AddProductResult.AddProductOptions options) {
            if (activity.isOperationBlocked("SearchSaleListAdapter.setSaleQtyWithStockCheck")) {
                return;
            }

            if (tag == null || tag < 0 || tag >= AppState.sellingManager.state.products.size()) {
                return;
            }

            Product liveProduct = AppState.sellingManager.state.products.get(tag);
            BigDecimal oldQty = liveProduct.getQty();
            // 当前selling的qty与传入的参数有差异，则认为不匹配， 不做修改。
            if (liveProduct.getSellingUid() != product.getSellingUid() || oldQty.compareTo(product.getQty().subtract(newAddQty)) != 0) {
                return;
            }

            // The proposed quantity is re-validated against the live line using the options chosen
            // in the dialog. On success, the copy (not the live object) is passed to addProduct at
            // the same position.
            AddProductResult addProductResult = AppState.sellingManager.checkQuantityWithOptions(liveProduct, product.getQty(), options);
            if (addProductResult.isResult()) { // 允许销售
                boolean batchEnough = SellingManager.checkBatchStock(product, product.getQty());
                if (!batchEnough) {
                    ManagerApp.getInstance().showToast(R.string.no_batch_to_sale_current);
                    return;
                }
                //记录修改后的数量
                AppLogger.getInstance().log("库存校验后修改商品数量 SearchSaleListAdapter/MainSearchFragment：",
                        ProductLogUtil.describe(product), ", position=", tag, ", oldQty=", oldQty, ", newQty=", product.getQty(),
                        ", checkQty=", newAddQty, ", source=caseProductStockCheck");

                activity.prepareSellingChange();

                //对此商品数量进行修改并提交
                AppState.sellingManager.addProduct(product, tag, true, true);
            } else {
                //恢复原来的数量
                pluNumText.setText(NumberUtil2.format(oldQty));
                // The shortage is reported from the re-validation result, not from the first
                // check.
                showStockNotEnough(addProductResult);
            }
        }

        final void showStockNotEnough(AddProductResult addProductResult) {
            // An empty case-product list gives a generic toast. Otherwise a message names the
            // products.
            if (addProductResult.getCaseProducts().isEmpty()) {
                ManagerApp.getInstance().showToast(R.string.stock_not_enough);
            } else {
                ManagerApp.getInstance().showMessage(ResourceHelper.getString(R.string.product_stock_not_enough, addProductResult.getCaseProductNames()));
            }
        }

        /**
         * Looks up every child view, then applies the header settings. The serial, batch and
         * trace-code layouts copy their text view's visibility, so a switched-off column leaves
         * the whole layout GONE, which the update methods then respect.
         */
        public void bindViews(View convertView) {
            discountIcon = (TextView) convertView.findViewById(R.id.discount_icon);
            barcodeText = (TextView) convertView.findViewById(R.id.barcode_tv);
            barcodeLayout = (LinearLayout) convertView.findViewById(R.id.barcode_ll);
            pluNameText = (TextView) convertView.findViewById(R.id.plu_name_tv);
            pluNumText = (AppCompatTextView) convertView.findViewById(R.id.plu_num_tv);
            info4Text = (TextView) convertView.findViewById(R.id.adapter_info_4_tv);
            remarkText = (TextView) convertView.findViewById(R.id.remark_tv);
            tagText = (TextView) convertView.findViewById(R.id.tag_tv);
            info1Text = (TextView) convertView.findViewById(R.id.adapter_info_1_tv);
            info2Text = (TextView) convertView.findViewById(R.id.adapter_info_2_tv);
            subtractButton = (ImageButton) convertView.findViewById(R.id.subtract_ib);
            addButton = (ImageButton) convertView.findViewById(R.id.add_ib);

            subtractView = convertView.findViewById(R.id.subtract_v);
            addView = convertView.findViewById(R.id.add_v);
            pluNumView = convertView.findViewById(R.id.plu_num_v);

            info3Text = (TextView) convertView.findViewById(R.id.adapter_info_3_tv);
            // info3Text is forced visible before the header settings run, and they may hide it
            // again.
            info3Text.setVisibility(View.VISIBLE);
            info5Text = (TextView) convertView.findViewById(R.id.adapter_info_5_tv);
            info6Text = (TextView) convertView.findViewById(R.id.adapter_info_6_tv);
            info6Layout = (LinearLayout) convertView.findViewById(R.id.adapter_info_6_ll);
            info7Layout = (LinearLayout) convertView.findViewById(R.id.adapter_info_7_ll);
            info7Text = (TextView) convertView.findViewById(R.id.adapter_info_7_tv);
            info8Text = (TextView) convertView.findViewById(R.id.adapter_info_8_tv);
            info9Text = (TextView) convertView.findViewById(R.id.adapter_info_9_tv);
            info10Text = (TextView) convertView.findViewById(R.id.adapter_info_10_tv);
            info11Text = (TextView) convertView.findViewById(R.id.adapter_info_11_tv);
            traceCodeLayout = (LinearLayout) convertView.findViewById(R.id.adapter_trace_code_ll);
            traceCodeText = (TextView) convertView.findViewById(R.id.adapter_trace_code_tv);
            traceCodeArrow = (ImageView) convertView.findViewById(R.id.adapter_trace_code_arrow_iv);
            setHeaderVisibility(barcodeLayout, barcodeText, info1Text, info2Text, info3Text, info5Text, info4Text, info6Text, info7Text, info8Text, info9Text, info10Text, info11Text, traceCodeText);
            info6Layout.setVisibility(info6Text.getVisibility());
            info7Layout.setVisibility(info7Text.getVisibility());
            traceCodeLayout.setVisibility(traceCodeText.getVisibility());
        }

        public void bind(int position, Product product) {
            this.product = product;
            SdkProduct sdkProduct = product.getSdkProduct();

            // The batch flow needs both the global switch and the product's own batch attribute.
            batchManaged = AppConfig.batchEnabled && ProductAttributeManager.getInstance().isBatchEnabled(product.getSdkProduct().getUid());

            updateDiscountIcon();
            barcodeText.setText(sdkProduct.getBarcode());
            String productName = sdkProduct.getName();
            String skuPrice= SellingManager.formatPriceShort(product.getSdkProduct());

            // The name gets "-" and a short price appended only when formatPriceShort returns
            // text.
            StringBuilder productNameSb=new StringBuilder(productName);
            if(!TextUtils.isEmpty(skuPrice)){
                productNameSb.append("-");
                productNameSb.append(skuPrice);
            }
            pluNameText.setText(productNameSb.toString());
            pluNumText.setText(NumberUtil2.format(product.getQty()));

            String promos;
            BigDecimal amount = product.getAmount();
            // The subtotal falls back to qty × sell price when the line has no computed amount.
            // Either value then feeds the unit-price column.
            if (amount != null) {
                promos = NumberUtil2.format(amount);
                info4Text.setText(promos);// 显示小计
            } else {
                amount = product.getQty().multiply(product.getSdkProduct().getSellPrice());
                promos = NumberUtil2.format(amount);
                info4Text.setText(promos);
            }
            info1Text.setText(NumberUtil2.format(sdkProduct.getSellPrice()));// 显示售价
            // Shows the normalized promotion discount, with 100 as the default text.
            info2Text.setText(NumberUtil2.formatWithDefault(ClickGuard.normalizeDiscount(product.getPromotionDiscount()), "100"));// 显示折扣
            // 显示当前单价
            if (product.getQty().abs().compareTo(BigDecimal.ZERO) > 0) {
                info3Text.setText(NumberUtil2.format(amount.abs().divide(product.getQty().abs(), 5, RoundingMode.HALF_UP)));
            } else {
                info3Text.setText(NumberUtil2.format(amount.abs()));
            }
            // The stock figure is masked as ** unless the cashier holds authority code
            // 1369619075620456481.
            if (AppState.hasAuthority(1369619075620456481L)) {
                info5Text.setText(NumberUtil2.format(sdkProduct.getStock())); //库存
            } else {
                info5Text.setText("**");
            }

            //设置序列号
            updateSnInfo(product);

            //有序列号 不能修改数量
            if (product.getProductSn() != null) {
                addButton.setImageDrawable(ResourceHelper.getDrawable(activity, R.drawable.gray05_bg));
            } else {
                addButton.setImageResource(R.drawable.list_add);
            }

            // The batch and trace-code columns are redrawn from this product on every bind.
            updateBatchInfo(product);

            updateTraceCodeInfo(product);

            //货号
            info8Text.setText(sdkProduct.getAttribute4());
            //自定义1
            info9Text.setText(sdkProduct.getAttribute1());
            //自定义2
            info10Text.setText(sdkProduct.getAttribute2());
            //自定义3
            info11Text.setText(sdkProduct.getAttribute3());

            // These type codes must match RowClickListener's dispatch: -1 subtract, 1 add, 0
            // quantity, 2 price, 3 discount rules (both the icon and the barcode), 4 serial, 5
            // batch, 6 trace code. Positions are rewritten on each bind so recycled views point at
            // the current row.
            subtractView.setTag(R.id.tag_position, position);
            subtractView.setTag(R.id.tag_type, -1);
            subtractView.setOnClickListener(clickListener);

            addView.setTag(R.id.tag_position, position);
            addView.setTag(R.id.tag_type, 1);
            addView.setOnClickListener(clickListener);

            pluNumView.setTag(R.id.tag_position, position);
            pluNumView.setTag(R.id.tag_type, 0);
            pluNumView.setOnClickListener(clickListener);

            info3Text.setTag(R.id.tag_position, position);
            info3Text.setTag(R.id.tag_type, 2);
            info3Text.setOnClickListener(clickListener);

            //商品价格尾标
            discountIcon.setTag(R.id.tag_position, position);
            discountIcon.setTag(R.id.tag_type, 3);
            discountIcon.setOnClickListener(clickListener);

            //条码点击同样触发优惠规则选择
            barcodeText.setTag(R.id.tag_position, position);
            barcodeText.setTag(R.id.tag_type, 3);
            barcodeText.setOnClickListener(clickListener);

            info6Layout.setTag(R.id.tag_position, position);
            info6Layout.setTag(R.id.tag_type, 4);
            info6Layout.setOnClickListener(clickListener);

            info7Layout.setTag(R.id.tag_position, position);
            info7Layout.setTag(R.id.tag_type, 5);
            info7Layout.setOnClickListener(clickListener);

            traceCodeLayout.setTag(R.id.tag_position, position);
            traceCodeLayout.setTag(R.id.tag_type, 6);
            traceCodeLayout.setOnClickListener(clickListener);

            // Tag
            updateRemark();
        }
    }

    /**
     * For each configured header item, the view with the matching code is shown or hidden. Views
     * with no item in the settings keep their current visibility. bindViews passes info3Text as
     * multiplyText, info5Text as stockText and info4Text as priceText, so the argument order
     * decides which column each setting controls.
     */
    public void setHeaderVisibility(LinearLayout barcodeLayout, TextView barcodeText, TextView sellPriceText,
                             TextView discountText, TextView multiplyText, TextView stockText, TextView priceText,
                             TextView productSn, TextView productBatch, TextView attribute4, TextView attribute1,
                             TextView attribute2, TextView attribute3, TextView traceCode) {
        List<SalesModelHeader> salesModelHeaders = AppSettings2.getSalesModelHeaders();
        for (SalesModelHeader salesModelHeader : salesModelHeaders) {
            if (SalesModelHeader.HeaderItemType.条码.getCode() == salesModelHeader.getHeaderItemCode()) {
                barcodeText.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
                // barcodeLayout may be null, and only then is it skipped.
                if (barcodeLayout != null) {
                    barcodeLayout.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
                }
            } else if (SalesModelHeader.HeaderItemType.单价.getCode() == salesModelHeader.getHeaderItemCode()) {
                sellPriceText.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.折扣.getCode() == salesModelHeader.getHeaderItemCode()) {
                discountText.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.现价.getCode() == salesModelHeader.getHeaderItemCode()) {
                multiplyText.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.库存.getCode() == salesModelHeader.getHeaderItemCode()) {
                stockText.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.小计.getCode() == salesModelHeader.getHeaderItemCode()) {
                priceText.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.序列号.getCode() == salesModelHeader.getHeaderItemCode()) {
                productSn.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.批次.getCode() == salesModelHeader.getHeaderItemCode()) {
                productBatch.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.货号.getCode() == salesModelHeader.getHeaderItemCode()) {
                attribute4.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.自定义1.getCode() == salesModelHeader.getHeaderItemCode()) {
                attribute1.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.自定义2.getCode() == salesModelHeader.getHeaderItemCode()) {
                attribute2.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.自定义3.getCode() == salesModelHeader.getHeaderItemCode()) {
                attribute3.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            } else if (SalesModelHeader.HeaderItemType.溯源码.getCode() == salesModelHeader.getHeaderItemCode()) {
                traceCode.setVisibility(salesModelHeader.isSelect() ? View.VISIBLE : View.GONE);
            }
        }
    }

}
