/*
 * Shows a popup screen where the user enters a quantity, unit price and total amount for one
 * product, typed on an on-screen number keyboard or read from a scale. When the user confirms, it
 * writes the values back onto the Product and posts a ProductSelectedEvent on the bus. newInstance
 * packs the product and its list position into the arguments. onCreateView unpacks them and calls
 * bindProduct to pick a unit, then fills the views and builds the keyboard in a posted Runnable
 * whose callback commits. Three text watchers keep amount equal to quantity times price and share
 * the updatingText flag so they do not feed back into each other. The unit popup, stock display,
 * commit and base-unit conversion all read the shared selectedUnit.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.checkout.SellingManager;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ProductSelectedEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AppendNumberKeyboard;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDialogTitleBar;
import cn.valririo.www.valririo_pos_android_new.view.ValririoPopupWindow;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import com.android.volley.toolbox.NetworkImageView;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import app.scale.WeighingHelper;

import config.CurrencyConfig;

import cn.valririo.www.app.AppState;

import app.belrero.CartManager;

import api.ApiConfig;

import resource.ResourceHelper;

import app.db.ProductImageManager;
import app.db.ProductDao2;

public class PopFlowInputFragment extends BaseFragment {
    @BindView(R.id.title_rl)
    ValririoDialogTitleBar title_rl;
    @BindView(R.id.picture_iv)
    NetworkImageView pictureIv;
    @BindView(R.id.barcode_tv)
    TextView barcodeTv;
    @BindView(R.id.stock_tv)
    TextView stockTv;
    @BindView(R.id.name_tv)
    TextView nameTv;
    @BindView(R.id.root_ll)
    LinearLayout rootLl;
    @BindView(R.id.current_stock_ll)
    LinearLayout currentStockLl;
    @BindView(R.id.current_price_ll)
    LinearLayout currentPriceLl;
    @BindView(R.id.purchase_amount_ll)
    LinearLayout purchaseAmountLl;
    @BindView(R.id.keyboard_ll)
    FrameLayout keyboardLl;
    @BindView(R.id.qty_title_tv)
    TextView qty_title_tv;

    @BindView(R.id.amount_yuan_tv)
    TextView amountYuanTv;

    @BindView(R.id.current_stock_tv)
    AppCompatTextView qtyTv;
    @BindView(R.id.price_tv)
    AppCompatTextView priceTv;

    @BindView(R.id.unit_ll)
    LinearLayout unitLl;
    @BindView(R.id.unit_iv)
    ImageView unitIv;
    @BindView(R.id.unit_tv)
    TextView unitTv;
    private PopupWindow unitPopup;

    @BindView(R.id.purchase_amount_tv)
    TextView purchaseAmountTv;

    private AppendNumberKeyboard keyboard;


    private Product product;
    private SdkProduct sdkProduct;
    private BigDecimal qty;
    /**
     * Stays -1 until onCreateView copies the list position from the arguments; it is echoed back
     * in the posted event.
     */
    private int position = -1;
    /**
     * Set from an authority check in onCreateView before refreshStock runs; when false, stock is
     * masked and a missing quantity defaults to zero instead of the stock.
     */
    private boolean stockVisible = false;
    /**
     * All units of the bound product; an empty list hides the unit row, and the unit adapter and
     * popup index straight into it.
     */
    private List<SdkProductUnit> units;
    /**
     * Unit the quantity and price are currently expressed in; may stay null when the product has
     * no units, so commit and weighing code check it first.
     */
    private SdkProductUnit selectedUnit;
    private WeighingHelper weighingHelper = null;

    /**
     * Re-entrancy guard: a watcher sets it while it calls setText on another field, so that
     * field's watcher returns at once instead of recomputing back.
     */
    private boolean updatingText = false;

    /**
     * Default unit when the product carries no usable unit uid: the request unit in sale mode 4 is
     * not involved, only sale mode 5 uses the request unit, every other mode the base unit; the
     * result may be null, which bindProduct then covers.
     */
    private void initSelectedUnit() {
        if (AppState.sellingManager.saleMode == 5) {
            selectedUnit = sdkProduct.getRequestUnit();
        } else {
            selectedUnit = sdkProduct.getBaseUnit();
        }
    }

    /**
     * Looks up cover images for the barcode and keeps the last one with a non-empty path,
     * normalising that path in place; with no such image the URL is cleared so the default
     * drawable shows.
     */
    private void loadPicture(NetworkImageView picture, String productBarcord) {
        List<SdkProductImage> sdkProductImages = ProductImageManager.getInstance().query(
                "barcode=? AND isCover=?", new String[]{productBarcord, "1"}
        );

        SdkProductImage sdpImage = null;
        if (sdkProductImages.size() > 0) {
            for (SdkProductImage productImage : sdkProductImages) {
                if (!TextUtils.isEmpty(productImage.getPath())) {
                    productImage.setPath(ImagePathUtil.normalizePath(productImage.getPath()));
                    sdpImage = productImage;
                }
            }
        }

        if (sdpImage != null && sdpImage.getPath() != null) {
            picture.setImageUrl(ApiConfig.getImageHost() + sdpImage.getPath(), ManagerApp.getImageLoader());
        } else {
            picture.setImageUrl(null, ManagerApp.getImageLoader());
        }
        picture.setDefaultImageResId(ResourceHelper.getDefaultImageRes(true));
        picture.setErrorImageResId(ResourceHelper.getDefaultImageRes(true));
    }

    /**
     * Re-reads the product row by uid from the database rather than trusting the bound copy, so
     * the figure shown is the stored stock. If no row matches, the text is left as it was.
     */
    private void refreshStock() {
        if (stockVisible) {
            List<SdkProduct> productList = ProductDao2.getInstance().listWhere("uid=?", new String[]{sdkProduct.getUid() + ""});
            if (productList.size() > 0) {
                BigDecimal unitStock;
                // Sale mode 4 converts stock into the selected unit; other modes show the raw
                // stock value.
                if (AppState.sellingManager.saleMode == 4) {
                    unitStock = productList.get(0).getUnitStock(selectedUnit);
                } else {
                    unitStock = productList.get(0).getStock();
                }
                stockTv.setText(NumberUtil2.formatQty(unitStock));
            }
        } else {
            // Without the stock-view authority the value is masked.
            stockTv.setText("**");
        }
    }

    /**
     * Recomputes amount = price × quantity whenever the price text changes, e.g. price 2.50 and
     * quantity 3 give 7.50.
     */
    TextWatcher priceWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (updatingText) return;
            // Setting the flag makes amountWatcher ignore the setText below, so it does not derive
            // a new price from the amount it was just given.
            updatingText = true;
            try {
                purchaseAmountTv.setText(NumberUtil2.formatAmount(NumberUtil2.toBigDecimal(s.toString()).multiply(NumberUtil2.toBigDecimal(qtyTv.getText().toString()))));
            } finally {
                updatingText = false;
            }
        }
    };

    /**
     * Recomputes price = amount ÷ quantity, rounded half-up to 2 decimals, when the amount is
     * typed; e.g. amount 10 with quantity 3 gives 3.33.
     */
    TextWatcher amountWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (updatingText) return;
            BigDecimal qty = NumberUtil2.toBigDecimal(qtyTv.getText().toString());
            // BigDecimal.divide throws on a zero divisor, so a zero quantity leaves the price
            // untouched.
            if (qty.compareTo(BigDecimal.ZERO) == 0) return;
            // With the flag set, priceWatcher skips the price update below, so amount 10 is not
            // rewritten to 9.99 (3.33 × 3).
            updatingText = true;
            try {
                BigDecimal newPrice = NumberUtil2.toBigDecimal(s.toString()).divide(qty, 2, RoundingMode.HALF_UP);
                priceTv.setText(NumberUtil2.formatAmount(newPrice));
            } finally {
                updatingText = false;
            }
        }
    };

    /**
     * The three value rows each redirect keyboard input to their own field and light only that
     * row; price and amount editing need the same authority, otherwise a toast is shown and the
     * target is unchanged.
     */
    @OnClick({R.id.close_ib, R.id.current_stock_ll, R.id.current_price_ll, R.id.purchase_amount_ll, R.id.unit_ll, R.id.root_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            case R.id.current_stock_ll:
                keyboard.setInputView(qtyTv);
                currentStockLl.setActivated(true);
                currentPriceLl.setActivated(false);
                purchaseAmountLl.setActivated(false);
                break;
            case R.id.current_price_ll:
                if (AppState.hasAuthority(1350603183915852799L)) {
                    keyboard.setInputView(priceTv);
                    purchaseAmountLl.setActivated(false);
                    currentStockLl.setActivated(false);
                    currentPriceLl.setActivated(true);
                } else {
                    showToast(R.string.no_edit_jurisdiction);
                }
                break;
            case R.id.purchase_amount_ll:
                if (AppState.hasAuthority(1350603183915852799L)) {
                    keyboard.setInputView(purchaseAmountTv);
                    currentStockLl.setActivated(false);
                    currentPriceLl.setActivated(false);
                    purchaseAmountLl.setActivated(true);
                } else {
                    showToast(R.string.no_edit_jurisdiction);
                }
                break;
            case R.id.unit_ll:
                showUnitPopup();
                break;
            // A tap on the background acts as pressing Enter on the keyboard while it is visible.
            case R.id.root_ll:
                if (keyboard != null && keyboard.isVisible()) {
                    keyboard.handleKey(KeyEvent.KEYCODE_ENTER);
                }
                break;
        }
    }

    /**
     * Caches the row's text view and remembers which position it last showed, so getView can skip
     * rebinding a recycled row that already shows the same unit.
     */
    class UnitViewHolder {
        TextView nameText;
        int boundPosition = -1;

        UnitViewHolder(View view) {
            nameText = view.findViewById(R.id.text_tv);
        }

        void bind(int position) {
            SdkProductUnit unit = units.get(position);
            nameText.setText(unit.getSyncProductUnit().getName());
            boundPosition = position;
        }
    }

    class UnitListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return units.size();
        }

        @Override
        public Object getItem(int position) {
            return units.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new holder starts at position -1, so its first bind always runs and attaches it as the
         * view tag; later calls reuse the tag.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                view = View.inflate(parent.getContext(), R.layout.adapter_text, null);
            }

            UnitViewHolder holder = (UnitViewHolder) view.getTag();
            if (holder == null) {
                holder = new UnitViewHolder(view);
            }

            if (holder.boundPosition != position) {
                holder.bind(position);
                view.setTag(holder);
            }

            return view;
        }
    }


    /**
     * Returns early while the popup is open so taps do not stack popups; otherwise a fresh popup
     * and adapter are built each time.
     */
    private void showUnitPopup() {
        if (unitPopup != null && unitPopup.isShowing()) return;
        unitPopup = new ValririoPopupWindow(getActivity());
        View view = View.inflate(getActivity(), R.layout.pop_discard_reason_selector, null);
        ListView unitList = view.findViewById(R.id.reason_list);
        unitList.setAdapter(new UnitListAdapter());
        unitList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Falls back to the request unit so there is an origin unit uid to convert the
                // price from.
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getRequestUnit();
                }
                // The previous unit's uid must be captured before selectedUnit is replaced,
                // because the price conversion needs both units.
                Long originUnitUid = selectedUnit.getSyncProductUnit().getUid();
                selectedUnit = units.get(position);
                if (weighingHelper != null) {
                    weighingHelper.setUnitName(selectedUnit.getSyncProductUnit().getName());
                }
                Long currentUnitUid = selectedUnit.getSyncProductUnit().getUid();
                // Converts the price currently typed, not the stored buy price, so manual edits
                // carry over into the new unit.
                BigDecimal currentPrice = NumberUtil2.toBigDecimal(priceTv.getText().toString());
                BigDecimal newBuyPrice = sdkProduct.getConvertUnitBuyPrice(originUnitUid, currentUnitUid, currentPrice);
                unitTv.setText(selectedUnit.getSyncProductUnit().getName());
                // This setText triggers priceWatcher, which recomputes the amount with the
                // unchanged quantity.
                priceTv.setText(NumberUtil2.formatAmount(newBuyPrice));
                // Stock is refreshed because in sale mode 4 it is shown in the selected unit.
                refreshStock();
                if (unitPopup != null && unitPopup.isShowing()) {
                    unitPopup.dismiss();
                }
            }
        });
        unitPopup.setContentView(view);
        unitPopup.setWidth(ResourceHelper.dpToPx(180));
        unitPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable dw = ContextCompat.getDrawable(getActivity(), R.drawable.white_rect);
        unitPopup.setBackgroundDrawable(dw);
        // Lets a tap outside the popup dismiss it; a background drawable is set just before
        // because older PopupWindow versions need one for outside touches to work.
        unitPopup.setOutsideTouchable(true);
        unitPopup.showAsDropDown(unitLl);
    }

    /**
     * Rewrites the product into its base unit when another unit is selected. The quantity is
     * scaled by selected exchange ÷ base exchange at 9 decimals half-even, e.g. 2 of a unit with
     * exchange 12 over a base of 1 becomes 24. The typed price is converted from the selected unit
     * to the base unit.
     */
    private void convertToBaseUnit(Product product) {
        if (!selectedUnit.isBase()) {
            Long originUnitUid = selectedUnit.getSyncProductUnit().getUid();
            SdkProductUnit baseUnit = product.getSdkProduct().getBaseUnit();
            product.setProductUnitName(baseUnit.getSyncProductUnit().getName());
            product.setProductUnitUid(baseUnit.getSyncProductUnit().getUid());
            //规格转换
            Long currentUnitUid = baseUnit.getSyncProductUnit().getUid();
            BigDecimal currentPrice = NumberUtil2.toBigDecimal(priceTv.getText().toString());
            BigDecimal newBuyPrice = sdkProduct.getConvertUnitBuyPrice(originUnitUid, currentUnitUid, currentPrice);
            product.setQty(
                    product.getQty().multiply(
                            selectedUnit.getExchangeQuantity()
                                    .divide(baseUnit.getExchangeQuantity(), 9, BigDecimal.ROUND_HALF_EVEN)
                    )
            );
            product.getSdkProduct().setBuyPrice(newBuyPrice);
        }
    }

    /**
     * Tests a deep copy carrying the candidate quantity and unit against CartManager.canAdd, so
     * the bound product is not changed when the check fails.
     */
    private boolean addProduct(BigDecimal qty) {
        Product p = product.deepCopy();
        p.setQty(qty);
        if (selectedUnit != null) {
            p.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
            p.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
        }

        return CartManager.canAdd(p);
    }

    /**
     * Picks the starting price: in sale mode 4, a product not yet among the selling state's
     * products uses its flow-out price; otherwise, including when it is already listed (matched by
     * SdkProduct equals), the product's buy price.
     */
    private BigDecimal calcBuyPrice() {
        boolean hasThisProduct = false;
        for (Product p : AppState.sellingManager.state.products) {
            if (p.getSdkProduct().equals(product.getSdkProduct())) { // 检查是否已有该商品
                hasThisProduct = true;
                break;
            }
        }
        BigDecimal buyPrice = product.getSdkProduct().getBuyPrice();
        if (AppState.sellingManager.saleMode == 4 && !hasThisProduct) {
            buyPrice = sdkProduct.getFlowOutPrice();
        }

        return buyPrice;
    }

    public PopFlowInputFragment() {
        fragmentType = 1;
    }


    /**
     * The product travels as a Serializable argument, so fragment arguments restore it and the
     * position if the fragment is recreated.
     */
    public static PopFlowInputFragment newInstance(Product product, int position) {
        PopFlowInputFragment fragment = new PopFlowInputFragment();
        Bundle args = new Bundle();
        args.putSerializable("product", product);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Chooses selectedUnit in order: the unit whose uid matches the product's stored unit uid,
     * then initSelectedUnit, then the base unit. A null or zero stored uid goes straight to
     * initSelectedUnit. With no units the selection is left alone.
     */
    public void bindProduct(Product product) {
        this.product = product;
        this.sdkProduct = product.getSdkProduct();
        qty = product.getQty();
        units = sdkProduct.getSdkProductUnits();
        if (units.size() > 0) {
            Long unitUid = product.getProductUnitUid();
            if (unitUid != null && unitUid != 0) {
                for (SdkProductUnit unit : units) {
                    // Compares uids by value, not by Long reference.
                    if (unit.getSyncProductUnit().getUid() == unitUid.longValue()) {
                        selectedUnit = unit;
                        break;
                    }
                }
                if (selectedUnit == null) {
                    initSelectedUnit();
                }
            } else {
                initSelectedUnit();
            }
            if (selectedUnit == null) {
                selectedUnit = sdkProduct.getBaseUnit();
            }
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The keyboard gets the key first when visible; only unhandled keys fall through to back
        // handling or the default.
        if (keyboard != null
                && keyboard.isVisible()
                && keyboard.handleKey(keyCode)) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            getActivity().onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_flow_input, container, false);

        // Views must be bound before any field below is touched.
        ButterKnife.bind(this, rootView);

        onRootViewInflated();

        // Must be set before refreshStock and the displayQty choice, both of which read it.
        stockVisible = AppState.hasAuthority(1369619075620456481L); // 是否能查看库存

        Bundle bundle = getArguments();
        product = (Product) bundle.getSerializable("product");
        position = bundle.getInt("position");

        // Unpacks sdkProduct, qty, units and selectedUnit, which the rest of this method relies
        // on.
        bindProduct(product);

        if (units.size() != 0 && selectedUnit != null) {
            unitTv.setText(selectedUnit.getSyncProductUnit().getName());
            unitLl.setVisibility(View.VISIBLE);
            // With a single unit there is nothing to choose, so the row stays visible as a label
            // but is disabled and the arrow is hidden.
            if (units.size() == 1) {
                unitLl.setEnabled(false);
                unitIv.setVisibility(View.GONE);
            }
        } else {
            unitLl.setVisibility(View.GONE);
        }

        loadPicture(pictureIv, sdkProduct.getBarcode());

        barcodeTv.setText(sdkProduct.getBarcode());

        amountYuanTv.setText(CurrencyConfig.symbol);

        String productName = SellingManager.getDisplayName(sdkProduct, true);
        nameTv.setText(productName);

        refreshStock();
        // A product without a quantity starts at its stock when stock is visible, otherwise at
        // zero.
        BigDecimal displayQty = qty == null ? (stockVisible ? sdkProduct.getStock() : BigDecimal.ZERO) : qty;

        qtyTv.setText(NumberUtil2.formatQty(displayQty));
        // Added after the initial setText so that initial value does not fire it; it recomputes
        // amount = quantity × price. The flag stops amountWatcher from then rewriting the price.
        qtyTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updatingText = true;
                try {
                    purchaseAmountTv.setText(NumberUtil2.formatAmount(NumberUtil2.toBigDecimal(s.toString()).multiply(NumberUtil2.toBigDecimal(priceTv.getText().toString()))));
                } finally {
                    updatingText = false;
                }
            }
        });

        BigDecimal buyPrice = calcBuyPrice();
        // Initial amount computed directly, e.g. quantity 2 at 4.50 gives 9.00. The price and
        // amount watchers are attached only after both texts are set, so these starting values are
        // not recomputed.
        purchaseAmountTv.setText(NumberUtil2.formatAmount(displayQty.multiply(buyPrice)));

        priceTv.setText(NumberUtil2.formatAmount(buyPrice));

        priceTv.addTextChangedListener(priceWatcher);
        purchaseAmountTv.addTextChangedListener(amountWatcher);

        // Only sale mode 9 gates these rows here; the price row needs one authority, and the
        // amount row additionally needs one of two feature switches. Other modes keep the layout's
        // visibility.
        if (AppState.sellingManager.saleMode == 9) {
            if (AppState.hasAuthority(1376879633495704861L)) {
                currentPriceLl.setVisibility(View.VISIBLE);
                if (FeatureSwitch.allowPurchaseAmount() || FeatureSwitch.allowPurchaseAmountEdit()) {
                    purchaseAmountLl.setVisibility(View.VISIBLE);
                } else {
                    purchaseAmountLl.setVisibility(View.GONE);
                }
            } else {
                currentPriceLl.setVisibility(View.GONE);
                purchaseAmountLl.setVisibility(View.GONE);
            }
        }

        // Posted work runs after onCreateView returns, so the weighing helper created below
        // already exists when the keyboard is handed to it.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                keyboard = AppendNumberKeyboard.newInstance();
                keyboard.setInputType(0);
                keyboard.setInputView(qtyTv);
                keyboard.setCallback(new AppendNumberKeyboard.KeyboardCallback() {
                    @Override
                    public boolean onResult(Intent intent) {
                        int type = 0;
                        // A null intent means the user confirmed the entry. It reads the quantity
                        // and rejects it if canAdd refuses. Otherwise it writes quantity, typed
                        // price and unit onto the product, optionally converts to the base unit,
                        // then rejects a zero result. Returning false keeps this screen open.
                        if (intent == null) {
                            BigDecimal qty = NumberUtil2.toBigDecimal(qtyTv.getText().toString());

                            if (!addProduct(qty)) {
                                return false;
                            }

                            product.setQty(qty);

                            BigDecimal currentPrice = NumberUtil2.toBigDecimal(priceTv.getText().toString());
                            product.getSdkProduct().setBuyPrice(currentPrice);

                            if (selectedUnit != null) {
                                product.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                                product.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                            }
                            // Conversion applies only when a unit row is shown, in sale mode 9 or
                            // 4, and the feature switch allows it.
                            if (unitLl.getVisibility() == View.VISIBLE) {
                                // 转换为基准规格
                                int scene = AppState.sellingManager.saleMode;
                                if ((scene == 9 || scene == 4) && FeatureSwitch.convertToBaseUnit()) {
                                    convertToBaseUnit(product);
                                }
                            }

                            // Checked after conversion so it sees the final quantity.
                            if (product.getQty().signum() == 0) {
                                showToast(R.string.qty_error);
                                return false;
                            }

                        } else {
                            // Action 1 resets the quantity to the default and sets a flag before
                            // committing. Action 2 closes without posting anything. Action -1
                            // marks the event type -1. Any other action commits as a normal
                            // selection.
                            int actionType = intent.getIntExtra("actionType", 0);
                            switch (actionType) {
                                case 1:
                                    product.setQty(NumberUtil2.DEFAULT_QTY);
                                    product.setFlag(-993684);
                                    break;
                                case 2:
                                    requireActivity().onBackPressed();
                                    return true;
                                case -1:
                                    type = 1;
                                    break;
                                default:
                                    break;
                            }
                        }

                        // The screen is closed before the event is posted. The event carries the
                        // mutated product and the original list position so the receiver can find
                        // the row.
                        requireActivity().onBackPressed();
                        ProductSelectedEvent event = new ProductSelectedEvent();
                        event.setType(type == 0 ? 1 : -1);
                        event.setProduct(product);
                        event.setPosition(position);
                        BusProvider.getInstance().post(event);

                        return true;
                    }
                });
                getChildFragmentManager().beginTransaction().add(R.id.keyboard_ll, keyboard).commit();
                if (weighingHelper != null) {
                    weighingHelper.setKeyboard(keyboard);
                }

                // Taking focus in touch mode lets the root view receive key events, which are
                // routed to onKeyDown and the keyboard.
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                currentStockLl.setActivated(true);
            }
        });

        if (FeatureSwitch.useScale()) {
            // Scale input is used only when the feature is on, the product is weighed and the sale
            // mode is not 5. The helper is bound to the quantity view and told the current unit
            // name, and the quantity label reads as weight.
            if (sdkProduct != null && sdkProduct.isWeighting() && AppState.sellingManager.saleMode != 5) {
                if (weighingHelper == null) {
                    weighingHelper = new WeighingHelper();
                }
                weighingHelper.bind(qtyTv, sdkProduct);
                if (selectedUnit != null) {
                    weighingHelper.setUnitName(selectedUnit.getSyncProductUnit().getName());
                }
                qty_title_tv.setText(R.string.weight);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the scale helper with the view, since it was bound to qtyTv, which is gone
        // after this point.
        if (weighingHelper != null) {
            weighingHelper.release();
        }
    }
}
