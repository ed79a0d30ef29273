/*
 * Runs the screen for creating a product or editing an existing one, either as one barcode item or
 * as a color-by-size matrix of items that share a goods number. onCreate reads the intent, wires
 * listeners, fills the form from the edited product and refreshes stock from the server. A save
 * click validates the form and builds SdkProduct objects into productsToSave. In add mode it first
 * asks the sync API whether their uids already exist, then posts them to the insert-or-update
 * endpoint. Replies arrive either through onHttpResponse, which acts only on tags in requestTags,
 * or through ApiCallback objects. After a successful save, images go up in a chain (SPU images
 * then color images for a matrix, barcode images for one item) that ends in notifyProductAdded
 * posting a success LoadingEvent.
 */
package cn.valririo.www.valririo_pos_android_new.activity.product;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.leapad.valririo.sync.SyncDefinitionItemExecuteResult;
import cn.leapad.valririo.sync.entity.SyncCate;
import cn.leapad.valririo.sync.entity.SyncCategoryDefaultSetting;
import cn.leapad.valririo.sync.entity.SyncProduct;
import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.leapad.valririo.sync.entity.SyncProductOption;
import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.leapad.valririo.sync.entity.SyncUserConfig;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.http.vo.SyncData;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SelectValue;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.activity.comm.LoadingDialog;
import cn.valririo.www.valririo_pos_android_new.activity.comm.NetWarningDialogFragment;
import cn.valririo.www.valririo_pos_android_new.activity.comm.PhotoPickerActivity;
import cn.valririo.www.valririo_pos_android_new.activity.comm.SimpleWarningDialogWithTitleFragment;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopValueMultiSelector;
import cn.valririo.www.valririo_pos_android_new.activity.setting.PopValueSelector;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.base.BaseFragment;
import cn.valririo.www.valririo_pos_android_new.view.ValririoDatePicker;
import cn.valririo.www.valririo_pos_android_new.view.ValririoTitleBar;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtils;
import cn.valririo.www.util.ProductUtils;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.EditProductImageResponse;
import cn.valririo.www.vo.ProductUnitDto;
import cn.valririo.www.vo.SdkCashierAuth;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttributeMapping;
import cn.valririo.www.vo.SdkProductColorSize;
import cn.valririo.www.vo.SdkProductGuess;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkProductImageUpload;
import cn.valririo.www.vo.SdkProductSpuImage;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkSupplier;

import com.andreabaccega.widget.FormEditText;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;

import com.squareup.otto.Subscribe;

import app.settings.StoragePaths;
import app.settings.OperateLogUtil;

import app.product.ProductSyncApi;

import app.belrero.SyncStateUtil;

import logging.AppLog;

import app.settings.CategoryHelper;

import datepicker.DateValue;

import java.io.File;
import java.math.BigDecimal;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import resource.ResourceHelper;

import net.sourceforge.pinyin4j.PinyinHelper;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;

import api.ApiConfig;
import api.ApiRequest;
import api.FileUploadRequest;
import thread.ThreadPool;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

import callback.ApiCallback;

import dao.BarcodeServerFlags;
import dao.CategoryDefaultDao;
import app.db.CategoryDao;
import app.db.CategoryRepository;
import dao.ColorSizeDao;
import dao.ProductAttributeMappingDao;
import app.db.ProductImageManager;
import app.db.ProductDao2;
import app.db.ProductOptionManager;
import app.db.ProductTagGroupDao;
import app.db.ProductUnitDao;
import dao.SpuImageDao;
import app.db.SupplierManager;
import app.db.UserConfigTable;
import app.db.AttributeDao;
import app.db.CaseProductDao;

/**
 * Every field annotated with BindView is filled by ButterKnife.bind in onCreate, and nothing in
 * this class reads a view before that call.
 */
public class ProductAddActivity extends BaseActivity {

    @BindView(R.id.title_rl)
    ValririoTitleBar titleRl;
    @BindView(R.id.tittle_dv)
    View tittleDv;
    @BindView(R.id.back_tv)
    TextView backTv;
    @BindView(R.id.head_ll)
    LinearLayout headLl;
    @BindView(R.id.detail_ll)
    LinearLayout detailLl;
    @BindView(R.id.single_rb)
    RadioButton singleRb;
    @BindView(R.id.multi_rb)
    RadioButton multiRb;
    @BindView(R.id.color_size_rg)
    RadioGroup colorSizeRg;
    @BindView(R.id.generate_barcode)
    TextView generateBarcode;
    @BindView(R.id.number_et)
    FormEditText numberEt;
    @BindView(R.id.product_iv)
    cn.valririo.www.view.LocalNetworkImageView productIv;
    @BindView(R.id.fresh_product_type_root_ll)
    LinearLayout freshProductTypeRootLl;
    @BindView(R.id.product_type_normal_ll)
    LinearLayout productTypeNormalLl;
    @BindView(R.id.product_type_weight_ll)
    LinearLayout productTypeWeightLl;
    @BindView(R.id.product_type_count_ll)
    LinearLayout productTypeCountLl;
    @BindView(R.id.product_type_hint_tv)
    TextView productTypeHintTv;
    @BindView(R.id.pinyin_et)
    FormEditText pinyinEt;
    @BindView(R.id.name_et)
    FormEditText nameEt;
    @BindView(R.id.category_tv)
    TextView categoryTv;
    @BindView(R.id.stock_et)
    FormEditText stockEt;
    @BindView(R.id.buy_price_et)
    FormEditText buyPriceEt;
    @BindView(R.id.price_et)
    FormEditText priceEt;
    @BindView(R.id.rate_of_margin_tv)
    TextView rateOfMarginTv;
    @BindView(R.id.rate_of_margin_et)
    EditText rateOfMarginEt;
    @BindView(R.id.ext_cb)
    CheckBox extCb;
    @BindView(R.id.enable_cb)
    CheckBox enableCb;
    @BindView(R.id.enable_tv)
    TextView enableTv;
    @BindView(R.id.ext_info_ll)
    LinearLayout extInfoLl;
    @BindView(R.id.discount_cb)
    CheckBox discountCb;
    @BindView(R.id.weight_cb)
    CheckBox weightCb;
    @BindView(R.id.weight_ll)
    LinearLayout weightLl;
    @BindView(R.id.weight_dv)
    View weightDv;
    @BindView(R.id.weight_tv)
    TextView weightTv;
    @BindView(R.id.customer_price_et)
    FormEditText customerPriceEt;
    @BindView(R.id.supply_tv)
    TextView supplyTv;
    @BindView(R.id.exp_date_tv)
    TextView expDateTv;
    @BindView(R.id.mfg_date_tv)
    TextView mfgDateTv;
    @BindView(R.id.stock_max_et)
    FormEditText stockMaxEt;
    @BindView(R.id.picture_mdf_tv)
    TextView pictureMdfTv;
    @BindView(R.id.picture_mdf_ll)
    LinearLayout pictureMdfLl;
    @BindView(R.id.barcode_scale_cb)
    CheckBox barcodeScaleCb;
    @BindView(R.id.barcode_scale_and_plu_ll)
    LinearLayout barcodeScaleAndPluLl;
    @BindView(R.id.barcode_scale_and_plu_dv)
    View barcode_scale_and_plu_dv;
    @BindView(R.id.barcode_scale_tv)
    TextView barcodeScaleTv;
    @BindView(R.id.count_type_iv)
    ImageView count_type_iv;
    @BindView(R.id.count_type_tv)
    TextView count_type_tv;
    @BindView(R.id.count_type_ll)
    LinearLayout count_type_ll;
    @BindView(R.id.barcode_scale_count_type_dv)
    View barcode_scale_count_type_dv;
    @BindView(R.id.barcode_scale_count_type_ll)
    LinearLayout barcode_scale_count_type_ll;
    @BindView(R.id.goods_no_ll)
    LinearLayout goodsNoLl;
    @BindView(R.id.goods_no_et)
    FormEditText goodsNoEt;
    @BindView(R.id.generate_goods_no)
    TextView generateGoodsNo;
    @BindView(R.id.point_cb)
    CheckBox pointCb;
    @BindView(R.id.point_tv)
    TextView pointTv;
    @BindView(R.id.code_et)
    FormEditText codeEt;
    @BindView(R.id.plu_code_ll)
    LinearLayout pluCodeLl;
    @BindView(R.id.label_print_cb)
    CheckBox labelPrintCb;
    @BindView(R.id.supplier_iv)
    ImageView supplierIv;
    @BindView(R.id.fixedProduct_cb)
    CheckBox fixedProductCb;
    @BindView(R.id.fixedProduct_ll)
    LinearLayout fixedProductLl;
    @BindView(R.id.needWeighing_cb)
    CheckBox needWeighingCb;
    @BindView(R.id.needWeighing_ll)
    LinearLayout needWeighingLl;
    @BindView(R.id.priceNow_cb)
    CheckBox priceNowCb;
    @BindView(R.id.noStock_cb)
    CheckBox noStockCb;
    @BindView(R.id.priceNow_ll)
    LinearLayout priceNowLl;
    @BindView(R.id.noStock_ll)
    LinearLayout noStockLl;
    @BindView(R.id.fixedProduct_tv)
    TextView fixedProductTv;
    @BindView(R.id.needWeighing_tv)
    TextView needWeighingTv;
    @BindView(R.id.priceNow_tv)
    TextView priceNowTv;
    @BindView(R.id.noStock_tv)
    TextView noStockTv;
    @BindView(R.id.printer_ll)
    LinearLayout printerLl;
    @BindView(R.id.kitchen_printer_tv)
    TextView kitchenPrinterTv;
    @BindView(R.id.unit_tv)
    TextView unitTv;
    @BindView(R.id.action_ll)
    LinearLayout actionLl;
    @BindView(R.id.bottom_dv)
    View bottomDv;
    @BindView(R.id.industry_food_ext_setting_ll)
    LinearLayout industryFoodExtSettingLl;
    @BindView(R.id.hideInPos_ll)
    LinearLayout hideInPosLl;
    @BindView(R.id.hideInSelfServiceKiosk_ll)
    LinearLayout hideInSelfServiceKioskLl;
    @BindView(R.id.hideInPos_cb)
    CheckBox hideInPosCb;
    @BindView(R.id.hideInSelfServiceKiosk_cb)
    CheckBox hideInSelfServiceKioskCb;
    @BindView(R.id.hideInPos_tv)
    TextView hideInPosTv;
    @BindView(R.id.hideInSelfServiceKiosk_tv)
    TextView hideInSelfServiceKioskTv;
    @BindView(R.id.customer_discount_tv)
    TextView customerDiscountTv;
    @BindView(R.id.kitchen_printer_ll)
    LinearLayout kitchen_printer_ll;
    @BindView(R.id.all_stock_tv)
    TextView allStockTv;
    @BindView(R.id.barcode_ll)
    LinearLayout barcodeLl;
    @BindView(R.id.color_pl)
    PredicateLayout colorPl;
    @BindView(R.id.desc_et)
    FormEditText descEt;
    @BindView(R.id.giftProduct_cb)
    CheckBox giftProductCb;
    @BindView(R.id.giftProduct_ll)
    LinearLayout giftProductLl;
    @BindView(R.id.giftProduct_tv)
    TextView giftProductTv;
    @BindView(R.id.multi_color_divider)
    View multiColorDivider;
    @BindView(R.id.multi_color_ll)
    LinearLayout multiColorLl;
    @BindView(R.id.multi_size_divider)
    View multiSizeDivider;
    @BindView(R.id.multi_size_ll)
    LinearLayout multiSizeLl;
    @BindView(R.id.price_stock_setting_tv)
    TextView priceStockSettingTv;
    @BindView(R.id.single_color_size_divider)
    View singleColorSizeDivider;
    @BindView(R.id.single_color_size_ll)
    LinearLayout singleColorSizeLl;
    @BindView(R.id.size_pl)
    PredicateLayout sizePl;
    @BindView(R.id.stock_min_et)
    FormEditText stockMinEt;
    @BindView(R.id.wholesale_price_et)
    FormEditText wholesalePriceEt;

    /**
     * One-shot guard: when true, the barcode watcher's next afterTextChanged resets it and
     * returns. This stops a barcode written by the screen itself (from the edited product, a guess
     * result or a generated code) from starting another product guess. Paths that end without
     * writing a barcode reset it to false so the next typed change is not swallowed.
     */
    private boolean skipNextBarcodeWatch = false;
    /** The barcode box is being filled by the screen itself: its watcher stays quiet. */
    private boolean suppressTextWatch;
    /** A network error came while the screen was in the back (1): it is shown on return. */
    private int netWarningState;
    /** The screen, for the callbacks that show dialogs over it. */
    private final BaseActivity activityContext = this;
    /**
     * Category picked for the product. It comes from the intent, the category tree picker or the
     * edited product, and both save paths refuse to go on while it is null.
     */
    private SdkCategoryOption categoryOption;
    private SdkSupplier supplier;
    /**
     * The edited product in edit mode. In single add mode saveSingleProduct replaces it with a new
     * SdkProduct, and onHttpResponse later saves and reads this same object, so it must stay the
     * object that was submitted.
     */
    private SdkProduct product;
    /**
     * True when an edit_product extra was given. It selects edit-only rules such as locked barcode
     * fields, the stock refresh and direct submission without the uid check.
     */
    private boolean editMode = false;
    /**
     * Labels for countType, which is used directly as an index into this array, so countType must
     * stay within its range.
     */
    private String[] countTypeNames;
    /**
     * Supplier cache: null until loadSuppliers finds at least one enabled supplier. After that,
     * the supplier click opens the picker instead of loading.
     */
    private SdkSupplier[] suppliers;
    /**
     * Colors and sizes chosen for the matrix. After rebuildColorSizeProducts the matrix holds
     * colorList size times sizeList size items.
     */
    private ArrayList<SdkProductColorSize> colorList = new ArrayList<>();
    private ArrayList<SdkProductColorSize> sizeList = new ArrayList<>();
    /**
     * Items of an edited matrix product, meaning local products with the same goods number in
     * attribute4 and attribute8 equal to 1. It stays null outside that case, while queryStock and
     * saveColorSizeProducts iterate over it there.
     */
    private List<SdkProduct> spuProducts = null;
    /**
     * One entry per color and size pair, each holding the SdkProduct that will be submitted. The
     * price and stock settings screen returns a replacement list.
     */
    private ArrayList<ColorSizeProduct> colorSizeProducts = new ArrayList<>();
    /**
     * Sum of the stocks read in loadColorSizeFromProducts, which adds to it without clearing it
     * first.
     */
    private BigDecimal totalStock = BigDecimal.ZERO;
    /**
     * Kitchen printers picked for the product. On a single save their uids become the print
     * setting's printer list, and the label shows their values joined by commas.
     */
    private ArrayList<SelectValue> kitchenPrinters = new ArrayList<>();
    /**
     * Selected unit. Null means no unit list is written into the product on save.
     */
    private SyncProductUnit productUnit;
    /**
     * True only while productUnit was set by loadDefaultUnit. A manual pick clears it, so
     * unchecking weighing does not erase a unit the user chose.
     */
    private boolean unitAutoFilled;
    /**
     * Products of the current save. The success handler walks this list again to write operation
     * log entries, so it must not change between submitting and the reply.
     */
    private List<SdkProduct> productsToSave;
    /**
     * Copy of the global barcode flag taken when the activity object is built, before onCreate
     * sets the global to false. onPause writes it back when the screen finishes.
     */
    private boolean savedGlobalFlag = AppConfig.globalBarcodeFlag;
    /**
     * Marks that the pending add_product request is a status-only update from updateEnableStatus.
     * Its success then only edits the local row, skipping the full save and image chain.
     */
    private boolean addProductPending = false;
    /**
     * Last reply of the product guess request, used to prefill barcode, name and price.
     */
    private SdkProductGuess guessedProduct;
    private LoadingDialog loadingDialog;
    /**
     * Local image paths picked for upload. In single mode index 0 is the cover, and each upload
     * reply removes the head entry.
     */
    private ArrayList<String> pickedImagePaths = new ArrayList<>();
    private ArrayList<Integer> pickedImageIds = new ArrayList<>();
    /**
     * SPU images already stored for the goods number, and those the SPU image editor marked for
     * deletion. Both are edited by the editor fragment and consumed by the SPU image chain after a
     * save.
     */
    private ArrayList<SdkProductSpuImage> existSpuImages = new ArrayList<>();
    private ArrayList<SdkProductSpuImage> deletedSpuImages = new ArrayList<>();

    /**
     * Authority ids passed to AppState.hasAuthority. The price one guards buy price and margin;
     * the stock one guards stock editing, the total stock label and stock log entries.
     */
    static final long PRICE_EDIT_FEATURE = 1376879633495704861L;
    static final long STOCK_EDIT_FEATURE = 1369619075620456481L;
    /**
     * Index into countTypeNames. The code sets it to 1 for counting products and 0 otherwise, or
     * to whatever index the count type selector returns.
     */
    private int countType = 0;
    /**
     * One of the three PRODUCT_TYPE values. It changes behavior only in fresh mode, where it
     * decides PLU handling, counting and the weighing box.
     */
    private int productType = PRODUCT_TYPE_NORMAL;

