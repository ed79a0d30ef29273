package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;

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

import app.label.adapter.ScaleHelper;
import app.voice.ProductPriceCache;
import app.weighing.WeighingSettings;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.WeighingPrintPrice;
import cn.valririo.www.otto.ScaleEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.adapter.WeighingProductAdapter;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityWeighingMainNewBinding;
import cn.valririo.www.vo.SdkCashier;
import logging.AppLog;
import telvarix.TelvaRixConfig;

/**
 * The self-service weighing screen: takes the scale's readings, runs AI recognition passes while
 * something lies on the scale, and turns the chosen product into a priced label line.
 */
public class WeighingMainNewActivity extends BaseActivity implements ScaleHelper {
    /** The USB keyboard (HID gadget) a barcode is typed out on. */
    private static final String KEYBOARD_DEVICE = "/dev/hidg0";
    /** Most recognized products shown at once. */
    private static final int MAX_SHOWN = 8;

    public enum PrintMode { SINGLE, MULTI }

    /** Timings of one recognition pass, in ms. */
    public static class LabelRecognizeTask {
        public long startMs = SystemClock.elapsedRealtime();
        public long queueWaitMs, createdAtMs, fetchMs, endMs, requestPrepMs, modelMs, matchQueueMs,
                productMatchMs, mainQueueMs, pageUpdateMs;
    }

