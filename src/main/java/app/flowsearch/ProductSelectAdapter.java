/*
 * Fills the rows of a product picker list, each showing barcode, an optional goods number, name,
 * attribute summary, stock and a price chosen by the current price type. getView recycles row
 * views and keeps a ViewHolder2 in each view's tag. It calls bind only when the holder last showed
 * another row or price type, or when outbound mode is on. In sale mode it then enables or disables
 * the row by stock. setPriceType and setOutboundMode change state that bind reads, so they show
 * only after the list is redrawn.
 */
package app.flowsearch;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.checkout.SellingManager;

import checkout.CartDetail;

import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.leapad.valririo.sync.entity.SyncProductPrice;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import logging.AppLog;

import app.helper.GoodsNumberHelper;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import app.price.PriceType;

import app.db.SyncProductPriceDao;

public class ProductSelectAdapter extends BaseAdapter {
    private List<SdkProduct> products;
    /**
     * Holds a PriceType ordinal, not the enum. bind compares it with ordinals, so an int that
     * matches none of the checked types falls through to the sell price.
     */
    private int priceType = PriceType.SELL_PRICE.ordinal();
    private boolean showCost = false;
    private boolean showTransferStock = false;
    /**
     * When true, getView rebinds every row on each call, and bind may replace the stock text with
     * the no-stock message.
     */
    private boolean outboundMode = false;

