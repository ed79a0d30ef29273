/*
 * Keeps process-wide static state for the screens: a global and a per-key time for throttling
 * repeated taps, a set of blocked keys and a lock flag, plus helpers that read device, package,
 * network, locale and display facts through the application instance. The click checks are
 * synchronized on the class, so the global time and the key map change under one lock; the sets
 * are synchronized collections and the lock flag is volatile, so they are used without that lock.
 * The discount helpers turn a stored paid percentage into what the current locale shows.
 */
package cn.valririo.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import cn.valririo.www.app.ManagerApp;

/**
 * Guards against repeated clicks, plus the device, keyboard, screen and discount helpers the
 * screens share.
 */
public class ClickGuard {

    /** Two clicks closer than this (ms) count as one repeated click. */
    private static final long CLICK_INTERVAL = 500;
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");

    /**
     * Time of the last click seen by isFastClick(), where 0 means none; any real clock time is far
     * more than 500 ms past 0, so the first click after a reset passes.
     */
    private static long lastClickTime;
    /**
     * Last click time per key, in a plain HashMap that only synchronized methods touch; there is
     * one entry for each distinct key ever used, and entries stay until reset().
     */
    private static final Map<String, Long> keyClickTimes = new HashMap<>();
    /**
     * Synchronized set because block, isBlocked and refresh are not synchronized methods, so the
     * set has to guard itself.
     */
    private static final Set<String> blockedKeys = Collections.synchronizedSet(new HashSet<String>());
    private static final Set<String> flags = Collections.synchronizedSet(new HashSet<String>());
    /**
     * volatile so a change by lock() or unlock() is seen at once by isLocked() on another thread;
     * it does not make a check followed by lock() atomic.
     */
    private static volatile boolean locked;
    private static OnModeChangeListener modeChangeListener;

    public interface OnModeChangeListener {
        void onModeChange(int scanMode);
    }

    // ---- repeated clicks ----

