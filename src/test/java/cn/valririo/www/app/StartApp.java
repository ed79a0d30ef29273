package cn.valririo.www.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import app.settings.AppSettings2;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.valririo_pos_android_new.activity.RecordingPrinters;
import cn.valririo.www.valririo_pos_android_new.activity.main.MainActivity;
import cn.valririo.www.vo.SdkCashier;
import server.LocalServer;

/**
 * The README's start command: runs the app in Robolectric, its host. Starts the server stand-in, stores a session
 * through the settings (an account and a cashier the stand-in knows), starts ManagerApp and MainActivity (signed
 * in), prints the texts the sale screen shows and writes target/screen.png. Not a test: surefire runs it only when
 * named (-Dtest=StartApp).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        api.ApiConfig.setBaseUrl("http://127.0.0.1:" + LocalServer.start(0) + "/");
        // what the stand-in knows of the store: its cashier, pay methods and products
        LocalServer.put("cashier", json("{\"uid\":7,\"name\":\"Ann\",\"jobNumber\":\"1001\",\"password\":\"1\"}"));
        LocalServer.put("userFixedPayMethod", json("{\"uid\":11,\"code\":1,\"name\":\"Cash\",\"enable\":1,\"showInClient\":1,\"orderNum\":1}"));
        LocalServer.put("userFixedPayMethod", json("{\"uid\":12,\"code\":3,\"name\":\"Card\",\"enable\":1,\"showInClient\":1,\"orderNum\":2}"));
        LocalServer.put("product", json("{\"uid\":101,\"name\":\"Apple\",\"barcode\":\"6901\",\"sellPrice\":\"3.5\",\"enable\":1}"));
        LocalServer.put("product", json("{\"uid\":102,\"name\":\"Bread\",\"barcode\":\"6902\",\"sellPrice\":\"6\",\"enable\":1}"));
        if (cn.valririo.www.util.FeatureSwitch.isTableOrderEnabled()) {
            // the restaurant edition: the store's hall and tables, the host service on this machine (registered at
            // the server stand-in as the store's host) and the till's role (-DterminalRole: 0 host till, 1 extension)
            LocalServer.put("restaurantArea", json("{\"uid\":1,\"name\":\"Hall\"}"));
            LocalServer.put("restaurantTable", json("{\"uid\":11,\"restaurantAreaUid\":1,\"name\":\"A1\",\"enable\":1}"));
            LocalServer.put("restaurantTable", json("{\"uid\":12,\"restaurantAreaUid\":1,\"name\":\"A2\",\"enable\":1}"));
            System.out.println("== host service on 127.0.0.1:" + hostservice.HostService.start(0, "HOST-1"));
            AppSettings2.setTerminalRole(Integer.parseInt(System.getProperty("terminalRole", "1")));
        }
        // the session the settings keep: the account (it logs in at start) and cashier auto-login of Ann
        ValririoAccount account = new ValririoAccount();
        account.setAccount("demo");
        account.setPassword("demo");
        account.setUserId(1);
        AppSettings2.saveSyncAccount(account);
        AppSettings2.setCashierAutoLogin(true);
        AppSettings2.saveLastSdkCashier(new SdkCashier(7));

        android.app.Activity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        // the start logs the account in and loads the store's data from the server
        RecordingPrinters.await(() -> AppState.cashierData != null);
        // the cashier signed in, the search screen (with the bar menu) shows over the sale screen
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        // A screen the start opened over the sale screen (the self-weighing build's weighing screen) is the one shown.
        android.content.Intent opened = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        if (opened != null) {
            activity = Robolectric.buildActivity(Class.forName(opened.getComponent().getClassName()).asSubclass(android.app.Activity.class), opened)
                    .setup().visible().get();
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName() + " (server " + api.ApiConfig.baseUrl + ")");
        System.out.println("== signed in: account " + AppState.valririoAccount.getAccount() + ", cashier "
                + AppState.cashierData.getLoginCashier().getName() + ", " + AppState.sdkCustomerPayMethods.size() + " pay methods");
        printTexts(root);
        root.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1280, 800);
        Bitmap bitmap = Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/screen.png");
        hostservice.HostService.stop();
        LocalServer.stop();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
