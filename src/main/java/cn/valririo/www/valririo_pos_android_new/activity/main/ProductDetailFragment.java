/*
 * Shows one product in an editor so the cashier can set quantity, unit price, discount percentage,
 * tags or spec variant, guiders, technicians, remark and pet reminders, then puts it into the sale
 * or updates an existing line. onCreateView reads the Product from the arguments and deep-copies
 * it when it is a new item (position -1). It loads tags and spec products, and bindProductDetails
 * fills the views and attaches text watchers. The price, discount and quantity fields recompute
 * one another through onPriceChanged and onDiscountChanged, with the calculating flag stopping
 * each setText from re-triggering the other. The add action runs addProduct (required tags, linked
 * stock, batches) and then confirmModify (price limits and authorization, writing fields into the
 * Product, routing it and closing). Otto subscriptions feed in scale weights, tag-change
 * refreshes, pet-selector results and HTTP replies.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import app.checkout.AddProductResult;
import app.checkout.SellingData;
import app.checkout.SellingManager;

import cn.leapad.valririo.sync.entity.SyncProductAttributePackage;
import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.leapad.valririo.sync.entity.SyncProductReminder;
import cn.leapad.valririo.sync.entity.SyncProductReminderCycle;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ComboProductEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.activity.comm.AuthDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PopupRemark;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NumberKeyboardPopup;
import cn.valririo.www.valririo_pos_android_new.activity.main.product_detail.TagPackageAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopValueSelector;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.AlignTextView;
import cn.valririo.www.util.DecimalUtils;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.DiscountUtil;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ProductLogUtil;
import cn.valririo.www.util.ProductUtils;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPetType;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductBatch;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductUnit;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;

import logging.AppLog;

import app.settings.OperateLogUtil;

import stockcheck.ProductStockChecker;
import app.product.TemplateJsonUtil;

import cart.ProductAddHelper;

import app.helper.GoodsNumberHelper;
import resource.ResourceHelper;

import popup.PopupHelper;


import api.ApiConfig;

import logger.AppLogger;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import config.CurrencyConfig;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import app.db.ProductAttributeManager;
import app.db.ProductImageManager;
import cn.valririo.www.hardware.printer.PrintUtil;
import table.PetTypeManager;

/**
 * Editing screen for a single sale line; callers create it through newInstance and may set source,
 * group name, group position and pending click target before its view is created, because
 * bindProductDetails and handlePendingClick read them there.
 */
public class ProductDetailFragment extends BaseFragment {

    /**
     * Request id passed to PopValueSelector when the pet list opens, and matched again in
     * onSettingEvent to recognise the selection result.
     */
    private static final int TAG_CHANGE_POPUP_ID = 10003;

    /**
     * Values stored in discountType and written to the product as its manual discount type:
     * percentage when the discount field was edited last, price when the unit price was typed.
     */
    private static final int DISCOUNT_PERCENTAGE = 0;
    private static final int DISCOUNT_PRICE = 1;

    /**
     * Container whose left margin onCreateView widens when face detection is enabled.
     */
    @BindView(R.id.detail_rl)
    RelativeLayout detailRl;

    @BindView(R.id.symbol_tv)
    TextView symbolTv;
    /**
     * Read-only text view (TYPE_NULL input) whose value comes from NumberKeyboardPopup; its
     * watcher turns a typed price into a discount rate.
     */
    @BindView(R.id.price_et)
    AppCompatTextView priceEt;
    /**
     * Shows the list sell price, struck through and disabled whenever the effective price is below
     * it.
     */
    @BindView(R.id.original_subtotal_tv)
    TextView originalPriceTv;
    @BindView(R.id.sell_price_time_unit_tv)
    TextView sellPriceTimeUnitTv;
    @BindView(R.id.price_ll)
    LinearLayout priceLl;
    @BindView(R.id.discount_str_tv)
    TextView discountStrTv;
    @BindView(R.id.barcode_tv)
    TextView barcodeTv;
    @BindView(R.id.product_goods_number_tv)
    TextView productGoodsNumberTv;
    @BindView(R.id.stock_ll)
    LinearLayout stockLl;
    @BindView(R.id.stock_tv)
    TextView stockTv;
    @BindView(R.id.discount_switch_tv)
    TextView discountSwitchTv;
    @BindView(R.id.discount_arrow_iv)
    ImageView discountArrowIv;
    /**
     * Discount percentage display, also filled through NumberKeyboardPopup; its watcher recomputes
     * price and subtotal from the rate.
     */
    @BindView(R.id.discount_tv)
    AppCompatTextView discountEt;
    @BindView(R.id.percent_symbol_tv)
    TextView percentSymbolTv;
    /**
     * Discount row that is shown only while useDiscount is on; handlePendingClick checks its
     * visibility before replaying a price or discount tap.
     */
    @BindView(R.id.discount_rl)
    LinearLayout discountRl;
    @BindView(R.id.discount_ll)
    LinearLayout discountLl;
    @BindView(R.id.price_symbol_tv)
    TextView priceSymbolTv;
    @BindView(R.id.price_after_discount_tv)
    TextView priceAfterDiscountTv;
    @BindView(R.id.subtotal_tv)
    TextView subtotalTv;
    @BindView(R.id.qty_ll)
    LinearLayout qtyLl;
    @BindView(R.id.add_ll)
    LinearLayout addLl;
    @BindView(R.id.subtract_ib)
    ImageButton subtractIb;
    @BindView(R.id.add_tv)
    TextView addTv;
    @BindView(R.id.add_ib)
    ImageButton addIb;
    @BindView(R.id.close_ib)
    ImageView closeIv;
    @BindView(R.id.close_ll)
    LinearLayout closeLl;
    @BindView(R.id.name_tv)
    TextView nameTv;
    /**
     * Quantity display; its watcher parses every change into inputQty, including changes made by
     * the scale, the +/- buttons and the keyboard.
     */
    @BindView(R.id.qty_et)
    AlignTextView qtyEt;
    /**
     * Second quantity display with a unit suffix, shown instead of qtyEt only for one channel
     * value.
     */
    @BindView(R.id.show_qty_tv)
    AlignTextView show_qty_tv;
    @BindView(R.id.qty_rl)
    RelativeLayout qtyRl;
    @BindView(R.id.divider)
    View divider;
    @BindView(R.id.tag_rcv)
    RecyclerView tagRcv;
    @BindView(R.id.guider_ll)
    LinearLayout guiderLl;
    @BindView(R.id.guider_tv)
    TextView guiderTv;
    @BindView(R.id.guider_str_tv)
    TextView guider_str_tv;
    @BindView(R.id.technician_ll)
    LinearLayout technicianLl;
    @BindView(R.id.technician_tv)
    TextView technicianTv;
    @BindView(R.id.peeling_tv)
    TextView peelingTv;

    @BindView(R.id.picture_iv)
    NetworkImageView pictureIv;
    @BindView(R.id.clear_tv)
    TextView clearTv;
    @BindView(R.id.remark_tv)
    TextView remarkEt;
    @BindView(R.id.remark_ll)
    LinearLayout remarkLl;
    @BindView(R.id.gift_btn)
    Button giftBtn;
    @BindView(R.id.time_unit_tv)
    TextView timeUnitTv;
    /**
     * Number of days until the next consumption reminder, read by buildReminders for business type
     * 5 to shift every reminder cycle.
     */
    @BindView(R.id.next_consume_et)
    FormEditText nextConsumeEt;

    @BindView(R.id.pet_select_tv)
    TextView pet_select_tv;
    @BindView(R.id.pet_select_ll)
    LinearLayout petSelectLl;
    @BindView(R.id.pet_remine_ll)
    LinearLayout petRemindLl;
    @BindView(R.id.root_ll)
    LinearLayout rootLl;
    @BindView(R.id.pet_ll)
    LinearLayout petLl;

    /**
     * Keyboard popup that is currently or was last shown; it is replaced on each open, and
     * onKeyDown and the root click forward keys to it while it is showing.
     */
    private NumberKeyboardPopup keyboardPopup;
    /**
     * Caller-supplied origin of the screen: 1 sends combo edits out as a ComboProductEvent, 3
     * returns a new product as the activity result, and the value is written to the quantity log.
     */
    private int source = 0;
    /**
     * Label for what last changed the quantity (default, keyboard, + or - button), written to the
     * log when an existing line's quantity changes.
     */
    private String qtySource = "productDetailDefault";

    /**
     * Working product being edited; the tag adapter can swap it for another spec variant, and
     * confirmModify writes all edits into it.
     */
    private Product product;
    /**
     * Product as received in the arguments; addProduct compares its SdkProduct with the working
     * one to tell a plain quantity edit from a spec switch.
     */
    private Product originalProduct;
    private SdkProduct sdkProduct;
    /**
     * Name of the combo group this item belongs to; when it is non-empty the screen hides
     * discount, gift and quantity controls and routes the result to the group.
     */
    private String groupName;
    private int groupPosition;
    /**
     * Index of the cart line being edited, or -1 for a new item; onCreateView overwrites it from
     * the arguments.
     */
    private int position;
    /**
     * All attributes defined for the product, while tags holds only the currently selected ones as
     * deep copies.
     */
    private List<SdkProductAttribute> attributes;
    private List<SdkProductAttribute> tags;
    private List<SdkProduct> specProducts;
    private List<SyncProductAttributePackage> attributePackages;
    /**
     * Whether the discount row is expanded; the discount switch flips it, and bindProductDetails
     * turns it on for cashiers who hold discount authority.
     */
    private boolean useDiscount = false;
    /**
     * Discount as a percentage of the list price, with 100 meaning full price and 0 meaning free;
     * for example 85 gives a price of 42.5 on a 50 item.
     */
    private BigDecimal discountRate = DecimalUtils.HUNDRED;
    /**
     * Quantity as shown in the quantity field; for timed products it holds minutes until
     * confirmModify converts it into chargeable units.
     */
    private BigDecimal inputQty;
    /**
     * Largest amount below the list price the cashier may grant without another cashier
     * authorizing; compared in confirmModify with list price minus entered price.
     */
    private BigDecimal lowestPriceValue;
    /**
     * Lowest discount percentage the cashier may grant without another cashier authorizing;
     * onCreateView can lower it so that a discount restored from the cart does not trip the
     * warning.
     */
    private Integer lowestPrice;
    /**
     * Re-entrancy guard: while true, the text watchers skip recalculation, so a computed setText
     * on one field does not recompute the field that caused it.
     */
    private boolean calculating = false;
    /** The product's tags changed on the server while the editor was hidden. */
    private boolean tagChanged;
    /**
     * Starts from the two discount authorities of the session; an authorization dialog sets it to
     * true, and bindProductDetails resets it from the login cashier after restoring a saved
     * discount.
     */
    private boolean hasDiscountAuth = AppState.hasAuthority(1356752322002306705L) | AppState.hasAuthority(1356752328991462543L);
    private boolean hasGiftAuth = AppState.hasAuthority(1473430314500210927L);
    /**
     * Discount already stored on the product; any value other than 100 makes bindProductDetails
     * reopen the discount row with that rate.
     */
    private BigDecimal manualDiscount;
    private String remarks;
    /**
     * Amount the + and - buttons add or remove: 1 by default, or the minutes per price unit for
     * timed products priced by the minute.
     */
    private BigDecimal unitStep = BigDecimal.ONE;
    private int discountType = 0;
    /**
     * Gift flag to write on confirmation: null keeps the product's existing flag, and true is set
     * by the gift button.
     */
    private Boolean manualGift;
    private PopupHelper guiderPicker;
    private List<SdkGuider> guiders = new ArrayList<>();
    private List<SdkGuider> technicians = new ArrayList<>();
    /**
     * Field to open automatically once the view is built: 1 price, 2 discount, 3 quantity, 0 none;
     * it is cleared once the click has been replayed.
     */
    private int pendingClickTarget = 0;
    private ProductAddHelper productSaver;