    public ProductSelectAdapter(List<SdkProduct> products) {
        this.products = products;
        // Both authority flags are read only once, here. bind uses showCost to mask purchase and
        // last-buy prices, and showTransferStock to choose between a real and a masked stock
        // figure.
        showCost = AppState.hasAuthority(1376879633495704861L);
        showTransferStock = AppState.hasAuthority(1369619075620456481L);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_select_product, null);
        }
        ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ViewHolder2(convertView);
        }

        // Rebind only when this holder last showed another row or another price type, or in
        // outbound mode, where stock can change between calls. A new holder starts at -1, so it
        // is always bound and then tagged.
        if (viewHolder.position != position || viewHolder.boundPriceType != priceType || outboundMode) {
            viewHolder.bind(position);
            convertView.setTag(viewHolder);
        }
        SdkProduct sdkProduct = products.get(position);
        AppLog.i("sdkProduct = " + sdkProduct.getName() + ", stock = " + sdkProduct.getStock());
        if (SellingManager.isCurrentSaleMode()) {
            // In sale mode a row is disabled when there is not enough stock for a quantity of one.
            // Outside sale mode the enabled flag is left as the recycled view had it.
            if (AppState.sellingManager.hasEnoughStockFor(sdkProduct, BigDecimal.ONE)) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }
        }
        return convertView;
    }

    public void setOutboundMode(boolean outboundMode){
        this.outboundMode = outboundMode;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    @Override
    public int getCount() {
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, so an id follows the position, not the product, when the
        // list changes.
        return position;
    }

    class ViewHolder2 {
        TextView barcodeTv;
        TextView nameTv;
        TextView attrTv;
        TextView sellPriceTv;
        TextView stockTv;
        TextView goodsNumberTv;
        int position = -1;
        /**
         * The price type used at the last full bind, compared in getView to detect a price type
         * change.
         */
        int boundPriceType;

        ViewHolder2(View view) {
            barcodeTv = (TextView) view.findViewById(R.id.barcode_tv);
            nameTv = (TextView) view.findViewById(R.id.name_tv);
            attrTv = (TextView) view.findViewById(R.id.attr_tv);
            sellPriceTv = (TextView) view.findViewById(R.id.sell_price_tv);
            goodsNumberTv = (TextView) view.findViewById(R.id.goods_number_tv);
            // Visibility of the goods number is set once per holder here, while its text is
            // refreshed on each bind.
            goodsNumberTv.setVisibility(FeatureSwitch.useProductNumber() || FeatureSwitch.showProductNumber() ? View.VISIBLE : View.GONE);
            stockTv = (TextView) view.findViewById(R.id.stock_tv);

            // Stock is shown only for display modes 0 and 2
            int stockMode = AppConfig.stockDisplayMode;
            // Mode 2 or 0 shows stock here. bind sets this visibility again on every call, since
            // outbound mode can force the view to show.
            stockTv.setVisibility(stockMode == 2 || stockMode == 0 ? View.VISIBLE : View.GONE);
        }

        void bind(int position) {
            SdkProduct product = products.get(position);
            barcodeTv.setText(product.getBarcode());
            // With product numbers on, the number comes from GoodsNumberHelper. Otherwise
            // attribute4 is shown, with a single space when it is null.
            if (FeatureSwitch.useProductNumber()) {
                GoodsNumberHelper.showText(goodsNumberTv, GoodsNumberHelper.getGoodsNumber(product));
            } else {
                goodsNumberTv.setText(product.getAttribute4() == null ? " " : product.getAttribute4());
            }
            nameTv.setText(product.getName());
            String attributeText;
            if (FeatureSwitch.useProductNumber()) {
                attributeText = SellingManager.buildAttributeSummary(product);
            } else {
                attributeText = SellingManager.buildAttributeText(product, false);
            }
            // An empty or null summary hides the attribute line, so it takes no space.
            if (!TextUtils.isEmpty(attributeText)) {
                attrTv.setText(attributeText);
                attrTv.setVisibility(View.VISIBLE);
            } else {
                attrTv.setText("");
                attrTv.setVisibility(View.GONE);
            }

            String addiXiaoshi = null;
            SyncProductCommonAttribute timeAttribute = product.getTimeAttribute();
            // The unit suffix comes from the sale-price minutes. 60 gives the hour text, 1440
            // gives the day text, and any other value such as 30 gives "30分钟". The price then
            // reads like symbol + amount + "/" + suffix.
            if (timeAttribute != null) {
                Integer addiTime = timeAttribute.getMinutesForSalePrice();
                if (addiTime == 60) {
                    addiXiaoshi = "小时";
                } else if (addiTime == 24 * 60) {
                    addiXiaoshi = "天";
                } else {
                    addiXiaoshi = addiTime + "分钟";
                }
            }


            // True only when the outbound check applies and the product has no stock. It then
            // forces the stock view visible, even in a display mode that would hide stock.
            boolean outStockUnable = CartDetail.isOutboundCheck(outboundMode) && !CartDetail.hasStock(product);
            int stockMode = AppConfig.stockDisplayMode;
            boolean showStock = stockMode == 2 || stockMode == 0;

            stockTv.setVisibility(outStockUnable || showStock ? View.VISIBLE : View.GONE);
            if (outStockUnable){
                stockTv.setText(R.string.outbound_no_stock);
            } else if (showTransferStock) {
                stockTv.setText(ManagerApp.getInstance().getString(R.string.stock) + " " + NumberUtil2.formatOrDefault(product.getTransferStock(), "--"));
            } else {
                stockTv.setText(ManagerApp.getInstance().getString(R.string.stock) + "**");
            }

            // When wholesale price is shown, it overrides priceType and no cost masking applies.
            if (AppState.isShowWholesalePrice()) {
                sellPriceTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(product.getSellPrice2()) + (addiXiaoshi != null ? "/" + addiXiaoshi : ""));
            } else {
                // Without cost authority, purchase and last-buy prices show as "***". The method
                // returns here, before position and boundPriceType are recorded.
                if (!showCost && (priceType == PriceType.PURCHASE_PRICE.ordinal() || priceType == PriceType.LAST_BUY_PRICE.ordinal())) {
                    sellPriceTv.setText("***");
                    return;
                }

                BigDecimal price = null;
                if (priceType == PriceType.PURCHASE_PRICE.ordinal()) {
                    price = product.getBuyPrice();
                } else if (priceType == PriceType.WHOLESALE_PRICE.ordinal()) {
                    price = product.getSellPrice2();
                } else if (priceType == PriceType.LAST_BUY_PRICE.ordinal()) {
                    String fieldAndValue = "productUid=?";
                    String[] args = new String[]{"" + product.getUid()};
                    // Looks up price rows by product uid and uses only the first row's last buy
                    // price.
                    ArrayList<SyncProductPrice> productPrices = SyncProductPriceDao.getInstance().query(fieldAndValue, args);
                    if (CollectionUtil.isNotEmpty(productPrices)) {
                        price = productPrices.get(0).getLastBuyPrice();

                        List<SdkProductUnit> sdkProductUnits = product.getSdkProductUnits();
                        long unitUid = 0;
                        // Finds the uid of the first unit marked as base. If none is marked, or
                        // there are no units, unitUid stays 0 and the price is used unconverted.
                        if (!CollectionUtil.isEmpty(sdkProductUnits)) {
                            for (int i = 0; i < sdkProductUnits.size(); i++) {
                                SdkProductUnit unit = sdkProductUnits.get(i);
                                if (unit.isBase()) {
                                    unitUid = unit.getSyncProductUnit().getUid();
                                    break;
                                }
                            }
                        }
                        if (unitUid != 0) {
                            // Converts the stored last buy price using the base unit's uid.
                            price = product.getConvertUnitBuyPrice(0L, unitUid, price);
                        }
                    } else {
                        // With no price rows for the product, the sell price is shown instead of a
                        // last buy price.
                        price = product.getSellPrice();
                    }
                } else {
                    price = product.getSellPrice();
                }
                sellPriceTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(price) + (addiXiaoshi != null ? "/" + addiXiaoshi : ""));
            }
            // Recorded last, after a full bind, so getView can skip rebinding the same row at the
            // same price type.
            this.boundPriceType = priceType;
            this.position = position;
        }
    }
}