    /** True when the previous click came less than CLICK_INTERVAL ago; records this click. */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        // The now >= lastClickTime test stops a clock that moved backwards from blocking clicks,
        // since the negative difference would otherwise be below 500.
        boolean fast = now - lastClickTime < CLICK_INTERVAL && now >= lastClickTime;
        // Every click moves the time, fast or not: clicks at 1000, 1300 and 1600 ms are each 300
        // ms apart, so the second and third both count as fast, and steady fast tapping keeps
        // being refused.
        lastClickTime = now;
        return fast;
    }

    /** As isFastClick(), counted per key. */
    public static synchronized boolean isFastClick(String key) {
        long now = System.currentTimeMillis();
        // put stores the new time and returns the previous one in one step; the first click on a
        // key finds null and passes.
        Long last = keyClickTimes.put(key, now);
        return last != null && now - last < CLICK_INTERVAL && now >= last;
    }

    /** A row control's own guard, kept apart from isFastClick() so the handler its tap calls still passes that. */
    public static boolean isRapidClick() {
        // Shares keyClickTimes with isFastClick(String), so a caller that passes the key "rapid"
        // there uses the same record.
        return isFastClick("rapid");
    }

    /** Forgets the last click, so the next click passes. */
    public static synchronized void resetClickTime() {
        // Clears only the global time; the per-key records in keyClickTimes stay, unlike with
        // reset().
        lastClickTime = 0;
    }

    /** Forgets every recorded click. */
    public static synchronized void reset() {
        lastClickTime = 0;
        keyClickTimes.clear();
    }

    /** Blocks key until refresh(). */
    public static void block(String key) {
        // The key stays blocked across clicks and through reset() and release(); only refresh()
        // clears it.
        blockedKeys.add(key);
    }

    public static boolean isBlocked(String key) {
        return blockedKeys.contains(key);
    }

    /** Lifts every block set by block(key). */
    public static void refresh() {
        // Clears every key at once; there is no call that unblocks a single key.
        blockedKeys.clear();
    }

    public static void lock() {
        locked = true;
    }

    public static void unlock() {
        locked = false;
    }

    public static void release() {
        // Unlocks and forgets all recorded clicks, but leaves blocked keys in place.
        locked = false;
        reset();
    }

    public static boolean isLocked() {
        return locked;
    }

    public static boolean isFlagOn(String name) {
        return flags.contains(name);
    }

    public static void setOnModeChangeListener(OnModeChangeListener listener) {
        // Replaces any earlier listener; only one is kept.
        modeChangeListener = listener;
    }

    /** "ClassName(id-name)" of a clicked view, for the logs. */
    public static String describe(View view) {
        if (view == null) {
            return "null";
        }
        String id = String.valueOf(view.getId());
        // A view without an id keeps the numeric text of View.NO_ID, which is -1.
        if (view.getId() != View.NO_ID) {
            try {
                // Throws for ids that have no resource entry, such as ids made at runtime; the
                // catch then keeps the numeric id.
                id = view.getResources().getResourceEntryName(view.getId());
            } catch (Exception ignored) {
            }
        }
        return view.getClass().getSimpleName() + "(" + id + ")";
    }

    // ---- keyboard ----

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Flags 0 put no extra conditions on hiding.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        // Focus comes first because showSoftInput acts on the view that has focus; without it the
        // keyboard would not open for this view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    // ---- screen ----

    public static Point getScreenSize(Activity activity) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // Pixel sizes from the resources' metrics, which follow the current orientation.
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    public static int getScreenHeight(Activity activity) {
        return getScreenSize(activity).y;
    }

    /** The screen's smallest width in dp (600 and up: tablet-sized). */
    public static int getScreenType(Activity activity) {
        return activity.getResources().getConfiguration().smallestScreenWidthDp;
    }

    public static boolean isWideLayout() {
        // Reads the app's configuration in dp, so the answer follows the current orientation; 960
        // dp or more counts as wide.
        return ManagerApp.getInstance().getResources().getConfiguration().screenWidthDp >= 960;
    }

    // ---- device ----

    public static String getDeviceUid() {
        String id = Settings.Secure.getString(ManagerApp.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null id becomes "", so callers can concatenate the result without a check.
        return id != null ? id : "";
    }

    public static String getDeviceSn() {
        String sn = getSystemProperty("ro.serialno", "");
        // Falls back to the ANDROID_ID value when the property is unset, empty or unreadable.
        return sn.isEmpty() ? getDeviceUid() : sn;
    }

    public static String getDeviceModel() {
        return Build.MODEL != null ? Build.MODEL : "";
    }

    public static String getDevicesName() {
        return Build.MANUFACTURER + " " + getDeviceModel();
    }

    public static String getBoardPlatform() {
        return getSystemProperty("ro.board.platform", "");
    }

    public static String getDeviceInfo() {
        return "brand=" + Build.BRAND + ", model=" + Build.MODEL + ", device=" + Build.DEVICE
                + ", platform=" + getBoardPlatform() + ", sdk=" + Build.VERSION.SDK_INT
                + ", version=" + getVersionName();
    }

    /** Android client. */
    public static int getClientType() {
        return 1;
    }

    /** android.os.SystemProperties value of key, or def when unset or unreadable. */
    public static String getSystemProperty(String key, String def) {
        try {
            // SystemProperties is not in the public SDK, so it is reached by reflection; any
            // failure, including a failed cast, ends in def.
            Class<?> c = Class.forName("android.os.SystemProperties");
            Object v = c.getMethod("get", String.class, String.class).invoke(null, key, def);
            return v != null ? (String) v : def;
        } catch (Exception e) {
            return def;
        }
    }

    private static PackageInfo packageInfo() {
        Context ctx = ManagerApp.getInstance();
        try {
            // Flags 0 fetch only the basic package fields, which is enough for versionName and
            // versionCode.
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
        } catch (Exception e) {
            // On failure getVersionName gives "" and getVersionCode gives 0.
            return null;
        }
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info != null && info.versionName != null ? info.versionName : "";
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info != null ? info.versionCode : 0;
    }

    public static boolean isPackageInstalled(String packageName) {
        try {
            ManagerApp.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Only NameNotFoundException means not installed; any other exception reaches the
            // caller.
            return false;
        }
    }

    public static boolean bindService(Intent intent, ServiceConnection connection) {
        // BIND_AUTO_CREATE creates the service if it is not running; binding through the
        // application context keeps the binding from being tied to one activity.
        return ManagerApp.getInstance().bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    /** The remark sent with online payments: client, version and device. */
    public static String getRemark() {
        return "android " + getVersionName() + " " + getDeviceModel();
    }

    // ---- network ----

    /** The device's IPv4 addresses (loopback left out), comma separated. */
    public static String getLocalIpList() {
        List<String> ips = new ArrayList<>();
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress addr : Collections.list(ni.getInetAddresses())) {
                    // Keeps IPv4 only, so IPv6 addresses on the same interfaces are skipped.
                    if (!addr.isLoopbackAddress() && addr instanceof Inet4Address) {
                        ips.add(addr.getHostAddress());
                    }
                }
            }
        } catch (Exception ignored) {
        }
        // An empty list, for example with no network up or after an early failure, gives "".
        return android.text.TextUtils.join(",", ips);
    }

    public static String getLocalIpAddress() {
        String list = getLocalIpList();
        int comma = list.indexOf(',');
        // The first address in listing order, or "" when there is none.
        return comma < 0 ? list : list.substring(0, comma);
    }

    public static boolean isValidIp(String ip) {
        return ip != null && IPV4.matcher(ip.trim()).matches();
    }

    // ---- regional features ----

    public static boolean isTwInvoiceEnabled() {
        // Goes by the default locale's country, not by where the device actually is.
        return "TW".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    public static boolean isMyrInvoiceEnabled() {
        return "MY".equalsIgnoreCase(Locale.getDefault().getCountry());
    }

    /** Regions that write a discount as the percentage taken off (20 = 20% off) instead of the percentage paid. */
    public static boolean isActive() {
        String country = Locale.getDefault().getCountry();
        // True for any country outside CN, TW and HK.
        return !"CN".equalsIgnoreCase(country) && !"TW".equalsIgnoreCase(country) && !"HK".equalsIgnoreCase(country);
    }

    public static boolean isCutDisabled() {
        // parseBoolean is true only for "true" in any letter case; an unset property or any other
        // text leaves cutting on.
        return Boolean.parseBoolean(getSystemProperty("persist.printer.nocut", "false"));
    }

    // ---- discounts (stored as the percentage paid, 80 = 20% off) ----

    /** The stored discount as shown to the user: percentage off where isActive(), else unchanged; 2 places. */
    public static BigDecimal convertDiscount(BigDecimal discount) {
        if (discount == null) {
            // Null shows as zero here, while normalizeDiscount keeps it null.
            return BigDecimal.ZERO;
        }
        BigDecimal d = isActive() ? BigDecimal.valueOf(100).subtract(discount) : discount;
        // Converts first, then rounds HALF_UP to 2 places: where isActive(), a stored 87.456
        // becomes 100 - 87.456 = 12.544 and shows as 12.54; elsewhere it shows as 87.46.
        return d.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
    }

    public static BigDecimal normalizeDiscount(BigDecimal discount) {
        return discount == null ? null : convertDiscount(discount);
    }

    public static BigDecimal roundDiscount(BigDecimal discount) {
        // No locale conversion, and trailing zeros are kept: 87.456 becomes 87.46 and 80 becomes
        // 80.00.
        return discount == null ? null : discount.setScale(2, RoundingMode.HALF_UP);
    }

    // ---- misc ----

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static <T> List<List<T>> split(List<T> list, int size) {
        List<List<T>> chunks = new ArrayList<>();
        // size must be at least 1; 5 items with size 2 give chunks of 2, 2 and 1, and a null or
        // empty list gives no chunks.
        for (int i = 0; list != null && i < list.size(); i += size) {
            // Each subList is copied, so a chunk stays valid if the source list changes later.
            chunks.add(new ArrayList<>(list.subList(i, Math.min(list.size(), i + size))));
        }
        return chunks;
    }

    public static String generateKey() {
        // 32 hex characters: a random UUID with its four hyphens removed.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** The object's fields as request parameters (gson names, values as text). */
    public static Map<String, String> toParams(Object obj) {
        Map<String, String> map = new LinkedHashMap<>();
        // Gson leaves null fields out by default, so a field that was never set sends no
        // parameter.
        JsonElement tree = new Gson().toJsonTree(obj);
        // Anything that does not serialize to a JSON object, such as a null object or a plain
        // string, gives an empty map.
        if (tree != null && tree.isJsonObject()) {
            JsonObject o = tree.getAsJsonObject();
            for (String key : o.keySet()) {
                JsonElement v = o.get(key);
                // Primitives become their text (true, 12.5); nested objects and arrays become
                // their JSON text.
                map.put(key, v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return map;
    }

    public static String getDateTimeStr() {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe; the result is
        // local time in the default zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    public static String intentToString(Intent intent) {
        if (intent == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(intent.toString());
        if (intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                // Each extra is appended after the intent's own text as " key=value".
                sb.append(' ').append(key).append('=').append(intent.getExtras().get(key));
            }
        }
        return sb.toString();
    }

    /** The calling frames (this class and Thread left out), one a line. */
    public static String stackTrace() {
        StringBuilder sb = new StringBuilder();
        for (StackTraceElement e : Thread.currentThread().getStackTrace()) {
            String c = e.getClassName();
            // Skips the Thread frames, which include getStackTrace itself, and this class's own
            // frames, so the output starts at the caller.
            if (c.equals(Thread.class.getName()) || c.equals(ClickGuard.class.getName())) {
                continue;
            }
            // Each frame begins with a newline, so the result starts with one, and it is "" when
            // no frames are left.
            sb.append("\n  at ").append(e);
        }
        return sb.toString();
    }
}
