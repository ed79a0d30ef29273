/*
 * Shows product rows for the basket being filled in a stock-in search screen, and lets the user
 * edit each row in place. getView reuses rows through a per-row holder and decides whether to
 * fully rebind a row or just refresh its texts. Clicks on minus, plus, quantity, gift quantity and
 * supplier all go to one listener that reads position and action tags from the clicked view. That
 * listener changes AppState.sellingManager.basket, calls notifyDataSetChanged and posts a type 4
 * SaleEvent on the bus. Supplier picks may look up local supplier ranges, fetch ranges from the
 * server and then open a selector popup.
 */
package app.flowsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.db.ProductDao2;
import app.db.SupplierRangeDao;
import app.db.SyncProductPriceDao;
import app.product.SupplierRangeApi;

import cn.leapad.valririo.sync.entity.SyncProductPrice;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.product.PopupProductSupplierSelector;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductSupplierRange;
import cn.valririo.www.vo.SdkProductSupplierRangeSearch;
import cn.valririo.www.vo.SdkSupplier;

import com.android.volley.VolleyError;

import java.math.BigDecimal;
import java.util.List;

import logging.AppLog;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

/**
 * Adapter over a caller-supplied Product list. Row positions index both this list and the global
 * basket, and click handling checks each bound separately.
 */
public class ProductSearchAdapter extends BaseAdapter {
    /**
     * Read by position in getView and in every holder refresh method. It is held as given, so
     * changes the caller makes show up after the next notifyDataSetChanged.
     */
    private List<Product> products;
    private Context context;
    private LayoutInflater inflater;

