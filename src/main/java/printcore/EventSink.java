/*
 * The print core posts bus events, broadcasts, toasts, setting changes and drawer-open and init
 * events through the implementation in PrinterManager.eventSink. It runs background work there and
 * asks about a built-in cash box and QR size.
 */
package printcore;

import android.content.Intent;
import android.graphics.Point;

import cn.valririo.www.hardware.printer.AbstractPrinter;

/** Where the print core posts its events and toasts (installed by PrinterConfigManager). */
public interface EventSink {
    void postSettingEvent(int type, long uid, int value);

    void runInBackground(Runnable r);

    void showToastMessage(String message);

    boolean postDeviceEvent(AbstractPrinter printer, int msgId, String contents);

    void post(Object event);

    void sendBroadcast(Intent intent);

    void showToast(int msgId, int arg);

    void postOpenDrawerEvent();

    void postInitEvent();

    boolean hasBuiltInCashBox();

    Point getQrCodeSize();
}
