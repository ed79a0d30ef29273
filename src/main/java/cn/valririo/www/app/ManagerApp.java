package cn.valririo.www.app;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;

import app.checkout.SellingManager;
import app.db.DatabaseHelper;

/**
 * The application: holds the app-wide request queue, image loader and main-thread handler, and on start
 * opens the database.
 */
public class ManagerApp extends Application {

    private static ManagerApp instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    public Handler handler;

    /** The app's version name (from its package), the terminal's code, and the layout's width/height ratio when the screen set one (-1: none). */
    public static String appVersion = "";
    public static String terminalCode = "";
    public static float layoutRatio = -1.0F;
    public static final DeviceProfile deviceProfile = new DeviceProfile();
    public static final UsbDeviceStore usbDeviceStore = new UsbDeviceStore();
    /** The app-wide serial port helper, released before the settings are reloaded. */
    public static serial.ServerUrlProvider serverUrlProvider;
    /** What the app is doing: 1 while it reloads after the settings changed. */
    public static int status;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The build's flavor comes from a setting, as server.url does the server (e.g. giLongAiWeighing: self-weighing).
        AppConfig.flavor = System.getProperty("app.flavor", "");
        handler = new Handler(Looper.getMainLooper());
        try {
            String name = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            appVersion = name == null ? "" : name;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            appVersion = "";
        }
        requestQueue = new RequestQueue(new DiskBasedCache(new File(getCacheDir(), "volley")), new BasicNetwork(new HurlStack()));
        requestQueue.start();
        app.settings.SettingStore.init(this);
        DatabaseHelper.init();
        AppState.sellingManager = new SellingManager();
        cn.leapad.valririo.checkout.data.DataProviderManager.setDataProvider(new cn.leapad.valririo.checkout.data.android.AndroidDataProvider());
        startService(new Intent(this, cn.valririo.www.service.SystemService.class));
        AppConfig.refreshConfig();
        // The BLE library the Bluetooth label printer talks through.
        com.clj.fastble.BleManager.getInstance().init(this);
        config.AppConfig2.bleManager = com.clj.fastble.BleManager.getInstance();
        app.scale.ScaleManager.switchScale();
        PrinterConfigManager.initPrinterConfig();
        startSession();
    }

    /**
     * Restores the session the settings keep (account, store, cashier; SessionLoader), makes the printer manager
     * and starts what runs with the session; nothing without a stored account.
     */
    public static void startSession() {
        if (!SessionLoader.restore()) {
            return;
        }
        PrinterConfigManager.initPrinterConfig();
        AppConfig.refreshStoredSettings();
        SessionLoader.load();
        // parts started with the session:
        app.invoice2.InvoiceUploadManager.getInstance().start();
        app.invoice2.InvoiceUploadManager.getInstance().loadPending();
        app.checkout.TicketUploader.uploadUnsent();
        app.settings.OperateLogUtil.uploadOperateLogs();
        app.host.HostSession.start();
        app.pendingorder.PendingOrderNotifyHandler.start();
        app.takeout.WebOrderAutoDispatcher.startWithSession();
    }

    /** Starts the app over from its launch screen (after a logout), in the given status. */
    public static void restartApp(int status) {
        setStatus(status);
        Intent intent = instance.getPackageManager().getLaunchIntentForPackage(instance.getPackageName());
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            instance.startActivity(intent);
        }
    }

    public static void setStatus(int status) {
        ManagerApp.status = status;
    }

    /** Reads the stored settings into AppConfig again (after a settings page changed them) and restarts the scale. */
    public void reload() {
        AppConfig.refreshConfig();
        app.scale.ScaleManager.switchScale();
        PrinterConfigManager.initPrinterConfig();
    }

    public static ManagerApp getInstance() {
        return instance;
    }

    public static ManagerApp m() {
        return instance;
    }

    public static ManagerApp getApp() {
        return instance;
    }

    public static ManagerApp getContext() {
        return instance;
    }

    public static RequestQueue getRequestQueue() {
        return instance.requestQueue;
    }

    public static synchronized ImageLoader getImageLoader() {
        if (instance.imageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };
            instance.imageLoader = new ImageLoader(instance.requestQueue, new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    return cache.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    cache.put(url, bitmap);
                }
            });
        }
        return instance.imageLoader;
    }

    public Handler getHandler() {
        return handler;
    }

    public Handler getMainHandler() {
        return handler;
    }

    public void showToast(final String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showMessage(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    private void show(final String message, final int length) {
        if (message == null || message.isEmpty()) {
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(this, message, length).show();
        } else {
            handler.post(() -> Toast.makeText(this, message, length).show());
        }
    }

    /** Notes a user action in the app's log. */
    public void recordEvent(String event) {
        logger.AppLogger.getInstance().logInfo("event", event);
    }

    /** The cashier unlocked the locked screen: checkout is allowed again. */
    public void onPasswordVerified() {
        cn.valririo.www.util.ClickGuard.unlock();
    }
}
