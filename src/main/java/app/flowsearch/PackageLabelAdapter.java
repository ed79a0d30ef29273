/*
 * Builds the package-label print list from the shared selling basket and lets the cashier set how
 * many labels to print for its first entry. The basket's first Product and its SdkProduct are
 * cached in fields, loaded in the constructor and reloaded by the overridden notifyDataSetChanged,
 * so every row reads the same cached pair. The label row changes Product.printCnt through minus
 * and plus buttons or a number keyboard popup, keeping it from 1 to 5. Lowering the count below 1
 * removes that entry from the basket and refreshes, so the list moves to the next basket entry or
 * becomes empty.
 */
package app.flowsearch;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.checkout.SellingManager;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

import cn.valririo.www.app.AppConfig;
import config.CurrencyConfig;
import cn.valririo.www.app.AppState;

/**
 * Shows the first product of AppState.sellingManager.basket as five rows: name, price,
 * quantity, subtotal and label print count.
 */
public class PackageLabelAdapter extends BaseAdapter {

    /**
     * Used in every getView call to inflate a new row.
     */
    private LayoutInflater inflater;
    /**
     * Null when the basket is empty, which makes getCount return 0 so no rows are built from it.
     */
    private Product product;
    /**
     * Cached from product so the detail rows do not fetch it again; it is set and cleared together
     * with product.
     */
    private SdkProduct sdkProduct;


    /**
     * Loads the same cached pair as notifyDataSetChanged, so a new adapter starts on the basket's
     * current first entry.
     */
    public PackageLabelAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.basket)) {
            product = AppState.sellingManager.basket.get(0);
            sdkProduct = product.getSdkProduct();
        } else {
            product = null;
            sdkProduct = null;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows 0-3 show the product details, the last row the label print count
        switch (position) {
            case 0:
            case 1:
            case 2:
            case 3:
                // A fresh row is inflated on every call and convertView is not reused, since the
                // detail rows and the last row use two different layouts.
                convertView = inflater.inflate(R.layout.adapter_package_label_print, parent, false);
                TextView keyTv = convertView.findViewById(R.id.key_tv);
                TextView valueTv = convertView.findViewById(R.id.value_tv);

                switch (position) {
                    case 0:
                        keyTv.setText(R.string.product_name);
                        valueTv.setText(sdkProduct.getName());
                        break;
                    case 1:
                        keyTv.setText(R.string.self_sell_price);
                        String unit = null;
                        // The unit suffix is added only when AppConfig.priceUnitMode is 7;
                        // otherwise unit stays null, StringUtil.isBlank is true and the price
                        // shows without "/unit".
                        if (AppConfig.priceUnitMode == 7) {
                            unit = sdkProduct.getBaseUnitName();
                        }

                        valueTv.setText(CurrencyConfig.symbol + NumberUtil2.formatDecimal(sdkProduct.getSellPrice()) + (StringUtil.isBlank(unit) ? "" : "/" + unit));
                        break;
                    case 2:
                        keyTv.setText(R.string.qty);
                        valueTv.setText(TextUtil.formatQty(product.getQty()));
                        break;
                    case 3:
                        keyTv.setText(R.string.subtotal);
                        // The subtotal is qty times sell price, rounded to AppConfig.priceDecimals
                        // by SellingManager.roundByMode before formatting; for example, qty 0.5
                        // and price 3.99 give 1.995, which is then rounded.
                        BigDecimal subtotalValue = product.getQty().multiply(sdkProduct.getSellPrice());
                        valueTv.setText(CurrencyConfig.symbol + NumberUtil2.formatDecimal(SellingManager.roundByMode(AppConfig.priceDecimals, subtotalValue)));
                        break;
                }
                break;
            default:
                convertView = inflater.inflate(R.layout.adapter_package_label_print_qty, parent, false);

                final ImageButton subtractBtn = convertView.findViewById(R.id.subtract_ib);
                final ImageButton addBtn = convertView.findViewById(R.id.add_ib);
                final AppCompatTextView qtyTv = convertView.findViewById(R.id.qty_tv);

                // The click handlers read the count back from this text, not from product, so
                // every branch below updates both the text and product.printCnt to keep them in
                // step.
                qtyTv.setText(String.valueOf(product.getPrintCnt()));

                // One listener serves three views and branches on the clicked view's id; any id
                // other than the two buttons is the count text, which opens the keyboard.
                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (v.getId() == R.id.subtract_ib) {
                            try {
                                Integer printCnt = Integer.valueOf(qtyTv.getText().toString());
                                // At a count of 1 or less, minus does not go to 0: it removes the
                                // basket's first entry, and notifyDataSetChanged reloads product
                                // from the basket.
                                if (printCnt <= 1) {
                                    AppState.sellingManager.basket.remove(0);
                                    notifyDataSetChanged();
                                } else {
                                    printCnt -= 1;
                                    product.setPrintCnt(printCnt);
                                    qtyTv.setText(String.valueOf(printCnt));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                ManagerApp.getInstance().showToast(R.string.qty_error);
                                qtyTv.setText("1");
                                product.setPrintCnt(1);
                            }
                        } else if (v.getId() == R.id.add_ib) {
                            try {
                                Integer printCnt = Integer.valueOf(qtyTv.getText().toString());
                                printCnt += 1;
                                // The cap is 5: at 5, plus gives 6, a toast is shown and the
                                // method returns with neither the text nor product changed.
                                if (printCnt > 5) {
                                    ManagerApp.getInstance().showToast(R.string.pack_label_print_max_cnt);
                                    return;
                                }
                                product.setPrintCnt(printCnt);
                                qtyTv.setText(String.valueOf(printCnt));
                            } catch (Exception e) {
                                e.printStackTrace();
                                ManagerApp.getInstance().showToast(R.string.qty_error);
                                qtyTv.setText("1");
                                product.setPrintCnt(1);
                            }
                        } else {
                            NumberKeyboardPopup popup = new NumberKeyboardPopup(qtyTv);
                            popup.setInputType(1);
                            popup.setOnDismissListener(new NumberKeyboardPopup.OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    try {
                                        Integer printCnt = Integer.valueOf(qtyTv.getText().toString());
                                        if (printCnt > 0) {
                                            if (printCnt > 5) {
                                                ManagerApp.getInstance().showToast(R.string.pack_label_print_max_cnt);
                                                printCnt = 5;
                                                qtyTv.setText(String.valueOf(printCnt));
                                            }
                                            product.setPrintCnt(printCnt);
                                        } else {
                                            AppState.sellingManager.basket.remove(0);
                                            notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        ManagerApp.getInstance().showToast(R.string.input_error);
                                        qtyTv.setText("1");
                                        product.setPrintCnt(1);
                                    }
                                }
                            });
                            popup.setAnchorView(qtyTv);
                            popup.show();
                        }
                    }
                };

                subtractBtn.setOnClickListener(onClickListener);
                addBtn.setOnClickListener(onClickListener);
                qtyTv.setOnClickListener(onClickListener);
                break;
        }

        return convertView;
    }

    /**
     * The cached product is reloaded before super so that getCount and getView, which run after
     * the refresh, see the basket after a removal.
     */
    @Override
    public void notifyDataSetChanged() {
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.basket)) {
            product = AppState.sellingManager.basket.get(0);
            sdkProduct = product.getSdkProduct();
        } else {
            product = null;
            sdkProduct = null;
        }

        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Five rows while a product is cached, none otherwise.
        if (product != null) {
            return 5;
        } else {
            return 0;
        }
    }

    /**
     * The row position is returned as both item and id, because the rows hold no separate data
     * objects.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