    /**
     * Base unit of the product when multi-unit support is on, shown after quantity and price and
     * stored on the product when it is confirmed.
     */
    private String unitName;
    private long unitUid;

    /**
     * 根据模式和配置显示不同的员工标签
     */
    private void refreshStaffLabels() {
        // The technician row appears only for business type 4 when the product has its no-stock
        // flag set to 1.
        if (AppConfig.businessType == 4 && product.getSdkProduct() != null && product.getSdkProduct().getNoStock() == 1) {
            technicianLl.setVisibility(View.VISIBLE);
        } else {
            technicianLl.setVisibility(View.GONE);
        }
        if (CollectionUtil.isNotEmpty(guiders)) {
            StringBuilder sb = new StringBuilder(32);
            for (SdkGuider g : guiders) {
                sb.append(g.getName()).append(",");
            }
            // Drops the trailing comma; the list is non-empty, so at least one comma was appended,
            // for example "A,B," becomes "A,B".
            sb.deleteCharAt(sb.length() - 1);
            guiderTv.setText(sb.toString());
        } else {
            guiderTv.setText("");
        }
        if (CollectionUtil.isNotEmpty(technicians)) {
            StringBuilder sb = new StringBuilder(32);
            for (SdkGuider g : technicians) {
                sb.append(g.getName()).append(",");
            }
            sb.deleteCharAt(sb.length() - 1);
            technicianTv.setText(sb.toString());
        } else {
            technicianTv.setText("");
        }
    }

