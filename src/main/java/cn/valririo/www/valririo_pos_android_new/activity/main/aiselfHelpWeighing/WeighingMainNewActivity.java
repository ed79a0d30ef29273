/*
 * Runs the self-service weighing screen. Scale events update the weight, and a fresh load on the
 * scale starts an AI recognition pass on a single worker thread; recognized products, or a tapped
 * category's products, fill a grid. A tapped product, or a lone AI result once a result map has
 * been set, is priced asynchronously with a PreparedProductCallback carrying the print mode and
 * weight. addPreparedProduct either types a scale barcode out over the keyboard device or appends
 * the product to labelProducts, the list that the label view, detail, price changes and printing
 * act on. settingIndex works as a generation counter checked by isSettingValidCall, and
 * runningTask allows only one pass at a time until finishTask clears it.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.pospalai.bean.response.FreshAiResponse;
import com.squareup.otto.Subscribe;

import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;

import aisync.ServerUrlProvider;
import app.aimodel.AiModelUpdater;
import app.db.ProductDao2;
import app.label.adapter.ScaleHelper;
import app.voice.ProductImageMatcher;
import app.voice.ProductQueries;
import app.voice.WeighingPriceController;
import app.voice.WeighingVoice;
import app.weighing.WeighingMenuPopup;
import app.weighing.WeighingSettings;
import cn.valririo.www.app.AppConfig;
import cn.valririo.www.hardware.printer.oject.PackageLabelJob;
import cn.valririo.www.hardware.printer.oject.SmartLabelTemplateJob;
import config.AppConfig2;
import cn.valririo.www.mo.AiQuickCashCategory;
import cn.valririo.www.util.ScaleUtil;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.adapter.WeighingCategoryRecyclerViewAdapter;
import cn.valririo.www.valririo_pos_android_new.activity.product.ProductAddActivity;
import data.TableStatusDao;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import telvarix.AiImageSync;
import callback.DataSyncCallback;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.WeighingPrintPrice;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.adapter.WeighingProductAdapter;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityWeighingMainNewBinding;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import logging.AppLog;
import telvarix.TelvaRixConfig;

/**
 * The self-service weighing screen: takes the scale's readings, runs AI recognition passes while
 * something lies on the scale, and turns the chosen product into a priced label line.
 */
public class WeighingMainNewActivity extends BaseActivity implements ScaleHelper {
    /** The USB keyboard (HID gadget) a barcode is typed out on. */
    static String keyboardDevice = "/dev/hidg0";
    /** Most recognized products shown at once. */
    private static final int MAX_SHOWN = 8;

    /**
     * SINGLE allows one label line at a time; MULTI lets lines accumulate. canAcceptProduct
     * refuses a product in SINGLE while any line exists.
     */
    public enum PrintMode { SINGLE, MULTI }

    /** Timings of one recognition pass, in ms. */
    public static class LabelRecognizeTask {
        /**
         * startMs is taken when startRecognition creates the task. The other timings are what
         * finishTask logs.
         */
        public long startMs = SystemClock.elapsedRealtime();
        public long queueWaitMs, createdAtMs, fetchMs, endMs, requestPrepMs, modelMs, matchQueueMs,
                productMatchMs, mainQueueMs, pageUpdateMs;
    }

