/*
 * Backs a list of products whose rows can be toggled in and out of a selection, and draws each
 * row's barcode, goods number, name, attributes, stock and one price. The caller's product list is
 * held as given, and the selection is kept in a separate list. getView reuses or builds a
 * MultiSelectViewHolder and binds it for the position. It then sets the row's enabled state from
 * stock in the current sale mode and its activated state from the selection. Permission flags for
 * purchase prices and stock are read once in the constructor. The sort type set through
 * setSortType decides which price a row shows the next time it is bound.
 */
package app.flowsearch;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.checkout.SellingManager;

import app.db.SyncProductPriceDao;

import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.leapad.valririo.sync.entity.SyncProductPrice;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.helper.GoodsNumberHelper;

import cn.valririo.www.app.AppConfig;
import config.CurrencyConfig;
import cn.valririo.www.app.AppState;

import app.price.PriceType;

import logging.AppLog;

/**
 * 多选商品列表
 */
public class MultiSelectProductAdapter extends BaseAdapter {

    /**
     * Selection is tested with List.contains, so it depends on SdkProduct equality. The list keeps
     * the order in which items were selected.
     */
    private List<SdkProduct> selected = new ArrayList<>();
    private List<SdkProduct> products;
    /**
     * Holds a PriceType ordinal, which bind compares against other ordinals. It defaults to the
     * sell price.
     */
    private int sortType = PriceType.SELL_PRICE.ordinal();
    /**
     * Both flags are fixed at construction, so an authority change shows only in an adapter built
     * afterwards.
     */
    private boolean showPurchase = false;
    private boolean showStock = false;

    public MultiSelectProductAdapter(List<SdkProduct> products) {
        this.products = products;
        showPurchase = AppState.hasAuthority(1376879633495704861L);
        showStock = AppState.hasAuthority(1369619075620456481L);
    }

    /**
     * Adds the item if it is absent and removes its first match otherwise, then redraws so getView
     * reapplies the activated state.
     */
    public void toggleSelection(SdkProduct item) {
        if (selected.contains(item)) {
            selected.remove(item);
        } else {
            selected.add(item);
        }
        notifyDataSetChanged();
    }