    /**
     * One handler for every clickable view; it is also called directly to replay actions after an
     * authorization, from hardware keys, from the root layout and from pending-click handling.
     */
    @OnClick({R.id.price_ll, R.id.discount_switch_tv, R.id.close_ll, R.id.remark_ll, R.id.guider_ll, R.id.technician_ll, R.id.subtract_ib, R.id.qty_et, R.id.add_ib, R.id.add_ll, 2131365824, R.id.discount_ll, R.id.qty_rl, R.id.gift_btn, R.id.root_ll, R.id.clear_tv, R.id.peeling_tv, R.id.pet_select_tv})
    public void onClick(View view) {
        // Ignores calls made with a null view or after the fragment is no longer active, such as
        // late authorization callbacks.
        if ((view == null) || !isActive()) {
            return;
        }

        int i = view.getId();
        // Quantity entry is refused, in order: while the activity blocks operations, for weighing
        // products in business type 7, while the scale reports weight, and for timed products;
        // each case applies only when the product does not allow its sale quantity to be changed,
        // except the timed check.
        if (i == R.id.qty_rl || i == R.id.qty_et) {
            if (isActivityBlocked("ProductDetailFragment.qtyInput")) return;
            if (!sdkProduct.isAllowUpdateSaleQuantity() && AppConfig.businessType == 7 && weighting) {
                showToast(R.string.weight_product_cannot_modify_qty);
                return;
            }

            if (!sdkProduct.isAllowUpdateSaleQuantity() && (scaleWeight.compareTo(BigDecimal.ZERO) != 0)) {
                showToast(R.string.mdf_qty_on_scaling);
                return;
            }

            if (timeAttribute != null) {
                showToast(R.string.timing_product_cannot_modify_qty);
                return;
            }

            if (AppConfig.qtyEditable) {
                qtySource = "productDetailQtyKeyboard";
                keyboardPopup = new NumberKeyboardPopup(qtyEt);
                // Lines that carry a promotion pass product uid switch the number keyboard to
                // input type 1.
                if (product.getPromotionPassProductUid() > 0) {
                    keyboardPopup.setInputType(1);
                }
                keyboardPopup.setAnchorView(qtyRl);
                keyboardPopup.show();
            } else {
                showToast(R.string.split_mode_can_not_mdf_qty);
            }
        } else if (i == R.id.price_ll) {
            // Price editing is offered only for products with a non-zero list price; without
            // discount authority a dialog asks for it first, and after success hasDiscountAuth
            // stays true so later taps open the keyboard directly.
            if (sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) != 0) {
                if (!hasDiscountAuth) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1356752328991462543L);
                    authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                        @Override
                        public void onAuthSuccess(SdkCashier cashier) {
                            hasDiscountAuth = true;
                            showPriceKeyboard();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialogFragment.show(this);
                } else {
                    showPriceKeyboard();
                }
            }
        } else if (i == R.id.discount_ll) {
            // Same authorization flow as the price row, but it opens the percentage keyboard.
            if (sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) != 0) {
                if (!hasDiscountAuth) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1356752328991462543L);
                    authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                        @Override
                        public void onAuthSuccess(SdkCashier cashier) {
                            hasDiscountAuth = true;
                            showDiscountKeyboard();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialogFragment.show(this);
                } else {
                    showDiscountKeyboard();
                }
            }
        } else if (i == R.id.subtract_ib) {
            if (isActivityBlocked("ProductDetailFragment.subtract")) return;
            if (!sdkProduct.isAllowUpdateSaleQuantity() && AppConfig.businessType == 7 && weighting) {
                showToast(R.string.weight_product_cannot_modify_qty);
                return;
            }

            if (!sdkProduct.isAllowUpdateSaleQuantity() && (scaleWeight.compareTo(BigDecimal.ZERO) != 0)) {
                showToast(R.string.mdf_qty_on_scaling);
                return;
            }

            if (AppConfig.qtyEditable) {
                // Re-reads the field so the step starts from what is displayed rather than from a
                // stale inputQty.
                readQtyInput();
                // Lowers the magnitude only while it is above the minimum sale quantity, keeping
                // the sign: with a step and minimum of 1, 3 becomes 2, 1 stays 1, and -3 becomes
                // -2.
                if (inputQty.abs().compareTo(saleUnitQty) > 0) {
                    qtySource = "productDetailSubtractButton";
                    inputQty = inputQty.abs().subtract(unitStep);
                    if (negativeQty) {
                        inputQty = inputQty.negate();
                    }
                    // Setting the text fires the quantity watcher, which stores inputQty again and
                    // recomputes the subtotal.
                    qtyEt.setText(DecimalUtils.format(inputQty));
                    if (AppConfig.channel.equals("uepay")) {
                        show_qty_tv.setText(ScaleUtil.formatQtyWithUnit(unitName, inputQty));
                    }
                }
            } else {
                showToast(R.string.split_mode_can_not_mdf_qty);
            }
        } else if (i == R.id.add_ib) {
            if (isActivityBlocked("ProductDetailFragment.add")) return;
            if (!sdkProduct.isAllowUpdateSaleQuantity() && AppConfig.businessType == 7 && weighting) {
                showToast(R.string.weight_product_cannot_modify_qty);
                return;
            }

            if (!sdkProduct.isAllowUpdateSaleQuantity() && (scaleWeight.compareTo(BigDecimal.ZERO) != 0)) {
                showToast(R.string.mdf_qty_on_scaling);
                return;
            }

            if (AppConfig.qtyEditable) {
                readQtyInput();
                qtySource = "productDetailAddButton";
                // Raises the magnitude by one step with no upper bound and then puts the sign
                // back, so -2 becomes -3.
                inputQty = inputQty.abs().add(unitStep);
                if (negativeQty) {
                    inputQty = inputQty.negate();
                }
                qtyEt.setText(DecimalUtils.format(inputQty));
                if (AppConfig.channel.equals("uepay")) {
                    show_qty_tv.setText(ScaleUtil.formatQtyWithUnit(unitName, inputQty));
                }
            } else {
                showToast(R.string.split_mode_can_not_mdf_qty);
            }
        } else if (i == R.id.add_ll) {
            // A plain add keeps whatever gift flag the product already has, unlike the gift
            // button.
            manualGift = null;

            addToCart();
        } else if (i == R.id.discount_switch_tv) {
            // Products with fixed prices or a zero list price cannot open the discount row.
            if (sdkProduct.isDisableDiscountProduct()) {
                showToast(R.string.fix_price_product_cant_discount);
                return;
            }

            if (sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) == 0) {
                showToast(R.string.price_zero_can_not_discount);
                return;
            }
            AppLog.i("useDiscount = " + useDiscount);
            AppLog.i("hasMdfAuth = " + hasDiscountAuth);
            // Turning the discount on resets the rate to 100, recomputes the price and then
            // replays any pending price, discount or quantity tap; turning it off resets to 100
            // and hides the row. The explicit onDiscountChanged call covers the case where the
            // watcher skips because showing is false.
            if (!useDiscount) {
                if (!hasDiscountAuth) {
                    AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1356752328991462543L);
                    authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                        @Override
                        public void onAuthSuccess(SdkCashier cashier) {
                            hasDiscountAuth = true;
                            // Re-enters this handler after authorization so the switch is toggled
                            // without the user tapping again.
                            onClick(discountSwitchTv);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialogFragment.show(this);
                    return;
                }
                discountArrowIv.setVisibility(View.VISIBLE);
                discountRl.setVisibility(View.VISIBLE);
                discountSwitchTv.setText(R.string.cancel_discount);
                discountEt.setText(DecimalUtils.format(DiscountUtil.normalize(DecimalUtils.HUNDRED)));
                discountRate = DecimalUtils.HUNDRED;
                onDiscountChanged();
                useDiscount = true;
                if (pendingClickTarget == 1) {
                    onClick(priceLl);
                } else if (pendingClickTarget == 2) {
                    onClick(discountLl);
                } else if (pendingClickTarget == 3) {
                    onClick(qtyEt);
                }
                pendingClickTarget = 0;
            } else {
                discountArrowIv.setVisibility(View.GONE);
                discountRl.setVisibility(View.GONE);
                discountSwitchTv.setText(R.string.product_discount);
                discountEt.setText(DecimalUtils.format(DiscountUtil.normalize(DecimalUtils.HUNDRED)));
                discountRate = DecimalUtils.HUNDRED;
                onDiscountChanged();
                useDiscount = false;
            }
        } else if (i == R.id.technician_ll) {
            // The picker returns a new list, which replaces technicians and refreshes the labels.
            guiderPicker.selectTechnicians(technicians, list -> setTechnicians(list), false, true);
        } else if (i == R.id.guider_ll) {
            guiderPicker.selectGuiders(guiders, list -> setGuiders(list), false);
        } else if (i == R.id.remark_ll) {
            // The remark is kept in remarks and shown in remarkEt; confirmModify reads the trimmed
            // text from remarkEt.
            guiderPicker.showRemark(remarks, new PopupRemark.RemarkListener() {
                @Override
                public void onRemark(String remark) {
                    remarks = remark;
                    remarkEt.setText(remarks);
                }
            }, 1);
        } else if (i == R.id.clear_tv) {
            // Sends zero to the current scale; the button is visible only when the scale reports
            // that capability in bindProductDetails.
            AppState.currentScale.zero();
        } else if (i == R.id.peeling_tv) {
            AppState.currentScale.tare();
        } else if (i == R.id.gift_btn) {
            // Giving the item away needs the gift authority; after authorization the handler runs
            // again, and when gifts are limited the cashier must also be allowed this product.
            if (!hasGiftAuth) {
                AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1473430314500210927L);
                authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                    @Override
                    public void onAuthSuccess(SdkCashier cashier) {
                        hasGiftAuth = true;
                        onClick(giftBtn);
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                authDialogFragment.show(this);
            } else {
                if (FeatureSwitch.isGiftProductLimited()) {
                    if (!app.db.CashierProductAuthTable.getInstance().containsProduct(product.getSdkProduct().getUid())) {
                        showToast(R.string.cashier_has_no_gift_product);
                        return;
                    }
                }
                // A gift is stored as a zero-percent discount with manualGift true; confirmModify
                // skips the lowest discount and price warnings for it while the gift button is
                // visible.
                manualGift = true;
                discountRate = BigDecimal.ZERO;
                addToCart();
            }
        } else if (i == R.id.close_ll) {
            // Drops queued selling messages before closing, so nothing queued for this product
            // runs after the screen is gone.
            SellingManager.clearPendingMessages();
            getActivity().onBackPressed();
        } else if (i == R.id.pet_select_tv) {
            // Lists each pet as a petLabel string with the current petIndex preselected; the
            // choice comes back as a SettingEvent.
            int petSize = pets.size();
            String[] ss = new String[petSize];
            for (int i1 = 0; i1 < petSize; i1++) {
                ss[i1] = petLabel(pets.get(i1));
            }

            PopValueSelector valueSelectorFragment = PopValueSelector.Companion.newInstance(TAG_CHANGE_POPUP_ID, ss, petIndex);
            valueSelectorFragment.setTitle(R.string.choost_pet);
            valueSelectorFragment.show(this);

        } else if (i == R.id.root_ll) {
            AppLog.i("rootLl Click");
            // A tap on the background confirms the open keyboard, or adds the product when no
            // keyboard is showing.
            if ((keyboardPopup != null) && keyboardPopup.isShowing()) {
                keyboardPopup.handleKey(KeyEvent.KEYCODE_ENTER);
            } else {
                onClick(addLl);
            }
        }
    }

    private boolean isActivityBlocked(String tag) {
        // Only a MainActivity host can block actions; under any other activity this returns false.
        return getActivity() instanceof MainActivity && ((MainActivity) getActivity()).isOperationBlocked(tag);
    }

    //数量
    private BigDecimal saleUnitQty = BigDecimal.ONE;

    /**
     * 展示商品详情，并按时间属性或单位属性确定数量的步长
     */
    private void bindProductDetails() {
        // Zero and tare buttons appear only for weighing products outside business type 7 with a
        // scale attached; bit 2 of the support flags enables zero and bit 1 enables tare.
        if ((AppConfig.businessType != 7) && weighting && (AppState.currentScale != null)) {
            int settingCode = AppState.currentScale.getSupportFlags();
            if ((settingCode & 2) == 2) {
                clearTv.setVisibility(View.VISIBLE);
            } else {
                clearTv.setVisibility(View.GONE);
            }

            if ((settingCode & 1) == 1) {
                peelingTv.setVisibility(View.VISIBLE);
            } else {
                peelingTv.setVisibility(View.GONE);
            }
        } else {
            clearTv.setVisibility(View.GONE);
            peelingTv.setVisibility(View.GONE);
        }

        timeAttribute = sdkProduct.getTimeAttribute();
        if (timeAttribute != null) {
            stockLl.setVisibility(View.GONE);
            Integer saleMinutesInt = timeAttribute.getMinutesForSalePrice();
            Integer minSellMinutesInt = timeAttribute.getAtLeastMinutes();

            // Ceiling of the at-least minutes over the minutes per price: at least 90 with 60 per
            // price gives 1 + 1 = 2.
            int saleUnitNum = (minSellMinutesInt / saleMinutesInt + (minSellMinutesInt % saleMinutesInt == 0 ? 0 : 1));

            // Hourly and daily pricing step by one unit; any other interval steps in minutes, and
            // the minimum is turned back into minutes, for example 30 per price with at least 45
            // gives 2 × 30 = 60.
            if (saleMinutesInt == 60) {
                timeUnitDivisor = DecimalUtils.HOUR_MINUTES;
                unitStep = BigDecimal.ONE;
                timeUnitTv.setText("小时");
            } else if (saleMinutesInt == 60 * 24) {
                timeUnitDivisor = DecimalUtils.DAY_MINUTES;
                unitStep = BigDecimal.ONE;
                timeUnitTv.setText("天");
            } else {
                timeUnitDivisor = BigDecimal.ONE;
                unitStep = new BigDecimal(timeAttribute.getMinutesForSalePrice());
                timeUnitTv.setText(R.string.minute);
                saleUnitNum *= saleMinutesInt;
            }

            timeUnitTv.setVisibility(View.VISIBLE);
            saleUnitQty = new BigDecimal(saleUnitNum);
        } else {
            if (FeatureSwitch.isMultiUnitEnabled()) {
                SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
                if (baseUnit != null && baseUnit.getSyncProductUnit() != null && StringUtil.isNotEmpty(baseUnit.getSyncProductUnit().getName())) {
                    unitName = baseUnit.getSyncProductUnit().getName();
                    unitUid = baseUnit.getSyncProductUnit().getUid();
                    timeUnitTv.setText(unitName);
                    timeUnitTv.setVisibility(View.VISIBLE);
                } else {
                    timeUnitTv.setVisibility(View.GONE);
                }
            } else {
                unitName = null;
                unitUid = 0;
                timeUnitTv.setVisibility(View.GONE);
            }
        }

        // A new weighing item starts at 0 so the scale can fill it in, and other new items start
        // at the minimum sale quantity; an existing line keeps its quantity, shown in minutes for
        // timed products.
        if (position == -1) {
            if (sdkProduct.isWeighting()) {
                inputQty = BigDecimal.ZERO;
            } else {
                inputQty = saleUnitQty;
            }
        } else {
            inputQty = product.getQty().add(BigDecimal.ZERO);
            if (timeAttribute != null) {
                inputQty = calcTimeQty(inputQty);
                //前台显示成分钟数量
            }
            // Remembers the sign of an existing line so the +/- buttons keep a negative quantity
            // negative.
            negativeQty = inputQty.compareTo(BigDecimal.ZERO) < 0;
        }

        //折扣
        discountEt.setText(DecimalUtils.format(DiscountUtil.normalize(discountRate)));

        qtyEt.setText(DecimalUtils.format(inputQty));
        if (AppConfig.channel.equals("uepay")) {
            show_qty_tv.setText(ScaleUtil.formatQtyWithUnit(unitName, inputQty));
        }

        if (position > -1) {
            addTv.setText(R.string.modify);
        }

        SdkProductImage defaultImage = null;
        // Looks up cover images by barcode; the loop keeps the last one with a non-empty path
        // after normalizing it.
        List<SdkProductImage> sdkProductImages = ProductImageManager.getInstance().query("barcode=? AND " +
                        "isCover=?",
                new String[]{product.getSdkProduct().getBarcode(),
                        "1"});

        if (sdkProductImages.size() > 0) {
            for (SdkProductImage item : sdkProductImages) {
                if (item.getPath() != null && !item.getPath().equals("")) {
                    item.setPath(ImagePathUtil.normalizePath(item.getPath()));
                    defaultImage = item;
                }
            }
        }
        if ((defaultImage != null) && (defaultImage.getPath() != null)) {
            String apiImageUrl = ApiConfig.getImageHost() + defaultImage.getPath();
            pictureIv.setImageUrl(apiImageUrl, ManagerApp.getImageLoader());
        } else {
            pictureIv.setImageUrl(null, ManagerApp.getImageLoader());
        }
        pictureIv.setDefaultImageResId(ResourceHelper.getDefaultImageRes(true));
        pictureIv.setErrorImageResId(ResourceHelper.getDefaultImageRes(true));

        symbolTv.setText(CurrencyConfig.symbol);
        priceSymbolTv.setText(CurrencyConfig.symbol);
        originalPriceTv.setText(DecimalUtils.format(sdkProduct.getSellPrice()));
        // The list price gets a per-time-unit suffix for timed products or a per-unit suffix when
        // a unit name is known.
        if (timeAttribute != null) {
            String timeUnit = DateUtil.getTimeUnitName(timeAttribute.getMinutesForSalePrice());
            sellPriceTimeUnitTv.setText("/" + timeUnit);
            sellPriceTimeUnitTv.setVisibility(View.VISIBLE);
        } else if (StringUtil.isNotEmpty(unitName)) {
            sellPriceTimeUnitTv.setText("/" + unitName);
            sellPriceTimeUnitTv.setVisibility(View.VISIBLE);
        } else {
            sellPriceTimeUnitTv.setVisibility(View.GONE);
        }

        originalPriceTv.getPaint().setAntiAlias(true);

        refreshBarcodeLabel();

        // Stock is shown only with the stock-view authority; otherwise it is masked as "**".
        if (AppState.hasAuthority(1369619075620456481L)) {
            stockTv.setText(DecimalUtils.formatStock(sdkProduct.getStock())); //剩余库存
        } else {
            stockTv.setText("**");
        }

        //控制键盘是否显示
        priceEt.setInputType(InputType.TYPE_NULL);
        discountEt.setInputType(InputType.TYPE_NULL);
        qtyEt.setInputType(InputType.TYPE_NULL);

        remarks = product.getRemarks();
        remarkEt.setText(remarks);
        refreshStaffLabels();

        LinearLayoutManager layout = new LinearLayoutManager(getActivity());
        layout.setOrientation(RecyclerView.VERTICAL);
        tagRcv.setLayoutManager(layout);

        // When a spec or tag change yields a different product, the fragment switches to it,
        // updates price, barcode and stock, reloads its tags and refreshes the adapter;
        // originalProduct keeps the earlier product for the stock check in addProduct.
        final TagPackageAdapter adapter = new TagPackageAdapter(getActivity(), attributePackages, attributes, tags, specProducts, product);
        tagRcv.setAdapter(adapter);
        adapter.setOnTagChangeListener(new TagPackageAdapter.OnTagChangeListener() {
            @Override
            public void onProductChanged(Product product) {
                ProductDetailFragment.this.product = product;
                sdkProduct = ProductDetailFragment.this.product.getSdkProduct();
                originalPriceTv.setText(DecimalUtils.format(sdkProduct.getSellPrice()));
                refreshBarcodeLabel();
                if (AppState.hasAuthority(1369619075620456481L)) {
                    stockTv.setText(DecimalUtils.format(sdkProduct.getStock())); //剩余库存
                } else {
                    stockTv.setText("**");
                }
                loadTags(sdkProduct);
                adapter.refresh(attributePackages, attributes, tags, specProducts, ProductDetailFragment.this.product);
            }
        });

        discountEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes arrive here both from the keyboard and from code; only those made
                // outside a calculation and while showing recompute the price.
                if (showing && !calculating) {
                    onDiscountChanged();
                }
            }
        });

        priceEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (showing && !calculating) {
                    onPriceChanged();
                }
            }
        });

        qtyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                AppLog.i("afterTextChanged = " + s);
                AppLog.i("isCaculating = " + calculating);
                // inputQty is updated even during a calculation, so the scale and +/- buttons
                // always leave it in sync with the field.
                inputQty = (DecimalUtils.parse(s.toString()));
                if (showing && !calculating) {
                    // A quantity change recomputes through the discount path, so the price is
                    // derived again from discountRate before the subtotal is taken.
                    onDiscountChanged();
                }
            }
        });

        //根据参数，是否显示 折扣，赠送，导购
        if (AppConfig.discountShowMode == 0 || AppConfig.discountShowMode == 1) {
            discountSwitchTv.setVisibility(View.VISIBLE);
            giftBtn.setVisibility(View.VISIBLE);
            guiderLl.setVisibility(View.VISIBLE);
        } else {
            discountSwitchTv.setVisibility(View.GONE);
            giftBtn.setVisibility(View.GONE);
            guiderLl.setVisibility(View.GONE);

        }

        if (sdkProduct.getIsGift() == 0) {
            giftBtn.setVisibility(View.GONE);
        }

        if (StringUtil.isEmpty(groupName)) {
            if (position == -1) {
                nameTv.setText(sdkProduct.getName());
            } else {
                nameTv.setText(sdkProduct.getName());
            }
        } else {
            nameTv.setText(sdkProduct.getName());
            discountSwitchTv.setVisibility(View.INVISIBLE);
            giftBtn.setVisibility(View.INVISIBLE);
            productGoodsNumberTv.setVisibility(View.GONE);

            if (groupPosition == -1) {
                barcodeTv.setText(getString(R.string.come_from, groupName));
            } else {
                String position = DecimalUtils.formatIndex(groupPosition + 1) + groupName;
                barcodeTv.setText(getString(R.string.come_from, position));
            }

            guiderTv.setText(R.string.select_guider_in_combo);
            qtyLl.setVisibility(View.INVISIBLE);

            guiderLl.setEnabled(false);
        }

        // Restores a saved discount: hasDiscountAuth is forced true so performClick opens the row
        // without a dialog, then the saved rate replaces the 100 the switch set, with calculating
        // on so the watchers stay quiet. A list price of 20 at 80 gives 16.00000.
        if (manualDiscount.compareTo(DecimalUtils.HUNDRED) != 0) {
            hasDiscountAuth = true;
            discountSwitchTv.performClick();
            discountRate = manualDiscount;
            calculating = true;
            discountType = 0;
            BigDecimal sellPrice = sdkProduct.getSellPrice();
            BigDecimal price = sellPrice.multiply(discountRate).divide(DecimalUtils.HUNDRED, 5, RoundingMode.HALF_UP);
            priceEt.setText(DecimalUtils.format(price));
            discountEt.setText(DecimalUtils.format(DiscountUtil.normalize(discountRate)));
            if (discountRate.compareTo(DecimalUtils.HUNDRED) < 0) {
                symbolTv.setEnabled(false);
                originalPriceTv.setEnabled(false);
                originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            }
            calculating = false;

            // Once the restore is done, authority goes back to what the login cashier actually
            // holds.
            SdkCashier loginCashier = AppState.cashierData.getLoginCashier();
            hasDiscountAuth = loginCashier.hasAuth(1356752322002306705L);
            hasDiscountAuth |= loginCashier.hasAuth(1356752328991462543L);
        }

        // Cashiers with discount authority see the discount row open straight away unless the
        // product forbids discounts.
        if (hasDiscountAuth && !sdkProduct.isDisableDiscountProduct()) {
            discountArrowIv.setVisibility(View.VISIBLE);
            discountRl.setVisibility(View.VISIBLE);
            discountSwitchTv.setText(R.string.cancel_discount);
            discountEt.setText(DecimalUtils.format(DiscountUtil.normalize(discountRate)));
            useDiscount = true;
        }
        BigDecimal manualInputSellPrice = product.getManualInputSellPrice();
        BigDecimal price;
        // A zero-priced product keeps the price that was typed in by hand; otherwise the price is
        // the list price times rate over 100, multiplied by the chargeable quantity.
        if (manualInputSellPrice != null && sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) == 0) {
            price = manualInputSellPrice;
        } else {
            price = sdkProduct.getSellPrice().multiply(discountRate).divide(DecimalUtils.HUNDRED);
        }
        BigDecimal subTotal = price.multiply(chargeableQty(inputQty));

        subtotalTv.setText(CurrencyConfig.symbol + DecimalUtils.format(subTotal));
        refreshReminders();

        if (FeatureSwitch.isEmployeeMode()) {
            guider_str_tv.setText(R.string.employee);
        }
    }

    private void addProduct(AddProductResult.AddProductOptions options) {
        if (isActivityBlocked("ProductDetailFragment.addProduct")) return;
        // Goes ahead unless stop-selling checks are on and the product's newly state is 3, in
        // which case it shows a warning and clears queued messages.
        if (!AppConfig.checkStopSelling || sdkProduct.getNewlyState() != 3) {
            // Returns silently while earlier selling callbacks are still pending, so a second add
            // cannot overlap them.
            if (SellingManager.callbacksPending) {
                return;
            }
            //先判断必选标签是不是选中了。
            for (SyncProductAttributePackage attributePackage : attributePackages) {
                // Packages with a type above 2 need at least one selected tag; the first package
                // with none shows a warning and stops the add.
                if (attributePackage.getPackageType() > 2) {
                    long packageUid = attributePackage.getUid();
                    boolean selected = false;
                    for (SdkProductAttribute tag : tags) {
                        if (tag.getPackageUid() == packageUid) {
                            selected = true;
                            break;
                        }
                    }

                    if (!selected) {
                        showWarning(getString(R.string.tag_must_be_selected_str, attributePackage.getPackageName()));
                        return;
                    }
                }
            }

            readQtyInput();

            AddProductResult result;
            // Editing a line without switching spec checks stock only for the change: going from 2
            // to 5 checks 3 more units.
            if ((position > -1) && product.getSdkProduct().equals(originalProduct.getSdkProduct())) {
                BigDecimal changedValue = inputQty.subtract(product.getQty());
                result = AppState.sellingManager.checkLinkedStock(options, sdkProduct, changedValue, tags, inputQty, null, originalProduct);
                if (!result.isResult()) {
                    Product chargePro = product.deepCopy();
                    BigDecimal checkTotal = changedValue;
                    // When the linked stock check names another product, that product and its
                    // quantity are checked; otherwise a copy of this product at the new quantity
                    // is.
                    if (result.getStockProduct() != null) {
                        checkTotal = result.getStockQty();
                        chargePro = new Product(result.getStockProduct(), checkTotal);
                    } else {
                        chargePro.setQty(inputQty);
                    }
                    // If the stock checker's confirmation is accepted, addProduct runs again with
                    // options built from the result; this pass always stops at the return below.
                    ProductStockChecker productStockChecker = new ProductStockChecker((BaseActivity) getActivity(), new ProductStockChecker.OnStockCheckListener() {
                        @Override
                        public void onConfirm(Product chargePro) {
                            addProduct(result.toOptions(chargePro));
                        }
                    });

                    if (!productStockChecker.check(chargePro, checkTotal)) {
                        if (result.getCaseProducts().size() > 0) {
                            showWarning(getString(R.string.product_stock_not_enough, result.getCaseProductNames()));
                        } else {
                            showToast(R.string.stock_not_enough);
                        }
                    }
                    return;
                }
            } else {
                // New items, and edits that switched spec, check the whole entered quantity; an
                // edit also passes the original product.
                result = AppState.sellingManager.checkLinkedStock(options, sdkProduct, inputQty, tags, inputQty, null, position > -1 ? originalProduct : null);
                if (!result.isResult()) {
                    Product checkProduct = product.deepCopy();
                    BigDecimal checkTotal = inputQty;
                    if (result.getStockProduct() != null) {
                        checkTotal = result.getStockQty();
                        checkProduct = new Product(result.getStockProduct(), checkTotal);
                    } else {
                        checkProduct.setQty(inputQty);
                    }
                    ProductStockChecker productStockChecker = new ProductStockChecker((BaseActivity) getActivity(), new ProductStockChecker.OnStockCheckListener() {
                        @Override
                        public void onConfirm(Product checkProduct) {
                            addProduct(result.toOptions(checkProduct));
                        }
                    });

                    if (!productStockChecker.check(checkProduct, checkTotal)) {
                        if (result.getCaseProducts().size() > 0) {
                            showWarning(getString(R.string.product_stock_not_enough, result.getCaseProductNames()));
                        } else {
                            showToast(R.string.stock_not_enough);
                        }
                    }
                    return;
                }
            }

            // For an edited batch-tracked line, a quantity above the current batch total must be
            // covered by batch stock, and a quantity below it trims batches on a deep copy set to
            // the new quantity.
            if (position > -1 && AppConfig.batchEnabled && ProductAttributeManager.getInstance().isBatchEnabled(product.getSdkProduct().getUid())) {
                List<SdkProductBatch> sdkProductBatches = product.getProductBatches();
                if (CollectionUtil.isNotEmpty(sdkProductBatches)) {
                    BigDecimal productBatchTotal = BigDecimal.ZERO;
                    for (SdkProductBatch sdkProductBatch : sdkProductBatches) {
                        productBatchTotal = productBatchTotal.add(sdkProductBatch.getQty());
                    }
                    BigDecimal diff = inputQty.subtract(productBatchTotal);
                    if (diff.signum() > 0) {
                        boolean batchSuccess = SellingManager.checkBatchStock(product, inputQty);
                        if (!batchSuccess) {
                            ManagerApp.getInstance().showToast(R.string.no_batch_to_sale_current);
                            return;
                        }
                    } else if (diff.signum() < 0) {
                        Product cpProduct = product.deepCopy();
                        cpProduct.setQty(inputQty);
                        SellingManager.trimProductBatches(cpProduct);
                    }
                }
            }
        } else {
            showWarning(getString(R.string.product_has_stopped_selling, sdkProduct.getName()));
            SellingManager.clearPendingMessages();
            return;
        }

        confirmModify();
    }

    private void confirmModify() {
        // With price raises forbidden, any rate above 100 is refused.
        if (AppConfig.priceRaiseForbidden && discountRate.compareTo(DecimalUtils.HUNDRED) > 0) {
            showToast(R.string.modify_price_limit);
            return;
        }
        // The absolute value of the price field is used for every check below.
        BigDecimal price = DecimalUtils.parse(priceEt.getText().toString()).abs();
        BigDecimal originalPrice = sdkProduct.getSellPrice();

        // Amount below the list price: a list price of 50 sold at 42 gives 8.
        BigDecimal tempDiff = originalPrice.subtract(price);

        // If any of the four switches is on, discountable ordinary products (not current or timed,
        // and not a zero-priced gift) may not go below the limit price in the product's first
        // common attribute row.
        if (FeatureSwitch.isMinPriceCheckEnabled() || FeatureSwitch.isChainPriceCheckEnabled() || FeatureSwitch.isStorePriceCheckEnabled() || FeatureSwitch.isGoodsNumberEnabled()) {
            SdkProduct sdkProduct = product.getSdkProduct();
            if (!sdkProduct.isCurrentProduct() && !sdkProduct.isTimeProduct() && !sdkProduct.isDisableDiscountProduct() && (product.getSdkProduct().getIsGift() == 0 || price.compareTo(BigDecimal.ZERO) != 0)) {
                List<SyncProductCommonAttribute> productCommonAttributes = ProductAttributeManager.getInstance().query("productUid=?", new String[]{String.valueOf(sdkProduct.getUid())});
                if (CollectionUtil.isNotEmpty(productCommonAttributes)) {
                    BigDecimal limitMinSellPrice = productCommonAttributes.get(0).getLimitMinSellPrice();
                    if (limitMinSellPrice != null && price.compareTo(limitMinSellPrice) < 0) {
                        // 最低售价
                        showToast(R.string.product_price_not_exceed);
                        return;
                    }
                }
            }
        }
        // Warns when the cashier's lowest discount is above the chosen rate, for example a lowest
        // discount of 80 with a rate of 70; the price warning fires when the reduction exceeds
        // lowestPriceValue at a positive price.
        boolean showLowestDiscount = !(lowestPrice == null || (new BigDecimal(lowestPrice).compareTo(discountRate) <= 0));
        boolean showLowestPrice = (lowestPriceValue != null && price.compareTo(BigDecimal.ZERO) > 0 && tempDiff.compareTo(lowestPriceValue) > 0);
        // Gifts (zero rate or zero price while the gift button is visible) skip both warnings.
        if (giftBtn.getVisibility() == View.VISIBLE && (discountRate.compareTo(BigDecimal.ZERO) == 0 || price.compareTo(BigDecimal.ZERO) == 0)) {
            showLowestDiscount = showLowestPrice = false;
        }
        if (showLowestDiscount) {
            showWarning(getString(R.string.lowest_discount_warning, lowestPrice + "", DecimalUtils.formatDiscount(discountRate)));
            // After the authorization succeeds, the authorizing cashier's limit is adopted and the
            // add click is replayed, which runs addProduct and these checks again.
            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(222222L);
            authDialogFragment.setAuthValue(discountRate);
            authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                @Override
                public void onAuthSuccess(SdkCashier cashier) {
                    lowestPrice = cashier.getLowestDiscount();
                    onClick(addLl);
                }

                @Override
                public void onCancel() {

                }
            });
            authDialogFragment.show(this);
        } else if (showLowestPrice) {
            showWarning(ResourceHelper.getString(R.string.lowest_price_warning, lowestPriceValue + "", DecimalUtils.format(tempDiff)));
            AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(222223L);
            authDialogFragment.setAuthValue(tempDiff);
            authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                @Override
                public void onAuthSuccess(SdkCashier cashier) {
                    lowestPriceValue = cashier.getLowestPrice();
                    onClick(addLl);
                }

                @Override
                public void onCancel() {

                }
            });
            authDialogFragment.show(this);
        } else {
            AppLog.i("inputQty = " + inputQty);
            AppLog.i("groupName = " + groupName);
            AppLog.i("groupPosition = " + groupPosition);

            // 退货模式下允许输入负数数量
            boolean hhQtyScan = AppState.sellingManager.saleMode == 2 && FeatureSwitch.isNegativeQtyAllowed() && (inputQty.signum() < 0);
            // Accepted quantities are positive ones, negative ones in sale mode 2 with negative
            // quantities allowed, and any quantity for a weighing product in business type 7.
            if (hhQtyScan || inputQty.signum() == 1 || (AppConfig.businessType == 7 && weighting)) {
                // Converts minutes into chargeable units as chargeableQty does: with at least 60,
                // free 10, interval 30 and miniQty 1, 120 minutes gives 1 + 60/30 = 3, and 65
                // minutes gives 1 because 5 is under the free 10.
                if (timeAttribute != null) {
                    BigDecimal freeMins = new BigDecimal(timeAttribute.getMinutesForFree());
                    BigDecimal saleMintues = new BigDecimal(timeAttribute.getAtLeastMinutes());
                    BigDecimal intervalMinute = new BigDecimal(timeAttribute.getMinutesForSalePrice());
                    BigDecimal miniQty = sdkProduct.getMiniQty();

                    BigDecimal temp = inputQty.subtract(saleMintues);
                    if (temp.subtract(freeMins).signum() >= 0) {
                        BigDecimal qty = temp.divide(intervalMinute, 9, BigDecimal.ROUND_HALF_UP);
                        inputQty = miniQty.add(qty);
                    } else {
                        inputQty = miniQty.add(BigDecimal.ZERO);
                    }
                }

                // The quantity is captured before setQty so the log and the removal record can
                // compare old with new.
                BigDecimal orginQty = this.product.getQty();
                this.product.setQty(inputQty);
                if ((position > -1) && (orginQty.compareTo(inputQty) != 0)) {
                    AppLogger.getInstance().write(tagPrefix, "手动修改商品数量 ProductDetailFragment：", ProductLogUtil.describe(product),
                            ", position=", position, ", groupPosition=", groupPosition, ", groupName=", groupName,
                            ", oldQty=", orginQty, ", newQty=", product.getQty(), ", source=", qtySource, ", from=", source);
                }
                // Replaces the product's tags with deep copies of the current selection, so later
                // edits in the adapter do not touch the saved line.
                this.product.getTags().clear();
                for (SdkProductAttribute tag : tags) {
                    AppLog.i("add_tv tag = " + tag.getAttributeName());
                    this.product.getTags().add(copyTag(tag));
                }

                // A zero-priced product with a typed positive price stores that price as its
                // manual input price at rate 100 and percentage type; otherwise any earlier manual
                // price is cleared.
                if (sdkProduct.getSellPrice() != null && sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) == 0 && price.compareTo(BigDecimal.ZERO) > 0) {
                    discountType = DISCOUNT_PERCENTAGE;
                    discountRate = DecimalUtils.HUNDRED;
                    this.product.setManualInputSellPrice(price);
                } else {
                    this.product.setManualInputSellPrice(null);
                }
                this.product.setManualDiacountType(discountType);
                this.product.setManualDiscount(discountRate);
                this.product.setManualGift(manualGift == null ? this.product.getManualGift() : manualGift);
                this.product.setRemarks(remarkEt.getText().toString().trim());

                // Guiders and technicians are stored together; onCreateView splits them again by
                // type 0 and 1 when the line is reopened.
                List<SdkGuider> sdkGuiders = new ArrayList<>();

                sdkGuiders.addAll(guiders);
                sdkGuiders.addAll(technicians);

                this.product.setSdkGuiders(sdkGuiders);

                this.product.setDisableMergeAndSplit(sdkProduct.ignoreMergeOrSplit() ? 1 : 0);

                if (FeatureSwitch.isMultiUnitEnabled()) {
                    if (AppConfig.multiUnitEnabled) {
                        this.product.setProductUnitName(unitName);
                        this.product.setProductUnitUid(unitUid);
                    }
                }

                // Must run after the quantity and fields are set; it writes the reminders onto
                // this.product.
                buildReminders();
                // Feeds the confirmed weight back to the selling state for weighing products in
                // business type 7 that allow quantity edits.
                if (sdkProduct.isAllowUpdateSaleQuantity() && AppConfig.businessType == 7 && weighting && inputQty.compareTo(BigDecimal.ZERO) != 0) {
                    AppState.sellingManager.state.scaleQty = inputQty;
                }
                TemplateJsonUtil.currentProduct = this.product;

                // Without a combo group, a new item goes through ProductAddHelper (and back to the
                // caller as a result when source is 3), while an existing line is replaced at its
                // position.
                if (StringUtil.isEmpty(groupName)) {
                    if (position == -1) {
                        this.product.setGetWeightInDetail(true);
                        productSaver.add(this.product, false);
                        if (source == 3) {
                            Intent intent = new Intent();
                            intent.putExtra("product", product);
                            setResult(Activity.RESULT_OK, intent);
                        }
                    } else {
                        AppState.sellingManager.addProduct(this.product, position, true, true);
                        // When originalProduct is the same object its quantity was just
                        // overwritten, so the value captured earlier is used; going from 5 to 3
                        // logs a removal of 2.
                        BigDecimal originalQty = originalProduct == this.product ? orginQty : originalProduct.getQty();
                        BigDecimal deleteQty = originalQty.subtract(inputQty);
                        if (deleteQty.signum() > 0) {
                            OperateLogUtil.logProductRemoval(product.getSdkProduct().getName(), deleteQty, false, originalProduct);
                        }
                    }
                } else {
                    // Combo components go out as a ComboProductEvent when opened with source 1,
                    // and otherwise update the group line in place.
                    if (source == 1) {
                        ComboProductEvent comboProductEvent = new ComboProductEvent();
                        comboProductEvent.setPosition(position);
                        comboProductEvent.setProduct(this.product);
                        BusProvider.getInstance().post(comboProductEvent);
                    } else {
                        AppState.sellingManager.updateGroupProduct(this.product, groupPosition, position);
                    }
                }

                getActivity().onBackPressed();
            } else {
                showToast(R.string.qty_error);
            }
        }
    }

    /**
     * 按提醒周期生成下次消费提醒
     */
    private void buildReminders() {
        SellingManager sellingManager = AppState.sellingManager;
        SellingData sellingData = sellingManager.state;

        // Reminders are built only in sale mode 1 with a customer attached; otherwise the
        // product's existing reminders are left alone.
        if (sellingManager.saleMode != 1 || sellingData.customer == null) {
            return;
        }
        List<SdkNextConsumptionReminder> sdkNextConsumptionReminders = new ArrayList<>();
        if (CollectionUtil.isNotEmpty(reminderCycles)) {
            // For business type 5 the typed days shift every cycle by the same offset from the
            // base reminder: cycles of 30 and 60 with base 30 and 45 typed give 45 and 75, and an
            // empty field counts as 0.
            int changeValue = 0;
            int cycleDays = reminder.getCycleDays();
            if (AppConfig.businessType == 5) {
                String typedText = nextConsumeEt.getText().toString();
                int typedDays = (TextUtils.isEmpty(typedText)) ? 0 : Integer.parseInt(typedText);
                changeValue = typedDays - cycleDays;
            }

            for (SyncProductReminderCycle syncProductReminderCycle : reminderCycles) {
                SdkNextConsumptionReminder sdkNextConsumptionReminder = new SdkNextConsumptionReminder();
                int days = syncProductReminderCycle.getCycleDays() + changeValue;
                // Each reminder is due the given number of days after the current date and time.
                String nextConsumptionTime = DateUtil.addDateTime(DateUtil.getDateTimeStr(), "yyyy-MM-dd HH:mm:ss", Calendar.DATE, days);
                sdkNextConsumptionReminder.setCycleDays(days);
                sdkNextConsumptionReminder.setNextconsumptiontime(nextConsumptionTime);
                // Reminders default to type 0; business type 5 switches to type 1 only with a
                // selected pet that has a positive uid, and other business types always use type
                // 1.
                sdkNextConsumptionReminder.setRemindType(0);

                if (reminder != null && reminder.getId() != null) {
                    sdkNextConsumptionReminder.setProductReminderId(reminder.getId().longValue());
                }
                sdkNextConsumptionReminder.setSyncProductReminderCycleId(syncProductReminderCycle.getId() != null ? Long.valueOf(syncProductReminderCycle.getId().longValue()) : null);
                if (AppConfig.businessType == 5) {
                    if (petIndex != -1) {
                        long petUid = pets.get(petIndex).getUid();
                        if (petUid > 0) {
                            sdkNextConsumptionReminder.setPetName(pets.get(petIndex).getPetName());
                            sdkNextConsumptionReminder.setPetUid(petUid);
                            sdkNextConsumptionReminder.setRemindType(1);
                        }
                    }
                } else {
                    sdkNextConsumptionReminder.setRemindType(1);
                }
                sdkNextConsumptionReminders.add(sdkNextConsumptionReminder);
            }

        }

        // An empty result clears the product's reminders rather than storing an empty list.
        if (CollectionUtil.isNotEmpty(sdkNextConsumptionReminders)) {
            product.setNextConsumptionReminders(sdkNextConsumptionReminders);
        } else {
            product.setNextConsumptionReminders(null);
        }
    }

    private void onPriceChanged() {
        // Derives the rate from the typed price at 5 decimals: a list price of 50 typed as 40
        // gives 80.00000. A zero list price keeps the rate at 100 and counts a positive typed
        // price as a manual price, which still shows the list price struck through.
        calculating = true;
        discountType = DISCOUNT_PRICE;
        BigDecimal sellPrice = sdkProduct.getSellPrice().add(BigDecimal.ZERO);
        BigDecimal flexiblePrice = DecimalUtils.parse(priceEt.getText().toString());
        boolean isManualInput = sellPrice.compareTo(BigDecimal.ZERO) == 0 && flexiblePrice.compareTo(BigDecimal.ZERO) > 0;
        if (sellPrice.compareTo(BigDecimal.ZERO) != 0) {
            discountRate = flexiblePrice.multiply(DecimalUtils.HUNDRED).divide(sellPrice, 5, RoundingMode.HALF_UP);
        } else {
            discountRate = DecimalUtils.HUNDRED;
        }


        discountEt.setText(DecimalUtils.format(DiscountUtil.normalize(discountRate)));

        if (discountRate.compareTo(DecimalUtils.HUNDRED) >= 0 && !isManualInput) {
            symbolTv.setEnabled(true);
            originalPriceTv.setEnabled(true);
            originalPriceTv.getPaint().setFlags(0);
        } else {
            symbolTv.setEnabled(false);
            originalPriceTv.setEnabled(false);
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        BigDecimal qty = inputQty;
        // Uses the typed price itself rather than one rebuilt from the rate, so no rounding from
        // the rate reaches the subtotal.
        BigDecimal subTotal = flexiblePrice.multiply(chargeableQty(qty));

        subtotalTv.setText(CurrencyConfig.symbol + DecimalUtils.format(subTotal));

        calculating = false;
    }


    /**
     * 动态折扣确认
     */
    private void onDiscountChanged() {
        AppLog.i("caculateDiscount");
        calculating = true;
        discountType = DISCOUNT_PERCENTAGE;
        // Normalizes the typed rate, then sets the price to list price times rate over 100, for
        // example 50 at 85 gives 42.5, and the subtotal to that price times the chargeable
        // quantity.
        discountRate = DecimalUtils.parse(discountEt.getText().toString());
        discountRate = DiscountUtil.normalize(discountRate);

        BigDecimal sellPrice = sdkProduct.getSellPrice();

        BigDecimal price = sellPrice.multiply(discountRate).divide(DecimalUtils.HUNDRED);
        priceEt.setText(DecimalUtils.format(price));
        if (discountRate.compareTo(DecimalUtils.HUNDRED) < 0) {
            symbolTv.setEnabled(false);
            originalPriceTv.setEnabled(false);
            originalPriceTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        } else {
            symbolTv.setEnabled(true);
            originalPriceTv.setEnabled(true);
            originalPriceTv.getPaint().setFlags(0);
        }

        BigDecimal subTotal = price.multiply(chargeableQty(inputQty));

        subtotalTv.setText(CurrencyConfig.symbol + DecimalUtils.format(subTotal));
        calculating = false;
    }

    /**
     * 把计时商品的计费数量还原成分钟数
     */
    private BigDecimal calcTimeQty(BigDecimal qty) {
        BigDecimal atLeastAmount = timeAttribute.getAtLeastAmount();
        BigDecimal saleMinutesBD = new BigDecimal(timeAttribute.getMinutesForSalePrice().intValue());
        BigDecimal extraMinutes = qty.subtract(atLeastAmount.divide(sdkProduct.getSellPrice(), 9, RoundingMode.HALF_EVEN)).multiply(saleMinutesBD);
        return new BigDecimal(timeAttribute.getAtLeastMinutes().intValue()).add(extraMinutes);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_main_search_product, container, false);
        // When the view is locked, the layout is inflated but null is returned, so nothing is
        // bound.
        if (isViewLocked) {
            return null;
        }

        ButterKnife.bind(this, rootView);
        initView();

        // Both references start as the argument object; a new item is replaced by
        // product.deepCopy() so edits stay off the source, while an edited line keeps the same
        // object as originalProduct.
        originalProduct = product = (Product) getArguments().getSerializable("product");
        position = getArguments().getInt("position", -1);
        if (position == -1) {
            product = product.deepCopy();
        }
        guiderPicker = new PopupHelper((BaseActivity) requireActivity());
        productSaver = new ProductAddHelper((BaseActivity) requireActivity());
        // Read before binding because bindProductDetails uses manualDiscount to restore the
        // discount row.
        manualDiscount = product.getManualDiscount();
        discountType = product.getManualDiacountType();

        List<SdkGuider> proGuiders = product.getSdkGuiders();
        if (CollectionUtil.isNotEmpty(proGuiders)) {
            for (SdkGuider g : proGuiders) {
                // Type 0 entries are guiders, type 1 technicians, and any other type is dropped.
                switch (g.getType()) {
                    case 0:
                        guiders.add(g);
                        break;
                    case 1:
                        technicians.add(g);
                        break;
                    default:
                        break;
                }
            }
        }

        AppLog.i("ProductDetailFragment onCreateView product = " + product);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) detailRl.getLayoutParams();
        if (AppConfig.faceDetectEnabled) {
            lp.leftMargin = getDimensionPx(R.dimen.main_left_width_face_detect);
            detailRl.setLayoutParams(lp);
        }

        sdkProduct = product.getSdkProduct();
        AppLog.i("ProductDetailFragment onCreateView sdkProduct = " + sdkProduct);
        // Tags, spec products and weighting must be set before bindProductDetails, which builds
        // the adapter and reads them; handlePendingClick follows because it depends on the
        // restored discount.
        loadTags(sdkProduct);

        loadSpecProducts();

        rootLl.setFocusableInTouchMode(true);
        rootLl.requestFocus();
        weighting = sdkProduct.isWeighting();

        bindProductDetails();
        handlePendingClick();

        CashierData cashierData = AppState.cashierData;
        if (cashierData != null && cashierData.getLoginCashier() != null) {
            lowestPrice = AppState.cashierData.getLoginCashier().getLowestDiscount();
            // If the cashier's lowest discount sits above the rate restored from the cart, it is
            // lowered to the rate minus 0.5, truncated: a rate of 70 against 80 gives 69, so that
            // line does not warn again.
            if (!(lowestPrice == null || (new BigDecimal(lowestPrice).compareTo(discountRate) <= 0))) {
                lowestPrice = discountRate.subtract(new BigDecimal("0.5")).intValue();
            }
            lowestPriceValue = AppState.cashierData.getLoginCashier().getLowestPrice();
        }

        if (AppConfig.channel.equals("uepay")) {
            qtyEt.setVisibility(View.INVISIBLE);
            show_qty_tv.setVisibility(View.VISIBLE);
        }

        // Lines weighed on the scale hide the +/- buttons.
        if (product.isScaleWeighing()) {
            addIb.setVisibility(View.GONE);
            subtractIb.setVisibility(View.GONE);
        }

        return rootView;
    }

    private boolean weighting;

    /**
     * Net weight last shown; while it is non-zero, quantity edits are refused for products that do
     * not allow sale quantity updates.
     */
    private BigDecimal scaleWeight = BigDecimal.ZERO;
    /**
     * Last raw weight seen, so repeated events with the same value are ignored.
     */
    private BigDecimal lastWeight = BigDecimal.ZERO;
    /**
     * Time pricing attribute; null for products that are not timed, which is what every timed
     * branch tests.
     */
    private SyncProductCommonAttribute timeAttribute;
    private BigDecimal timeUnitDivisor = BigDecimal.ONE;
    private boolean negativeQty;
    private List<SyncProductReminderCycle> reminderCycles;
    private SyncProductReminder reminder;
    private List<CustomerPets> pets = new ArrayList<>();

    @Override
    public void onDestroyView() {
        AppLog.i("ProductDetailFragment onDestroyView");
        // Clears the selected-tag list when the view is destroyed.
        tags.clear();
        super.onDestroyView();
    }

    private SdkProductAttribute copyTag(SdkProductAttribute tag) {
        return tag.deepCopy();
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Replies are handled only for tags this fragment registered through addPendingTag.
        if (!pendingTags.contains(tag)) {
            return;
        }
        AppLog.i("data.tag = " + tag + ", isSuccess = " + apiRespondData.isSuccess());
        if (apiRespondData.isSuccess()) {
            dismissLoading();
            if (tag.equals(tagPrefix + "customerAttachedInfo")) {
                CustomerAttachedInfo customerAttachedInfo = (CustomerAttachedInfo) apiRespondData.getResult();
                List<CustomerPets> attachedPetModels = customerAttachedInfo.getCustomerPets();
                // Stores the fetched pets on the selling state as well, so loadCustomerPets can
                // reuse them next time without a request.
                AppState.sellingManager.state.pets = attachedPetModels;
                pets.addAll(attachedPetModels);
                selectPetFromReminder(null);
            }
        } else {
            dismissLoading();
            if (apiRespondData.getVolleyError() != null) {
                showToast(R.string.net_error_warning);
            } else {
                showWarning(apiRespondData.getAllErrorMessage());
            }
        }
    }

    @Subscribe
    public void onRefreshEvent(RefreshEvent event) {
        // Refresh type 14 means the product's tags changed; a visible editor shows a toast and
        // closes, while a hidden one only records tagChanged and shows the toast.
        if (event.getType() == 14) {
            if (showing) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.product_tag_changed);
                        getActivity().onBackPressed();
                    }
                });
            } else {
                tagChanged = true;
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showToast(R.string.product_tag_changed);
                    }
                });
            }
        }
    }

    @Subscribe
    public void onScaleEvent(ScaleEvent scaleEvent) {
        if (!isActive()) {
            return;
        }
        BigDecimal weight = scaleEvent.getWeight();

        AppLog.i("ScaleEvent = " + weight);

        // Only new, non-null weights for weighing products are handled, and they are applied on
        // the view's thread.
        if (rootView != null && weight != null && weight.compareTo(lastWeight) != 0 && weighting) {
            lastWeight = weight;
            AppLog.i("ScaleEvent lastWeight= " + lastWeight);
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    if (showing) {
                        scaleWeight = lastWeight;
                        // The selling state gets the raw weight; the displayed quantity has the
                        // tare subtracted when tare deduction is on, then is converted to the
                        // display unit.
                        AppState.sellingManager.state.scaleQty = scaleWeight;
                        if (AppConfig.tareDeductEnabled) {
                            scaleWeight = scaleWeight.subtract(AppState.sellingManager.getTareWeight());
                        }
                        AppLog.i("realWeight = " + String.valueOf(scaleWeight));
                        BigDecimal displayQty = toDisplayQty(scaleWeight);
                        // Writing the weight fires the quantity watcher, which updates inputQty
                        // and the subtotal.
                        qtyEt.setText(DecimalUtils.formatWeight(displayQty));
                    }
                }
            });
        }
    }

    private BigDecimal toDisplayQty(BigDecimal qty) {
        // With multi-unit on, the weight is converted into the product's unit; otherwise it is
        // shown as is.
        if (AppConfig.multiUnitEnabled) {
            return ScaleUtil.convertQtyForUnit(unitName, qty);
        } else {
            return qty;
        }
    }

    @Subscribe
    public void onSettingEvent(SettingEvent settingEvent) {
        if (settingEvent.getType() == TAG_CHANGE_POPUP_ID) {
            // Choosing a different pet selects it, while choosing the pet that is already selected
            // clears the selection.
            if (petIndex != settingEvent.getValueInt()) {
                petIndex = settingEvent.getValueInt();
                CustomerPets customerPets = pets.get(petIndex);
                showPet(petLabel(customerPets));
            } else {
                resetPetSelection();
            }
        }
    }

    private void addToCart() {
        addProduct(null);
    }

    /**
     * Index into pets, with -1 meaning no pet is chosen; buildReminders attaches a pet only when
     * it is set.
     */
    private int petIndex = -1; //-1表示没选中

    /**
     * Label of the form "name  type  birthday", with the type name from PetTypeManager or the
     * generic "other" string when the type is unknown.
     */
    public static String petLabel(CustomerPets pet) {
        StringBuilder stringBuilder = new StringBuilder(32);
        stringBuilder.append(pet.getPetName());
        stringBuilder.append("  ");

        SdkPetType petType = PetTypeManager.getInstance().findByType(pet.getPetType());
        if (petType != null) {
            stringBuilder.append(petType.getShowTypeName());
            stringBuilder.append("  ");
        } else {
            stringBuilder.append(ResourceHelper.getString(R.string.other));
            stringBuilder.append("  ");
        }

        stringBuilder.append(DateUtil.formatDate(pet.getPetBirthDay()));

        return stringBuilder.toString();
    }

    private void selectPetFromReminder(@Nullable SdkNextConsumptionReminder nextReminder) {
        // With a reminder naming a pet, selects the matching pet; if the label is still empty
        // afterwards, falls back to the default choice.
        if (nextReminder != null && nextReminder.getPetUid() != null && nextReminder.getPetUid().longValue() != 0L) {
            for (int i = 0; i < pets.size(); i++) {
                if (nextReminder.getPetUid().longValue() == pets.get(i).getUid()) {
                    petIndex = i;
                    showPet(petLabel(pets.get(i)));
                    break;
                }
            }
            if (pet_select_tv.length() == 0) {
                selectDefaultPet();
            }
            return;
        }
        selectDefaultPet();
    }

    private void loadCustomerPets(SdkNextConsumptionReminder sdkNextConsumptionReminder) {
        SdkCustomer sdkCustomer = AppState.sellingManager.state.customer;
        // Without a customer the pet selector is disabled and nothing is loaded.
        if (sdkCustomer == null) {
            pet_select_tv.setEnabled(false);
            return;
        }
        // Pets already on the selling state are used directly; otherwise they are requested under
        // a tag, and onHttpResponse finishes the selection.
        if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.pets)) {
            pets.addAll(AppState.sellingManager.state.pets);
            selectPetFromReminder(sdkNextConsumptionReminder);
            return; //有则优先用当前顾客的宠物列表
        }

        long customerUid = AppState.sellingManager.state.customer.getUid();
        app.belrero.SalesDataService.queryCustomerAttachedInfo(tagPrefix, customerUid, false);
        addPendingTag(tagPrefix + "customerAttachedInfo");
        showLoading();
    }

    private void showPet(String petInfo) {
        pet_select_tv.setText(petInfo);
        pet_select_tv.setTypeface(Typeface.DEFAULT_BOLD);
        pet_select_tv.setTextColor(ResourceHelper.getAttrColor(getActivity(), R.attr.gray01));
    }

    private void selectDefaultPet() {
        if (CollectionUtil.isNotEmpty(pets)) {
            // One pet is chosen automatically; several open the selector after layout through a
            // posted click; none resets the label.
            if (pets.size() == 1) {
                petIndex = 0;
                CustomerPets customerPets = pets.get(petIndex);
                showPet(petLabel(customerPets));
            } else { //多于一只，弹出选择框
                pet_select_tv.post(new Runnable() {
                    @Override
                    public void run() {
                        pet_select_tv.performClick();
                    }
                });
            }


        } else {    // 没有宠物需要选择
            resetPetSelection();
        }
    }

    /**
     * 重置宠物选择状态
     */
    private void resetPetSelection() {
        petIndex = -1;
        pet_select_tv.setText(R.string.choost_pet);
        pet_select_tv.setTypeface(Typeface.DEFAULT);
        pet_select_tv.setTextColor(ResourceHelper.getAttrColor(getActivity(), R.attr.gray02));
    }

    private void refreshReminders() {
        // In sale mode 1 the reminder and its cycles are kept in step: with no cycles, one is
        // built from the parent reminder, and with cycles, the reminder is rebuilt from the first
        // one.
        if (AppState.sellingManager.saleMode == 1) {
            reminderCycles = sdkProduct.getSyncProductReminderCycles();
            if (CollectionUtil.isEmpty(reminderCycles)) { // 原始数据从父表取
                reminder = sdkProduct.getSyncProductReminder();
                if (reminder != null) {
                    SyncProductReminderCycle reminderCycle = new SyncProductReminderCycle();
                    reminderCycle.setProductReminderUid(reminder.getUid());
                    reminderCycle.setProductReminderUserId(reminder.getUserId());
                    reminderCycle.setCycleDays(reminder.getCycleDays());
                    reminderCycle.setSmsNotice(reminder.getSmsNotice());
                    reminderCycle.setWxNotice(reminder.getWxNotice());
                    reminderCycle.setSmsContent(reminder.getSmsContent());
                    reminderCycle.setWxContent(reminder.getWxContent());
                    reminderCycles = new ArrayList<>(1);
                    reminderCycles.add(reminderCycle);
                }
            } else { // 原始数据从子表取
                SyncProductReminderCycle reminderCycle = reminderCycles.get(0);
                reminder = new SyncProductReminder();
                reminder.setUid(reminderCycle.getProductReminderUid());
                reminder.setUserId(reminderCycle.getProductReminderUserId());
                reminder.setCycleDays(reminderCycle.getCycleDays());
                reminder.setSmsNotice(reminderCycle.getSmsNotice());
                reminder.setWxNotice(reminderCycle.getWxNotice());
                reminder.setSmsContent(reminderCycle.getSmsContent());
                reminder.setWxContent(reminderCycle.getWxContent());
            }

            if (CollectionUtil.isNotEmpty(reminderCycles)) {
                // Business type 5 also fills the days field from the first cycle and loads pets,
                // preferring the pet on the line's existing reminder.
                if (AppConfig.businessType == 5) {
                    nextConsumeEt.setText("" + reminderCycles.get(0).getCycleDays());
                    nextConsumeEt.setSelection(nextConsumeEt.length());
                    List<SdkNextConsumptionReminder> sdkNextConsumptionReminders = product.getNextConsumptionReminders();
                    //有提醒，以提醒中的宠物为准，没有提醒按null取
                    if (CollectionUtil.isNotEmpty(sdkNextConsumptionReminders)) {
                        loadCustomerPets(sdkNextConsumptionReminders.get(0));
                    } else {
                        loadCustomerPets(null);
                    }
                    petRemindLl.setVisibility(View.VISIBLE);
                    petLl.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Outside sale mode 1 both are cleared, so buildReminders has nothing to build from.
            reminder = null;
            reminderCycles = null;
        }
    }

    /**
     * Chargeable units for a timed product: miniQty, plus (minutes − at-least minutes) / minutes
     * per price at 9 decimals once the excess reaches the free minutes. With at least 60, free 10,
     * interval 30 and miniQty 1, 90 minutes gives 2. Other products return qty unchanged.
     */
    public BigDecimal chargeableQty(BigDecimal qty) {
        if (timeAttribute != null) {
            BigDecimal chargeQty;
            timeAttribute.getAtLeastAmount();
            BigDecimal saleMinutesBD = new BigDecimal(timeAttribute.getMinutesForSalePrice());
            BigDecimal freeMins = new BigDecimal(timeAttribute.getMinutesForFree());
            BigDecimal minSellMinBD = new BigDecimal(timeAttribute.getAtLeastMinutes());
            BigDecimal miniQty = sdkProduct.getMiniQty();
            BigDecimal temp = qty.subtract(minSellMinBD);
            if (temp.subtract(freeMins).signum() >= 0) {
                BigDecimal saleUnitNum = temp.divide(saleMinutesBD, 9, BigDecimal.ROUND_HALF_UP);
                chargeQty = miniQty.add(saleUnitNum);
            } else {
                chargeQty = miniQty.add(BigDecimal.ZERO);
            }
            return chargeQty;
        } else {
            return qty;
        }
    }

    private void setGuiders(List<SdkGuider> newGuiders) {
        guiders = newGuiders;
        refreshStaffLabels();
    }

    private void setTechnicians(List<SdkGuider> newTechs) {
        technicians = newTechs;
        refreshStaffLabels();
    }

    private void readQtyInput() {
        String inputQtyStr = qtyEt.getText().toString();
        // An empty field or a lone "." reads as zero, and a leading "." gets a "0" prefix, so ".5"
        // reads as 0.5.
        if (inputQtyStr.equals("") || inputQtyStr.equals(".")) {
            inputQty = BigDecimal.ZERO;
        } else {
            if (inputQtyStr.startsWith(".")) {
                inputQtyStr = "0" + inputQtyStr;
            }
            inputQty = new BigDecimal(inputQtyStr);
        }
    }

    private void refreshBarcodeLabel() {
        // The goods number row is shown only when that feature is on; the barcode line is always
        // rewritten for the current sdkProduct.
        if (FeatureSwitch.isGoodsNumberEnabled()) {
            String goodsNo = GoodsNumberHelper.getGoodsNumber(sdkProduct);
            GoodsNumberHelper.showText(productGoodsNumberTv,
                    TextUtils.isEmpty(goodsNo) ? "" : getString(R.string.goods_number_ph, goodsNo));
        } else {
            productGoodsNumberTv.setVisibility(View.GONE);
        }
        barcodeTv.setText(getString(R.string.product_barcode) + ": " + sdkProduct.getBarcode());
    }

    private void loadSpecProducts() {
        String firstBarcode = sdkProduct.getAttribute5();
        String barcode = sdkProduct.getBarcode();
        int index = barcode.lastIndexOf("-");
        specProducts = new ArrayList<>();
        List<SdkProduct> sdkProducts = new ArrayList<>();
        List<SdkProduct> sortedList = new ArrayList<>();
        List<SdkProduct> unSortedList = new ArrayList<>();
        // A barcode with a '-' searches siblings by the prefix up to and including the last '-'
        // (for example "A100-RED" gives "A100-") in mode 1; a non-empty attribute5 searches in
        // mode 5 and replaces that result.
        if ((index > -1) || !TextUtils.isEmpty(firstBarcode)) {
            if (index > -1) {
                String goodsPrefix = barcode.substring(0, index + 1);
                sdkProducts = AppState.sellingManager.findSpecProducts(goodsPrefix, 1);
            } else {
                sdkProducts = AppState.sellingManager.findSpecProducts(firstBarcode, 5);
            }
        }

        if (!TextUtils.isEmpty(firstBarcode)) {
            sdkProducts = AppState.sellingManager.findSpecProducts(firstBarcode, 5);
        }

        if (CollectionUtil.isNotEmpty(sdkProducts)) {
            for (SdkProduct sdkProduct : sdkProducts) {
                // Each variant takes its spec order from its first common attribute row when there
                // is one.
                List<SyncProductCommonAttribute> productAttributes = ProductAttributeManager.getInstance().query("productUid=?", new String[]{sdkProduct.getUid() + ""});

                if (CollectionUtil.isNotEmpty(productAttributes)) {
                    sdkProduct.setSpecProductOrder(productAttributes.get(0).getSpecProductOrder());
                }
                if (sdkProduct.getSpecProductOrder() != null) {
                    sortedList.add(sdkProduct);
                } else {
                    unSortedList.add(sdkProduct);
                }
            }
        }

        if (CollectionUtil.isNotEmpty(sortedList)) {
            Collections.sort(sortedList, (o1, o2) ->  compareSpecOrder(o1, o2));
        }

        if (CollectionUtil.isNotEmpty(unSortedList)) {
            Collections.sort(unSortedList, (o1, o2) -> compareById(o1, o2));
        }

        // Variants with a spec order come first, in ascending order, followed by the rest in
        // ascending id order.
        specProducts.addAll(sortedList);
        specProducts.addAll(unSortedList);
    }

    private void loadTags(SdkProduct sdkProduct) {
        // Selected tags are deep copies of the product's tags, or the product's default tags when
        // it has none; a missing tag list on the product is replaced with an empty one first.
        attributePackages = sdkProduct.getAttributePackages();
        attributes = sdkProduct.getAttributes();
        tags = new ArrayList<>();
        if (product.getTags() == null) {
            product.setTags(new ArrayList<>());
        }

        AppLog.i("QQQQQQPP attributePackages = " + attributePackages.size());
        AppLog.i("QQQQQQPP allTags = " + attributes.size());
        AppLog.i("QQQQQQPP tag = " + product.getTags().size());
        AppLog.i("QQQQQQPP mDist = " + product.getManualDiscount());

        for (SdkProductAttribute tag : product.getTags()) {
            tags.add(copyTag(tag));
        }

        if (CollectionUtil.isEmpty(tags)) {
            tags = ProductUtils.getDefaultTags(product);
        }
    }

    private static int compareById(SdkProduct o1, SdkProduct o2) {
        // Orders by ascending id; equal ids compare as 0.
        if (o1.getId() > o2.getId()) {
            return 1;
        } else if (o1.getId() < o2.getId()) {
            return -1;
        } else {
            return 0;
        }
    }


    private static int compareSpecOrder(SdkProduct o1, SdkProduct o2) {
        return o1.getSpecProductOrder().compareTo(o2.getSpecProductOrder());
    }

    /**
     * An open keyboard gets each key first; F2, F3 and F4 close it and open price, discount or
     * quantity; Back closes the screen; Enter, numpad Enter and Space confirm the keyboard or add
     * the product.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AppLog.i("ProductDetailFragment onKeyDown event = " + event);
        if (!isActive()) {
            return false;
        }

        if ((keyboardPopup != null) && keyboardPopup.isShowing() && keyboardPopup.handleKey(keyCode)) {
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_F2) {
            if (keyboardPopup != null && keyboardPopup.isShowing())
                keyboardPopup.dismiss();
            onClick(priceLl);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_F3) {
            if (keyboardPopup != null && keyboardPopup.isShowing())
                keyboardPopup.dismiss();
            onClick(discountLl);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_F4) {
            if (keyboardPopup != null && keyboardPopup.isShowing())
                keyboardPopup.dismiss();
            onClick(qtyRl);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            onClick(closeLl);
            return true;
        } else if ((keyCode == KeyEvent.KEYCODE_ENTER) || (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) || (keyCode == KeyEvent.KEYCODE_SPACE)) {
            if ((keyboardPopup != null) && keyboardPopup.isShowing()) {
                keyboardPopup.handleKey(KeyEvent.KEYCODE_ENTER);
            } else {
                onClick(addLl);
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Replays the click stored in pendingClickTarget. Quantity is replayed at once, or posted when
     * a discount is being restored. Price or discount is posted after a restored discount; at full
     * price the discount switch is opened first, and the post runs only once the discount row is
     * visible.
     */
    private void handlePendingClick() {
        if (pendingClickTarget != 0) {
            if (pendingClickTarget == 3) {
                if (discountRate.compareTo(DecimalUtils.HUNDRED) != 0) {
                    discountSwitchTv.post(new Runnable() {
                                              @Override
                                              public void run() {
                                                  onClick(qtyEt);
                                                  pendingClickTarget = 0;
                                              }
                                          }
                    );
                } else {
                    onClick(qtyEt);
                    pendingClickTarget = 0;
                }
            } else {
                if (discountRate.compareTo(DecimalUtils.HUNDRED) != 0) {
                    discountSwitchTv.post(new Runnable() {
                                              @Override
                                              public void run() {
                                                  if (pendingClickTarget == 1) {
                                                      onClick(priceLl);
                                                  } else if (pendingClickTarget == 2) {
                                                      onClick(discountLl);
                                                  }
                                                  pendingClickTarget = 0;
                                              }
                                          }
                    );
                } else {
                    if (!sdkProduct.isDisableDiscountProduct()) {
                        if (!useDiscount) onClick(discountSwitchTv);
                        discountSwitchTv.post(new Runnable() {
                                                  @Override
                                                  public void run() {
                                                      if (discountRl.getVisibility() == View.VISIBLE) {
                                                          if (pendingClickTarget == 1) {
                                                              onClick(priceLl);
                                                          } else if (pendingClickTarget == 2) {
                                                              onClick(discountLl);
                                                          }
                                                          pendingClickTarget = 0;
                                                      }
                                                  }
                                              }
                        );
                    }

                }

            }
        }
    }

    private void showDiscountKeyboard() {
        keyboardPopup = new NumberKeyboardPopup(discountEt);
        keyboardPopup.setAnchorView(discountLl);
        keyboardPopup.setOnDismissListener(new NumberKeyboardPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isActive()) {
                    // Leaving a zero discount needs the gift authority; if that dialog is
                    // cancelled, the rate goes back to 100 and the watcher recomputes the price.
                    BigDecimal d = DecimalUtils.parse(discountEt.getText().toString());
                    if (d.compareTo(BigDecimal.ZERO) == 0 && !hasGiftAuth) {
                        AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1473430314500210927L);
                        authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                            @Override
                            public void onAuthSuccess(SdkCashier cashier) {
                                hasGiftAuth = true;
                            }

                            @Override
                            public void onCancel() {
                                if (isActive()) {
                                    discountEt.setText(DecimalUtils.format(DiscountUtil.normalize(DecimalUtils.HUNDRED)));
                                }
                            }
                        });
                        authDialogFragment.show(ProductDetailFragment.this);
                    }
                }
            }
        });
        keyboardPopup.show();
    }

    /**
     * Must be called before the view is created so handlePendingClick can pick it up; 1, 2 and 3
     * mean price, discount and quantity.
     */
    public void setPendingClickTarget(int target) {
        pendingClickTarget = target;
    }

    private void showPriceKeyboard() {
        keyboardPopup = new NumberKeyboardPopup(priceEt);
        keyboardPopup.setAnchorView(priceLl);
        keyboardPopup.setOnDismissListener(new NumberKeyboardPopup.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (isActive()) {
                    // Leaving a zero price needs the gift authority; if that dialog is cancelled,
                    // the field goes back to the list price and the watcher recomputes the rate.
                    BigDecimal d = DecimalUtils.parse(priceEt.getText().toString());
                    if (d.compareTo(BigDecimal.ZERO) == 0 && !hasGiftAuth) {
                        AuthDialogFragment authDialogFragment = AuthDialogFragment.newInstance(1473430314500210927L);
                        authDialogFragment.setAuthListener(new AuthDialogFragment.AuthListener() {
                            @Override
                            public void onAuthSuccess(SdkCashier cashier) {
                                hasGiftAuth = true;
                            }

                            @Override
                            public void onCancel() {
                                if (isActive()) {
                                    priceEt.setText(DecimalUtils.format(sdkProduct.getSellPrice()));
                                }
                            }
                        });
                        authDialogFragment.show(ProductDetailFragment.this);
                    }
                }
            }
        });
        keyboardPopup.show();
    }

    public void setSource(int source) {
        this.source = source;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setGroupPosition(int groupPosition) {
        this.groupPosition = groupPosition;
    }

    /**
     * The value is replaced from the "position" argument in onCreateView.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * The product is replaced from the "product" argument in onCreateView.
     */
    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Puts the product and the line position (-1 for a new item) into the arguments that
     * onCreateView reads.
     */
    public static ProductDetailFragment newInstance(Product product, int position) {
        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
        Bundle bundle = new Bundle();
        AppLog.i("ProductDetailFragment getInstance product = " + product);
        bundle.putSerializable("product", product);
        bundle.putInt("position", position);
        productDetailFragment.setArguments(bundle);
        AppLog.i("RamStatic.productAttributePackages = " + AppState.productAttributePackages);
        return productDetailFragment;
    }
}
