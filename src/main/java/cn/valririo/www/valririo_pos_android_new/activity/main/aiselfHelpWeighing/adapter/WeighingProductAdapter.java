/*
 * Lays out a grid of weighing products. The backing list can also hold placeholder and paging
 * rows. Each product shows its unit price, name, PLU code and, when enabled, the total for the
 * current scale weight. The caller supplies the list, the count of real products and the paging
 * flag through the constructor or updateData, and the chosen product through setSelectedProduct;
 * each of these triggers a full rebind. setWeight and refreshTotalAmount rebind with a single
 * payload key, so only the price and total texts are redone and the image, selection and touch
 * setup stay as they are. Taps and page buttons go to the ScaleHelper listener.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiConfig;

import app.checkout.SellingManager;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.view.RoundAngleImageView;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import cn.valririo.www.app.AppConfig;
import config.CurrencyConfig;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

import resource.ResourceHelper;

import app.weighing.WeighingSettings;

import app.db.ProductImageManager;

import app.label.adapter.ScaleHelper;

import app.voice.ProductPriceCache;

import logging.AppLog;

public class WeighingProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on when creating and binding
     * holders.
     */
    private final int typeProduct = 1;
    private final int typePage = 2;
    private final int typeEmpty = 3;
    private final ProductPriceCache priceCache;
    private List<Product> products;
    private Product selectedProduct;
    private ScaleHelper listener;
    /**
     * Only 0 inflates the product layout in onCreateViewHolder; nothing in this adapter changes
     * it.
     */
    private int layoutMode = 0;
    /**
     * Positions from this index onward are shown as empty placeholders, except the paging row.
     */
    private int validCount = 0;//当前展示有效数
    private boolean showPage;
    private final String updateTotalAmountKey = "update_totalAmount";
    /**
     * Shared payload list holding only updateTotalAmountKey. It is filled once in the constructor
     * and passed to every partial refresh.
     */
    private List<Object> payloads = new ArrayList<>(1);
    /**
     * Current scale weight used for totals; starts at zero.
     */
    private BigDecimal weight = BigDecimal.ZERO;

    public WeighingProductAdapter(List<Product> products, int validCount, boolean showPage, ScaleHelper listener, ProductPriceCache priceCache) {
        this.products = products;
        this.listener = listener;
        this.validCount = validCount;
        this.showPage = showPage;
        this.priceCache = priceCache;
        payloads.clear();
        payloads.add(updateTotalAmountKey);
    }

    public void updateData(List<Product> products, int validCount, boolean showPage, ScaleHelper listener) {
        this.products = products;
        this.listener = listener;
        this.validCount = validCount;
        this.showPage = showPage;
        notifyDataSetChanged();
    }

    public void setSelectedProduct(Product selectedProduct) {
        this.selectedProduct = selectedProduct;
        notifyDataSetChanged();
    }

    public void setWeight(BigDecimal weight) {
        // Weights equal by value (1.0 and 1.00) cause no refresh. With an empty list the new
        // weight is not stored, so the next call still compares against the old value.
        if (this.weight.compareTo(weight) != 0) {
            if (CollectionUtil.isNotEmpty(products)) {
                this.weight = weight;
                notifyItemRangeChanged(0, getItemCount(), payloads);
            }
        }
    }

    @Override
    public int getItemCount() {
        if (CollectionUtil.isNotEmpty(products)) {
            return products.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The page check runs first, so the last position is a page row even inside validCount.
        // Example: 9 rows, validCount 6 and showPage false give products at 0–5, empties at 6–7
        // and page controls at 8. With showPage true, 6–8 are all empties.
        if (position == (getItemCount() - 1) && !showPage) {
            return typePage;
        } else if (position > (validCount - 1)) {
            return typeEmpty;
        } else {
            return typeProduct;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position) {

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position, @NonNull List<Object> payloads) {
        // Page rows only wire the up and down controls to the listener and show no product data.
        if (holder.getItemViewType() == typePage) {
            PageViewHolder viewHolder = (PageViewHolder) holder;
            viewHolder.upLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPrevPage();
                }
            });
            viewHolder.downLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onNextPage();
                }
            });
        } else if (holder.getItemViewType() == typeProduct) {
            ViewHolder viewHolder = (ViewHolder) holder;
            Product product = products.get(position);
            SdkProduct sdkProduct = product.getSdkProduct();

            //标签后单位
            String unitPost = product.getSdkProduct().getBaseUnitName();
            // The price comes from the cache and is rounded half-up to two places. For example,
            // 3.456 with unit kg shows the currency symbol followed by 3.46/kg; an empty unit
            // drops the slash part.
            BigDecimal price = priceCache.getPrice(product);
            String priceStr = CurrencyConfig.symbol + price.setScale(2, BigDecimal.ROUND_HALF_UP)
                    + (StringUtil.isEmpty(unitPost) ? "" : "/" + unitPost);
            viewHolder.priceTv.setText(priceStr);
            viewHolder.priceTv2.setText(priceStr);
            // Both price texts get the button color when isOverridePriceLower is true for the
            // product, and white otherwise.
            int color = ResourceHelper.getColor(priceCache.isOverridePriceLower(product)
                    ? R.color.weighing_btn_color : com.alipay.iot.openapi.flat.R.color.white);
            viewHolder.priceTv.setTextColor(color);
            viewHolder.priceTv2.setTextColor(color);
            viewHolder.nameTv.setText(sdkProduct.getName());
            viewHolder.name2Tv.setText(sdkProduct.getName());
            viewHolder.pluCodeTv.setText(product.getPluCode());
            if (WeighingSettings.weighingShowTotalAmount) {
                // Counted items show a fixed label instead of a weight-based total.
                if (sdkProduct.isCounting()) {
                    viewHolder.totalAmountTv.setText(ManagerApp.getApp().getString(R.string.weighing_counting));
                } else {
                    BigDecimal qty = weight;
                    // With unit conversion on, the weight is first converted into the unit named
                    // by the base unit's synced unit, falling back to the base unit name.
                    if (AppConfig.enableUnitConversion) {
                        SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                        String targetUnit = (baseUnit != null && baseUnit.getSyncProductUnit() != null && StringUtil.isNotEmpty(baseUnit.getSyncProductUnit().getName()))
                                ? baseUnit.getSyncProductUnit().getName() : unitPost;
                        qty = ScaleUtil.convertQtyForUnit(targetUnit, qty);
                    }
                    // The total is the price times the converted weight, rounded by the configured
                    // mode. For example, 3.46 × 0.500 gives 1.73 before rounding.
                    BigDecimal totalAmount = SellingManager.roundByMode(AppConfig.roundingMode, price.multiply(qty));
                    viewHolder.totalAmountTv.setText(CurrencyConfig.symbol + NumberUtil2.formatDecimal(totalAmount));
                }
                viewHolder.totalAmountTv.setVisibility(View.VISIBLE);
            } else {
                viewHolder.totalAmountTv.setVisibility(View.GONE);
            }
            // A refresh carrying only the total-amount key stops here. A full rebind arrives with
            // an empty payload list and continues. If RecyclerView merges several partial
            // refreshes, the list holds more than one entry and the full bind runs as well.
            if (payloads != null && payloads.size() == 1 && updateTotalAmountKey.equals(payloads.get(0))) {
                return;
            }
            // With a main image, the name sits over a shade and the second price text is used.
            // Without one, the image view shows a plain background: orange when selected, green
            // otherwise.
            SdkProductImage image = ProductImageManager.getInstance().getMainImage(sdkProduct);
            if (image != null && image.getPath() != null) {
                String imgUrl = ApiConfig.getImageHost() + image.getPath();
                AppLog.info("imgUrl = " + imgUrl);

                viewHolder.imageView.setImageUrl(imgUrl, ManagerApp.getImageLoader());
                viewHolder.imageView.setDefaultImageResId(R.drawable.product_bg_small_fresh);
                viewHolder.imageView.setErrorImageResId(R.drawable.product_bg_small_fresh);
                viewHolder.name2Tv.setVisibility(View.GONE);
                viewHolder.nameTv.setVisibility(View.VISIBLE);
                viewHolder.shadeImage.setVisibility(View.VISIBLE);
                viewHolder.pluCodeTv.setGravity(Gravity.RIGHT);
                viewHolder.priceTv.setVisibility(View.GONE);
                viewHolder.priceTv2.setVisibility(View.VISIBLE);
            } else {
                viewHolder.shadeImage.setVisibility(View.GONE);
                viewHolder.name2Tv.setVisibility(View.VISIBLE);
                viewHolder.nameTv.setVisibility(View.GONE);
                int bgRes = isSelected(product) ? R.drawable.weighing_orange_bg : R.drawable.weighing_green_bg;
                viewHolder.imageView.setDefaultImageResId(bgRes);
                viewHolder.imageView.setErrorImageResId(bgRes);
                // A null URL clears any image left on a recycled holder, so the background
                // resource shows.
                viewHolder.imageView.setImageUrl(null, ManagerApp.getImageLoader());
                viewHolder.pluCodeTv.setGravity(Gravity.CENTER);
                viewHolder.priceTv.setVisibility(View.VISIBLE);
                viewHolder.priceTv2.setVisibility(View.GONE);
            }

            // Selection is matched by barcode; see isSelected.
            if (isSelected(product)) {
                viewHolder.bottomLayout.setBackgroundResource(R.drawable.weighing_product_item_text_bg_orange);
            } else {
                viewHolder.bottomLayout.setBackgroundResource(R.drawable.weighing_product_item_text_bg);
            }

            // The listener consumes every touch event and fires the click only on ACTION_UP, using
            // the position captured at bind time.
            viewHolder.detailLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        AppLog.info("jcs----->setOnTouchListener = ACTION_UP");
                        listener.onItemClick(position);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view;
        if (viewType == typeProduct) {
            if (layoutMode == 0) {
                view = LayoutInflater.from(context).inflate(R.layout.adapter_weighing_product_item, parent, false);
            } else {
                view = null;
            }
            return new ViewHolder(view);
        } else if (viewType == typeEmpty) {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_weighing_empty_item, parent, false);
            return new EmptyViewHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.adapter_weighing_product_page, parent, false);
            return new PageViewHolder(view);
        }
    }

    /**
     * Two products match when their barcodes are equal; a product without a barcode is never
     * selected.
     */
    private boolean isSelected(Product product) {
        return selectedProduct != null && product.getSdkProduct().getBarcode() != null && product.getSdkProduct().getBarcode().equals(selectedProduct.getSdkProduct().getBarcode());
    }

    public Product getSelectedProduct() {
        return selectedProduct;
    }

    /**
     * Unlike setWeight, this rebinds totals for the current weight even when the weight has not
     * changed.
     */
    public void refreshTotalAmount() {
        notifyItemRangeChanged(0, getItemCount(), payloads);
    }

    /**
     * Holds two name texts and two price texts; binding shows one of each pair depending on
     * whether the product has an image.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        AutofitTextView nameTv;
        AutofitTextView priceTv;
        AutofitTextView priceTv2;
        TextView name2Tv;
        TextView pluCodeTv;
        RoundAngleImageView imageView;
        LinearLayout bottomLayout;
        ImageView shadeImage;
        TextView totalAmountTv;
        RelativeLayout detailLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            nameTv = itemView.findViewById(R.id.name_tv);
            priceTv = itemView.findViewById(R.id.price_tv);
            priceTv2 = itemView.findViewById(R.id.price_tv2);
            name2Tv = itemView.findViewById(R.id.name_2_tv);
            pluCodeTv = itemView.findViewById(R.id.plu_code_tv);
            bottomLayout = itemView.findViewById(R.id.bottom_ll);
            shadeImage = itemView.findViewById(R.id.shade_iv);
            totalAmountTv = itemView.findViewById(R.id.total_amount_tv);
            detailLayout = itemView.findViewById(R.id.detail_rl);
        }
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        LinearLayout upLayout;
        LinearLayout downLayout;

        public PageViewHolder(View itemView) {
            super(itemView);
            upLayout = itemView.findViewById(R.id.page_up);
            downLayout = itemView.findViewById(R.id.page_down);
        }
    }

    /**
     * Placeholder rows need no child views.
     */
    public class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }


}
