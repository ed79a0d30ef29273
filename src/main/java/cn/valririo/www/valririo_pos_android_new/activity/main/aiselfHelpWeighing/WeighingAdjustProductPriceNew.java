/*
 * Shows a weighed product's name and current price, reads a new price from a text field and sends
 * it to the cloud. setProduct has to be called before the view is created, because onCreateView
 * reads product directly; setCurrentPrice and setPriceChangeListener are optional. Cancel reports
 * RESULT_CANCELED and goes back. OK checks the input, shows a loading state, and passes the new
 * price to the listener only when the server reply reports success. A failed reply or a network
 * error shows a toast and leaves the page open.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.math.BigDecimal;

import app.product.ProductSyncApi;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.vo.SdkProduct;
import config.CurrencyConfig;

/**
 * Permanent price change of a weighed product: the new price is sent to the cloud, and once it is
 * taken the PriceChangeListener hears it.
 */
public class WeighingAdjustProductPriceNew extends BaseFragment implements View.OnClickListener {

    /**
     * Receives the price exactly as parsed from the field, and only after the update succeeded.
     */
    public interface PriceChangeListener {
        void onPriceChanged(BigDecimal newPrice);
    }

    private SdkProduct product;
    private BigDecimal currentPrice;
    private PriceChangeListener priceChangeListener;

    public static WeighingAdjustProductPriceNew create() {
        return new WeighingAdjustProductPriceNew();
    }

    public void setProduct(SdkProduct product) {
        this.product = product;
    }

    /** The price the adjust-price schedule gives the product now; shown instead of its sell price. */
    public void setCurrentPrice(BigDecimal currentPrice) {
        this.currentPrice = currentPrice;
    }

    public void setPriceChangeListener(PriceChangeListener priceChangeListener) {
        this.priceChangeListener = priceChangeListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.weighing_adjust_product_price_new, container, false);
        onRootViewInflated();
        ((TextView) rootView.findViewById(R.id.name_tv)).setText(product.getName());
        // When no schedule price was set, the product's own sell price is shown instead.
        BigDecimal price = currentPrice != null ? currentPrice : product.getSellPrice();
        ((TextView) rootView.findViewById(R.id.price_tv)).setText(CurrencyConfig.symbol + NumberUtil2.toDbString(price));
        rootView.findViewById(R.id.ok_btn).setOnClickListener(this);
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cancel_btn) {
            setResult(Activity.RESULT_CANCELED, null);
            requireActivity().onBackPressed();
            return;
        }
        final BigDecimal newPrice;
        try {
            // Empty or non-numeric text throws NumberFormatException, which becomes an input-error
            // toast. BigDecimal keeps the typed scale, so "12.50" stays 12.50.
            newPrice = new BigDecimal(((EditText) rootView.findViewById(R.id.price_et)).getText().toString().trim());
        } catch (NumberFormatException e) {
            showToast(R.string.input_error);
            return;
        }
        // Zero passes this check; only a negative price is refused.
        if (newPrice.signum() < 0) {
            showToast(R.string.input_error);
            return;
        }
        // The request object is built from the uid alone plus the new price, not from the product
        // shown on the page.
        SdkProduct changed = new SdkProduct(product.getUid());
        changed.setSellPrice(newPrice);
        showLoading();
        // Both listeners dismiss the loading state first. The page is not closed here on success
        // or on failure.
        ProductSyncApi.INSTANCE.updateProductSellPrice(changed).setSuccessListener(data -> {
            dismissLoading();
            if (!data.isSuccess()) {
                showToast(data.getAllErrorMessage());
            } else if (priceChangeListener != null) {
                priceChangeListener.onPriceChanged(newPrice);
            }
        }).setErrorListener(error -> {
            dismissLoading();
            showToast(R.string.net_error_warning);
        });
    }
}