    /**
     * Clearing first means selectAll(true) never leaves duplicates. It copies every current
     * product, while selectAll(false) leaves the selection empty.
     */
    public void selectAll(boolean select) {
        selected.clear();
        if (select) {
            selected.addAll(products);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so a caller that changes it changes the adapter's selection without a
     * redraw.
     */
    public List<SdkProduct> getSelected() {
        return selected;
    }

    /**
     * No notifyDataSetChanged here, so the new price column appears only as rows are bound again.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    @Override
    public int getCount() {
        // A null product list shows as an empty list.
        return this.products != null ? this.products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return this.products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_multi_select_product, null);
        }
        // The holder is cached in the view's tag, so a reused row skips the findViewById lookups.
        MultiSelectViewHolder multiSelectViewHolder = (MultiSelectViewHolder) convertView.getTag();
        if (multiSelectViewHolder == null) {
            multiSelectViewHolder = new MultiSelectViewHolder(convertView);
        }
        // Bound on every call: the product at a position, its fields or the sort type may have
        // changed since the view last showed it.
        multiSelectViewHolder.bind(position);
        convertView.setTag(multiSelectViewHolder);

        SdkProduct sdkProduct = this.products.get(position);
        AppLog.i("sdkProduct = " + sdkProduct.getName() + ", stock = " + sdkProduct.getStock());

        // Stock is checked only in the current sale mode, where a product that cannot supply one
        // unit is disabled. Outside that mode this method does not touch the enabled state.
        if (SellingManager.isCurrentSaleMode()) {
            if (AppState.sellingManager.hasEnoughStockFor(sdkProduct, BigDecimal.ONE)) {
                convertView.setEnabled(true);
            } else {
                convertView.setEnabled(false);
            }
        }

        // Activated drives the row's selected look. It is set on every call, so a reused view
        // shows this product's selection and not the previous one's.
        boolean isSelected = selected.contains(sdkProduct);
        convertView.setActivated(isSelected);

        return convertView;
    }

    /**
     * Holds one row's views. The visibility of the goods-number and stock columns is decided once
     * when the holder is created, while the texts are refreshed in bind.
     */
    class MultiSelectViewHolder {

        ImageView selectIcon;
        TextView barcode;
        TextView name;
        TextView attribute;
        TextView sellPrice;
        TextView goodsNumber;
        TextView stock;


        MultiSelectViewHolder(View view) {
            selectIcon = view.findViewById(R.id.select_iv);
            barcode = view.findViewById(R.id.barcode_tv);
            name = view.findViewById(R.id.name_tv);
            attribute = view.findViewById(R.id.attr_tv);
            sellPrice = view.findViewById(R.id.sell_price_tv);
            goodsNumber = view.findViewById(R.id.goods_number_tv);
            // The goods number is shown when either the batch feature or the goods-number feature
            // is on.
            goodsNumber.setVisibility(FeatureSwitch.isBatchEnabled() || FeatureSwitch.isGoodsNumberEnabled() ? View.VISIBLE : View.GONE);

            stock = view.findViewById(R.id.stock_tv);
            // Stock is visible only for stock display modes 0 and 2.
            stock.setVisibility(AppConfig.stockDisplayMode == 2 ||
                    AppConfig.stockDisplayMode == 0 ? View.VISIBLE : View.GONE);
        }

        void bind(int position) {
            SdkProduct sdkProduct = products.get(position);

            barcode.setText(sdkProduct.getBarcode());
            // With batches on, the goods number comes from GoodsNumberHelper. Otherwise attribute4
            // is shown, or a single space when it is null.
            if (FeatureSwitch.isBatchEnabled()) {
                GoodsNumberHelper.showText(goodsNumber, GoodsNumberHelper.getGoodsNumber(sdkProduct));
            } else {
                goodsNumber.setText(sdkProduct.getAttribute4() == null ? " " : sdkProduct.getAttribute4());
            }

            name.setText(sdkProduct.getName());

            String attributeShow;
            if (FeatureSwitch.isBatchEnabled()) {
                attributeShow = SellingManager.buildAttributeSummary(sdkProduct);
            } else {
                attributeShow = SellingManager.buildAttributeText(sdkProduct, false);
            }
            // An empty attribute summary hides the view entirely, so it takes no space in the row.
            if (!TextUtils.isEmpty(attributeShow)) {
                attribute.setText(attributeShow);
                attribute.setVisibility(View.VISIBLE);
            } else {
                attribute.setText("");
                attribute.setVisibility(View.GONE);
            }

            // A time attribute adds a per-unit suffix to the price. 60 minutes gives the hour unit
            // and 1440 gives the day unit. Any other count, such as 30, is shown as 30 followed by
            // the minute unit.
            SyncProductCommonAttribute timeAttribute = sdkProduct.getTimeAttribute();
            String timeUinit = null;
            if (timeAttribute != null) {
                Integer minutes = timeAttribute.getMinutesForSalePrice();
                if (minutes == 60) {
                    timeUinit = "小时";
                } else if (minutes == 60 * 24) {
                    timeUinit = "天";
                } else {
                    timeUinit = minutes + "分钟";
                }
            }

            // Without stock authority the label is still shown, but the value is replaced by
            // asterisks.
            if (showStock) {
                stock.setText(ManagerApp.getInstance().getString(R.string.stock) + " " + NumberUtil2.format(sdkProduct.getStock()));
            } else {
                stock.setText(ManagerApp.getInstance().getString(R.string.stock) + "**");
            }

            //设置价格
            if (AppState.isShowWholesalePrice()) {
                // Wholesale display overrides the sort type. The wholesale price, with any time
                // suffix, is shown whatever sort is chosen.
                sellPrice.setText(CurrencyConfig.symbol + NumberUtil2.format(sdkProduct.getSellPrice2()) + (timeUinit != null ? ("/" + timeUinit) : ""));
            } else if (!showPurchase && (sortType == PriceType.PURCHASE_PRICE.ordinal() || sortType == PriceType.LAST_BUY_PRICE.ordinal())) {
                // Purchase and last-buy prices are masked without the purchase feature.
                sellPrice.setText("***");
                // Returning here skips the price lookup below. The price is the last field bound,
                // so nothing else is lost.
                return;
            } else { //非批发价模式
                BigDecimal price;
                if (sortType == PriceType.PURCHASE_PRICE.ordinal()) {
                    price = sdkProduct.getBuyPrice();
                } else if (sortType == PriceType.WHOLESALE_PRICE.ordinal()) {
                    price = sdkProduct.getSellPrice2();
                } else if (sortType == PriceType.LAST_BUY_PRICE.ordinal()) {
                    // The last buy price is queried by product uid, and only the first returned
                    // row is used.
                    ArrayList<SyncProductPrice> syncProductPrices = SyncProductPriceDao.getInstance().query("productUid=?", new String[]{sdkProduct.getUid() + ""});
                    if (CollectionUtil.isNotEmpty(syncProductPrices)) {
                        BigDecimal priceInfo = syncProductPrices.get(0).getLastBuyPrice();
                        // Zero means no base unit was found. The loop stops at the first unit
                        // flagged as base.
                        long unitUid = 0;
                        List<SdkProductUnit> units = sdkProduct.getSdkProductUnits();
                        if (!CollectionUtil.isEmpty(units)) {
                            for (int i = 0; i < units.size(); i++) {
                                SdkProductUnit unit = units.get(i);
                                if (unit.isBase()) {
                                    unitUid = unit.getSyncProductUnit().getUid();
                                    break;
                                }
                            }
                        }
                        // When a base unit is found, the stored price goes through
                        // getConvertUnitBuyPrice with 0 and the base unit uid. Otherwise it is
                        // shown as stored.
                        if (unitUid != 0) {
                            price = sdkProduct.getConvertUnitBuyPrice(0L, unitUid, priceInfo);
                        } else {
                            price = priceInfo;
                        }
                    } else {
                        // When the product has no price row, the sell price is shown instead.
                        price = sdkProduct.getSellPrice();
                    }
                } else {
                    price = sdkProduct.getSellPrice();
                }
                //设置价格文字
                String text = CurrencyConfig.symbol + NumberUtil2.format(price) + (timeUinit != null ? ("/" + timeUinit) : "");
                sellPrice.setText(text);
            }
        }
    }
}