    private ActivityWeighingMainNewBinding binding;
    private final SparseArray<View> viewCache = new SparseArray<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final StringBuilder inputBuffer = new StringBuilder();
    private final List<Product> labelProducts = new ArrayList<>();
    private final List<Product> recognizedProducts = new ArrayList<>();
    private ArrayAdapter<String> labelAdapter;
    private WeighingProductAdapter productAdapter;
    private ImageView aiImageView;
    private volatile LabelRecognizeTask runningTask;
    private FreshAiResponse freshAiResult;
    private Map<String, Float> aiResultMap;
    private PrintMode printMode = PrintMode.SINGLE;
    private BigDecimal weight = BigDecimal.ZERO;
    private int settingIndex;
    private boolean scaleConnected;
    private boolean dialogDismissed;
    private boolean paymentRunning;
    private boolean scalePending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WeighingSettings.loadSettings();
        // The till answers scale-management software as a network scale, with the protocol just loaded.
        startService(new android.content.Intent(this, cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.service.WeighingService.class));
        binding = ActivityWeighingMainNewBinding.bind(getLayoutInflater().inflate(R.layout.activity_weighing_main_new, null));
        setContentView(binding.getRoot());
        labelAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        binding.multiListView.setAdapter(labelAdapter);
        productAdapter = new WeighingProductAdapter(recognizedProducts, 0, true, this, new ProductPriceCache());
        binding.productRv.setLayoutManager(new GridLayoutManager(this, 4));
        binding.productRv.setAdapter(productAdapter);
        binding.clearBtn.setOnClickListener(v -> {
            labelProducts.clear();
            refreshLabels();
        });
        binding.refreshLl.setOnClickListener(v -> {
            binding.refreshLl.setVisibility(View.GONE);
            startRecognition();
        });
    }

    @Override
    protected void onDestroy() {
        settingIndex++;
        worker.shutdownNow();
        super.onDestroy();
    }

    @Subscribe
    public void onScaleEvent(ScaleEvent event) {
        scaleConnected = true;
        BigDecimal newWeight = event.getWeight() == null ? BigDecimal.ZERO : event.getWeight();
        boolean placed = weight.signum() <= 0 && newWeight.signum() > 0;
        weight = newWeight;
        binding.weightTv.setText(NumberUtil2.format(weight));
        if (newWeight.signum() <= 0) {
            settingIndex++;
            inputBuffer.setLength(0);
            updateRecognizedProducts(false, new ArrayList<>());
        } else if (placed) {
            startRecognition();
        }
    }

    /** Starts one recognition pass unless one is running or AI is off. */
    private void startRecognition() {
        if (runningTask != null || !TelvaRixConfig.isEnabled()) {
            return;
        }
        runningTask = new LabelRecognizeTask();
        final LabelRecognizeTask task = runningTask;
        final RecognitionTask pass = new RecognitionTask(this, task, settingIndex);
        worker.execute(pass::invoke);
    }

    public boolean writeKeyboardData(byte[] data) {
        try (FileOutputStream out = new FileOutputStream(KEYBOARD_DEVICE)) {
            out.write(data);
            return true;
        } catch (IOException e) {
            AppLog.i("keyboard write failed: " + e.getMessage());
            return false;
        }
    }

    public void addProductByBarcode(Product product, String barcode) {
        AppLog.i("weighing barcode sent: " + barcode);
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
        activity.labelProducts.add(product);
        activity.refreshLabels();
    }

    /** One label line shows the single-label view, more the multi-label list. */
    public static void changeMode(WeighingMainNewActivity activity, int visibleCount) {
        activity.printMode = visibleCount > 1 ? PrintMode.MULTI : PrintMode.SINGLE;
        activity.binding.multiLabelLl.setVisibility(activity.printMode == PrintMode.MULTI ? View.VISIBLE : View.GONE);
    }

    public static int getVisibleCount(WeighingMainNewActivity activity) {
        return activity.labelProducts.size();
    }

    private void refreshLabels() {
        labelAdapter.clear();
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
        return index == settingIndex && isActive();
    }

    public void finishTask(LabelRecognizeTask task, String reason) {
        AppLog.i("ai pass " + reason + ": queue " + task.queueWaitMs + ", fetch " + task.fetchMs + ", prep "
                + task.requestPrepMs + ", model " + task.modelMs + ", match " + task.productMatchMs
                + ", page " + task.pageUpdateMs);
        if (runningTask == task) {
            runningTask = null;
        }
    }

    /** No camera frame: the refresh row lets the user start a pass again. */
    public void scheduleBackToAppCheck() {
        binding.refreshLl.setVisibility(View.VISIBLE);
    }

    public View findCachedViewById(int id) {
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
        if (aiImageView == null) {
            aiImageView = new ImageView(this);
            aiImageView.setVisibility(View.INVISIBLE);
            binding.contentFrameLl.addView(aiImageView);
        }
        return aiImageView;
    }

    public void runOnWorker(LabelRecognizeTask task, Runnable work) {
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
        for (Product product : recognizedProducts) {
            product.setFreshAiResponse(fromAi ? freshAiResult : null);
        }
        productAdapter.updateData(recognizedProducts, recognizedProducts.size(), true, this);
        binding.detectRl.setVisibility(View.GONE);
        if (fromAi && recognizedProducts.size() == 1 && aiResultMap != null) {
            new PreparedProductCallback(this, printMode, weight).invoke(recognizedProducts);
        }
    }

    /** A tapped product is weighed and labelled like a recognized one. */
    @Override
    public void onItemClick(int position) {
        new PreparedProductCallback(this, printMode, weight).invoke(Collections.singletonList(recognizedProducts.get(position)));
    }

    /** All recognized products fit on one page: there are no pages to turn. */
    @Override
    public void onPrevPage() {
    }

    @Override
    public void onNextPage() {
    }

    public void callToggleProductVisibility(boolean show) {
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
        return runningTask != null && binding.detectRl.getVisibility() == View.VISIBLE;
    }

    /** A weighed product needs a load on the scale; a single label waits until the last is taken. */
    public boolean canAcceptProduct(Product product, PrintMode mode) {
        if (product.getSdkProduct().isWeighting() && weight.signum() <= 0) {
            return false;
        }
        return mode == PrintMode.MULTI || labelProducts.isEmpty();
    }

    public void addWeighedProduct(Product product, BigDecimal weight, SdkCashier cashier, Runnable done) {
        scalePending = true;
        product.setQty(weight);
        WeighingPrintPrice price = WeighingPrintPrice.create(product, product.getSdkProduct().getSellPrice());
        product.setAmount(price.getSubtotal());
        AppLog.i("weighed " + product.getSdkProduct().getName() + " by " + (cashier == null ? "-" : cashier.getName()));
        scalePending = false;
        done.run();
    }

    public void addPreparedProduct(Product product, PrintMode mode, BigDecimal weight) {
        addProduct(this, product);
        changeMode(this, getVisibleCount(this));
        binding.successNameTv.setText(product.getSdkProduct().getName());
        binding.successLl.setVisibility(View.VISIBLE);
    }
}