    private ActivityWeighingMainNewBinding binding;
    private final SparseArray<View> viewCache = new SparseArray<>();
    /**
     * A single thread runs recognition passes, follow-up work and barcode typing one after
     * another, never in parallel. shutdownNow in onDestroy stops further work.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Emptied whenever the scale reads zero or less; handed out through getInputBuffer.
     */
    private final StringBuilder inputBuffer = new StringBuilder();
    /**
     * Label lines waiting to be printed, in the order added. The last one is what currentProduct
     * uses and what the print-success page receives.
     */
    private final List<Product> labelProducts = new ArrayList<>();
    /**
     * The products the grid shows. This same list object is passed to productAdapter and to the
     * price controller.
     */
    private final List<Product> recognizedProducts = new ArrayList<>();
    private ArrayAdapter<String> labelAdapter;
    private WeighingProductAdapter productAdapter;
    private ImageView aiImageView;
    /**
     * volatile, so a change made on one thread is seen by the other threads that compare it in
     * runOnWorker and finishTask.
     */
    private volatile LabelRecognizeTask runningTask;
    private FreshAiResponse freshAiResult;
    private Map<String, Float> aiResultMap;
    private PrintMode printMode = PrintMode.SINGLE;
    /**
     * Never null: a null event weight is stored as zero.
     */
    private BigDecimal weight = BigDecimal.ZERO;
    private int settingIndex;
    private boolean scaleConnected;
    private boolean dialogDismissed;
    private boolean paymentRunning;
    private boolean scalePending;
    /** The product grid shows what recognition found for the load on the scale (not a category's products). */
    private boolean aiShown;
    /** The product last tapped in the product grid: the large-item weight and the detail act on it. */
    private Product selectedProduct;
    private WeighingPriceController priceController;
    private final List<AiQuickCashCategory> categories = new ArrayList<>();
    private WeighingCategoryRecyclerViewAdapter categoryAdapter;
    private static final int REQUEST_SETTING = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Settings are loaded before the service starts and before the layout is built.
        WeighingSettings.loadSettings();
        // The till answers scale-management software as a network scale, with the protocol just loaded.
        startService(new android.content.Intent(this, cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.service.WeighingService.class));
        binding = ActivityWeighingMainNewBinding.bind(getLayoutInflater().inflate(R.layout.activity_weighing_main_new, null));
        setContentView(binding.getRoot());
        labelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        binding.multiListView.setAdapter(labelAdapter);
        // Promotion unit prices of the shown products come from the price controller's revision tracker.
        priceController = new WeighingPriceController(() -> {
            productAdapter.notifyDataSetChanged();
            return Unit.INSTANCE;
        });
        // The adapter shares recognizedProducts and reads shown prices from the controller's
        // revision tracker.
        productAdapter = new WeighingProductAdapter(recognizedProducts, 0, true, this, priceController.getRevisionTracker());
        priceController.start();
        binding.productRv.setLayoutManager(new GridLayoutManager(this, 4));
        binding.productRv.setAdapter(productAdapter);
        // Clearing empties only the label lines; recognized products and the selected product
        // stay.
        binding.clearBtn.setOnClickListener(v -> {
            labelProducts.clear();
            refreshLabels();
        });
        // startRecognition still returns at once if a pass is running or AI is off, even though
        // the row has been hidden.
        binding.refreshLl.setOnClickListener(v -> {
            binding.refreshLl.setVisibility(View.GONE);
            startRecognition();
        });
        binding.settingTv.setOnClickListener(v -> new WeighingMenuPopup(this, this::onMenuAction).show());
        binding.detailTv.setOnClickListener(v -> openDetail());
        binding.largeProductTv.setOnClickListener(v -> openLargeProductInput());
        binding.changePriceTv.setOnClickListener(v -> {
            Product product = currentProduct();
            if (product != null) {
                onTemporaryPriceSelected(product);
            }
        });
        binding.permanentPriceTv.setOnClickListener(v -> openDetail());
        binding.printBtn.setOnClickListener(v -> printLabels());
        binding.syncStudyListRl.setVisibility(TelvaRixConfig.isEnabled() ? View.VISIBLE : View.GONE);
        binding.syncStudyListRl.setOnClickListener(v -> syncStudyList());
        categoryAdapter = new WeighingCategoryRecyclerViewAdapter(categories, this::onCategoryClick);
        binding.categoryRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        binding.categoryRv.setAdapter(categoryAdapter);
        loadCategories();
        if (TelvaRixConfig.isEnabled()) {
            // The chosen model is loaded at start (a V4 mode's with its study list, else the recognizer alone).
            ServerUrlProvider.loadModel(this, TelvaRixConfig.getModelHolder(), false, null);
            // Results are shown through runOnUiThread, so this listener can be called from any
            // thread; onConfirm does nothing.
            AiModelUpdater.checkAndUpdate(this, new AiModelUpdater.ModelUpdateListener() {
                @Override
                public void error(String error) {
                    runOnUiThread(() -> showToast(error));
                }

                @Override
                public void onSuccess(String message) {
                    runOnUiThread(() -> showToast(message));
                }

                @Override
                public void onConfirm() {
                }
            });
        }
    }

    /** The actions of the menu popup (WeighingMenuPopup's action codes). */
    void onMenuAction(int action) {
        // Codes not listed are ignored. Codes 12 and 16 open settings with REQUEST_SETTING, so
        // returning reloads settings and categories. Code 15 reloads categories only when the
        // chooser returns RESULT_OK, and 17 closes the screen.
        switch (action) {
            case 12:
                startActivityForResult(new Intent(this, WeighingSettingActivity.class), REQUEST_SETTING);
                break;
            case 16:
                // The hub on its label printer page ("target"), which then opens its choice of the template
                // that prints the screen's label lines on one label.
                startActivityForResult(new Intent(this, WeighingSettingActivity.class)
                        .putExtra("target", getString(R.string.menu_label_printer))
                        .putExtra("autoOpenMultiProductOneLabelTemplate", true), REQUEST_SETTING);
                break;
            case 15:
                WeighingCategoryChooseFragment choose = WeighingCategoryChooseFragment.Companion.newInstance();
                choose.setResultListener((code, data) -> {
                    if (code == Activity.RESULT_OK) {
                        loadCategories();
                    }
                });
                showFragment(choose);
                break;
            case 41:
                showFragment(ProductImageAutoMatchConfirmFragment.Factory.create(ProductDao2.getInstance().listWithoutCoverImage().size()));
                break;
            case 14:
                startActivity(new Intent(this, ProductAddActivity.class));
                break;
            case 42:
                startActivity(new Intent(this, WeighingLockScreenActivity.class));
                break;
            case 17:
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked: settings and categories are read again after every
        // return from the settings screen.
        if (requestCode == REQUEST_SETTING) {
            WeighingSettings.loadSettings();
            loadCategories();
        }
    }

    /** The categories chosen in WeighingCategoryChooseFragment, in their saved order. */
    private void loadCategories() {
        // Rows are read with no selection and sorted by CategoryOrderComparator. The list is
        // refilled in place because the adapter holds this same list.
        List<AiQuickCashCategory> rows = TableStatusDao.getInstance().searchDatas(null, null);
        Collections.sort(rows, new CategoryOrderComparator<>());
        categories.clear();
        categories.addAll(rows);
        categoryAdapter.notifyDataSetChanged();
    }

    /** A tapped category shows its weighing products to choose from. */
    private void onCategoryClick(int position) {
        // At most MAX_SHOWN (8) products are read from offset 0, and finally closes the cursor
        // even if reading throws. fromAi is false, so these products stay when the load is lifted.
        Cursor cursor = ProductQueries.queryByCategory(categories.get(position).getUid());
        try {
            updateRecognizedProducts(false, ProductQueries.readProducts(cursor, 0, MAX_SHOWN));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The grid shows only if the category had products; otherwise the empty view shows.
        callToggleProductVisibility(true);
    }

    /** The label line the detail and price buttons act on: the last one, else the tapped product. */
    private Product currentProduct() {
        // For example, with lines [A, B] the buttons act on B. With no lines they fall back to the
        // last tapped product, which may be null.
        return labelProducts.isEmpty() ? selectedProduct : labelProducts.get(labelProducts.size() - 1);
    }

    private void openDetail() {
        Product product = currentProduct();
        if (product == null) {
            return;
        }
        WeighingProductDetial detail = WeighingProductDetial.Companion.create();
        detail.setProduct(product);
        detail.setListener(productActionListener);
        setDetailOpened(this, true);
        showFragment(detail);
    }

    /** A large item is too heavy for the scale: its weight is typed in (5 to 999). */
    private void openLargeProductInput() {
        // Unlike the detail, the large-item input needs a tapped product and ignores the label
        // lines.
        if (selectedProduct == null) {
            return;
        }
        WeighingKeyboardNumberFragment keyboard = WeighingKeyboardNumberFragment.Companion.newInstance(
                WeighingKeyboardNumberFragment.Companion.getTypeLargeProduct(), selectedProduct.getSdkProduct().getName(), false);
        // The listener receives a deep copy of the tapped product together with the original.
        keyboard.setResultListener(new WeighingInputListener(selectedProduct.deepCopy(), this, selectedProduct));
        setDetailOpened(this, true);
        showFragment(keyboard);
    }

    private final WeighingProductDetial.ProductActionListener productActionListener = new WeighingProductDetial.ProductActionListener() {
        @Override
        public void onTotalAmountChanged(Product product) {
            replaceLine(product);
        }

        @Override
        public void onPriceUpdated(Product product) {
            // The controller's product version is bumped first, then the line is priced again at
            // the product's new sell price.
            priceController.bumpProductVersion();
            reprice(product, product.getSdkProduct().getSellPrice());
        }

        @Override
        public void onImageChanged() {
            productAdapter.notifyDataSetChanged();
        }

        @Override
        public void onTemporaryPriceSelected(Product product) {
            WeighingMainNewActivity.this.onTemporaryPriceSelected(product);
        }
    };

    /** The temporary price (or total) applies to this label only. */
    private void onTemporaryPriceSelected(Product product) {
        SdkProduct sdkProduct = product.getSdkProduct();
        // The current barcode setting and the values 40, 30 and 2 are passed as they are. A null
        // quantity is shown as 1 and a null unit name as empty text.
        WeighingTemporaryPriceFragment fragment = WeighingTemporaryPriceFragment.Companion.create(sdkProduct.getName(),
                sdkProduct.getSellPrice(), true, AppConfig.currentBarcode, 40, 30, 2,
                product.getQty() == null ? BigDecimal.ONE : product.getQty(),
                sdkProduct.getBaseUnitName() == null ? "" : sdkProduct.getBaseUnitName(), sdkProduct.isCounting());
        fragment.setResultListener((code, data) -> {
            // A cancel or missing data leaves the line unchanged.
            if (code != Activity.RESULT_OK || data == null) {
                return;
            }
            String total = data.getStringExtra("temporary_total_price");
            String price = data.getStringExtra("price");
            // A total wins over a unit price when both extras are present. In either case a deep
            // copy is changed, and it reaches the lines only through replaceLine or reprice.
            if (total != null) {
                Product changed = product.deepCopy();
                changed.setModifiedTotalAmount(new BigDecimal(total));
                replaceLine(changed);
            } else if (price != null) {
                Product changed = product.deepCopy();
                changed.getSdkProduct().setSellPrice(new BigDecimal(price));
                // Marks the copy's price as set by hand for this label.
                changed.getSdkProduct().handChangeSellPrice = true;
                reprice(changed, changed.getSdkProduct().getSellPrice());
            }
        });
        showFragment(fragment);
    }

    /** The line is priced again at the price: its amount is weight x price. */
    private void reprice(Product product, BigDecimal price) {
        // The print price is built from the product and the given price, and its subtotal becomes
        // the line amount. For example, weight 0.500 at 12.00 gives 6.00.
        WeighingPrintPrice printPrice = WeighingPrintPrice.create(product, price);
        product.setWeighingPrintPrice(printPrice);
        product.setAmount(printPrice.getSubtotal());
        replaceLine(product);
    }

    /** Puts the changed product in the place of its label line (the last line of that product). */
    private void replaceLine(Product product) {
        // A modified total overrides any computed amount; for example, a temporary total of 10
        // replaces 12.35.
        if (product.getModifiedTotalAmount() != null) {
            product.setAmount(product.getModifiedTotalAmount());
        }
        // Searches from the end, so when two lines share a uid only the later one is replaced.
        for (int i = labelProducts.size() - 1; i >= 0; i--) {
            if (labelProducts.get(i).getSdkProduct().getUid() == product.getSdkProduct().getUid()) {
                labelProducts.set(i, product);
                refreshLabels();
                return;
            }
        }
        // With no matching line, the product replaces selectedProduct only when the uids match,
        // and nothing is redrawn.
        if (selectedProduct != null && selectedProduct.getSdkProduct().getUid() == product.getSdkProduct().getUid()) {
            selectedProduct = product;
        }
    }

    /**
     * Prints each label line on the label printer, with the label the weighing label settings chose (a local
     * package label, else the smart template); the print-success page waits for the scale printer, then the lines
     * are cleared.
     */
    private void printLabels() {
        if (labelProducts.isEmpty()) {
            return;
        }
        // A local package label mode or a remote template must be set. When both are set, the
        // local mode is used.
        if (AppConfig.packageLabelMode == null && AppConfig.selectedRemoteTemplate == null) {
            showToast(R.string.choose_package_label_mode_first);
            return;
        }
        for (Product product : labelProducts) {
            try {
                // The package label mode is cloned for each job. A failed clone skips only that
                // line, and the failure is logged.
                AppConfig2.printerManager.submitJob(AppConfig.packageLabelMode != null
                        ? new PackageLabelJob(AppConfig.packageLabelMode.clone(), product) : new SmartLabelTemplateJob(product));
            } catch (CloneNotSupportedException e) {
                AppLog.i("label not printed: " + e.getMessage());
            }
        }
        WeighingPrintSuccessFragment fragment = new WeighingPrintSuccessFragment();
        Bundle args = new Bundle();
        // labelProducts is not empty here, so the last index is valid.
        args.putSerializable("SdkProduct", labelProducts.get(labelProducts.size() - 1).getSdkProduct());
        fragment.setArguments(args);
        // The lines are cleared whatever result code the page returns.
        fragment.setResultListener((code, data) -> {
            labelProducts.clear();
            refreshLabels();
        });
        showFragment(fragment);
    }

    private void syncStudyList() {
        AiImageSync.syncStudyList(new DataSyncCallback() {
            @Override
            public void success() {
                runOnUiThread(() -> showToast(R.string.sync_success));
            }

            @Override
            public void error(String message) {
                runOnUiThread(() -> showToast(message));
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Raising settingIndex makes isSettingValidCall false for any pass still holding the old
        // value, and the worker is then stopped.
        settingIndex++;
        worker.shutdownNow();
        priceController.close();
        WeighingVoice.INSTANCE.release();
        super.onDestroy();
    }

    @Subscribe
    public void onScaleEvent(ScaleEvent event) {
        // Any scale event, even one with a null weight, marks the scale connected.
        scaleConnected = true;
        BigDecimal newWeight = event.getWeight() == null ? BigDecimal.ZERO : event.getWeight();
        // placed is true only on a step from zero or less to above zero. For example, 0 then 0.120
        // starts a pass, while 0.120 then 0.150 does not.
        boolean placed = weight.signum() <= 0 && newWeight.signum() > 0;
        weight = newWeight;
        binding.weightTv.setText(NumberUtil2.format(weight));
        if (newWeight.signum() <= 0) {
            // Lifting the load raises settingIndex, so work of a pass started for the old load
            // fails isSettingValidCall; the input buffer is also emptied.
            settingIndex++;
            inputBuffer.setLength(0);
            // What was recognized goes with the load; a category's products stay for the next item.
            if (aiShown) {
                updateRecognizedProducts(false, new ArrayList<>());
            }
        } else if (placed) {
            startRecognition();
        }
    }

    /** Starts one recognition pass unless one is running or AI is off. */
    private void startRecognition() {
        // A placement made while a pass is running starts nothing.
        if (runningTask != null || !TelvaRixConfig.isEnabled()) {
            return;
        }
        runningTask = new LabelRecognizeTask();
        final LabelRecognizeTask task = runningTask;
        // The pass gets the current settingIndex to check later. The task reference lets
        // finishTask and runOnWorker tell it apart from a newer pass.
        final RecognitionTask pass = new RecognitionTask(this, task, settingIndex);
        worker.execute(pass::invoke);
    }

    public boolean writeKeyboardData(byte[] data) {
        // The device is opened in append mode for each write and closed by try-with-resources. An
        // IOException is logged and reported as false.
        try (FileOutputStream out = new FileOutputStream(keyboardDevice, true)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            AppLog.i("keyboard write failed: " + e.getMessage());
            return false;
        }
    }

    public void addProductByBarcode(Product product, String barcode) {
        AppLog.i("weighing barcode sent: " + barcode);
        // The barcode is only logged; a null product adds no line.
        if (product != null) {
            addProduct(this, product);
        }
    }

    public void showMessage(String message) {
        showToast(message);
    }

    public static void setDetailOpened(WeighingMainNewActivity activity, boolean opened) {
        activity.binding.detailTv.setSelected(opened);
    }

    public static void addProduct(WeighingMainNewActivity activity, Product product) {
        // A large item's typed weight is its weight: it is priced as if weighed.
        if (product.getHandInputQty() != null) {
            activity.priceAtWeight(product, product.getHandInputQty());
        }
        activity.labelProducts.add(product);
        activity.refreshLabels();
    }

    /** One label line shows the single-label view, more the multi-label list. */
    public static void changeMode(WeighingMainNewActivity activity, int visibleCount) {
        // For example, one line gives SINGLE and hides the multi list; two lines give MULTI and
        // show it.
        activity.printMode = visibleCount > 1 ? PrintMode.MULTI : PrintMode.SINGLE;
        activity.binding.multiLabelLl.setVisibility(activity.printMode == PrintMode.MULTI ? View.VISIBLE : View.GONE);
    }

    public static int getVisibleCount(WeighingMainNewActivity activity) {
        return activity.labelProducts.size();
    }

    private void refreshLabels() {
        labelAdapter.clear();
        // The total is the sum of the line amounts, so each line needs a non-null amount.
        BigDecimal total = BigDecimal.ZERO;
        for (Product product : labelProducts) {
            labelAdapter.add(product.getSdkProduct().getName() + "  " + NumberUtil2.format(product.getQty())
                    + "  " + NumberUtil2.format(product.getAmount()));
            total = total.add(product.getAmount());
        }
        binding.multiLabelEmptyTv.setVisibility(labelProducts.isEmpty() ? View.VISIBLE : View.GONE);
        binding.multiLabelTotalAmountTv.setText(NumberUtil2.format(total));
        binding.totalCntTv.setText(String.valueOf(labelProducts.size()));
    }

    public boolean isSettingValidCall(int index) {
        // True only for the current generation while the activity is active. Any load removal, or
        // onDestroy, in between makes an older index false.
        return index == settingIndex && isActive();
    }

    public void finishTask(LabelRecognizeTask task, String reason) {
        AppLog.i("ai pass " + reason + ": queue " + task.queueWaitMs + ", fetch " + task.fetchMs + ", prep "
                + task.requestPrepMs + ", model " + task.modelMs + ", match " + task.productMatchMs
                + ", page " + task.pageUpdateMs);
        // Only the task that is still running clears runningTask, so an older task finishing late
        // cannot clear a newer pass.
        if (runningTask == task) {
            runningTask = null;
        }
    }

    /** No camera frame: the refresh row lets the user start a pass again. */
    public void scheduleBackToAppCheck() {
        binding.refreshLl.setVisibility(View.VISIBLE);
    }

    public View findCachedViewById(int id) {
        // Each id is looked up once and then cached; a lookup that returned null is tried again on
        // the next call.
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /** A result is only awaited while the AI recognition licence is in force. */
    public boolean isResultPending() {
        return TelvaRixConfig.isAiEnabled();
    }

    public void onAuthorizationCheckFailed() {
        binding.telvaRixTv.setVisibility(View.VISIBLE);
        binding.detectRl.setVisibility(View.GONE);
    }

    public void callUpdateSelection(boolean detecting) {
        binding.detectRl.setVisibility(detecting ? View.VISIBLE : View.GONE);
    }

    public ImageView getAiImageView() {
        // Created on first use, invisible, and added to the content frame once; later calls return
        // the same view.
        if (aiImageView == null) {
            aiImageView = new ImageView(this);
            aiImageView.setVisibility(View.INVISIBLE);
            binding.contentFrameLl.addView(aiImageView);
        }
        return aiImageView;
    }

    public void runOnWorker(LabelRecognizeTask task, Runnable work) {
        // Work is dropped once the task is no longer the running one or the worker has been shut
        // down.
        if (runningTask == task && !worker.isShutdown()) {
            worker.execute(work);
        }
    }

    public int getMaxQuantity() {
        return MAX_SHOWN;
    }

    public void setFreshAiResult(FreshAiResponse result) {
        freshAiResult = result;
    }

    public void setAiResultMap(Map<String, Float> map) {
        aiResultMap = map;
    }

    public StringBuilder getInputBuffer() {
        return inputBuffer;
    }

    public void updateRecognizedProducts(boolean fromAi, List<Product> products) {
        recognizedProducts.clear();
        recognizedProducts.addAll(products);
        // aiShown is set only for a non-empty AI result, so lifting the load clears AI results but
        // keeps a category's products.
        aiShown = fromAi && !products.isEmpty();
        for (Product product : recognizedProducts) {
            // AI products carry the latest response; category products have it set to null.
            product.setFreshAiResponse(fromAi ? freshAiResult : null);
        }
        productAdapter.updateData(recognizedProducts, recognizedProducts.size(), true, this);
        priceController.submitProducts(recognizedProducts);
        binding.detectRl.setVisibility(View.GONE);
        if (!recognizedProducts.isEmpty()) {
            WeighingVoice.INSTANCE.updateSubtitle(this, recognizedProducts.get(0));
        }
        // Pricing starts on its own only for exactly one AI product and only once a result map has
        // been set; several products wait for a tap.
        if (fromAi && recognizedProducts.size() == 1 && aiResultMap != null) {
            priceController.priceAsync(recognizedProducts, new PreparedProductCallback(this, printMode, weight), () -> Unit.INSTANCE);
        }
    }

    /** A tapped product is priced, weighed and labelled like a recognized one. */
    @Override
    public void onItemClick(int position) {
        // The tap records the product as selected, then prices it with the current print mode and
        // weight.
        selectedProduct = recognizedProducts.get(position);
        priceController.priceAsync(Collections.singletonList(selectedProduct), new PreparedProductCallback(this, printMode, weight), () -> Unit.INSTANCE);
    }

    /** All recognized products fit on one page: there are no pages to turn. */
    @Override
    public void onPrevPage() {
    }

    @Override
    public void onNextPage() {
    }

    public void callToggleProductVisibility(boolean show) {
        // The grid shows only when asked and when there is something in it; otherwise the empty
        // view shows.
        boolean any = show && !recognizedProducts.isEmpty();
        binding.productRv.setVisibility(any ? View.VISIBLE : View.GONE);
        binding.emptyShowLl.setVisibility(any ? View.GONE : View.VISIBLE);
    }

    public void setDialogDismissed(boolean dismissed) {
        dialogDismissed = dismissed;
    }

    public boolean isScaleConnected() {
        return scaleConnected;
    }

    public boolean isPaymentRunning() {
        return paymentRunning;
    }

    public boolean isScalePending() {
        return scalePending;
    }

    public boolean isDetecting() {
        // True only while a pass is running and the detecting row is visible.
        return runningTask != null && binding.detectRl.getVisibility() == View.VISIBLE;
    }

    /** A weighed product needs a load on the scale; a single label waits until the last is taken. */
    public boolean canAcceptProduct(Product product, PrintMode mode) {
        // For example, a weighed product at a reading of 0 is refused, while a counted product is
        // accepted. In SINGLE mode, any existing line refuses the new product.
        if (product.getSdkProduct().isWeighting() && weight.signum() <= 0) {
            return false;
        }
        return mode == PrintMode.MULTI || labelProducts.isEmpty();
    }

    public void addWeighedProduct(Product product, BigDecimal weight, SdkCashier cashier, Runnable done) {
        scalePending = true;
        // The weight passed in, not the weight field, prices the product.
        priceAtWeight(product, weight);
        AppLog.i("weighed " + product.getSdkProduct().getName() + " by " + (cashier == null ? "-" : cashier.getName()));
        scalePending = false;
        done.run();
    }

    /**
     * Weight x the promotion unit price the grid shows (the sell price when no rule applies); the original amount (weight x
     * sell price) is what an amount-only scale barcode encodes.
     */
    private void priceAtWeight(Product product, BigDecimal weight) {
        // qty becomes the weight. originalAmount is weight times sell price, for example 0.500 x
        // 12.00 = 6.00000. amount comes from the tracker's price instead.
        product.setQty(weight);
        product.setOriginalAmount(product.getSdkProduct().getSellPrice().multiply(weight));
        WeighingPrintPrice price = WeighingPrintPrice.create(product, priceController.getRevisionTracker().getPrice(product));
        product.setWeighingPrintPrice(price);
        product.setAmount(price.getSubtotal());
    }

    public void addPreparedProduct(Product product, PrintMode mode, BigDecimal weight) {
        // The product is announced before either path is taken.
        WeighingVoice.INSTANCE.announce(this, product);
        if (WeighingSettings.scanGunOutput) {
            // The price barcode is typed into the till on the USB keyboard instead of printed; it is added once sent.
            Ref.ObjectRef<String> barcode = new Ref.ObjectRef<>();
            // The barcode is built on the UI thread from the product and the current barcode
            // setting, held in a Kotlin Ref, and typed out on the worker.
            barcode.element = ScaleUtil.buildScaleBarcode(product, AppConfig.currentBarcode);
            worker.execute(new BarcodeTypingRunnable(this, barcode, product));
            // On this path the print mode and the success row are not updated here.
            return;
        }
        addProduct(this, product);
        // The mode follows the line count after the add; for example, the second line switches to
        // MULTI.
        changeMode(this, getVisibleCount(this));
        binding.successNameTv.setText(product.getSdkProduct().getName());
        binding.successLl.setVisibility(View.VISIBLE);
    }
}