    // 根据售价与进价计算毛利率
    private TextWatcher marginWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The margin is computed only when both prices are present and the cashier holds the
            // price authority; otherwise the box is cleared. Margin is (sell minus buy) divided by
            // sell, rounded half up to four decimals, then times 100. For example, sell 10 and buy
            // 7.5 give 2.5 / 10 = 0.2500, shown as 25 after formatDecimal followed by a percent
            // sign.
            if (AppState.hasAuthority(PRICE_EDIT_FEATURE) && !TextUtils.isEmpty(priceEt.getText().toString())
                    && !TextUtils.isEmpty(buyPriceEt.getText().toString())) {
                try {
                    BigDecimal sellPrice = new BigDecimal(priceEt.getText().toString());
                    // A zero sell price would make the division throw, so the margin is cleared
                    // instead.
                    if (sellPrice.compareTo(BigDecimal.ZERO) == 0) {
                        rateOfMarginEt.setText("");
                    } else {
                        BigDecimal buyPrice = new BigDecimal(buyPriceEt.getText().toString());
                        rateOfMarginEt.setText(NumberUtil2.formatDecimal(sellPrice.subtract(buyPrice)
                                .divide(sellPrice, 4, BigDecimal.ROUND_HALF_UP).multiply(new BigDecimal(100))) + "%");
                    }
                } catch (NumberFormatException e) {
                    // Text such as a lone decimal point cannot be parsed into a BigDecimal, so the
                    // margin is cleared rather than left stale.
                    rateOfMarginEt.setText("");
                }
            } else {
                rateOfMarginEt.setText("");
            }
        }
    };

    /**
     * Runs last in onCreate, after fillFromProduct and the radio listener are in place. For an
     * edited matrix product it loads the matrix, draws both chip rows and checks multi_rb, which
     * fires the radio listener to switch the layout. The radio group is then hidden so an edited
     * product cannot change mode. queryStock must come after the radio check because it picks
     * single or matrix uids from singleRb.
     */
    protected boolean initViews() {
        // Kitchen modes 1 and 6 show the printer section; mode 6 hides only the kitchen printer
        // row inside it.
        if (AppConfig.kitchenMode == 1 || AppConfig.kitchenMode == 6) {
            kitchen_printer_ll.setVisibility(AppConfig.kitchenMode == 6 ? View.GONE : View.VISIBLE);
            printerLl.setVisibility(View.VISIBLE);
        } else {
            printerLl.setVisibility(View.GONE);
        }

        if (editMode) {
            if (FeatureSwitch.isColorSizeEnabled() && "1".equals(product.getAttribute8())) {
                loadColorSizeFromProducts();
                refreshColorSizeViews(1);
                refreshColorSizeViews(2);

                allStockTv.setText(getString(R.string.color_size_total_stock, NumberUtil2.formatDecimal(totalStock)));
                colorSizeRg.check(R.id.multi_rb);
            }
            colorSizeRg.setVisibility(View.INVISIBLE);

        } else {
            if (FeatureSwitch.isColorSizeEnabled()) {
                colorSizeRg.setVisibility(View.VISIBLE);
            } else {
                colorSizeRg.setVisibility(View.INVISIBLE);
            }
        }

        //查询库存
        queryStock();

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_add_new);
        ButterKnife.bind(this);
        initCommon();

        Intent intent = getIntent();
        if (intent != null) {
            categoryOption = (SdkCategoryOption) intent.getSerializableExtra("category_option");
            if (categoryOption != null) {
                categoryTv.setText(categoryOption.geteShopDisplayName());
            }

            // The extra key is used as spelled by the sender. The barcode watcher is attached
            // further down, so this setText schedules nothing and the guess is requested directly.
            String defaultBarcode = intent.getStringExtra("defaut_barcode");

            if (!TextUtils.isEmpty(defaultBarcode)) {
                numberEt.setText(defaultBarcode);

                guessProduct();
            }

            // Any product extra switches the screen to edit mode.
            product = (SdkProduct) intent.getSerializableExtra("edit_product");
            if (product != null) {
                editMode = true;
            }
        }

        countTypeNames = getResources().getStringArray(R.array.count_types);
        // Cleared for the life of this screen and restored from savedGlobalFlag in onPause.
        AppConfig.globalBarcodeFlag = false;
        // Created before the barcode watcher can cancel it. The watcher replaces it on every
        // change, because a cancelled java.util.Timer cannot schedule again.
        searchTimer = new Timer("timer-search");

        // Fresh mode replaces the count type row and weighing row with the three product type
        // tiles. The type hint shows only when adding.
        if (FeatureSwitch.isFreshMode()) {
            freshProductTypeRootLl.setVisibility(View.VISIBLE);

            barcode_scale_count_type_ll.setVisibility(View.GONE);
            barcode_scale_count_type_dv.setVisibility(View.GONE);
            weightLl.setVisibility(View.GONE);
            weightDv.setVisibility(View.GONE);

            if (editMode) {
                productTypeHintTv.setVisibility(View.GONE);
            } else {
                productTypeHintTv.setVisibility(View.VISIBLE);
            }

            // The extended-info listener is not attached yet, so this only sets the state. The
            // later setChecked call decides the final state with the listener in place.
            extCb.setChecked(false);
            // A new product starts as normal, while an edited one takes its type from its counting
            // and weighing flags. Passing true also sets weightCb and countType to match.
            setProductType(product == null ? PRODUCT_TYPE_NORMAL : resolveProductType(product.isWeighting(), product.isCounting()), true);
        } else {
            freshProductTypeRootLl.setVisibility(View.GONE);

            // Outside fresh mode, the weighing row shows when any of the three weight switches is
            // on.
            if (!FeatureSwitch.isWeightA() && !FeatureSwitch.isWeightB() && !FeatureSwitch.isWeightC()) {
                weightLl.setVisibility(View.GONE);
                weightDv.setVisibility(View.GONE);
            } else {
                weightLl.setVisibility(View.VISIBLE);
                weightDv.setVisibility(View.VISIBLE);
            }
        }

        // Checking extended info makes the extended fields editable. Unchecking hides the keyboard
        // and makes them unfocusable or unclickable, without clearing their values.
        extCb.setOnCheckedChangeListener((CompoundButton buttonView, boolean isChecked) -> {
            extInfoLl.setEnabled(isChecked);
            if (isChecked) {
                wholesalePriceEt.setFocusableInTouchMode(true);
                customerPriceEt.setFocusableInTouchMode(true);

                pinyinEt.setFocusableInTouchMode(true);
                supplyTv.setEnabled(true);
                supplierIv.setEnabled(true);
                unitTv.setEnabled(true);
                stockMaxEt.setFocusableInTouchMode(true);
                descEt.setFocusableInTouchMode(true);
                stockMinEt.setFocusableInTouchMode(true);
                mfgDateTv.setClickable(true);
                expDateTv.setClickable(true);
                discountCb.setClickable(true);
                weightCb.setClickable(true);
                pointCb.setClickable(true);
                codeEt.setFocusableInTouchMode(true);
                barcodeScaleCb.setClickable(true);
                labelPrintCb.setClickable(true);
                kitchenPrinterTv.setEnabled(true);
                fixedProductCb.setClickable(true);
                needWeighingCb.setClickable(true);
                priceNowCb.setClickable(true);
                noStockCb.setClickable(true);
                hideInPosCb.setClickable(true);
                hideInSelfServiceKioskCb.setClickable(true);
                giftProductCb.setClickable(true);

                // In edit mode the unit stays locked once the product has a base unit. The one
                // exception is kitchen mode 7 for a product with exactly one unit that is neither
                // a case nor an item of a case.
                if (editMode) {
                    // Counts rows where this product is the case, and rows where it is an item
                    // inside a case.
                    long containSonCaseCount = CaseProductDao.getInstance().count("caseProductUid=?", new String[]{product.getUid() + ""});
                    long containParentCaseCount = CaseProductDao.getInstance().count("caseItemProductUid=?", new String[]{product.getUid() + ""});
                    boolean isTruck = AppConfig.kitchenMode == 7 && containSonCaseCount == 0 && containParentCaseCount == 0 && product.getSdkProductUnits().size() == 1;
                    if (product.getBaseUnit() != null && !isTruck) {
                        unitTv.setEnabled(false);
                    }
                }
            } else {
                ClickGuard.hideKeyboard(nameEt);

                wholesalePriceEt.setFocusable(false);
                customerPriceEt.setFocusable(false);

                pinyinEt.setFocusable(false);
                supplyTv.setEnabled(false);
                supplierIv.setEnabled(false);
                unitTv.setEnabled(false);
                stockMaxEt.setFocusable(false);
                descEt.setFocusable(false);
                stockMinEt.setFocusable(false);
                mfgDateTv.setClickable(false);
                expDateTv.setClickable(false);
                discountCb.setClickable(false);
                weightCb.setClickable(false);
                pointCb.setClickable(false);
                codeEt.setFocusable(false);
                barcodeScaleCb.setClickable(false);
                labelPrintCb.setClickable(false);
                kitchenPrinterTv.setEnabled(false);
                fixedProductCb.setClickable(false);
                needWeighingCb.setClickable(false);
                priceNowCb.setClickable(false);
                noStockCb.setClickable(false);
                hideInPosCb.setClickable(false);
                hideInSelfServiceKioskCb.setClickable(false);
                giftProductCb.setClickable(false);
            }
        });

        priceEt.addTextChangedListener(marginWatcher);
        buyPriceEt.addTextChangedListener(marginWatcher);
        rateOfMarginTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleWarningDialogWithTitleFragment warningDialogWithTitleFragment = SimpleWarningDialogWithTitleFragment.newInstance(R.string.rate_of_margin, R.string.rate_of_margin_explain);
                warningDialogWithTitleFragment.setSingleButton(true);
                warningDialogWithTitleFragment.show(ProductAddActivity.this);
            }
        });

        enableCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
            }
        });
        weightCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                weightTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
                onWeightToggled(isChecked);
            }
        });
        discountCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                customerDiscountTv.setText(isChecked ? R.string.product_add_join : R.string.product_add_no_join);
            }
        });
        pointCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                pointTv.setText(isChecked ? R.string.product_add_join : R.string.product_add_no_join);
            }
        });

        // Debounces barcode typing. Each change cancels the pending guess and schedules a new one
        // 1000 ms later, so only the last change within a second reaches the server. An empty box
        // schedules nothing.
        numberEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Consumes the one-shot guard set before a programmatic setText; without it the
                // written barcode would start a new guess.
                if (skipNextBarcodeWatch) {
                    skipNextBarcodeWatch = false;
                    return;
                }

                // Unlike the one-shot guard, this flag stays set until cleared, so every change is
                // ignored meanwhile.
                if (suppressTextWatch) {
                    return;
                }

                AppLog.info("afterTextChanged = " + s);

                if (s.length() != 0) {
                    // Keeps the cursor at the end after each change.
                    numberEt.setSelection(numberEt.length());
                }

                searchTimer.cancel();
                searchTimer = new Timer("timer-search");
                if (numberEt.length() > 0) {
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            // The TimerTask runs on the timer's own thread. The guess touches
                            // views and shows a loading message, so it is moved back to the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    guessProduct();
                                }
                            });
                        }
                    };
                    searchTimer.schedule(task, 1000);
                }
            }
        });
        // Rebuilds the pinyin initials box from the name on every change, overwriting any manual
        // entry. An empty name leaves the box as it is.
        nameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
                if (nameEt.length() > 0) {
                    String nameStr = nameEt.getText().toString();
                    AppLog.info("pinyinEt nameStr = " + nameStr);

                    char[] names = nameStr.toCharArray();
                    StringBuilder sb = new StringBuilder(nameEt.length());

                    // Each character adds the first letter of its first non-blank pinyin reading.
                    // Characters with no reading, such as Latin letters, digits or spaces, are
                    // kept as they are. For the name 苹果A the readings start with p and g, giving
                    // pgA, which is uppercased to PGA.
                    for (char c : names) {
                        boolean isSuc = false;
                        String[] strings = PinyinHelper.toHanyuPinyinStringArray(c);
                        if (strings != null && strings.length > 0) {
                            for (String str : strings) {
                                AppLog.info("str = " + str);

                                if (!StringUtil.isBlank(str)) {
                                    sb.append(str.charAt(0));
                                    isSuc = true;
                                    break;
                                }
                            }
                        }

                        if (!isSuc) {
                            sb.append(c);
                        }
                    }

                    AppLog.info("pinyinEt pinyin = " + sb);
                    pinyinEt.setText(sb.toString().toUpperCase());
                }
            }
        });
        // Outside fresh mode this checkbox drives the PLU code and the count type row. In fresh
        // mode the product type tiles do that job, so the listener returns at once.
        barcodeScaleCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (FeatureSwitch.isFreshMode()) return;

                barcodeScaleTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
                codeEt.setEnabled(isChecked);

                if (isChecked) {
                    String pluCode = null;
                    if (product != null) {
                        // An edited product whose barcode fails the PLU check cannot become a
                        // scale item. The warning shows and the box is unchecked on a later frame,
                        // because this callback is still running inside the current setChecked
                        // call.
                        String checkPluCode = ScaleUtil.checkPluCode(product.getBarcode());
                        if (!TextUtils.isEmpty(checkPluCode)) {
                            showWarning(checkPluCode);
                            barcodeScaleCb.post(new Runnable() {
                                @Override
                                public void run() {
                                    barcodeScaleCb.setChecked(false);
                                }
                            });
                            return;
                        } else {
                            SyncProductCommonAttribute pca = product.getProductCommonAttribute();
                            if (pca != null) {
                                pluCode = pca.getPluCode();
                            }
                        }
                    }

                    // The edited product's stored PLU wins. Otherwise one is derived from the
                    // barcode box, and an empty result leaves the PLU box unchanged.
                    if (TextUtils.isEmpty(pluCode)) {
                        String mPluCode = AppConfig.generatePluCode(numberEt.getText().toString());
                        if (!TextUtils.isEmpty(mPluCode)) {
                            codeEt.setText(mPluCode);
                        }
                    } else {
                        codeEt.setText(pluCode);
                    }

                    // Count type is selectable only for scale items. Unchecking also clears the
                    // PLU, so the save reads an empty code.
                    setCountTypeEnabled(true);
                } else {
                    codeEt.setText("");
                    setCountTypeEnabled(false);
                }
            }
        });

        // Extended info starts checked only in fresh mode. The listener is attached by now, so a
        // state change here applies the matching editability.
        extCb.setChecked(FeatureSwitch.isFreshMode());

        // 行业、口味扩展信息设置
        if (FeatureSwitch.isFoodIndustry() || FeatureSwitch.isFoodExtOn()) {
            industryFoodExtSettingLl.setVisibility(View.VISIBLE);
            weightDv.setVisibility(View.GONE);
            weightLl.setVisibility(View.GONE);
        } else {
            industryFoodExtSettingLl.setVisibility(View.GONE);
        }
        // Each flag checkbox only updates its on or off label; the values are read at save time.
        fixedProductCb.setOnCheckedChangeListener((buttonView, isChecked) -> onFixedProductChecked(buttonView, isChecked));
        needWeighingCb.setOnCheckedChangeListener((buttonView, isChecked) -> onNeedWeighingChecked(buttonView, isChecked));
        priceNowCb.setOnCheckedChangeListener((buttonView, isChecked) -> onPriceNowChecked(buttonView, isChecked));
        noStockCb.setOnCheckedChangeListener((buttonView, isChecked) -> onNoStockChecked(buttonView, isChecked));
        hideInPosCb.setOnCheckedChangeListener((buttonView, isChecked) -> onHideInPosChecked(buttonView, isChecked));
        hideInSelfServiceKioskCb.setOnCheckedChangeListener((buttonView, isChecked) -> onHideInKioskChecked(buttonView, isChecked));
        giftProductCb.setOnCheckedChangeListener((buttonView, isChecked) -> onGiftChecked(buttonView, isChecked));
        // Fills the form after all checkbox listeners exist, so labels and dependent fields follow
        // the loaded values.
        if (product != null) {
            editMode = true;
            fillFromProduct();
        }

        // Single mode shows the barcode row and the single color-size row. Matrix mode shows the
        // goods number, color and size rows and the price and stock entry. Both modes then resize
        // the header and picture from dimension resources.
        colorSizeRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int height = 0;
                int width = 0;
                if (checkedId == R.id.single_rb) {
                    barcodeLl.setVisibility(View.VISIBLE);
                    goodsNoLl.setVisibility(View.GONE);

                    singleColorSizeLl.setVisibility(View.VISIBLE);
                    singleColorSizeDivider.setVisibility(View.VISIBLE);
                    multiColorLl.setVisibility(View.GONE);
                    multiColorDivider.setVisibility(View.GONE);
                    multiSizeLl.setVisibility(View.GONE);
                    multiSizeDivider.setVisibility(View.GONE);
                    allStockTv.setVisibility(View.GONE);
                    priceStockSettingTv.setVisibility(View.GONE);

                    height = getDimensionPx(R.dimen.single_color_size_head_height);
                    width = getDimensionPx(R.dimen.single_color_size_picture_width);
                } else {
                    barcodeLl.setVisibility(View.GONE);
                    goodsNoLl.setVisibility(View.VISIBLE);

                    singleColorSizeLl.setVisibility(View.GONE);
                    singleColorSizeDivider.setVisibility(View.GONE);
                    multiColorLl.setVisibility(View.VISIBLE);
                    multiColorDivider.setVisibility(View.VISIBLE);
                    multiSizeLl.setVisibility(View.VISIBLE);
                    multiSizeDivider.setVisibility(View.VISIBLE);
                    // Total stock is shown only to cashiers with the stock authority.
                    if (AppState.hasAuthority(STOCK_EDIT_FEATURE)) {
                        allStockTv.setVisibility(View.VISIBLE);
                    } else {
                        allStockTv.setVisibility(View.GONE);
                    }
                    priceStockSettingTv.setVisibility(View.VISIBLE);

                    height = getDimensionPx(R.dimen.multi_color_size_head_height);
                    width = getDimensionPx(R.dimen.multi_color_size_picture_width);
                }

                ViewGroup.LayoutParams headLayoutParams = headLl.getLayoutParams();
                headLayoutParams.height = height;
                headLl.setLayoutParams(headLayoutParams);

                ViewGroup.LayoutParams pictureMdfLlLayoutParams = pictureMdfLl.getLayoutParams();
                pictureMdfLlLayoutParams.width = width;
                pictureMdfLl.setLayoutParams(pictureMdfLlLayoutParams);

                ViewGroup.LayoutParams productIvLayoutParams = productIv.getLayoutParams();
                productIvLayoutParams.width = width;
                productIvLayoutParams.height = width;
                productIv.setLayoutParams(productIvLayoutParams);
            }
        });

        if (editMode) {
            productIv.setDefaultImageResId(ResourceHelper.getDefaultImageRes(true));
            productIv.setErrorImageResId(ResourceHelper.getDefaultImageRes(true));

            pictureMdfTv.setText(R.string.product_image_edit);

            titleRl.setModelName(R.string.menu_product_edit);

            // Without price authority the buy price is locked. Its text, along with the margin, is
            // drawn in a transparent color so the value cannot be read.
            if (!AppState.hasAuthority(PRICE_EDIT_FEATURE)) {
                buyPriceEt.setEnabled(false);
                buyPriceEt.setTextColor(getResources().getColor(R.color.transparent));
                rateOfMarginEt.setTextColor(getResources().getColor(R.color.transparent));
            }

            // Stock stays locked unless the cashier holds both stock authorities, and it is always
            // locked for attribute9 values 1, 3 and 5. For value 5 the number stays visible.
            if (!(AppState.hasAuthority(STOCK_EDIT_FEATURE) && AppState.hasAuthority(1369619075620503731L)) ||
                    "1".equals(product.getAttribute9()) || "3".equals(product.getAttribute9()) || "5".equals(product.getAttribute9())) {
                stockEt.setEnabled(false);
                if (!"5".equals(product.getAttribute9())) {
                    stockEt.setTextColor(getResources().getColor(R.color.transparent));
                }
            }
            // Barcode and goods number identify the stored product, so they cannot change in edit
            // mode.
            numberEt.setEnabled(false);
            goodsNoEt.setEnabled(false);
            applyEditRestrictions();
        } else {
            // In add mode only the stock authority is needed; without it, stock is locked and
            // hidden.
            if (!AppState.hasAuthority(STOCK_EDIT_FEATURE)) {
                stockEt.setEnabled(false);
                stockEt.setTextColor(getResources().getColor(R.color.transparent));
            }

            // When adding, the image view shows local files picked from the photo picker.
            productIv.setLocalImage(true);
        }

        ResourceHelper.adjustRadioButton(singleRb);
        ResourceHelper.adjustRadioButton(multiRb);

        // Defaults are applied only when a categoryOption exists by now, whether it came from the
        // intent or from fillFromProduct.
        if (categoryOption != null) {
            applyCategoryDefaults(categoryOption);
        }
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Three request codes are handled: 1111 from the photo picker, 9002 from the color or size
        // setting screen and 9001 from the price and stock setting screen. Non-OK results are
        // ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1111 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                pickedImagePaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
                pickedImageIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
                if (CollectionUtils.isNotEmpty(pickedImagePaths)) {
                    for (String path : pickedImagePaths) {
                        AppLog.info("path = " + path);
                    }

                    // The first picked path is the cover. For the preview only, it is decoded with
                    // inSampleSize 4, which gives a quarter of the width and height and a
                    // sixteenth of the pixels.
                    coverImagePath = pickedImagePaths.get(0);

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap coverImage = BitmapFactory.decodeFile(coverImagePath, options);

                    productIv.setImageBitmap(coverImage);
                }
            }
        } else if (requestCode == 9002 && resultCode == Activity.RESULT_OK) {//颜色尺码设置
            // TYPE 1 returns colors and TYPE 2 sizes. The matrix is then rebuilt, so pairs that
            // still exist keep the data already entered.
            int type = data.getIntExtra("TYPE", 1);
            if (type == 1) {
                colorList = (ArrayList<SdkProductColorSize>) data.getSerializableExtra("INTENT");
            } else if (type == 2) {
                sizeList = (ArrayList<SdkProductColorSize>) data.getSerializableExtra("INTENT");
            }
            refreshColorSizeViews(type);

            rebuildColorSizeProducts();
        } else if (requestCode == 9001 && resultCode == Activity.RESULT_OK) {//价格库存设置页面返回结果
            // The price and stock screen returns all three lists, replacing the matrix as a whole,
            // so only the total and the chips need redrawing.
            colorList = (ArrayList<SdkProductColorSize>) data.getSerializableExtra("colorSelected");
            sizeList = (ArrayList<SdkProductColorSize>) data.getSerializableExtra("sizeSelected");
            colorSizeProducts = (ArrayList<ColorSizeProduct>) data.getSerializableExtra("colorSizeProduct");

            refreshTotalStock();
            refreshColorSizeViews(1);
            refreshColorSizeViews(2);
        }
    }

    /**
     * Time of the last accepted click. onClick drops any click that comes within 200 ms of it,
     * across all the views it handles.
     */
    private long lastClickTime = 0L;

    @OnClick({R.id.supply_tv, R.id.exp_date_tv, R.id.mfg_date_tv,
            R.id.generate_barcode, R.id.generate_goods_no, R.id.back_tv,
            R.id.cancel_btn, R.id.save_ll, R.id.category_tv, R.id.unit_tv,
            R.id.color_setting_tv, R.id.size_setting_tv, R.id.price_stock_setting_tv, R.id.picture_mdf_ll, R.id.count_type_tv, R.id.count_type_iv, R.id.kitchen_printer_tv,
            R.id.product_type_normal_ll, R.id.product_type_weight_ll, R.id.product_type_count_ll
    })
    public void onClick(View v) {

        if (System.currentTimeMillis() - lastClickTime < 200) {
            return;
        }

        lastClickTime = System.currentTimeMillis();

        switch (v.getId()) {

            // Edit mode opens an image editor. Matrix products get the SPU editor, which works on
            // the current image lists and hands them back through its result listener; single
            // products get the product image editor. Add mode opens the photo picker with up to
            // four images and the current picks preselected.
            case R.id.picture_mdf_ll://图片编辑
                if (editMode) {
                    ClickGuard.hideKeyboard(nameEt);

                    if ("1".equals(product.getAttribute8())) {
                        PopColorSizeProductSpuImageEditFragment spuImageEditFragment = new PopColorSizeProductSpuImageEditFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("existSpuImages", existSpuImages);
                        bundle.putSerializable("delSpuImages", deletedSpuImages);
                        bundle.putSerializable("addSpuImagePaths", pickedImagePaths);
                        bundle.putSerializable("addSpuImageIds", pickedImageIds);
                        bundle.putString("coverSpuImagePath", coverImagePath);
                        spuImageEditFragment.setArguments(bundle);
                        spuImageEditFragment.setResultListener(new BaseFragment.FragmentResultListener() {
                            @Override
                            public void onResult(int requestCode, Intent data) {
                                existSpuImages = (ArrayList<SdkProductSpuImage>) data.getSerializableExtra("existSpuImages");
                                deletedSpuImages = (ArrayList<SdkProductSpuImage>) data.getSerializableExtra("delSpuImages");
                                pickedImagePaths = (ArrayList<String>) data.getSerializableExtra("addSpuImagePaths");
                                pickedImageIds = (ArrayList<Integer>) data.getSerializableExtra("addSpuImageIds");
                                coverImagePath = data.getStringExtra("coverSpuImagePath");

                                // Without a new local cover, the preview falls back to the first
                                // stored SPU image flagged as cover, if there is one.
                                if (TextUtils.isEmpty(coverImagePath)) {
                                    SdkProductSpuImage spuImage = null;
                                    for (SdkProductSpuImage spuImage_ : existSpuImages) {
                                        if (spuImage_.getIsCover() == 1) {
                                            spuImage = spuImage_;
                                            break;
                                        }
                                    }
                                    if (spuImage != null) {
                                        String coverImageUrl = ImagePathUtil.buildImageUrl(spuImage.getPath());
                                        productIv.setImageUrl(coverImageUrl, ManagerApp.getImageLoader());
                                    }
                                } else {
                                    productIv.setLocalImage(true);
                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                    options.inSampleSize = 4;
                                    Bitmap coverImage = BitmapFactory.decodeFile(coverImagePath, options);
                                    productIv.setImageBitmap(coverImage);
                                }
                            }
                        });
                        showFragment(spuImageEditFragment);
                    } else {
                        PopProductImageEditFragment popProductImageEditFragment = new PopProductImageEditFragment();
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("edit_product", product);
                        popProductImageEditFragment.setArguments(bundle);

                        showFragment(popProductImageEditFragment);
                    }

                } else {
                    Intent intent = new Intent(ProductAddActivity.this, PhotoPickerActivity.class);
                    intent.putExtra("column", 5);
                    intent.putExtra("MAX_COUNT", 4);
                    intent.putExtra("SHOW_CAMERA", true);
                    intent.putExtra("SHOW_GIF", true);
                    intent.putExtra("SELECTED_PHOTOS", pickedImagePaths);
                    intent.putExtra("SELECTED_PHOTO_IDS", pickedImageIds);
                    startActivityForResult(intent, 1111);
                }
                break;
            case R.id.price_stock_setting_tv:

                // The settings screen needs a goods number and at least one color and one size.
                // The current goods number is written into every matrix product first, so the
                // screen sees it even if it was typed after the matrix was built.
                if (TextUtils.isEmpty(goodsNoEt.getText().toString())) {
                    showWarning(R.string.goods_no_error);
                    return;
                }
                if (colorList.size() == 0 || sizeList.size() == 0) {
                    showWarning(R.string.select_color_size_error);
                    return;
                }

                for (ColorSizeProduct colorSizeProduct : colorSizeProducts) {
                    colorSizeProduct.getSdkProduct().setAttribute4(goodsNoEt.getText().toString());
                    colorSizeProduct.getSdkProduct().setAttribute5(goodsNoEt.getText().toString());
                }

                Intent stockPriceIntent = new Intent(activityContext, ProductStockAndPriceSettingActivity.class);
                stockPriceIntent.putExtra("colorSelected", colorList);
                stockPriceIntent.putExtra("sizeSelected", sizeList);
                stockPriceIntent.putExtra("colorSizeProduct", colorSizeProducts);
                if (editMode) {
                    stockPriceIntent.putExtra("sdkProduct", product);
                }

                startActivityForResult(stockPriceIntent, 9001);

                break;
            case R.id.color_setting_tv:

                // The color and size screens share request code 9002 and are told apart by TYPE. A
                // goods number is required first because matrix barcodes are built from it.
                if (TextUtils.isEmpty(goodsNoEt.getText().toString())) {
                    showWarning(R.string.goods_no_error);
                    return;
                }

                Intent colorIntent = new Intent(ProductAddActivity.this, ColorSizeSettingActivity.class);
                colorIntent.putExtra("TYPE", 1);
                colorIntent.putExtra("INTENT", colorList);
                startActivityForResult(colorIntent, 9002);

                break;
            case R.id.size_setting_tv:

                if (TextUtils.isEmpty(goodsNoEt.getText().toString())) {
                    showWarning(R.string.goods_no_error);
                    return;
                }

                Intent sizeIntent = new Intent(ProductAddActivity.this, ColorSizeSettingActivity.class);
                sizeIntent.putExtra("TYPE", 2);
                sizeIntent.putExtra("INTENT", sizeList);
                startActivityForResult(sizeIntent, 9002);

                break;
            case R.id.unit_tv:
                // Only units stored locally can be picked. With none stored, the user is told to
                // add one on the cloud side first.
                ArrayList<SyncProductUnit> productUnits = ProductUnitDao.getInstance().queryAll();
                if (CollectionUtils.isNotEmpty(productUnits)) {
                    PopupProductUnitSelector popupProductUnitSelector = PopupProductUnitSelector.Companion.newInstance(productUnits, productUnit);
                    popupProductUnitSelector.setOnSelectListener(new PopupProductUnitSelector.OnSelectListener() {
                        @Override
                        public void onSelected(SyncProductUnit syncProductUnit) {
                            if (syncProductUnit != null) {
                                productUnit = syncProductUnit;
                                unitAutoFilled = false;
                                unitTv.setText(productUnit.getName());
                            }
                        }
                    });

                    showFragment(popupProductUnitSelector);
                } else {
                    showWarning(R.string.add_unit_to_cloud_first);
                }
                break;
            case R.id.category_tv:
                ClickGuard.hideKeyboard(numberEt);

                // Picking a category applies its defaults, falling back to parents, and shows its
                // path. For a path list of Food and Fruit and a picked Apple, the label reads
                // Food>Fruit>Apple.
                PopProductCtgTreeSelector popProductCtgTreeSelector = PopProductCtgTreeSelector.Companion.newInstance(categoryOption);
                popProductCtgTreeSelector.setOnSelectListener(new PopProductCtgTreeSelector.OnSelectListener() {
                    @Override
                    public void onSelected(SdkCategoryOption option) {
                        categoryOption = option;
                        applyCategoryDefaults(categoryOption);
                        if (categoryOption.getSdkCategory() != null) {
                            List<SdkCategoryOption> categoryOptions = ProductUtils.getCategoryPath(categoryOption);
                            if (categoryOptions.size() > 0) {
                                StringBuilder stringBuilder = new StringBuilder(128);

                                for (SdkCategoryOption ctgO : categoryOptions) {
                                    stringBuilder.append(ctgO.geteShopDisplayName());
                                    stringBuilder.append('>');
                                }

                                categoryTv.setText(stringBuilder + categoryOption.geteShopDisplayName());
                            } else {
                                categoryTv.setText(categoryOption.geteShopDisplayName());
                            }
                        } else {
                            categoryTv.setText(categoryOption.geteShopDisplayName());
                        }

                        // In add mode the category uid and the kitchenPrinters list go to
                        // CategoryHelper.saveDefaults, and the printer label is redrawn when its
                        // callback runs.
                        if (!editMode && categoryOption.getSdkCategory() != null) {
                            CategoryHelper.saveDefaults(
                                    categoryOption.getSdkCategory().getUid(),
                                    kitchenPrinters,
                                    () -> refreshKitchen()
                            );
                        }
                    }

                    // The Kotlin callback expects Unit, so this wrapper redraws the printer label
                    // and returns null.
                    private Unit refreshKitchen() {
                        refreshKitchenPrinterText();
                        return null;
                    }
                });

                showFragment(popProductCtgTreeSelector);
                break;
            case R.id.count_type_tv:
            case R.id.count_type_iv:
                // The count type selector opens only while both extended info and the scale box
                // are checked. Its choice comes back as a SettingEvent of type -1.
                if (!extCb.isChecked() || !barcodeScaleCb.isChecked()) return;

                PopValueSelector popValueSelector = PopValueSelector.Companion.newInstance(-1, countTypeNames, countType);
                popValueSelector.setTitle(R.string.count_type);
                popValueSelector.show(this);
                break;
            case R.id.kitchen_printer_tv:
                ArrayList<SelectValue> selectValues = new ArrayList<>();
                // Choices come from the locally configured printers; with none configured, the
                // click does nothing.
                if (CollectionUtils.isNotEmpty(AppConfig2.localUserPrinters)) {
                    for (LocalUserPrinter printer : AppConfig2.localUserPrinters) {
                        selectValues.add(new SelectValue(printer.getUserPrinter().getName(), printer.getUserPrinter().getUid()));
                    }
                    PopValueMultiSelector popValueMultiSelector = PopValueMultiSelector.Companion.newInstance(selectValues, kitchenPrinters);
                    popValueMultiSelector.setOnSelectListener(new PopValueMultiSelector.OnSelectListener() {
                        @Override
                        public void onSelected(ArrayList<SelectValue> selectedVal) {
                            kitchenPrinters = selectedVal;
                            refreshKitchenPrinterText();
                        }
                    });
                    popValueMultiSelector.setTitleRes(R.string.kitchen_printer_select);
                    popValueMultiSelector.show(this);
                }
                break;
            case R.id.cancel_btn:
                finishPage();
                break;
            case R.id.back_tv:
                ClickGuard.hideKeyboard(nameEt);
                finishPage();
                break;
            case R.id.save_ll: {
                // A cashier who may only toggle the enable status saves nothing else: only the
                // status update is sent.
                if (isPriceLocked()) {
                    updateEnableStatus();
                    break;
                }

                String pluCode = getPluCode();
                boolean isScale = needsPluCode(pluCode);

                // Weighing, scale or need-weighing items need a unit. The unit must also be a
                // valid weight unit, unless the fresh product type is counting.
                if (weightCb.isChecked() || isScale || needWeighingCb.isChecked()) {
                    String unit = unitTv.getText().toString();
                    if (StringUtil.isBlank(unit)) {
                        showWarning(R.string.str_is_need_weight_unit);
                        return;
                    }

                    if (!StringUtil.isValidWeightUnit(unit) && productType != PRODUCT_TYPE_COUNT) {
                        showWarning(R.string.str_weight_unit_error_tip);
                        return;
                    }
                }

                // The radio group chooses between the single product path and the matrix path.
                if (singleRb.isChecked()) {
                    saveSingleProduct();
                } else {
                    saveColorSizeProducts();
                }

                break;
            }
            case R.id.exp_date_tv: {
                // The picker starts at the shown date when it parses as year-month-day, and at
                // today otherwise. Calendar months start at 0, hence the plus one. If one part
                // fails to parse, that part and the ones after it keep today's values.
                String dateStr = expDateTv.getText().toString();
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                if (!StringUtil.isBlank(dateStr)) {
                    try {
                        String[] dates = dateStr.split("-");
                        year = Integer.parseInt(dates[0]);
                        month = Integer.parseInt(dates[1]);
                        day = Integer.parseInt(dates[2]);
                    } catch (NumberFormatException e1) {
                        e1.printStackTrace();
                    }
                }

                String defaultD = year + "-" + month + "-" + day;
                ValririoDatePicker datePicker = ValririoDatePicker.Companion.newInstance(defaultD, 3);
                datePicker.setOnDateSelectListener(new ValririoDatePicker.OnDateSelectListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDateSelected(DateValue dateValue) {
                        int[] datas = dateValue.getDateParts();

                        String expDate = DateUtil.formatDate(datas[0], datas[1], datas[2]);
                        expDateTv.setText(expDate);
                    }
                });
                datePicker.setTitleRes(R.string.exp_date);
                datePicker.show(this);
                break;
            }
            case R.id.mfg_date_tv: {
                // Same start-date logic as the expiry picker, here for the production date.
                String dateStr = mfgDateTv.getText().toString();
                int year = Calendar.getInstance().get(Calendar.YEAR);
                int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
                int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);

                try {
                    if (!StringUtil.isBlank(dateStr)) {
                        String[] dates = dateStr.split("-");
                        year = Integer.parseInt(dates[0]);
                        month = Integer.parseInt(dates[1]);
                        day = Integer.parseInt(dates[2]);
                    }
                } catch (NumberFormatException e1) {
                    e1.printStackTrace();
                }

                String defaultD = year + "-" + month + "-" + day;
                ValririoDatePicker datePicker = ValririoDatePicker.Companion.newInstance(defaultD, 0);
                datePicker.setOnDateSelectListener(new ValririoDatePicker.OnDateSelectListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onDateSelected(DateValue dateValue) {
                        int[] datas = dateValue.getDateParts();

                        String mfgDate = DateUtil.formatDate(datas[0], datas[1], datas[2]);
                        mfgDateTv.setText(mfgDate);
                    }
                });
                datePicker.setTitleRes(R.string.mfg_date);
                datePicker.show(this);
                break;
            }
            case R.id.generate_goods_no: {
                // FeatureSwitch chooses between the short and the full goods number generator.
                if (FeatureSwitch.isShortGoodsNo()) {
                    goodsNoEt.setText(NumberUtil2.generateShortGoodsNo());
                } else {
                    goodsNoEt.setText(NumberUtil2.generateGoodsNo());
                }

                if (goodsNoEt.length() > 0) {
                    goodsNoEt.setSelection(goodsNoEt.length());
                }

                break;
            }
            case R.id.product_type_normal_ll:
                // The product type tiles act only in fresh mode, and in edit mode only for
                // PLU-length barcodes, as canChangeProductType decides.
                if (FeatureSwitch.isFreshMode()) {
                    if (!canChangeProductType()) {
                        showWarning(R.string.product_add_product_type_unmodifiable);
                        return;
                    }
                    setProductType(PRODUCT_TYPE_NORMAL, true);
                }
                break;
            case R.id.product_type_weight_ll:
                if (FeatureSwitch.isFreshMode()) {
                    if (!canChangeProductType()) {
                        showWarning(R.string.product_add_product_type_unmodifiable);
                        return;
                    }
                    setProductType(PRODUCT_TYPE_WEIGHT, true);
                }
                break;
            case R.id.product_type_count_ll:
                if (FeatureSwitch.isFreshMode()) {
                    if (!canChangeProductType()) {
                        showWarning(R.string.product_add_product_type_unmodifiable);
                        return;
                    }
                    setProductType(PRODUCT_TYPE_COUNT, true);
                }
                break;
            case R.id.supply_tv:
                // With no cached suppliers, the click only runs loadSuppliers. The picker opens on
                // a later click, once at least one enabled supplier was found.
                if (suppliers != null && suppliers.length > 0) {
                    showSupplierPicker();
                } else {
                    loadSuppliers();
                }
                break;
            case R.id.generate_barcode:
                // The guard is set before any branch, so the generated barcode does not trigger a
                // guess. Fresh scale items with the server flag get a server code, and other scale
                // items get a local code computed off the UI thread. All other items get a
                // generated barcode at once.
                skipNextBarcodeWatch = true;
                if (isServerBarcodeAllowed()) {
                    generateBarcodeOnServer();
                } else if (isScaleProduct()) {
                    showLoading();
                    ThreadPool.getInstance().execute(() -> generateBarcodeLocal());
                } else {
                    numberEt.setText(NumberUtil2.generateBarcode());
                    numberEt.setSelection(numberEt.length());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returning true consumes the touch, so the enable checkbox cannot toggle without that
     * authority. The warning shows only on ACTION_UP, once per tap.
     */
    private boolean onEnableTouch(View v, MotionEvent event) {
        if (!AppState.hasAuthority(1625045733895762729L)) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showWarning(getString(R.string.current_cashier_not_allow_coupon, SdkCashierAuth.getAuthDescription(1625045733895762729L)));
            }

            return true;
        }

        return false;
    }

    /**
     * The enable checkbox stays usable behind the touch guard. Cashiers without the edit authority
     * lose every core field and the extended section, which is unchecked and disabled.
     */
    private void applyEditRestrictions() {
        enableCb.setEnabled(true);
        enableCb.setOnTouchListener((v, event) -> onEnableTouch(v, event));
        if (!AppState.hasAuthority(1393235727077015344L)) {
            pictureMdfLl.setEnabled(false);
            barcodeLl.setEnabled(false);
            nameEt.setEnabled(false);
            categoryTv.setEnabled(false);
            stockEt.setEnabled(false);
            priceEt.setEnabled(false);
            buyPriceEt.setEnabled(false);
            rateOfMarginEt.setEnabled(false);
            extCb.setChecked(false);
            extCb.setEnabled(false);
        }
    }

    /**
     * Acts only in add mode. Checking weighing tries to fill the default unit; unchecking removes
     * the unit only if it was filled automatically.
     */
    private void onWeightToggled(boolean isChecked) {
        if (editMode) {
            return;
        }
        if (isChecked) {
            loadDefaultUnit();
        } else {
            clearUnitSelection();
        }
    }

    /**
     * Reads enabled suppliers from the local table; an empty result leaves the cache null.
     */
    private void loadSuppliers() {
        List<SdkSupplier> sdkSuppliers = SupplierManager.getInstance().query("enable=?", new String[]{"1"});
        if (sdkSuppliers.size() > 0) {
            suppliers = new SdkSupplier[sdkSuppliers.size()];
            suppliers = sdkSuppliers.toArray(suppliers);
        }
    }

    private void showSupplierPicker() {
        PopupProductSupplierSelector supplierSelector = PopupProductSupplierSelector.newInstance(suppliers, supplier);
        supplierSelector.setOnSupplierSelected(selectedSupplier -> setSupplier(selectedSupplier));
        showFragment(supplierSelector);
    }

    /**
     * A null supplier clears the label.
     */
    private void setSupplier(SdkSupplier supplier) {
        this.supplier = supplier;
        if (supplier != null) {
            supplyTv.setText(supplier.getName());
        } else {
            supplyTv.setText("");
        }
    }

    /**
     * Sends only the enable flag for the edited product. The tag ends in add_product and
     * addProductPending is set, so onHttpResponse writes the local row and reports success without
     * the full save path. The loading dialog is keyed by the same tag.
     */
    private void updateEnableStatus() {
        int enable = enableCb.isChecked() ? 1 : 0;
        product.setEnable(enable);
        ArrayList<Long> productUids = new ArrayList<>(1);
        productUids.add(product.getUid());
        String tag = tagPrefix + "add_product";
        addProductPending = true;
        ProductSyncApi.INSTANCE.updateProductStatus(productUids, enable, tag);
        addPendingTag(tag);

        loadingDialog = LoadingDialog.newInstance(tag, ResourceHelper.getString(R.string.edit_product_ing));
        loadingDialog.show(ProductAddActivity.this);
    }

    /**
     * Shows the selected printers' values joined by commas: values A and B give A,B, and an empty
     * selection gives an empty label.
     */
    private void refreshKitchenPrinterText() {
        StringBuilder printerUidsBuilder = new StringBuilder();
        for (int i = 0; i < kitchenPrinters.size(); i++) {
            printerUidsBuilder.append(kitchenPrinters.get(i).getValue());
            if (i != kitchenPrinters.size() - 1) {
                printerUidsBuilder.append(",");
            }
        }
        kitchenPrinterTv.setText(printerUidsBuilder.toString());
    }

    /**
     * Rebuilds the matrix from local products sharing the goods number, ordered by color name.
     * Each product's color and size are looked up by name, ignoring case. The first match is used,
     * marked as not removable and added to the chip lists once. A color's stored images come from
     * the first product that brings that color in, and each product's stock is added to
     * totalStock.
     */
    private void loadColorSizeFromProducts() {
        colorSizeProducts.clear();
        List<SdkProduct> sdkProducts = ProductDao2.getInstance().listWhereOrdered("attribute4=? AND attribute8=1", new String[]{product.getAttribute4()}, "attribute1 ASC");
        // The same query is run again and kept as spuProducts, the list that queryStock and
        // saveColorSizeProducts read.
        spuProducts = ProductDao2.getInstance().listWhereOrdered("attribute4=? AND attribute8=1", new String[]{product.getAttribute4()}, "attribute1 ASC");
        for (SdkProduct p : sdkProducts) {
            ColorSizeProduct colorSizeProduct = new ColorSizeProduct();
            List<SdkProductColorSize> colors = ColorSizeDao.getInstance().query("type=? AND name=? COLLATE NOCASE", new String[]{"1", p.getAttribute1()});
            List<SdkProductColorSize> sizes = ColorSizeDao.getInstance().query("type=? AND name=? COLLATE NOCASE", new String[]{"2", p.getAttribute2()});

            if (CollectionUtils.isNotEmpty(colors)) {
                SdkProductColorSize color = colors.get(0);
                colorSizeProduct.setColorNumber(color.getNumber());
                color.setUnRemove(true);
                if (!colorList.contains(color)) {
                    List<SdkProductImage> images = ProductImageManager.getInstance().query("barcode=?", new String[]{p.getBarcode()});
                    color.setExistImages(new ArrayList<>(images));

                    colorList.add(color);
                }
            }

            if (CollectionUtils.isNotEmpty(sizes)) {
                SdkProductColorSize size = sizes.get(0);
                colorSizeProduct.setSizeNumber(size.getNumber());
                size.setUnRemove(true);
                if (!sizeList.contains(size)) {
                    sizeList.add(size);
                }
            }

            if (p.getStock() != null) {
                totalStock = totalStock.add(p.getStock());
            }

            colorSizeProduct.setSdkProduct(p);

            colorSizeProducts.add(colorSizeProduct);
        }
    }

    /**
     * Deletion goes first when any SPU image was removed. Its success continues with
     * compressSpuImages, so that step runs whether or not a deletion happened.
     */
    private void submitSpuImages() {
        if (CollectionUtils.isNotEmpty(deletedSpuImages)) {
            deleteSpuImages();
        } else {
            compressSpuImages();
        }
    }

    /**
     * Runs only in edit mode. It asks for fresh stock of the edited product or of every matrix
     * item, with a loading message shown until the reply.
     */
    private void queryStock() {
        if (editMode) {
            showLoading(getString(R.string.get_new_stock));
            ArrayList<Long> productUids = new ArrayList<>();
            if (singleRb.isChecked()) {
                productUids.add(product.getUid());
            } else {
                for (SdkProduct p : spuProducts) {
                    productUids.add(p.getUid());
                }
            }

            String tag = tagPrefix + "queryStockByProductUids";
            SyncStateUtil.queryStock(productUids, new Function2<ArrayList<ProductStock>, String, Unit>() {
                @Override
                public Unit invoke(ArrayList<ProductStock> productStocks, String errMsg) {
                    // A non-null error message ends the query with a warning; otherwise the
                    // returned stocks are applied.
                    if (errMsg != null) {
                        hideLoading();
                        showWarning(errMsg);
                    } else {
                        applyStockResult(productStocks);
                    }

                    return null;
                }
            });

            addPendingTag(tag);
        }
    }

    /**
     * Writes each returned stock into the local table, then reloads. Single mode refreshes the
     * product and its stock box. Matrix mode reloads spuProducts and refreshes each matrix item
     * with no default barcode, which are the items already stored, before redrawing the total.
     */
    private void applyStockResult(List<ProductStock> productStocks) {
        hideLoading();

        if (productStocks != null && CollectionUtils.isNotEmpty(productStocks)) {
            for (ProductStock productStock : productStocks) {
                ProductDao2.getInstance().updateStockValue(productStock.getProductUid(), productStock.getStock());
            }

            if (singleRb.isChecked()) {
                ProductDao2.getInstance().refreshStock(product);
                stockEt.setText(NumberUtil2.formatStock(product.getStock(), "0", 3));
            } else {
                spuProducts = ProductDao2.getInstance().listWhereOrdered("attribute4=? AND attribute8=1", new String[]{product.getAttribute4()}, "attribute1 ASC");
                for (ColorSizeProduct colorSizeProduct : colorSizeProducts) {
                    if (TextUtils.isEmpty(colorSizeProduct.getDefaultBarcode())) {
                        ProductDao2.getInstance().refreshStock(colorSizeProduct.getSdkProduct());
                    }
                }
                refreshTotalStock();
            }
        }
    }

    //查询条码时，需要用到
    private Timer searchTimer;

    /**
     * Path of the cover image. In single mode it is compared with each upload reply's request
     * string to find the cover; in the SPU chain it is remapped to the compressed file.
     */
    private String coverImagePath;
    /**
     * Uid of the uploaded cover image, zero until a matching upload reply arrives. A positive
     * value triggers the cover update after the last upload.
     */
    private long coverImageUid;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through finishPage instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishPage();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cleanup runs only when the screen is really finishing, not on every pause. It restores
        // the global flag, stops the guess timer and deletes temporary cover crops from the media
        // store.
        if (this.isFinishing()) {
            AppConfig.globalBarcodeFlag = savedGlobalFlag;
            searchTimer.cancel();
            clearTempPictures();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A network error on the save request while in background sets this state to 1. The
        // warning is shown here once, then the state is reset.
        if (netWarningState == 1) {
            NetWarningDialogFragment.newInstance().show(this);
            netWarningState = 0;
        }
    }

    private void restoreFromGuessedProduct() {
        if (guessedProduct != null) {
            // Sets the guard first, so writing the guessed barcode does not start another guess
            // for the same code.
            skipNextBarcodeWatch = true;
            numberEt.setText(guessedProduct.getBarcode());
            nameEt.setText(guessedProduct.getProductName());
            priceEt.setText(NumberUtil2.formatAmount(guessedProduct.getSellPrice()));

            numberEt.setSelection(numberEt.length());
        }
    }


    /**
     * Picks the last image that has a path and a cover flag, or the first image when none is
     * flagged. It normalizes the path and loads the image from the image host. With no images, the
     * preview stays unchanged.
     */
    private void loadProductImage() {
        List<SdkProductImage> images = ProductImageManager.getInstance().query("barcode=?", new String[]{product.getBarcode()});
        SdkProductImage productImage = null;
        if (images.size() > 0) {
            productImage = images.get(0);
            productImage.setPath(ImagePathUtil.normalizePath(productImage.getPath()));
            for (SdkProductImage productImage_ : images) {
                if (!TextUtils.isEmpty(productImage_.getPath()) && productImage_.getIsCover() == 1) {
                    productImage = productImage_;
                    productImage.setPath(ImagePathUtil.normalizePath(productImage.getPath()));
                }
            }
        }

        if (productImage != null && productImage.getPath() != null) {
            String coverImageUrl = ApiConfig.getImageHost() + productImage.getPath();
            productIv.setImageUrl(coverImageUrl, ManagerApp.getImageLoader());
        }
    }

    /**
     * Same choice as loadProductImage, for the SPU images of the goods number. It also keeps the
     * full list as existSpuImages for the image editor.
     */
    private void loadSpuImage() {
        List<SdkProductSpuImage> spuImages = SpuImageDao.getInstance().query("spu=?", new String[]{product.getAttribute4()});
        SdkProductSpuImage productImage = null;
        existSpuImages = new ArrayList<>(spuImages);
        if (spuImages.size() > 0) {
            productImage = spuImages.get(0);
            for (SdkProductSpuImage productImage_ : spuImages) {
                if (!TextUtils.isEmpty(productImage_.getPath()) && productImage_.getIsCover() == 1) {
                    productImage = productImage_;
                }
            }
        }

        if (productImage != null && productImage.getPath() != null) {
            String coverImageUrl = ImagePathUtil.buildImageUrl(productImage.getPath());
            productIv.setImageUrl(coverImageUrl, ManagerApp.getImageLoader());
        }
    }

    /**
     * Fills the unit from user config only when no unit is set yet. The config value must parse as
     * a long naming an enabled unit in AppState.productUnitMap; otherwise nothing changes.
     */
    private void loadDefaultUnit() {
        if (productUnit != null) {
            return;
        }

        SyncUserConfig config = UserConfigTable.getInstance().findConfig(2010);
        if (config == null || TextUtils.isEmpty(config.getConfigValue())) {
            return;
        }

        long unitUid;
        try {
            unitUid = Long.parseLong(config.getConfigValue());
        } catch (NumberFormatException e) {
            return;
        }

        SyncProductUnit unit = AppState.productUnitMap.get(unitUid);
        if (unit != null && unit.getEnable().intValue() == 1) {
            productUnit = unit;
            unitAutoFilled = true;
            unitTv.setText(unit.getName());
        }
    }

    /**
     * Leaves a manually chosen unit alone.
     */
    private void clearUnitSelection() {
        if (!unitAutoFilled) {
            return;
        }
        productUnit = null;
        unitAutoFilled = false;
        unitTv.setText("");
    }


    // 生鲜商品类型

    private static final int PRODUCT_TYPE_NORMAL = 0;   // 普通商品
    /**
     * The type values are stored in productType and compared by value, so they must stay distinct.
     */
    private static final int PRODUCT_TYPE_WEIGHT = 1;   // 称重商品
    private static final int PRODUCT_TYPE_COUNT = 2;    // 计件商品

    /**
     * Counting wins over weighting: a product flagged as both resolves to the counting type.
     */
    private int resolveProductType(boolean weighting, boolean counting) {
        if (counting) return PRODUCT_TYPE_COUNT;
        if (weighting) return PRODUCT_TYPE_WEIGHT;
        return PRODUCT_TYPE_NORMAL;
    }

    /**
     * A fresh normal product never carries a PLU code, even if the hidden PLU box still holds one.
     */
    private String getPluCode() {
        if (FeatureSwitch.isFreshMode() && productType == PRODUCT_TYPE_NORMAL) {
            return "";
        }
        return codeEt.getText().toString().trim();
    }

    /**
     * Decides whether the item is a scale item. Fresh counting always is, and fresh weighing only
     * when a PLU was entered. Fresh normal never is, and outside fresh mode the scale checkbox
     * decides.
     */
    private boolean needsPluCode(String pluCode) {
        if (isCountingType()) {
            return true;
        } else if (isWeightType()) {
            return !TextUtils.isEmpty(pluCode);
        } else if (FeatureSwitch.isFreshMode()) {
            return false;
        } else {
            return barcodeScaleCb.isChecked();
        }
    }

    private boolean isCountingType() {
        return FeatureSwitch.isFreshMode() && productType == PRODUCT_TYPE_COUNT;
    }

    private boolean isWeightType() {
        return FeatureSwitch.isFreshMode() && productType == PRODUCT_TYPE_WEIGHT;
    }

    /**
     * Highlights the chosen tile and shows the PLU row for the weighing and counting types. With
     * updateWeighting set, weightCb follows the type, which also runs the weighing listener and
     * its unit logic. countType then becomes 1 for counting and 0 otherwise.
     */
    private void setProductType(int type, boolean updateWeighting) {
        productType = type;

        productTypeNormalLl.setSelected(type == PRODUCT_TYPE_NORMAL);
        productTypeWeightLl.setSelected(type == PRODUCT_TYPE_WEIGHT);
        productTypeCountLl.setSelected(type == PRODUCT_TYPE_COUNT);
        boolean show = (type != PRODUCT_TYPE_NORMAL);
        barcodeScaleAndPluLl.setVisibility(show ? View.VISIBLE : View.GONE);
        barcode_scale_and_plu_dv.setVisibility(show ? View.VISIBLE : View.GONE);

        if (updateWeighting) {
            weightCb.setChecked(type == PRODUCT_TYPE_WEIGHT);
            countType = (type == PRODUCT_TYPE_COUNT) ? 1 : 0;
        }

    }

    /**
     * Fresh mode counts the weighing and counting types as scale items; otherwise the checkbox
     * decides.
     */
    private boolean isScaleProduct() {
        if (FeatureSwitch.isFreshMode()) {
            return productType == PRODUCT_TYPE_WEIGHT || productType == PRODUCT_TYPE_COUNT;
        }
        return barcodeScaleCb.isChecked();
    }

    /**
     * Adding may always change the type. Editing may do so only when the barcode length equals the
     * PLU length: 5 with the five-digit setting, 7 without it. A null barcode in edit mode forbids
     * the change.
     */
    private boolean canChangeProductType() {
        if (editMode && product != null && product.getBarcode() != null) {
            int barcodeSize = AppConfig.isFiveDigitPlu() ? 5 : 7;
            return product.getBarcode().length() == barcodeSize;
        }
        return !editMode;
    }

    /**
     * Sums the non-null stocks of the matrix products, for the label only; stocks 3, 2.5 and null
     * give 5.5. The local sum shadows the field, which is left unchanged.
     */
    private void refreshTotalStock() {
        BigDecimal totalStock = BigDecimal.ZERO;
        for (ColorSizeProduct colorSizeProduct : colorSizeProducts) {
            BigDecimal stock = colorSizeProduct.getSdkProduct().getStock();
            if (stock != null) {
                totalStock = totalStock.add(stock);
            }
        }
        allStockTv.setText(getString(R.string.color_size_total_stock, NumberUtil2.formatDecimal(totalStock)));
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        // Acts only on events with callback code 1. Tags for adding or deleting images go back and
        // reload the single product image; any other tag closes the screen with RESULT_OK.
        if (event.getCallBackCode() == 1) {
            if (event.getTag().contains("AddProductImages") || event.getTag().contains("delProductImages")) {
                onBackPressed();

                loadProductImage();
            } else {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    @Subscribe
    public void onSettingEvent(SettingEvent event) {
        // Type -1 matches the id given to the count type selector. The chosen index becomes
        // countType and its label.
        if (event.getType() == -1) {
            countType = event.getValueInt();
            count_type_tv.setText(countTypeNames[countType]);
        }
    }

    private boolean isPriceLocked() {
        // True for an edit by a cashier who lacks the general edit authority but holds the one
        // that guards the enable flag.
        if (editMode && !AppState.hasAuthority(1393235727077015344L)
                && AppState.hasAuthority(1625045733895762729L)) {
            return true;
        }
        return false;
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiData) {
        // Handles every bus reply but acts only on tags in requestTags. On success, an add_product
        // reply either completes a status update or logs and saves the product and starts the
        // image chain. Other success tags fill the barcode, the supplier list, the guess or the
        // image state. Failures show errors; for add_product the message goes into the loading
        // dialog, or is deferred while the screen is in background.
        String tag = apiData.getTag();
        AppLog.info("data.tag = " + tag + ", isSuccess = " + apiData.isSuccess());
        if (requestTags.contains(tag)) {
            if (apiData.isSuccess()) {
                netWarningState = 0;

                if (tag.contains("add_product")) {
                    // A status-only update from updateEnableStatus: edit the local row and report
                    // success, skipping logging and images.
                    if (addProductPending) {
                        ProductDao2.getInstance().editProduct(product, 0);
                        addProductPending = false;
                        notifyProductAdded();
                        return;
                    }

                    // 记录操作日志
                    for (SdkProduct product : productsToSave) {
                        // Logging runs before the local save, so a new product's barcode is not
                        // stored yet and it is logged as an addition. A stored barcode is logged
                        // as an edit, with one entry for a changed sell price. Buy price and stock
                        // changes are logged only when the cashier holds that authority.
                        if (!ProductDao2.getInstance().existsBarcode(product.getBarcode())) {  // 新增商品
                            OperateLogUtil.logAddProduct(product.getBarcode(), product.getName(), NumberUtil2.formatDecimal(product.getStock()));
                        } else {    // 更新商品
                            BigDecimal sellPrice = product.getSellPrice();
                            BigDecimal buyPrice = product.getBuyPrice();
                            BigDecimal stock = product.getStock();

                            SdkProduct oldSdkProduct = ProductDao2.getInstance().findByUid(product.getUid());
                            if (oldSdkProduct != null) {
                                if (sellPrice.compareTo(oldSdkProduct.getSellPrice()) != 0) {   // 售价是否变化
                                    OperateLogUtil.logEditSellPrice(oldSdkProduct.getBarcode(), NumberUtil2.formatDecimal(oldSdkProduct.getSellPrice()),
                                            NumberUtil2.formatDecimal(sellPrice));
                                }
                                if (AppState.hasAuthority(PRICE_EDIT_FEATURE)) {
                                    if (buyPrice.compareTo(oldSdkProduct.getBuyPrice()) != 0) { // 成本价是否变化
                                        OperateLogUtil.logEditBuyPrice(oldSdkProduct.getBarcode(), NumberUtil2.formatDecimal(oldSdkProduct.getBuyPrice()),
                                                NumberUtil2.formatDecimal(buyPrice));
                                    }
                                }
                                if (AppState.hasAuthority(STOCK_EDIT_FEATURE)) {
                                    if (stock.compareTo(oldSdkProduct.getStock()) != 0) {   // 库存是否变化
                                        OperateLogUtil.logEditStock(oldSdkProduct.getBarcode(), NumberUtil2.formatDecimal(oldSdkProduct.getStock()),
                                                NumberUtil2.formatDecimal(stock));
                                    }
                                }
                            }
                        }
                    }

                    // Single mode stores the product locally, then uploads the picked images, or
                    // reports success at once when there are none. Matrix mode starts the SPU
                    // image chain instead.
                    if (singleRb.isChecked()) {//单色单码
                        //保存到本地
                        ProductDao2.getInstance().saveProduct(product);

                        if (CollectionUtils.isNotEmpty(pickedImagePaths)) {
                            coverImagePath = pickedImagePaths.get(0);
                            AppLog.debug("imgUpload", "add coverImagePath =" + coverImagePath);
                            uploadAllBarcodeImages();

                        } else {
                            notifyProductAdded();
                        }
                    } else {
                        submitSpuImages();
                    }
                } else if (tag.contains("generate_barcode")) {
                    // A blank server barcode is an error; resetting the guard lets the next typed
                    // change start a guess.
                    String barcode = (String) apiData.getResult();
                    if (StringUtil.isBlank(barcode)) {
                        showWarning(R.string.request_error);
                        skipNextBarcodeWatch = false;
                    } else {
                        setBarcodeText(barcode);
                    }

                    hideLoading();
                } else if (tag.contains("getSupplier")) {
                    suppliers = (SdkSupplier[]) apiData.getResult();
                    if (suppliers == null || suppliers.length == 0) {
                        showWarning(R.string.add_supplier_first);
                    } else {
                        showSupplierPicker();
                    }

                    hideLoading();
                }
                // Each upload reply stores the image locally and records the cover uid when its
                // request string equals the cover path. It then drops the head of
                // pickedImagePaths. With three picks the list shrinks to 2, 1 and 0, and the last
                // reply either sets the cover or reports success.
                if (tag.contains("uploadImage")) {
                    EditProductImageResponse edit = (EditProductImageResponse) apiData.getResult();
                    SdkProductImage sdkProductImage = new SdkProductImage(edit.getUid());
                    sdkProductImage.setPath(edit.getImagePath());
                    sdkProductImage.setBarcode(product.getBarcode());
                    sdkProductImage.setProductName(product.getName());
                    sdkProductImage.setSdkProduct(product);

                    ProductImageManager.getInstance().saveImage(sdkProductImage);

                    AppLog.debug("imgUpload", "data.requestJsonStr =" + apiData.getRequestJsonStr());
                    if (coverImagePath != null && coverImagePath.equals(apiData.getRequestJsonStr())) {
                        coverImageUid = edit.getUid();
                    }

                    pickedImagePaths.remove(0);

                    if (CollectionUtils.isEmpty(pickedImagePaths)) {
                        if (coverImageUid > 0) {
                            updateProductImage(coverImageUid);
                        } else {
                            notifyProductAdded();
                        }
                    }
                } else if (tag.contains("guessProduct")) {
                    // The guess reply prefills the form.
                    guessedProduct = (SdkProductGuess) apiData.getResult();

                    restoreFromGuessedProduct();

                    hideLoading();
                } else if (tag.contains("updateProductImages")) {
                    notifyProductAdded();
                }
            } else {
                // For the save request, a server-side error (no VolleyError) is posted as a failed
                // LoadingEvent, so the dialog with this tag shows the message. A network error
                // closes the dialog and warns in foreground, or sets netWarningState for onResume
                // in background.
                if (tag.contains("add_product")) {
                    addProductPending = false;
                    VolleyError volleyError = apiData.getVolleyError();
                    if (volleyError == null) {//接口返回的错误
                        LoadingEvent loadingEvent = new LoadingEvent();
                        loadingEvent.setTag(tag);
                        loadingEvent.setStatus(2);
                        loadingEvent.setType(0);
                        loadingEvent.setMsg(apiData.getAllErrorMessage());
                        BusProvider.getInstance().post(loadingEvent);
                    } else {//请求网络返回的错误
                        if (isForeground) {
                            loadingDialog.dismissAllowingStateLoss();
                            showWarning(apiData.getAllErrorMessage());
                        } else {
                            netWarningState = 1;
                        }
                    }
                } else {
                    // Other failures close the loading indicator; a guess failure reported by the
                    // server gets its own message.
                    hideLoading();
                    if (apiData.getVolleyError() == null) {
                        if (tag.contains("guessProduct")) {
                            showWarning(R.string.guess_product_error);
                        } else {
                            showWarning(apiData.getAllErrorMessage());
                        }
                    } else {
                        showWarning(apiData.getAllErrorMessage());
                    }
                }
                // A failed image upload warns and still posts the success event, as does a failed
                // cover update just below.
                if (tag.contains("uploadImage")) {
                    showWarning("2131894002" + apiData.getAllErrorMessage());
                    notifyProductAdded();
                }
                //更新照片失败
                if (tag.contains("updateProductImages")) {
                    notifyProductAdded();
                }
            }
        }
    }

    /**
     * Server barcodes are used only for fresh scale items while the server flag is on.
     */
    private boolean isServerBarcodeAllowed() {
        return FeatureSwitch.isFreshMode() && isScaleProduct() && BarcodeServerFlags.INSTANCE.isEnabled();
    }

    private void generateBarcodeOnServer() {
        // The reply arrives in onHttpResponse under the generate_barcode tag.
        String tag = tagPrefix + "generate_barcode";
        ProductSyncApi.INSTANCE.generateBarcode(tag);
        addPendingTag(tag);
        showLoading();
    }

    private void generateBarcodeLocal() {
        // Runs on the thread pool; the result is handed back to the UI thread before any view is
        // touched.
        String barcode = NumberUtil2.generateCode(0);
        runOnUiThread(() -> onBarcodeGenerated(barcode));
    }

    private void onBarcodeGenerated(String barcode) {
        // A blank code means no barcode was available. The guard is reset and the PLU box cleared.
        if (StringUtil.isBlank(barcode)) {
            showWarning("商品数量大于99999，无可用条码");
            skipNextBarcodeWatch = false;
            codeEt.setText("");
        } else {
            setBarcodeText(barcode);
        }

        hideLoading();
    }

    private void setBarcodeText(String barcode) {
        // Writes the barcode and, when a PLU can be derived from it, the PLU as well; otherwise
        // the previous PLU stays.
        numberEt.setText(barcode);
        numberEt.setSelection(numberEt.length());
        final String pluCode = AppConfig.generatePluCode(barcode);
        if (!TextUtils.isEmpty(pluCode)) {
            codeEt.setText(pluCode);
        }
    }

    private void setCountTypeEnabled(boolean enabled) {
        // Disabling also clears the count type label; enabling shows the label for the current
        // countType.
        if (enabled) {
            count_type_tv.setText(countTypeNames[countType]);
        } else {
            count_type_tv.setText("");
        }

        count_type_tv.setEnabled(enabled);
        count_type_iv.setEnabled(enabled);
        count_type_ll.setEnabled(enabled);
    }

    private void updateProductImage(long productImageUid) {
        // Marks the uploaded cover image as the product's cover. Both success and failure of this
        // request end in notifyProductAdded.
        String tag = tagPrefix + "updateProductImages";
        String url = ApiConfig.baseUrl + "pos/v1/image/updateProductImage";
        HashMap<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("productImageUid", productImageUid);
        params.put("isCover", true);

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
        addPendingTag(tag);
    }

    private void guessProduct() {
        // Looks up product data for the typed barcode. The reply is handled under the guessProduct
        // tag, with a loading message shown meanwhile.
        String url = ApiConfig.buildUrl("auth/pad/productguess/get/");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("barcode", numberEt.getText().toString());

        String tag = tagPrefix + "guessProduct";
        ApiRequest apiRequest = new ApiRequest<>(url, params, SdkProductGuess.class, tag);
        ManagerApp.getRequestQueue().add(apiRequest);
        addPendingTag(tagPrefix + "guessProduct");
        showLoading(R.string.guess_product);
    }

    private void refreshColorSizeViews(int type) {
        ArrayList<SdkProductColorSize> colorSizes;
        ViewGroup viewGroup;
        // Type 1 redraws the color chips and any other value redraws the size chips, with one
        // inflated item per entry.
        if (type == 1) {
            colorSizes = colorList;
            viewGroup = colorPl;
        } else {
            colorSizes = sizeList;
            viewGroup = sizePl;
        }

        viewGroup.removeAllViews();

        for (SdkProductColorSize colorSize : colorSizes) {
            View colorSizeView = LayoutInflater.from(ProductAddActivity.this).inflate(R.layout.item_select_color_size, null);
            TextView textView = (TextView) colorSizeView.findViewById(R.id.colorSizeTv);
            textView.setText(colorSize.getName());
            viewGroup.addView(colorSizeView);
        }
    }

    private void addProducts(List<SdkProduct> products, Integer coverUnits) {
        // Add mode only: queries the sync API for the new uids before saving, with a loading
        // indicator shown. handleSyncResult then decides whether to submit.
        showLoading();
        List<Long> productUids = new ArrayList<>();
        for (SdkProduct product : products) {
            productUids.add(product.getUid());
        }

        ProductSyncApi.INSTANCE.queryByProductUids(productUids)
                .onSuccess(data -> handleSyncResult(coverUnits, data))
                .onError(error -> onSubmitError(error));
    }

    private void handleSyncResult(Integer coverUnits, ApiRespondData apiData) {
        hideLoading();

        // Sync results are stored locally first. Any SyncProduct result with rows means a product
        // with one of these uids already exists, and the save stops with a duplicate warning. No
        // results, or a failed query, still lead to a submit of productsToSave.
        if (apiData.isSuccess()) {
            List<SyncDefinitionItemExecuteResult> executeResults = ((SyncData) apiData.getResult()).getSyncDefinitionItemExecuteResults();
            if (CollectionUtils.isNotEmpty(executeResults)) {
                ProductSyncApi.INSTANCE.persistSyncResults(executeResults);

                boolean hasRepeat = false;
                for (SyncDefinitionItemExecuteResult executeResult : executeResults) {
                    if (SyncProduct.class.getSimpleName().equals(executeResult.getEntityName())
                            && CollectionUtils.isNotEmpty(executeResult.getResult().getRowResults())) {
                        hasRepeat = true;
                        break;
                    }
                }

                if (hasRepeat) {
                    showWarning(R.string.has_same_barcode_product);
                } else {
                    submitProducts(productsToSave, coverUnits);
                }
            } else {
                submitProducts(productsToSave, coverUnits);
            }
        } else {
            submitProducts(productsToSave, coverUnits);
        }
    }

    private void onSubmitError(VolleyError error) {
        hideLoading();
        // A null error gets the generic network warning.
        if (error == null) {
            showWarning(R.string.net_error_warning);
        } else {
            showWarning(error.getMessage());
        }
    }

    private void onFixedProductChecked(CompoundButton buttonView, boolean isChecked) {
        // These label updaters are attached to the food industry checkboxes in onCreate.
        fixedProductTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
    }

    private void onNeedWeighingChecked(CompoundButton buttonView, boolean isChecked) {
        needWeighingTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
    }

    private void onPriceNowChecked(CompoundButton buttonView, boolean isChecked) {
        priceNowTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
    }

    private void onNoStockChecked(CompoundButton buttonView, boolean isChecked) {
        noStockTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
    }

    private void onHideInPosChecked(CompoundButton buttonView, boolean isChecked) {
        hideInPosTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
    }

    private void onHideInKioskChecked(CompoundButton buttonView, boolean isChecked) {
        hideInSelfServiceKioskTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
    }

    private void onGiftChecked(CompoundButton buttonView, boolean isChecked) {
        giftProductTv.setText(isChecked ? R.string.switch_on : R.string.switch_off);
    }

    private void fillFromProduct() {
        // Copies the edited product into the form, with the guard keeping the barcode from
        // starting a guess. PLU, scale and count type follow the common attribute, and kitchen
        // printers come from the first category row. The food flags come from the product and its
        // option row.
        skipNextBarcodeWatch = true;
        numberEt.setText(product.getBarcode());
        numberEt.setSelection(numberEt.getText().length());
        generateBarcode.setVisibility(View.GONE);
        generateGoodsNo.setVisibility(View.GONE);

        // A null points flag counts as joined.
        pointCb.setChecked(product.getIsPoint() == null || product.getIsPoint().intValue() == 1);

        nameEt.setText(product.getName());

        SdkCategory category = product.getSdkCategory();

        if (category != null) {
            categoryOption = new SdkCategoryOption();
            categoryOption.setCategoryUid(product.getCategoryUid());
            categoryOption.setSdkCategory(category);
            categoryTv.setText(category.getName());
        }

        BigDecimal sellPrice = product.getSellPrice();
        if (sellPrice != null) {
            priceEt.setText(NumberUtil2.formatAmount(sellPrice));
        }

        BigDecimal buyPrice = product.getBuyPrice();
        if (buyPrice != null) {
            buyPriceEt.setText(NumberUtil2.formatAmount(buyPrice));
        }

        BigDecimal stock = product.getStock();
        if (stock != null) {
            stockEt.setText(NumberUtil2.formatStock(stock, "0", 3));
        }

        extCb.setChecked(true);
        enableCb.setChecked(product.getEnable() == 1);
        discountCb.setChecked(product.getIsCustomerDiscount() == 1);
        weightCb.setChecked(product.isWeighting());


        BigDecimal sellPrice2 = product.getSellPrice2();
        if (sellPrice2 != null) {
            wholesalePriceEt.setText(NumberUtil2.formatAmount(sellPrice2));
        }

        BigDecimal customerPrice = product.getCustomerPrice();
        if (customerPrice != null) {
            customerPriceEt.setText(NumberUtil2.formatAmount(customerPrice));
        }


        if (product.getPinyin() != null) {
            pinyinEt.setText(product.getPinyin());
        }

        supplier = product.getSdkSupplier();
        if (supplier != null) {
            supplyTv.setText(supplier.getName());
        }

        String productionDate = product.getProductionDate();
        if (productionDate != null) {
            mfgDateTv.setText(productionDate);

            int shelfLife = product.getShelfLife();
            if (shelfLife > 0) {
                // The expiry date is derived, not stored: production date plus shelfLife days. A
                // shelf life of zero or less shows no expiry.
                String expiryDate = DateUtil.addDays(productionDate, shelfLife);
                if (expiryDate != null) {
                    expDateTv.setText(expiryDate);
                }
            }
        }

        BigDecimal maxStock = product.getMaxStock();
        if (maxStock != null) {
            stockMaxEt.setText(NumberUtil2.formatDecimal(maxStock));
        }

        BigDecimal minStock = product.getMinStock();
        if (minStock != null) {

            stockMinEt.setText(NumberUtil2.formatDecimal(minStock));
        }

        String desc = product.getDescription();
        if (desc != null) {
            descEt.setText(desc);
        }

        if ("1".equals(product.getAttribute8())) {
            loadSpuImage();
        } else {
            loadProductImage();
        }

        SdkProductUnit unit = product.getBaseUnit();
        if (unit != null) {
            unitTv.setText(unit.getSyncProductUnit().getName());
        }

        SyncProductCommonAttribute pca = product.getProductCommonAttribute();
        if (pca != null) {
            String pluCode = pca.getPluCode();

            codeEt.setText(pluCode);
            if (pca.getIsBarcodeScale() != null) {
                barcodeScaleCb.setChecked(pca.getIsBarcodeScale().intValue() == 1);
            }

            // When the scale flag was never stored but a PLU exists, a barcode of exactly the PLU
            // length (5 or 7, by the five-digit setting) marks the product as a scale item.
            if (!TextUtils.isEmpty(pluCode) && pca.getIsBarcodeScale() == null) {
                if (AppConfig.isFiveDigitPlu() && product.getBarcode().length() == 5) {
                    barcodeScaleCb.setChecked(true);
                }

                if (!AppConfig.isFiveDigitPlu() && product.getBarcode().length() == 7) {
                    barcodeScaleCb.setChecked(true);
                }
            }
        }

        if (product.isCounting()) {
            countType = 1;
        } else {
            countType = 0;
        }

        if (FeatureSwitch.isFreshMode()) {
            // In fresh mode the type tiles and the weighing box follow the stored flags.
            setProductType(resolveProductType(product.isWeighting(), product.isCounting()), true);
        }

        if (barcodeScaleCb.isChecked()) {
            count_type_tv.setText(countTypeNames[countType]);
        } else {
            count_type_tv.setText("");
        }

        goodsNoEt.setText(product.getAttribute4());

        if (AppConfig.kitchenMode == 1 || AppConfig.kitchenMode == 6) {
            // Matrix products keep the color name in attribute1, so only single products read it
            // as the label print flag y.
            if (!"1".equals(product.getAttribute8())) {
                labelPrintCb.setChecked("y".equals(product.getAttribute1()));
            }
        }

        // Printer uids stored on the first category row are matched to local printers. Uids with
        // no matching local printer are dropped from the selection.
        List<SyncCate> categories = CategoryDao.getInstance().queryWithLimit("productUid=?", new String[]{product.getUid() + ""}, "1");
        if (categories.size() > 0) {
            String printerUids = categories.get(0).getPrinterUids();
            if (!TextUtils.isEmpty(printerUids)) {
                String[] printUidArr = printerUids.split(",");
                for (int i = 0; i < printUidArr.length; i++) {
                    for (LocalUserPrinter printer : AppConfig2.localUserPrinters) {
                        if (Long.parseLong(printUidArr[i]) == printer.getUserPrinter().getUid()) {
                            kitchenPrinters.add(new SelectValue(printer.getUserPrinter().getName(), printer.getUserPrinter().getUid()));
                        }
                    }
                }
            }

            StringBuilder printerUidsBuilder = new StringBuilder();
            for (int i = 0; i < kitchenPrinters.size(); i++) {
                printerUidsBuilder.append(kitchenPrinters.get(i).getValue());
                if (i != kitchenPrinters.size() - 1) {
                    printerUidsBuilder.append(",");
                }
            }
            kitchenPrinterTv.setText(printerUidsBuilder.toString());
        }

        if (product.isDisableDiscountProduct()) {
            fixedProductCb.setChecked(true);
        }

        if (product.isWeighting()) {
            needWeighingCb.setChecked(true);
        }

        if (product.isCurrentProduct()) {
            priceNowCb.setChecked(true);
        }

        if (product.getNoStock() == 1) {
            noStockCb.setChecked(true);
        }

        List<SyncProductOption> syncProductOptions = ProductOptionManager.getInstance().query("productUid=?", new String[]{String.valueOf(product.getUid())});
        if (CollectionUtils.isNotEmpty(syncProductOptions)) {
            SyncProductOption option = syncProductOptions.get(0);
            // The hide flags come from the first option row of the product.
            if (option.getHideFromEShop().intValue() == 1) {
                hideInPosCb.setChecked(true);
            }
            if (option.getHideFromSelfService().intValue() == 1) {
                hideInSelfServiceKioskCb.setChecked(true);
            }
        }

        if (product.getIsGift() == 1) {
            giftProductCb.setChecked(true);
        }
    }

    // 类目无默认设置时沿用父级类目的设置
    private void applyCategoryDefaults(SdkCategoryOption option) {
        // Runs only for food industry settings and a real category. If the category's first
        // default setting row has defaults, all seven flags are reset and those set to 1 are
        // checked. Otherwise the search moves to the parent category, recursively, until one has
        // defaults or no parent is found.
        if (option.getSdkCategory() != null && (FeatureSwitch.isFoodIndustry() || FeatureSwitch.isFoodExtOn())) {
            List<SyncCategoryDefaultSetting> categoryDefaultSettings = CategoryDefaultDao.INSTANCE.query("categoryUid=?", new String[]{String.valueOf(option.getSdkCategory().getUid())});
            if (CollectionUtils.isNotEmpty(categoryDefaultSettings) && categoryDefaultSettings.get(0).hasDefaultSetting()) {
                extCb.setChecked(true);
                fixedProductCb.setChecked(false);
                needWeighingCb.setChecked(false);
                priceNowCb.setChecked(false);
                noStockCb.setChecked(false);
                hideInPosCb.setChecked(false);
                hideInSelfServiceKioskCb.setChecked(false);
                giftProductCb.setChecked(false);

                SyncCategoryDefaultSetting categoryDefaultSetting = categoryDefaultSettings.get(0);
                if (categoryDefaultSetting.getIsFixedProduct() == 1) {
                    fixedProductCb.setChecked(true);
                }
                if (categoryDefaultSetting.getIsNeedWeighing() == 1) {
                    needWeighingCb.setChecked(true);
                }
                if (categoryDefaultSetting.getIsPriceNow() == 1) {
                    priceNowCb.setChecked(true);
                }
                if (categoryDefaultSetting.getIsNoStock() == 1) {
                    noStockCb.setChecked(true);
                }
                if (categoryDefaultSetting.getIsHideInPos() == 1) {
                    hideInPosCb.setChecked(true);
                }
                if (categoryDefaultSetting.getIsHideInSelfServiceKiosk() == 1) {
                    hideInSelfServiceKioskCb.setChecked(true);
                }
                if (categoryDefaultSetting.getIsGiftProduct() == 1) {
                    giftProductCb.setChecked(true);
                }
            } else {
                SdkCategoryOption parentOption = CategoryRepository.getInstance().findParentOption(option.getSdkCategory().getUid());
                if (parentOption != null) {
                    applyCategoryDefaults(parentOption);
                }
            }
        }
    }

    private boolean checkInputs() {
        // Uses &= instead of &&, so every validator runs and marks its own field even after an
        // earlier failure. Single mode requires barcode, sell price and buy price, and checks
        // stock only when filled; matrix mode requires the goods number. Extended fields are
        // checked only when extended info is on and the field is not empty, and the name is always
        // checked.
        boolean result = true;
        if (singleRb.isChecked()) {
            result &= numberEt.testValidity();
            AppLog.info("checkResult = " + result);
            result &= priceEt.testValidity();
            AppLog.info("checkResult = " + result);
            result &= buyPriceEt.testValidity();
            AppLog.info("checkResult = " + result);

            if (stockEt.length() > 0) {
                result &= stockEt.testValidity();
            }
        } else {
            result &= goodsNoEt.testValidity();
        }
        AppLog.info("checkResult = " + result);

        if (extCb.isChecked()) {
            if (wholesalePriceEt.length() > 0) {
                result &= wholesalePriceEt.testValidity();
                AppLog.info("checkResult = " + result);

            }

            if (customerPriceEt.length() > 0) {
                result &= customerPriceEt.testValidity();
                AppLog.info("checkResult = " + result);
            }


            if (pinyinEt.length() > 0) {
                result &= pinyinEt.testValidity();
                AppLog.info("checkResult = " + result);
            }


            if (stockMaxEt.length() > 0) {
                result &= stockMaxEt.testValidity();
                AppLog.info("checkResult = " + result);
            }


            if (stockMinEt.length() > 0) {
                result &= stockMinEt.testValidity();
                AppLog.info("checkResult = " + result);
            }


            if (descEt.length() > 0) {
                result &= descEt.testValidity();
                AppLog.info("checkResult = " + result);
            }

        }
        if (!ProductUtils.isNameValid(nameEt)) {
            nameEt.setError(getString(R.string.product_add_name_warning_new));
            result = false;
        }
        return result;
    }

    private void putAttributeMapping(Map<Long, SdkProductAttributeMapping> mappingMap, long productUid, Long attributeUid, boolean checked) {
        // Ignores a null or non-positive attribute uid. Any existing mapping for the attribute is
        // removed first. An unchecked flag therefore drops it, and a checked one adds a new
        // mapping without a suggest value.
        if (attributeUid == null || attributeUid <= 0) {
            return;
        }

        mappingMap.remove(attributeUid);
        if (!checked) {
            return;
        }

        SdkProductAttributeMapping mapping = new SdkProductAttributeMapping();
        mapping.setProductUid(productUid);
        mapping.setProductAttributeUid(attributeUid);
        mappingMap.put(attributeUid, mapping);
    }

    private Long findAttributeUid(String group, String attributeName) {
        // Returns the uid of the first attribute with this group and name, or null when there is
        // none.
        ArrayList<SdkProductAttribute> attributes = AttributeDao.getInstance()
                .query("attributeGroup=? AND attributeName=?", new String[]{group, attributeName});
        if (CollectionUtils.isNotEmpty(attributes)) {
            return attributes.get(0).getUid();
        }
        return null;
    }

    private void applyAttributeMappings(SdkProduct product) {
        // Merges mappings keyed by attribute uid. Stored rows go in first, then the mappings
        // already on the product, which replace stored ones for the same attribute. Last come the
        // two checkbox attributes, when the food section is visible and extended info is on. The
        // merged result replaces the product's list, and LinkedHashMap keeps first-insertion order
        // for keys that get replaced.
        if (product != null && (FeatureSwitch.isFoodIndustry() || FeatureSwitch.isFoodExtOn())) {
            LinkedHashMap<Long, SdkProductAttributeMapping> mappingMap = new LinkedHashMap<>();
            // A new product with uid 0 has no stored rows to read.
            if (product.getUid() > 0) {
                addAttributeMappings(mappingMap, ProductAttributeMappingDao.getInstance().query("productUid=?", new String[]{"" + product.getUid()}), product.getUid());
            }
            addAttributeMappings(mappingMap, product.getProductAttributeMappings(), product.getUid());
            if (extCb.isChecked() && industryFoodExtSettingLl.getVisibility() == View.VISIBLE) {
                Long disableEntireDiscountUid = findAttributeUid("priceChanging", "disableEntireDiscount");
                Long isCurrentUid = findAttributeUid("priceChanging", "isCurrent");
                putAttributeMapping(mappingMap, product.getUid(), disableEntireDiscountUid, fixedProductCb.isChecked());
                putAttributeMapping(mappingMap, product.getUid(), isCurrentUid, priceNowCb.isChecked());
            }
            product.setProductAttributeMappings(new ArrayList<>(mappingMap.values()));
        }
    }

    private void uploadAllBarcodeImages() {
        // Queues one upload per picked path at once. Replies arrive independently, and
        // onHttpResponse counts them down by removing the head of pickedImagePaths.
        String barcode = numberEt.getText().toString();
        for (String path : pickedImagePaths) {
            uploadBarcodeImage(barcode, path);
        }
    }

    private void submitProducts(List<SdkProduct> products, Integer coverUnits) {
        // Posts the products to insertorupdate with coverUnits (null or 1) and the logged-in
        // cashier's uid; the food flag asks to cover product attributes too. The reply comes back
        // under the add_product tag, and a loading dialog keyed by that tag shows add or edit
        // text.
        String url = ApiConfig.buildUrl("auth/pad/products/insertorupdate/");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("sdkProducts", products);
        params.put("coverUnits", coverUnits);
        params.put("cashierUid", AppState.cashierData.getLoginCashier().getUid());
        if (FeatureSwitch.isFoodIndustry() || FeatureSwitch.isFoodExtOn()) {
            params.put("coverProductAttributes", 1);
        }
        String tag = tagPrefix + "add_product";
        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        ManagerApp.getRequestQueue().add(request);
        addPendingTag(tag);

        String str = ResourceHelper.getString(R.string.add_product_ing);
        loadingDialog = LoadingDialog.newInstance(tag, editMode ? ResourceHelper.getString(R.string.edit_product_ing) : str);

        loadingDialog.show(ProductAddActivity.this);

    }

    private void uploadColorImage(SdkProductImageUpload uploadModel) {
        // Counts one pending upload down on success or error, and keeps only successful uploads.
        // Whichever callback brings the count to 0 sends the image list, so one failure does not
        // block the rest.
        ProductSyncApi.INSTANCE.uploadImage(uploadModel.getSavePath(), uploadModel.getPath(), new ApiCallback() {
            @Override
            public void success(ApiRespondData apiData) {
                pendingColorImageUploads.decrementAndGet();
                if (apiData.isSuccess()) {
                    uploadedColorImages.add(uploadModel);
                }

                if (pendingColorImageUploads.get() == 0) {
                    uploadColorImages(uploadedColorImages);
                }
            }

            @Override
            public void error(ApiRespondData apiData) {
                pendingColorImageUploads.decrementAndGet();
                if (pendingColorImageUploads.get() == 0) {
                    uploadColorImages(uploadedColorImages);
                }
            }
        });
    }

    private void uploadColorImages(ArrayList<SdkProductImageUpload> uploadModels) {
        // Builds the full image list for the matrix. Each existing color image is re-sent once for
        // every local row with the same path, keeping that row's uid and product uid. Each new
        // upload of a color is then given to every product of that color: color R with sizes S and
        // M and two new images adds four image rows. An empty list just reports success.
        ArrayList<SdkProductImage> productImages = new ArrayList<>();

        Map<String, List<ColorSizeProduct>> colorNumberSizeProductMap = new HashMap<>();

        // Groups the matrix products by color number.
        for (ColorSizeProduct colorSizeProduct : colorSizeProducts) {
            List<ColorSizeProduct> sizeProducts = colorNumberSizeProductMap.get(colorSizeProduct.getColorNumber());
            if (sizeProducts == null) {
                sizeProducts = new ArrayList<>();
            }

            sizeProducts.add(colorSizeProduct);
            colorNumberSizeProductMap.put(colorSizeProduct.getColorNumber(), sizeProducts);
        }

        // 追加已有颜色的图片
        for (SdkProductColorSize colorSize : colorList) {
            List<SdkProductImage> existImages = colorSize.getExistImages();

            for (SdkProductImage productImage : existImages) {
                List<SdkProductImage> productImages_ = ProductImageManager.getInstance().query("path=?", new String[]{productImage.getPath()});
                for (SdkProductImage productImage_ : productImages_) {
                    SdkProductImage sdkProductImage = new SdkProductImage();
                    sdkProductImage.setPath(productImage.getPath());
                    sdkProductImage.setIsCover(productImage.getIsCover());
                    sdkProductImage.setUid(productImage_.getUid());
                    sdkProductImage.setProductUid(productImage_.getProductUid());
                    productImages.add(sdkProductImage);
                }
            }
        }

        //追加新加的
        Set<String> keys = colorNumberSizeProductMap.keySet();

        for (String key : keys) {
            List<ColorSizeProduct> sizeProducts = colorNumberSizeProductMap.get(key);

            List<SdkProductImageUpload> uploadModels_ = new ArrayList<>();

            for (SdkProductImageUpload uploadModel_ : uploadModels) {
                if (uploadModel_.getColorNumber().equals(key)) {
                    uploadModels_.add(uploadModel_);
                }
            }

            for (ColorSizeProduct colorSizeProduct : sizeProducts) {
                for (SdkProductImageUpload uploadModel_ : uploadModels_) {
                    SdkProductImage productImage = new SdkProductImage();
                    productImage.setProductUid(colorSizeProduct.getSdkProduct().getUid());
                    productImage.setPath(uploadModel_.getSavePath());
                    productImage.setIsCover(uploadModel_.getIsCover());
                    productImages.add(productImage);
                }
            }
        }

        if (CollectionUtils.isNotEmpty(productImages)) {
            ProductSyncApi.INSTANCE.updateProductImages(productImages, new ApiCallback() {
                @Override
                public void error(ApiRespondData a) {
                    String msg = a.getMessage();
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.net_error_warning);
                    }
                    showWarning(msg);
                    notifyProductAdded();
                }

                @Override
                public void success(ApiRespondData a) {
                    notifyProductAdded();
                }
            });
        } else {
            notifyProductAdded();
        }
    }

    private void notifyProductAdded() {
        // Posts a success LoadingEvent under the add_product tag, carrying the add or edit
        // message.
        String tag = tagPrefix + "add_product";
        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tag);
        loadingEvent.setStatus(1);
        loadingEvent.setType(0);

        if (editMode) {
            loadingEvent.setMsg(ResourceHelper.getString(R.string.product_edit_success));
        } else {
            loadingEvent.setMsg(ResourceHelper.getString(R.string.add_product_success));
        }

        BusProvider.getInstance().post(loadingEvent);
    }

    private void uploadBarcodeImage(String barcode, String path) {

        // Uploads one file as the multipart part uploadImage. The barcode and account go in the
        // query string, and the barcode again in the parameters. The reply is handled in
        // onHttpResponse under the uploadImage tag.
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/image/sendproductimage");
        String otherParamsStr = "barcode=" + barcode + "&account=" + AppState.sdkUser.getAccount();
        String uploadUrl = url + "?" + otherParamsStr;
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("barcode", barcode);

        String tag = tagPrefix + "uploadImage";
        FileUploadRequest request = new FileUploadRequest<>(uploadUrl, params, EditProductImageResponse.class, tag, otherParamsStr);
        request.setFileInfo("uploadImage", "uploadImage.jpg", path, "image/jpg");

        ManagerApp.getRequestQueue().add(request);
        addPendingTag(tag);
    }

    private void saveSingleProduct() {
        // Validates the form, builds one SdkProduct from it and sends it. A new product goes first
        // through the uid check in addProducts; an edited one goes straight to submitProducts.
        // Each failed check shows a warning and stops before any request.
        if (!checkInputs()) {
            return;
        }

        String pluCode = getPluCode();
        boolean scale = needsPluCode(pluCode);

        long productUid = 0;
        String barcode = numberEt.getText().toString();
        //判断条码是否存在
        if (!editMode) {
            // An enabled product with this barcode blocks the save. A disabled one lends its uid,
            // so the save updates that stored row instead of creating another.
            SdkProduct checkProduct = ProductDao2.getInstance().findOne("barcode=?", new String[]{barcode});
            if (checkProduct != null) {
                if (checkProduct.getEnable() == 1) {

                    showWarning(R.string.has_same_barcode_product);
                    return;
                } else {
                    productUid = checkProduct.getUid();
                }
            }
        }


        if (categoryOption == null) {

            showWarning(R.string.select_category_first);

            return;
        }

        // An expiry date needs a production date that is not after it. The dates are compared as
        // text, which follows date order only while both use the same zero-padded layout.
        if (expDateTv.length() > 0) {
            if (mfgDateTv.length() == 0) {

                showWarning(R.string.set_mfg_date_first);

                return;
            }

            if (expDateTv.getText().toString().compareTo(mfgDateTv.getText().toString()) < 0) {

                showWarning(R.string.exp_less_than_mfg);

                return;
            }
        }

        // Scale items need a barcode that passes the PLU check, and a PLU code.
        if (scale) {
            String errorMsg = ScaleUtil.checkPluCode(barcode);
            if (!TextUtils.isEmpty(errorMsg)) {
                showWarning(errorMsg);
                return;
            }

            if (TextUtils.isEmpty(pluCode)) {
                showWarning(R.string.barcode_scale_plu_no_null);
                return;
            }
        }


        // Holds the product from before this call. In edit mode it is the same object as product.
        // In add mode it is null on the first attempt, or the object built by an earlier attempt,
        // whose attributes are copied into the new one below.
        SdkProduct primitiveBaseProduct = product;


        SdkProduct.ProductSetting productSetting = new SdkProduct.ProductSetting();

        productSetting.setIsWeighing(weightCb.isChecked() ? 1 : 0);

        // Fresh mode takes counting from the product type. Otherwise the chosen count type applies
        // only while its row is visible and enabled.
        if (FeatureSwitch.isFreshMode()) {
            productSetting.setIsCounting(productType == PRODUCT_TYPE_COUNT ? 1 : 0);
        } else {
            if (count_type_ll.getVisibility() == View.VISIBLE && count_type_ll.isEnabled()) {
                productSetting.setIsCounting(countType);
            } else {
                productSetting.setIsCounting(0);
            }
        }

        if (editMode) {
            // Edit mode keeps the label printer uids already stored on the product's first
            // category row.
            List<SyncCate> categories = CategoryDao.getInstance().queryWithLimit("productUid=?", new String[]{product.getUid() + ""}, "1");
            if (categories.size() > 0) {
                String printerUids = categories.get(0).getLabelPrinterUids();
                if (!TextUtils.isEmpty(printerUids)) {
                    String[] printerUidArr = printerUids.split(",");
                    Long[] printerUidLong = new Long[printerUidArr.length];
                    for (int i = 0; i < printerUidArr.length; i++) {
                        printerUidLong[i] = Long.parseLong(printerUidArr[i]);
                    }
                    productSetting.setLabelPrinterUids(printerUidLong);
                }
            }
        }

        // Kitchen printers come from the current selection, read by uid.
        Long[] printerUidLong = new Long[kitchenPrinters.size()];
        for (int i = 0; i < kitchenPrinters.size(); i++) {
            printerUidLong[i] = kitchenPrinters.get(i).getUid();
        }
        productSetting.setPrinterUids(printerUidLong);

        if (!editMode) {
            if (productUid <= 0) {
                // A new product's uid is derived from its barcode, unless a disabled product lent
                // its uid.
                productUid = NumberUtil2.toUid(barcode);
            }

            product = new SdkProduct(productUid);
        }

        BigDecimal sellPrice = NumberUtil2.toBigDecimal(priceEt.getText().toString());

        // With either price cap feature on, an edited sell price above the limit that
        // ProductTagGroupDao returns for the product is refused.
        if (editMode &&
                (FeatureSwitch.isPriceCapped() || FeatureSwitch.isPriceCappedAlt())
                && sellPrice.compareTo(ProductTagGroupDao.getInstance().getMaxPriceLimit(product.getUid())) > 0) {
            showWarning(R.string.product_price_exceed);
            return;
        }

        BigDecimal buyPrice = NumberUtil2.toBigDecimal(buyPriceEt.getText().toString());
        BigDecimal stock = NumberUtil2.toBigDecimal(stockEt.getText().toString());

        if (primitiveBaseProduct != null) {
            primitiveBaseProduct.copyAttributes(product);
        }

        product.setBarcode(barcode);
        product.setName(nameEt.getText().toString());
        product.setSdkCategory(categoryOption.getSdkCategory());
        product.setSellPrice(sellPrice);
        product.setBuyPrice(buyPrice);
        product.setStock(stock);
        // Customer discount defaults to 1 and is overridden below only when extended info is on.
        product.setIsCustomerDiscount(1);
        product.setEnable(enableCb.isChecked() ? 1 : 0);

        if (pinyinEt.length() > 0) {


            product.setPinyin(pinyinEt.getText().toString());
        }

        Integer coverUnits = null;

        if (extCb.isChecked()) {
            // An empty member price falls back to the sell price.
            product.setIsCustomerDiscount(discountCb.isChecked() ? 1 : 0);
            if (customerPriceEt.length() > 0) {
                product.setCustomerPrice(NumberUtil2.toBigDecimal(customerPriceEt.getText().toString()));
            } else {
                product.setCustomerPrice(product.getSellPrice());
            }


            if (mfgDateTv.length() > 0) {
                product.setProductionDate(mfgDateTv.getText().toString());
            }

            if (expDateTv.length() > 0) {
                String mfgDate = mfgDateTv.getText().toString();
                String expDate = expDateTv.getText().toString();

                try {
                    // Shelf life is stored as the day count between production and expiry; a parse
                    // failure leaves it unset.
                    int shelfLife = DateUtil.daysBetween(mfgDate, expDate);
                    product.setShelfLife(shelfLife);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (stockMaxEt.length() > 0) {
                product.setMaxStock(NumberUtil2.toBigDecimal(stockMaxEt.getText().toString()));
            }

            if (stockMinEt.length() > 0) {
                product.setMinStock(NumberUtil2.toBigDecimal(stockMinEt.getText().toString()));
            }

            product.setDescription(descEt.length() > 0 ? descEt.getText().toString() : "");
            product.setSdkSupplier(supplier);

            product.setSellPrice2(NumberUtil2.toBigDecimal(wholesalePriceEt.getText().toString()));

            product.setPrintProductSetting(productSetting);

            product.setIsPoint(pointCb.isChecked() ? 1 : 0);

            // A chosen unit replaces the unit list. coverUnits becomes 1 only when the product
            // already had a base unit.
            if (productUnit != null) {
                if (product.getBaseUnit() != null) {
                    coverUnits = 1;
                }
                ProductUnitDto productUnitDto = new ProductUnitDto();
                product.setProductUnits(productUnitDto.getBaseProductUnitDtoList(product, productUnit));
            }

            // With the food section shown, the need-weighing box overrides the weighing flag taken
            // from weightCb. A product option row is created on demand to carry the two hide
            // flags.
            if (industryFoodExtSettingLl.getVisibility() == View.VISIBLE) {
                product.getPrintProductSetting().setIsWeighing(needWeighingCb.isChecked() ? 1 : 0);
                product.setNoStock(noStockCb.isChecked() ? 1 : 0);
                if (product.getProductOption() == null) {
                    SyncProductOption productOption = new SyncProductOption();
                    productOption.setProductUid(product.getUid());
                    productOption.setUserId(AppState.valririoAccount.getUserId());
                    product.setProductOption(productOption);
                }

                product.getProductOption().setHideFromEShop(hideInPosCb.isChecked() ? 1 : 0);
                product.getProductOption().setHideFromSelfService(hideInSelfServiceKioskCb.isChecked() ? 1 : 0);

                product.setIsGift(giftProductCb.isChecked() ? 1 : 0);
            }
        } else {
            // Without extended info, the member price equals the sell price and points are on.
            // Fresh mode still stores the print setting so weighing and counting are kept.
            product.setCustomerPrice(product.getSellPrice());
            product.setIsPoint(1);

            if (FeatureSwitch.isFreshMode()) {
                product.setPrintProductSetting(productSetting);
            }
        }

        // Attribute mappings are merged before the timestamps and PLU data are set.
        applyAttributeMappings(product);

        if (!editMode) {
            product.setCreatedDatetime(DateUtil.getDateTimeStr());
        } else {
            product.setUpdatedDatetime(DateUtil.getDateTimeStr());
        }

        SyncProductCommonAttribute pca = product.getProductCommonAttribute();

        if (pca == null) {
            pca = new SyncProductCommonAttribute();
        }

        // The common attribute is created when missing. PLU and scale flag are always written; the
        // newly mark is set only for new products, and only when that setting is positive.
        pca.setPluCode(pluCode);
        pca.setIsBarcodeScale(scale ? 1 : 0);
        if (!editMode && AppConfig.newlyMarkSetting > 0) {
            pca.setIsNewly(1);
        }
        product.setProductCommonAttribute(pca);

        // The label print flag goes into attribute1 as y or n only while the printer section is
        // shown.
        if (printerLl.getVisibility() == View.VISIBLE) {
            if (labelPrintCb.isChecked()) {
                product.setAttribute1("y");
            } else {
                product.setAttribute1("n");
            }
        }

        productsToSave = new ArrayList<>(1);
        productsToSave.add(product);

        if (!editMode) {
            addProducts(productsToSave, coverUnits);
        } else {
            submitProducts(productsToSave, coverUnits);
        }
    }

    private void saveColorSizeProducts() {
        // Follows the same checks as saveSingleProduct, applied to every matrix item: category,
        // dates, at least one color and one size, and a sell and buy price on each item from the
        // price and stock screen.
        if (!checkInputs()) {
            return;
        }

        if (categoryOption == null) {

            showWarning(R.string.select_category_first);

            return;
        }

        if (expDateTv.length() > 0) {
            if (mfgDateTv.length() == 0) {

                showWarning(R.string.set_mfg_date_first);

                return;
            }

            if (expDateTv.getText().toString().compareTo(mfgDateTv.getText().toString()) < 0) {

                showWarning(R.string.exp_less_than_mfg);

                return;
            }
        }

        if (colorList.isEmpty()) {

            showWarning(R.string.select_color_first);

            return;
        }

        if (sizeList.isEmpty()) {

            showWarning(R.string.select_size_first);

            return;
        }

        for (int i = 0; i < colorSizeProducts.size(); i++) {
            SdkProduct sdkProduct = colorSizeProducts.get(i).getSdkProduct();
            BigDecimal sellPrice = sdkProduct.getSellPrice();
            BigDecimal buyPrice = sdkProduct.getBuyPrice();
            if (sellPrice == null) {
                showWarning(R.string.product_add_sell_price_hint);
                return;
            }
            if (buyPrice == null) {
                showWarning(R.string.product_add_buy_price_hint);
                return;
            }
        }

        productsToSave = new ArrayList<>(colorSizeProducts.size());

        HashMap<String, ColorSizeProduct> barcodeCsp = new HashMap<>();
        boolean hasBarcodeExist = false;
        boolean hasBarcodeRepeat = false;

        // Only items with a default barcode, which are new pairs, are checked. A barcode already
        // stored locally, or used twice in this batch, flags the item, and for repeats both items.
        // The flags are only read after the loop, so every item's fields are still filled in
        // first.
        for (int i = 0; i < colorSizeProducts.size(); i++) {
            ColorSizeProduct csp = colorSizeProducts.get(i);

            if (!TextUtils.isEmpty(csp.getDefaultBarcode())) {
                String barcode = csp.getSdkProduct().getBarcode();
                boolean barcodeExist = ProductDao2.getInstance().existsBarcode(barcode);

                if (barcodeExist) {
                    csp.setBarcodeExist(true);
                    hasBarcodeExist = true;
                }

                if (barcodeCsp.containsKey(barcode)) {
                    ColorSizeProduct csp_ = barcodeCsp.get(barcode);
                    csp_.setBarcodeRepeat(true);
                    csp.setBarcodeRepeat(true);
                    hasBarcodeRepeat = true;
                } else {
                    csp.setBarcodeRepeat(false);
                    barcodeCsp.put(barcode, csp);
                }
            }

            SdkProduct product = csp.getSdkProduct();

            if (editMode) {
                boolean isExist = false;
                for (int j = 0; j < spuProducts.size(); j++) {
                    SdkProduct spuProduct = spuProducts.get(j);
                    if (product.getUid() == spuProduct.getUid()) {
                        isExist = true;
                        break;
                    }
                }
            }

            // For matrix items, counting comes only from the fresh product type; the count type
            // selector does not apply.
            SdkProduct.ProductSetting productSetting = new SdkProduct.ProductSetting();

            productSetting.setIsWeighing(weightCb.isChecked() ? 1 : 0);
            productSetting.setIsCounting(FeatureSwitch.isFreshMode() && productType == PRODUCT_TYPE_COUNT ? 1 : 0);

            // Edit mode keeps both kitchen and label printer uids from the item's first category
            // row. The current kitchen printer selection is not used for matrix items.
            if (editMode) {
                List<SyncCate> categories = CategoryDao.getInstance().query("productUid=?", new String[]{product.getUid() + ""});
                if (categories.size() > 0) {
                    String listPrinterUids = categories.get(0).getPrinterUids();
                    if (!TextUtils.isEmpty(listPrinterUids)) {
                        String[] listPrinterUidsArr = listPrinterUids.split(",");
                        Long[] printerUidLong = new Long[listPrinterUidsArr.length];
                        for (int k = 0; k < listPrinterUidsArr.length; k++) {
                            printerUidLong[k] = Long.parseLong(listPrinterUidsArr[k]);
                        }
                        productSetting.setPrinterUids(printerUidLong);
                    }

                    String labelPrinterUids = categories.get(0).getLabelPrinterUids();
                    if (!TextUtils.isEmpty(labelPrinterUids)) {
                        String[] printerUidArr = labelPrinterUids.split(",");
                        Long[] printerUidLong = new Long[printerUidArr.length];
                        for (int k = 0; k < printerUidArr.length; k++) {
                            printerUidLong[k] = Long.parseLong(printerUidArr[k]);
                        }
                        productSetting.setLabelPrinterUids(printerUidLong);
                    }
                }
            }

            product.setName(nameEt.getText().toString());
            product.setAttribute4(goodsNoEt.getText().toString());
            product.setAttribute5(goodsNoEt.getText().toString());
            product.setSdkCategory(categoryOption.getSdkCategory());
            product.setIsCustomerDiscount(1);
            product.setEnable(enableCb.isChecked() ? 1 : 0);

            if (extCb.isChecked()) {
                product.setIsCustomerDiscount(discountCb.isChecked() ? 1 : 0);
                if (customerPriceEt.length() > 0) {
                    product.setCustomerPrice(NumberUtil2.toBigDecimal(customerPriceEt.getText().toString()));
                } else {
                    product.setCustomerPrice(product.getSellPrice());
                }


                if (pinyinEt.length() > 0) {
                    product.setPinyin(pinyinEt.getText().toString());
                }

                if (mfgDateTv.length() > 0) {
                    product.setProductionDate(mfgDateTv.getText().toString());
                }

                if (expDateTv.length() > 0) {
                    String mfgDate = mfgDateTv.getText().toString();
                    String expDate = expDateTv.getText().toString();

                    try {
                        int shelfLife = DateUtil.daysBetween(mfgDate, expDate);
                        product.setShelfLife(shelfLife);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }

                if (stockMaxEt.length() > 0) {
                    product.setMaxStock(NumberUtil2.toBigDecimal(stockMaxEt.getText().toString()));
                }

                if (stockMinEt.length() > 0) {
                    product.setMinStock(NumberUtil2.toBigDecimal(stockMinEt.getText().toString()));
                }

                product.setDescription(descEt.length() > 0 ? descEt.getText().toString() : "");
                product.setSdkSupplier(supplier);

                product.setSellPrice2(NumberUtil2.toBigDecimal(wholesalePriceEt.getText().toString()));

                product.setPrintProductSetting(productSetting);

                product.setIsPoint(pointCb.isChecked() ? 1 : 0);
                if (productUnit != null) {
                    ProductUnitDto productUnitDto = new ProductUnitDto();
                    product.setProductUnits(productUnitDto.getBaseProductUnitDtoList(product, productUnit));
                }
            } else {
                product.setCustomerPrice(product.getSellPrice());
                product.setIsPoint(1);

                if (FeatureSwitch.isFreshMode()) {
                    product.setPrintProductSetting(productSetting);
                }
            }

            if (!editMode) {
                product.setCreatedDatetime(DateUtil.getDateTimeStr());
            } else {
                product.setUpdatedDatetime(DateUtil.getDateTimeStr());
            }

            // The PLU data is the same for every item of the matrix.
            String pluCode = getPluCode();
            boolean scale = needsPluCode(pluCode);

            SyncProductCommonAttribute pca = product.getProductCommonAttribute();

            if (pca == null) {
                pca = new SyncProductCommonAttribute();
            }

            pca.setPluCode(pluCode);
            pca.setIsBarcodeScale(scale ? 1 : 0);
            if (!editMode && AppConfig.newlyMarkSetting > 0) {
                pca.setIsNewly(1);
            }
            product.setProductCommonAttribute(pca);

            applyAttributeMappings(product);
            productsToSave.add(product);
        }

        // Any duplicate found above stops the whole batch with one warning.
        if (!hasBarcodeExist && !hasBarcodeRepeat) {
            Integer coverUnits = null;
            // Unit cover applies only in edit mode, and depends on the edited product's base unit.
            if (productUnit != null && editMode) {
                if (product.getBaseUnit() != null) {
                    coverUnits = 1;
                }
            }
            if (!editMode) {
                addProducts(productsToSave, coverUnits);
            } else {
                submitProducts(productsToSave, coverUnits);
            }
        } else {
            showWarning(R.string.has_same_barcode_product);
        }
    }

    private void deleteSpuImages() {
        // Deletes the removed SPU images by uid. Success continues with compression. Failure
        // closes the dialog and shows the network dialog in foreground or a warning otherwise,
        // which ends the chain.
        ArrayList<Long> productImageUids = new ArrayList<>();
        for (SdkProductSpuImage spuImage : deletedSpuImages) {
            productImageUids.add(spuImage.getUid());
        }

        ProductSyncApi.INSTANCE.deleteProductSpuImages(productImageUids, new ApiCallback() {
            @Override
            public void success(ApiRespondData a) {
                compressSpuImages();
            }

            @Override
            public void error(ApiRespondData apiData) {
                loadingDialog.dismissAllowingStateLoss();
                if (isForeground) {
                    NetWarningDialogFragment.newInstance().show(activityContext);
                } else {
                    showWarning(R.string.net_error_warning);
                }

            }
        });
    }

    // spu商品
    private AtomicInteger pendingSpuUploads;

    /**
     * SPU images whose upload succeeded in the current chain; compressSpuImages starts it empty.
     */
    private ArrayList<SdkProductSpuImage> newSpuImages = new ArrayList<>();

    // 颜色尺码商品
    private AtomicInteger pendingColorImageUploads;

    /**
     * Color image uploads that succeeded in the current chain; uploadColorSizeImages starts it
     * empty.
     */
    private ArrayList<SdkProductImageUpload> uploadedColorImages = new ArrayList<>();

    /**
     * 删除媒体库中描述为 valririoCropCover 的图片
     */
    private void clearTempPictures() {
        // Looks up images by their description column and deletes each one by id. The cursor is
        // closed after the loop, and a null cursor is skipped.
        String[] projection = new String[]{MediaStore.Images.ImageColumns._ID};
        String[] args = new String[]{"valririoCropCover"};
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(uri, projection, MediaStore.Images.ImageColumns.DESCRIPTION + " = ?", args, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns._ID);
                    long imageId = cursor.getLong(columnIndex);
                    Uri imUri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId);
                    cr.delete(imUri, null, null);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
    }

    private void deleteColorImages() {
        // For each image removed from a color, every local row with the same path is deleted,
        // since a color image is stored once per size product. Success goes on to upload the new
        // color images; failure ends the chain.
        ArrayList<Long> productImageUids = new ArrayList<>();
        for (SdkProductColorSize colorProduct : colorList) {
            List<SdkProductImage> productImages = colorProduct.getDelImages();
            for (SdkProductImage productImage : productImages) {
                List<SdkProductImage> productImages_ = ProductImageManager.getInstance().query("path=?", new String[]{productImage.getPath()});
                for (SdkProductImage productImage_ : productImages_) {
                    productImageUids.add(productImage_.getUid());
                }
            }
        }

        ProductSyncApi.INSTANCE.deleteProductImages(productImageUids, new ApiCallback() {
            @Override
            public void success(ApiRespondData a) {
                uploadColorSizeImages();
            }

            @Override
            public void error(ApiRespondData apiData) {
                loadingDialog.dismissAllowingStateLoss();
                if (isForeground) {
                    NetWarningDialogFragment.newInstance().show(activityContext);
                } else {
                    showWarning(R.string.net_error_warning);
                }

            }
        });
    }

    private void rebuildColorSizeProducts() {
        // Rebuilds the matrix as colors times sizes, color first: colors R and B with sizes S and
        // M give RS, RM, BS, BM. A pair found in the old list by color and size number is kept
        // with its data, and a new pair is built fresh. Pairs no longer selected drop out, and an
        // empty color or size list leaves the matrix empty.
        List<ColorSizeProduct> colorSizeProductTemp = new ArrayList<>(colorSizeProducts);
        colorSizeProducts.clear();

        if (colorList.size() == 0 || sizeList.size() == 0) {
            return;
        }

        for (SdkProductColorSize newColor : colorList) {
            for (SdkProductColorSize newSize : sizeList) {
                ColorSizeProduct csp = null;
                for (int i = 0; i < colorSizeProductTemp.size(); i++) {
                    ColorSizeProduct csp_ = colorSizeProductTemp.get(i);
                    if (newColor.getNumber().equals(csp_.getColorNumber()) &&
                            newSize.getNumber().equals(csp_.getSizeNumber())) {
                        csp = csp_;
                        break;
                    }
                }

                if (csp != null) {
                    colorSizeProducts.add(csp);
                } else {
                    csp = buildColorSizeProduct(newColor, newSize);
                    colorSizeProducts.add(csp);
                }
            }
        }
    }

    private ColorSizeProduct buildColorSizeProduct(SdkProductColorSize color,
                                                   SdkProductColorSize size) {
        // Builds a new matrix item with a fresh uid. The color and size names go in attribute1 and
        // attribute2, the goods number in attribute4 and attribute5, and attribute8 is set to 1.
        // The barcode joins goods number, color number and size number, so A100, 01 and M give
        // A10001M.
        long uid = NumberUtil2.generateUid();

        ColorSizeProduct csp = new ColorSizeProduct();
        SdkProduct product = new SdkProduct(uid);
        product.setAttribute1(color.getName());
        product.setAttribute2(size.getName());
        String goodsNo = goodsNoEt.getText().toString();
        product.setAttribute4(goodsNo);
        product.setAttribute5(goodsNo);
        product.setAttribute8("1");
        product.setBarcode(goodsNo + color.getNumber() + size.getNumber());

        // No sell price is set until the price screen sets one, and saveColorSizeProducts enforces
        // that.
        product.setSellPrice(null);

        csp.setSdkProduct(product);
        csp.setColorNumber(color.getNumber());
        csp.setSizeNumber(size.getNumber());

        // A default barcode marks a new pair. It is set unless both color and size are marked not
        // removable, as loadColorSizeFromProducts marks those of stored items.
        if (!color.isUnRemove() || !size.isUnRemove()) {
            csp.setDefaultBarcode(product.getBarcode());
        }

        return csp;
    }

    private void addAttributeMappings(Map<Long, SdkProductAttributeMapping> mappingMap, List<SdkProductAttributeMapping> sourceMappings, long productUid) {
        // Copies valid mappings onto the given product uid with their suggest value; a later
        // mapping for the same attribute replaces an earlier one.
        if (CollectionUtils.isEmpty(sourceMappings)) {
            return;
        }

        for (SdkProductAttributeMapping source : sourceMappings) {
            if (source == null || source.getProductAttributeUid() <= 0) {
                continue;
            }

            SdkProductAttributeMapping mapping = new SdkProductAttributeMapping();
            mapping.setProductAttributeUid(source.getProductAttributeUid());
            mapping.setProductUid(productUid);
            mapping.setSuggest(source.getSuggest());

            mappingMap.put(mapping.getProductAttributeUid(), mapping);
        }
    }

    private void deleteOrUploadImages() {
        // Counts removed color images over all colors. Any removal means deletion runs first, then
        // the uploads.
        int delCount = 0;
        for (SdkProductColorSize color : colorList) {
            delCount = delCount + color.getDelImages().size();
        }

        if (delCount > 0) {
            deleteColorImages();
        } else {
            uploadColorSizeImages();
        }
    }

    private void compressSpuImages() {
        // Starts the SPU image chain with a pending count equal to the number of picked paths.
        // With no images at all, it skips to the color images. With only existing images, it sends
        // them in their new order. Otherwise each picked file is compressed, with files Luban
        // treats as under 100 KB left as they are, and then uploaded.
        newSpuImages = new ArrayList<>();
        pendingSpuUploads = new AtomicInteger(pickedImagePaths.size());

        if (CollectionUtils.isEmpty(existSpuImages) && CollectionUtils.isEmpty(pickedImagePaths)) {
            uploadColorSizeImages();
        } else if (CollectionUtils.isEmpty(pickedImagePaths)) {
            uploadSpuImages(newSpuImages);
        } else {
            // The loop index is captured per image, so the order index follows pick order, not
            // completion order.
            for (int i = 0; i < pickedImagePaths.size(); i++) {
                String path = pickedImagePaths.get(i);
                int index = i;

                Luban.with(this)
                        .load(path)
                        .ignoreBy(100)
                        .setTargetDir(StoragePaths.cacheDir)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                if (file != null) {
                                    AppLog.debug("imgUpload", "setCompressListener ==" + file.getAbsolutePath());
                                    // The cover path is remapped to the compressed file so
                                    // uploadSpuImage can still match it by path.
                                    if (coverImagePath != null && coverImagePath.equals(path)) {
                                        coverImagePath = file.getAbsolutePath();
                                    }
                                    uploadSpuImage(file.getAbsolutePath(), index);
                                } else {
                                    uploadSpuImage(path, index);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                uploadSpuImage(path, index);
                            }
                        })
                        .launch();
            }
        }
    }

    private void uploadSpuImage(String path, int index) {
        // Uploads to a save path made of the user id and a generated uid. Success records an SPU
        // image for the goods number with its cover flag and order. Every reply counts down, and
        // the last one sends the collected list.
        String savePath = "productImages/" + AppState.valririoAccount.getUserId() + "/" + NumberUtil2.generateUid() + ".jpg";

        ProductSyncApi.INSTANCE.uploadImage(savePath, path, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiData) {
                pendingSpuUploads.decrementAndGet();
                if (apiData.isSuccess()) {
                    SdkProductSpuImage spuImage = new SdkProductSpuImage();
                    spuImage.setSpu(goodsNoEt.getText().toString());
                    spuImage.setPath(savePath);
                    spuImage.setIsCover(path.equals(coverImagePath) ? 1 : 0);
                    spuImage.setOrderIndex(index);
                    newSpuImages.add(spuImage);
                }

                if (pendingSpuUploads.get() == 0) {
                    uploadSpuImages(newSpuImages);
                }
            }

            @Override
            public void error(ApiRespondData apiData) {
                pendingSpuUploads.decrementAndGet();
                if (pendingSpuUploads.get() == 0) {
                    uploadSpuImages(newSpuImages);
                }
            }
        });
    }

    private void uploadSpuImages(ArrayList<SdkProductSpuImage> spuImages) {
        // Appends the kept existing images after the new ones, numbering them from 0 upward by
        // their list position, then sends the whole list. With nothing to send, it moves straight
        // on to the color image step.
        for (int i = 0; i < existSpuImages.size(); i++) {
            SdkProductSpuImage spuImage = existSpuImages.get(i);
            spuImage.setOrderIndex(i);
            spuImages.add(spuImage);
        }

        if (CollectionUtils.isNotEmpty(spuImages)) {
            ProductSyncApi.INSTANCE.updateProductSpuImages(spuImages, new ApiCallback() {
                @Override
                public void success(ApiRespondData a) {
                    deleteOrUploadImages();
                }

                @Override
                public void error(ApiRespondData apiData) {
                    // Failure closes the dialog and ends the chain; the network dialog shows only
                    // in foreground.
                    loadingDialog.dismissAllowingStateLoss();
                    if (isForeground) {
                        NetWarningDialogFragment.newInstance().show(activityContext);
                    }

                }
            });

        } else {
            deleteOrUploadImages();
        }
    }

    private void uploadColorSizeImages() {
        // Collects the new images of every color into upload models with generated save paths and
        // cover flags. With no new and no existing images, the save finishes at once; with only
        // existing images, they are re-sent. Otherwise each file is compressed and uploaded, with
        // the counter set to the model count before any upload starts.
        List<SdkProductImageUpload> uploadModels = new ArrayList<>();
        uploadedColorImages = new ArrayList<>();

        int existImageNum = 0;

        for (SdkProductColorSize color : colorList) {
            ArrayList<SdkProductImage> existImages = color.getExistImages();

            existImageNum = existImageNum + existImages.size();
        }


        // 组装待上传的新增图片
        for (SdkProductColorSize color : colorList) {
            for (String path : color.getAddImagePaths()) {
                String savePath = "productImages/" + AppState.valririoAccount.getUserId() + "/" + NumberUtil2.generateUid() + ".jpg";
                SdkProductImageUpload model = new SdkProductImageUpload();
                model.setColorNumber(color.getNumber());
                model.setIsCover(path.equals(color.getCoverImagePath()) ? 1 : 0);
                model.setPath(path);
                model.setSavePath(savePath);

                uploadModels.add(model);
            }
        }


        if (uploadModels.size() == 0 && existImageNum == 0) {
            notifyProductAdded();
        } else if (uploadModels.size() == 0) {
            uploadColorImages(uploadedColorImages);
        } else {
            pendingColorImageUploads = new AtomicInteger(uploadModels.size());

            for (SdkProductImageUpload uploadModel : uploadModels) {
                Luban.with(this)
                        .load(uploadModel.getPath())
                        .ignoreBy(100)
                        .setTargetDir(StoragePaths.cacheDir)
                        .setCompressListener(new OnCompressListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onSuccess(File file) {
                                if (file != null) {
                                    AppLog.debug("imgUpload", "setCompressListener ==" + file.getAbsolutePath());
                                    // The compressed file replaces the path; a null file or an
                                    // error uploads the original instead.
                                    uploadModel.setPath(file.getAbsolutePath());
                                    uploadColorImage(uploadModel);
                                } else {
                                    uploadColorImage(uploadModel);
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                AppLog.debug("imgUpload", "setCompressListener onError ==" + e.getMessage());
                                uploadColorImage(uploadModel);
                            }
                        })
                        .launch();
            }
        }
    }
}
