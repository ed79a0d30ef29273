package cn.valririo.www.valririo_pos_android_new.activity.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.valririo.www.app.AppState;
import cn.valririo.www.mo.SdkUsbInfo;

/** The receipt printer page: the USB receipt printers (type 2, ESC protocol) the till knows. */
public class ReceiptPrinter extends SettingFragment {

    private TextView printersTv;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        printersTv = new TextView(inflater.getContext());
        rootView = printersTv;
        afterViewBound();
        refreshPrinterState();
        return rootView;
    }

    /** Lists the receipt printers again (a page above may have added one). */
    public void refreshPrinterState() {
        if (printersTv == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        for (SdkUsbInfo printer : AppState.usbInfos) {
            if (printer != null && printer.getType() == 2 && printer.getProtocolType() == 0) {
                text.append(printer.getVendorName()).append(' ').append(printer.getProductName()).append('\n');
            }
        }
        printersTv.setText(text);
    }
}