    /**
     * The context is later cast to BaseActivity for loading indicators and fragment display, so it
     * has to be such an activity when suppliers are picked.
     */
    public ProductSearchAdapter(Context context, List<Product> products) {
        this.context = context;
        this.products = products;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list gives zero rows instead of failing.
        return products != null ? products.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Read before the row is inflated, so a position outside the list throws before any view
        // work is done.
        Product product = products.get(position);
        // New rows are inflated without attaching to the parent; ListView adds them itself.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_search_flow_product, parent, false);
        }
        // A reused row carries its holder as its tag. A fresh row has none, so a new, unbound
        // holder is made.
        ViewHolder2 holder = (ViewHolder2) convertView.getTag();
        if (holder == null) {
            holder = new ViewHolder2();
        }
        // A row is fully rebound when the holder shows a different Product instance (a reference
        // check, not equals) or its position tag differs. Otherwise listeners and tags from the
        // earlier bind are kept and only the texts below are rewritten.
        boolean needRebindViews = holder.product == null || holder.product != product
                || !Integer.valueOf(position).equals(holder.pluNumTv.getTag(R.id.tag_position));
        // These flags only matter when the row keeps its binding. In that case prices and supplier
        // text are always refreshed, while the gift quantity is refreshed only when it has
        // changed.
        boolean needRefreshPrices = false;
        boolean needRefreshGiftQty = false;
        boolean needRefreshSupplier = false;
        // The check is safe here because a kept binding means the views were looked up earlier.
        // The || above tests holder.product first, so an unbound holder never has its null
        // pluNumTv read.
        if (!needRebindViews) {
            String pluNumStr = holder.pluNumTv.getText().toString();
            String giftQtyStr = holder.giftQtyTv.getText().toString();
            BigDecimal pluNumDecimal = NumberUtil2.toBigDecimal(pluNumStr);
            String unit1 = holder.unitTv.getText().toString();
            String unit2 = product.getProductUnitName();
            boolean flag1 = true;
            needRefreshPrices = flag1;
            BigDecimal giftQtyDecimal = NumberUtil2.toBigDecimal(giftQtyStr);
            BigDecimal giftQty = product.getGiftUnitQuantity();
            // Compares by value: a shown "2" against a stored 2.00 counts as equal, so the gift
            // text is left alone.
            needRefreshGiftQty = giftQtyDecimal.compareTo(giftQty) != 0;
            needRefreshSupplier = true;
        }
        // The holder is stored as the tag only after bindViews and bind, so a later getView finds
        // its views already looked up and its position tags set.
        if (needRebindViews) {
            holder.bindViews(convertView);
            holder.bind(position, product);
            convertView.setTag(holder);
        } else {
            if (needRefreshPrices) {
                holder.refreshPrices(position);
            }
            if (needRefreshGiftQty) {
                holder.refreshGiftQty(position);
            }
            if (needRefreshSupplier) {
                holder.refreshSupplierText(position);
            }
        }
        return convertView;
    }

    /**
     * Holds one row's views, the product it last showed and a shared number keyboard. Views must
     * be looked up with bindViews before bind or any refresh method writes to them.
     */
    private class ViewHolder2 {
        final int giftType = 2;   // 赠品文本框点击类型
        final int supplierType = 3;  // 供应商选择触发事件
        TextView barcodeTv;
        TextView pluNameTv;
        TextView goodsNumberTv;
        TextView supplierTv;
        TextView categoryTv;
        TextView unitTv;
        TextView mfdTv;
        TextView expiryDateTv;
        TextView shelfLifeTv;
        TextView flowInPriceTv;
        TextView flowInLastPriceTv;
        AppCompatTextView pluNumTv;  // 采购数量
        AppCompatTextView giftQtyTv;  // 赠品数量
        TextView subtotalTv; // 数量乘以采购单价
        ImageButton subtractButton;
        ImageButton addButton;
        LinearLayout supplierLayout;
        Product product;
        /**
         * Created on the first quantity or gift click, then pointed at whichever text view is
         * clicked next, so one popup serves the whole row.
         */
        private NumberKeyboardPopup keyboard;

        //通用事件监听
        View.OnClickListener clickListener = new View.OnClickListener() {
            // Sorts clicks by the tag_type each view got in bind: -1 minus, 1 plus, 0 quantity
            // keyboard, 2 gift keyboard, 3 supplier selector.
            @Override
            public void onClick(View v) {
                final Integer position = (Integer) v.getTag(R.id.tag_position);
                // The position tag comes from the last bind. It is checked against the adapter
                // list here and against the basket just below, because changes to the basket can
                // make it stale.
                if (position != null && position < products.size()) {
                    if (position >= AppState.sellingManager.basket.size()) {
                        return;
                    }
                    // Views that were never given a type tag are ignored.
                    final Integer type = (Integer) v.getTag(R.id.tag_type);
                    if (type == null) {
                        return;
                    }
                    if (type == 0 || type == 2) {  //type == 2 是点击赠品文本框
                        // setInputType(0) is applied only when the popup is created; later clicks
                        // just swap the target view.
                        if (keyboard == null) {
                            keyboard = new NumberKeyboardPopup((TextView) v);
                            keyboard.setInputType(0);
                        } else {
                            keyboard.setInputView((TextView) v);
                        }

                        final View view = v;
                        // A new dismiss listener replaces the old one on every click, so it always
                        // captures this click's view, position and type.
                        keyboard.setOnDismissListener(new NumberKeyboardPopup.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                String qtyStr = ((TextView) view).getText().toString();
                                AppLog.info("keyboard position = " + String.valueOf(position));
                                AppLog.info("keyboard qtyStr = " + qtyStr);
                                // The entered text is read only once the keyboard closes. For
                                // example, typing "3" on the quantity sets the basket entry's qty
                                // to 3, and typing "0" removes the entry.
                                if (!StringUtil.isEmpty(qtyStr)) {
                                    BigDecimal qty = NumberUtil2.toBigDecimal(qtyStr);
                                    if (type == 0) {  // 点击数量时
                                        // A zero quantity removes the basket entry rather than
                                        // keeping a row with nothing to buy.
                                        if (qty.compareTo(BigDecimal.ZERO) == 0) {
                                            AppState.sellingManager.basket.remove((int) position);
                                        } else {
                                            Product product = AppState.sellingManager.basket.get(position);
                                            product.setQty(qty);
                                            AppState.sellingManager.basket.set(position, product);
                                        }
                                    } else {  // 点击赠品数量时
                                        Product product1 = AppState.sellingManager.basket.get(position);
                                        product1.setGiftUnitQuantity(qty);
                                    }
                                    // Each change first redraws the list and then posts a type 4
                                    // SaleEvent so other listeners can catch up with the basket.
                                    ProductSearchAdapter.this.notifyDataSetChanged();
                                    SaleEvent event = new SaleEvent();
                                    event.setType(4);
                                    BusProvider.getInstance().post(event);
                                } else {
                                    // Clearing the text also empties the quantity. The bound is
                                    // checked again because the basket may have shrunk while the
                                    // keyboard was open.
                                    if (position >= AppState.sellingManager.basket.size()) {
                                        return;
                                    }
                                    if (type == 0) {
                                        AppState.sellingManager.basket.remove(((int) position));
                                    } else {
                                        product.setGiftUnitQuantity(BigDecimal.ZERO);
                                    }
                                    ProductSearchAdapter.this.notifyDataSetChanged();
                                    SaleEvent event = new SaleEvent();
                                    event.setType(4);
                                    BusProvider.getInstance().post(event);
                                }
                            }
                        });
                        keyboard.show();
                    } else if (type == 3) {
                        // Offers every supplier in AppState.allSuppliers; pickSupplier may then
                        // narrow this to the product's linked suppliers.
                        pickSupplier(AppState.allSuppliers.toArray(new SdkSupplier[0]), position);
                    } else {
                        // Minus and plus step by whole units from the basket entry's current
                        // quantity.
                        BigDecimal qty = AppState.sellingManager.basket.get(position).getQty();
                        if (type == -1) {
                            // Minus needs at least 1. Qty 3 becomes 2; qty 1 becomes 0 and the
                            // entry is removed; qty 0.5 does nothing.
                            if (qty.compareTo(BigDecimal.ONE) >= 0) {
                                qty = qty.subtract(BigDecimal.ONE);
                                if (qty.compareTo(BigDecimal.ZERO) == 0) {
                                    AppState.sellingManager.basket.remove((int) position);
                                } else {
                                    Product product = AppState.sellingManager.basket.get(position);
                                    product.setQty(qty);
                                    AppState.sellingManager.basket.set(position, product);
                                }
                                ProductSearchAdapter.this.notifyDataSetChanged();
                                SaleEvent event = new SaleEvent();
                                event.setType(4);
                                BusProvider.getInstance().post(event);
                            }
                        } else if (type == 1) {
                            // Plus acts only while the quantity is below MAX_QTY.
                            if (qty.compareTo(NumberUtil2.MAX_QTY) < 0) {
                                // Plus adds 1 to the current quantity. It does not limit the
                                // result to MAX_QTY, only checks the quantity before adding.
                                qty = qty.add(BigDecimal.ONE);
                                Product product = AppState.sellingManager.basket.get(position);
                                product.setQty(qty);
                                AppState.sellingManager.basket.set(position, product);
                                ProductSearchAdapter.this.notifyDataSetChanged();
                                SaleEvent event = new SaleEvent();
                                event.setType(4);
                                BusProvider.getInstance().post(event);
                            }
                        }
                    }
                }
            }
        };

        /**
         * Chooses which suppliers the picker offers. If local ranges link this product to real
         * suppliers (source type 1, non-zero supplier uid), the current list is fetched from the
         * server first; otherwise every given supplier is shown.
         */
        private void pickSupplier(final SdkSupplier[] suppliers, final int position) {
            final Product product = products.get(position);
            final SdkProduct sdkProduct = product.getSdkProduct();
            // Only the count of these local rows decides the path. The server result replaces them
            // when any exist.
            List<SdkProductSupplierRange> sdkProductSupplierRanges = SupplierRangeDao.getInstance().query("productUid=? AND sourceType=? AND supplierUid <>0", new String[]{sdkProduct.getUid() + "", "1"});
            // The loading indicator shown here is hidden again in both the success and the error
            // callback.
            if (CollectionUtil.isNotEmpty(sdkProductSupplierRanges)) {
                ((BaseActivity) context).showLoading();
                SupplierRangeApi.INSTANCE.search(sdkProduct.getUid(), 1, 1, null)
                        .onSuccess(data -> onSupplierRangesLoaded(suppliers, position, product, data))
                        .onError(e -> onRangeError(e));
            } else {
                // On this path the range list is empty, so applySupplier only sets the supplier
                // and cannot change prices.
                showSupplierSelector(position, suppliers, product, sdkProductSupplierRanges);
            }
        }

        /**
         * The product's current supplier is passed in so the popup can show the current choice;
         * the chosen one goes to applySupplier.
         */
        private void showSupplierSelector(int position, SdkSupplier[] suppliers, Product product, List<SdkProductSupplierRange> sdkProductSupplierRanges) {
            SdkProduct sdkProduct = product.getSdkProduct();
            // The popup gets the product's current supplier along with the list to choose from.
            PopupProductSupplierSelector selector = PopupProductSupplierSelector.newInstance(suppliers, sdkProduct.getSdkSupplier());
            selector.setOnSupplierSelected(supplier -> applySupplier(sdkProduct, sdkProductSupplierRanges, product, position, supplier));
            ((BaseActivity) context).showFragment(selector);
        }

        /**
         * Sets the chosen supplier on the product. If a range links it to this product, the
         * range's prices are applied too.
         */
        private void applySupplier(SdkProduct sdkProduct, List<SdkProductSupplierRange> sdkProductSupplierRanges, Product product, int position, SdkSupplier supplier) {
            // 选择同一个供应商，中断
            if (sdkProduct.getSdkSupplier() != null && sdkProduct.getSdkSupplier().getUid() == supplier.getUid()) {
                // Choosing the same supplier again, by uid, changes nothing and posts no event.
                return;
            }
            // The first range whose supplier uid matches is used, and the loop stops there. With
            // no match, only the supplier is set.
            if (CollectionUtil.isNotEmpty(sdkProductSupplierRanges)) {
                for (SdkProductSupplierRange supplierRange : sdkProductSupplierRanges) {
                    if (supplierRange.getSupplierUid() == supplier.getUid()) {
                        //选择产品已关联的供应商
                        // 若有供应商进价则使用，否则使用数据库中商品的进价
                        if (supplierRange.getBuyPrice() != null) {
                            sdkProduct.setBuyPrice(supplierRange.getBuyPrice());
                        } else {
                            // Falls back to the buy price stored for this product uid in the
                            // product table.
                            sdkProduct.setBuyPrice(ProductDao2.getInstance().findByUid(sdkProduct.getUid()).getBuyPrice());
                        }
                        // Takes the range's last buy price as given, including a null one.
                        product.setLastBuyPrice(supplierRange.getLastBuyPrice());
                        notifyDataSetChanged();
                        SaleEvent event = new SaleEvent();
                        event.setType(4);
                        BusProvider.getInstance().post(event);
                        break;
                    }
                }
            }
            // Runs whether or not a range matched, after any prices were applied, and then updates
            // only this row's supplier text.
            sdkProduct.setSdkSupplier(supplier);
            refreshSupplierText(position);
        }

        /**
         * Turns the server's ranges into the supplier list for the selector. A successful reply
         * with no ranges closes the loading indicator and shows nothing.
         */
        private void onSupplierRangesLoaded(SdkSupplier[] suppliers, int position, Product product, ApiRespondData data) {
            ((BaseActivity) context).hideLoading();
            if (data.isSuccess()) {
                SdkProductSupplierRangeSearch sdkProductSupplierRangeSearch = (SdkProductSupplierRangeSearch) data.getResult();
                List<SdkProductSupplierRange> sdkProductSupplierRanges = sdkProductSupplierRangeSearch.getSdkProductSupplierRanges();
                if (CollectionUtil.isNotEmpty(sdkProductSupplierRanges)) {
                    // Slot i is for range i. A slot stays null when no supplier in the given list
                    // has that range's supplier uid.
                    SdkSupplier[] suppliers1 = new SdkSupplier[sdkProductSupplierRanges.size()];
                    for (int i = 0; i < sdkProductSupplierRanges.size(); i++) {
                        SdkProductSupplierRange sdkProductSupplierRange = sdkProductSupplierRanges.get(i);
                        for (SdkSupplier supplier : suppliers) {
                            if (supplier.getUid() == sdkProductSupplierRange.getSupplierUid()) {
                                suppliers1[i] = supplier;
                            }
                        }
                    }
                    // The fetched ranges go on to applySupplier, so prices come from server data
                    // and not from the local rows counted earlier.
                    showSupplierSelector(position, suppliers1, product, sdkProductSupplierRanges);
                }
            } else {
                // A failed reply shows the server's message; a network failure shows a toast
                // instead.
                ManagerApp.getInstance().showMessage(data.getMessage());
            }
        }

        /**
         * Volley failures only close the loading indicator and show the generic network warning;
         * the error itself is not shown.
         */
        private void onRangeError(VolleyError err) {
            ((BaseActivity) context).hideLoading();
            ManagerApp.getInstance().showToast(R.string.net_error_warning);
        }

        /**
         * Rewrites only the gift quantity text from the product at this position.
         */
        private void refreshGiftQty(int position) {
            Product product = products.get(position);
            giftQtyTv.setText(NumberUtil2.formatDecimal(product.getGiftUnitQuantity()));
        }

        /**
         * The text is read fresh from the product at this position, and is blank when it has no
         * supplier.
         */
        private void refreshSupplierText(int position) {
            Product product = products.get(position);
            SdkProduct sdkProduct = product.getSdkProduct();
            SdkSupplier supplier = sdkProduct.getSdkSupplier();
            if (supplier != null) {
                // The log uses the holder's bound product, so bind must set it before calling
                // this.
                AppLog.infoParts("XXXX product=", this.product.getSdkProduct().getName(), ", supplier = ", supplier.getName());
                supplierTv.setText(supplier.getName());
            } else {
                supplierTv.setText("");
            }
        }

        /**
         * Must run before bind or any refresh, because those write straight to these fields.
         * getView runs it on every full rebind.
         */
        public void bindViews(View view) {
            barcodeTv = (TextView) view.findViewById(R.id.barcode_tv);
            pluNameTv = (TextView) view.findViewById(R.id.plu_name_tv);
            goodsNumberTv = (TextView) view.findViewById(R.id.goods_number_tv);
            supplierTv = (TextView) view.findViewById(R.id.supplier_tv);
            categoryTv = (TextView) view.findViewById(R.id.category_tv);
            unitTv = (TextView) view.findViewById(R.id.unit_tv);
            mfdTv = (TextView) view.findViewById(R.id.mfd_tv);
            expiryDateTv = (TextView) view.findViewById(R.id.expiry_date_tv);
            shelfLifeTv = (TextView) view.findViewById(R.id.shelf_life_tv);
            flowInPriceTv = (TextView) view.findViewById(R.id.flow_in_price_tv);
            flowInLastPriceTv = (TextView) view.findViewById(R.id.flow_in_last_price_tv);
            pluNumTv = (AppCompatTextView) view.findViewById(R.id.plu_num_tv);
            giftQtyTv = (AppCompatTextView) view.findViewById(R.id.gift_qty_tv);
            subtotalTv = (TextView) view.findViewById(R.id.subtotal_tv);
            subtractButton = (ImageButton) view.findViewById(R.id.subtract_ib);
            addButton = (ImageButton) view.findViewById(R.id.add_ib);
            supplierLayout = (LinearLayout) view.findViewById(R.id.supplier_ll);
        }

        /**
         * Shows or hides each optional column from AppConfig flags on every bind. Barcode, name,
         * quantity and buy price have no flag and stay visible.
         */
        public void applyColumnVisibility() {
            if (AppConfig.showGiftQtyColumn) {
                giftQtyTv.setVisibility(View.VISIBLE);
            } else {
                giftQtyTv.setVisibility(View.GONE);
            }
            if (AppConfig.showGoodsNumberColumn) {
                goodsNumberTv.setVisibility(View.VISIBLE);
            } else {
                goodsNumberTv.setVisibility(View.GONE);
            }
            if (AppConfig.showSupplierColumn) {
                supplierLayout.setVisibility(View.VISIBLE);
            } else {
                supplierLayout.setVisibility(View.GONE);
            }
            if (AppConfig.showCategoryColumn) {
                categoryTv.setVisibility(View.VISIBLE);
            } else {
                categoryTv.setVisibility(View.GONE);
            }
            if (AppConfig.showSubtotalColumn) {
                subtotalTv.setVisibility(View.VISIBLE);
            } else {
                subtotalTv.setVisibility(View.GONE);
            }
            if (AppConfig.showUnitColumn) {
                unitTv.setVisibility(View.VISIBLE);
            } else {
                unitTv.setVisibility(View.GONE);
            }
            if (AppConfig.showMfdColumn) {
                mfdTv.setVisibility(View.VISIBLE);
            } else {
                mfdTv.setVisibility(View.GONE);
            }
            if (AppConfig.showExpiryDateColumn) {
                expiryDateTv.setVisibility(View.VISIBLE);
            } else {
                expiryDateTv.setVisibility(View.GONE);
            }
            if (AppConfig.showShelfLifeColumn) {
                shelfLifeTv.setVisibility(View.VISIBLE);
            } else {
                shelfLifeTv.setVisibility(View.GONE);
            }
            if (AppConfig.showLastBuyPriceColumn) {
                flowInLastPriceTv.setVisibility(View.VISIBLE);
            } else {
                flowInLastPriceTv.setVisibility(View.GONE);
            }
        }

        /**
         * Writes every field of the row and then tags the controls with position and action type.
         * The click listener depends on those tags, and getView reads the position tag to decide
         * on rebinding.
         */
        public void bind(int position, Product product) {
            // Set first, because refreshSupplierText below logs this holder's product.
            this.product = product;
            SdkProduct sdkProduct = product.getSdkProduct();
            barcodeTv.setText(sdkProduct.getBarcode());
            pluNameTv.setText(sdkProduct.getName());
            pluNumTv.setText(NumberUtil2.formatDecimal(product.getQty()));
            goodsNumberTv.setText(sdkProduct.getAttribute4());
            // Supplier text comes from the product at this position, which is expected to match
            // the one bound.
            refreshSupplierText(position);
            SdkCategory sdkCategory = sdkProduct.getSdkCategory();
            if (sdkCategory != null) {
                categoryTv.setText(sdkCategory.getName());
            } else {
                categoryTv.setText("");
            }
            mfdTv.setText(StringUtil.isEmpty(sdkProduct.getProductionDate()) ? "" : DateUtil.formatDate(sdkProduct.getProductionDate()));
            shelfLifeTv.setText(sdkProduct.getShelfLife() != 0 ? sdkProduct.getShelfLife() + "" : "");
            giftQtyTv.setText(NumberUtil2.formatDecimal(product.getGiftUnitQuantity()));

            // Also rewrites the quantity and unit, and fills the last buy price and subtotal.
            refreshPrices(position);

            refreshGiftQty(position);
            applyColumnVisibility();

            // Minus and plus share the listener and differ only in tag_type (-1 or 1).
            subtractButton.setTag(R.id.tag_position, position);
            subtractButton.setTag(R.id.tag_type, -1);
            subtractButton.setOnClickListener(clickListener);
            addButton.setTag(R.id.tag_position, position);
            addButton.setTag(R.id.tag_type, 1);
            addButton.setOnClickListener(clickListener);
            pluNumTv.setTag(R.id.tag_position, position);
            pluNumTv.setTag(R.id.tag_type, 0);
            pluNumTv.setOnClickListener(clickListener);
            // Gift and supplier controls use the holder's type fields (2 and 3).
            giftQtyTv.setTag(R.id.tag_type,giftType);
            giftQtyTv.setTag(R.id.tag_position,position);
            giftQtyTv.setOnClickListener(clickListener);
            supplierLayout.setTag(R.id.tag_type, supplierType);
            supplierLayout.setTag(R.id.tag_position, position);
            supplierLayout.setOnClickListener(clickListener);
        }

        /**
         * Shows quantity, unit and price columns. The last buy price comes from the supplier range
         * if one has it, and otherwise from the synced product price table.
         */
        public void refreshPrices(int position) {
            Product product = products.get(position);
            pluNumTv.setText(NumberUtil2.formatDecimal(product.getQty()));
            String unitName = product.getProductUnitName();
            if (StringUtil.isEmpty(unitName)) {
                unitTv.setText("");
            } else {
                unitTv.setText(unitName);
            }
            SdkProduct sdkProduct = product.getSdkProduct();
            // A null buy price shows as "--".
            flowInPriceTv.setText(NumberUtil2.formatOrDefault(sdkProduct.getBuyPrice(), "--"));
            // Without this authority, all three price cells are masked with "**".
            if (AppState.hasAuthority(1376879633495704861L)) {
                SdkSupplier sdkSupplier = sdkProduct.getSdkSupplier();
                boolean useSyncBuyPrice = true;
                // The range lookup runs only when a supplier is set, and uses only the first
                // matching row.
                if (sdkSupplier != null) {

                    List<SdkProductSupplierRange> sdkProductSupplierRanges =
                            SupplierRangeDao.getInstance().query("productUid=? AND supplierUid=? AND sourceType=?",
                                    new String[]{sdkProduct.getUid() + "", sdkProduct.getSdkSupplier().getUid() + "", "1"});
                    // A matching range without a last buy price falls through to the synced price
                    // path below.
                    if (CollectionUtil.isNotEmpty(sdkProductSupplierRanges)) {
                        SdkProductSupplierRange sdkProductSupplierRange = sdkProductSupplierRanges.get(0);
                        if (sdkProductSupplierRange.getLastBuyPrice() != null) {
                            useSyncBuyPrice = false;
                            flowInLastPriceTv.setText(NumberUtil2.formatDecimal(sdkProductSupplierRange.getLastBuyPrice()));
                            // 数量乘以进价
                            subtotalTv.setText(sdkProduct.getBuyPrice() == null ? "--" : NumberUtil2.formatDecimal(product.getQty().multiply(sdkProduct.getBuyPrice())));
                        }
                    }
                }
                // Used when there is no supplier or no range last price. The subtotal is set here
                // too, so each path writes it once.
                if (useSyncBuyPrice) {
                    List<SyncProductPrice> syncProductPrices =
                            SyncProductPriceDao.getInstance().query("productUid=?", new String[]{sdkProduct.getUid() + ""});
                    if (CollectionUtil.isNotEmpty(syncProductPrices)) {
                        BigDecimal lastBuyPrice = syncProductPrices.get(0).getLastBuyPrice();
                        Long productUnitUid = product.getProductUnitUid();
                        // A non-zero unit uid converts the synced price from unit 0 into the row's
                        // unit before it is shown.
                        if (productUnitUid != null && productUnitUid != 0) {
                            lastBuyPrice = sdkProduct.getConvertUnitBuyPrice(0L, productUnitUid, lastBuyPrice);
                        }
                        flowInLastPriceTv.setText(NumberUtil2.formatDecimal(lastBuyPrice));
                    } else {
                        flowInLastPriceTv.setText("");
                    }
                    // Quantity times buy price, e.g. qty 2 at 3.50 gives 7.00 before formatting; a
                    // null buy price shows "--".
                    subtotalTv.setText(sdkProduct.getBuyPrice() == null ? "--" : NumberUtil2.formatDecimal(product.getQty().multiply(sdkProduct.getBuyPrice())));
                }
            } else {
                // Even the buy price written above is replaced, so no real amount stays visible.
                flowInLastPriceTv.setText("**");
                flowInPriceTv.setText("**");
                subtotalTv.setText("**");
            }
        }

    }
}
