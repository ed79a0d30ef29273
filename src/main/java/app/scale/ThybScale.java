/*
 * Gets weights from a separate weight-service app over a bound Android service rather than a
 * serial port. start checks that the package is installed, binds with WeightServiceConnection and
 * starts a daemon PollThread. The connection sets weightService, which the poll thread, tare and
 * zero all use. PollThread fetches a Weight every 300 ms, skips readings with an overload or
 * zero-range mark, scales the raw integers by the reported decimal count in formatWeight and calls
 * reportWeight. close sets stopped, interrupts the thread and unbinds.
 */
package app.scale;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.electronic_scale.ElectronicScale;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.NumberUtil2;

import com.thyb.weightservice.IWeight;
import com.thyb.weightservice.Weight;

import java.math.BigDecimal;
import java.text.DecimalFormat;

import logger.AppLogger;
import logging.AppLog;

/**
 * 太航电子秤
 */
public class ThybScale extends ElectronicScale {
    private final byte[] probeFrame = new byte[]{(byte) 0x02, (byte) 0x81, (byte) 0x30, (byte) 0x30, (byte) 0x30, (byte) 0x03, (byte) 0x31, (byte) 0x31};
    private volatile boolean stopped = false;
    private PollThread pollThread;
    private IWeight weightService;
    private WeightServiceConnection serviceConnection;
    private Weight weight;
    private BigDecimal tareWeight;

    DecimalFormat formatInt = new DecimalFormat("#0");
    DecimalFormat formatOne = new DecimalFormat("#0.0");
    DecimalFormat formatTwo = new DecimalFormat("#0.00");
    DecimalFormat formatThree = new DecimalFormat("#0.000");

    /**
     * Turns a raw integer into a value with type decimal places: type 2 and 1234 give 1234/100 =
     * 12.34, formatted "12.34" and parsed back. Any type other than 0 to 3 is treated as three
     * places.
     */
    private BigDecimal formatWeight(int type, int weight) {
        BigDecimal result;
        switch (type) {     // 0代表整数，1代表保留一位小数，2代表保留两位小数，3代表保留三位小数
            case 0: {
                result = formatInt(weight);
                break;
            }
            case 1: {
                result = formatOne(weight);
                break;
            }
            case 2: {
                result = formatTwo(weight);
                break;
            }
            case 3: {
                result = formatThree(weight);
                break;
            }
            default: {
                result = formatThree(weight);
                break;
            }
        }

        return result;
    }

    private BigDecimal formatInt(int weight) {
        String result = formatInt.format(weight);
        return NumberUtil2.toBigDecimal(result);
    }

    private BigDecimal formatOne(int weight) {
        String result = formatOne.format((float) weight / 10);
        return NumberUtil2.toBigDecimal(result);
    }

    private BigDecimal formatTwo(int weight) {
        String result = formatTwo.format((float) weight / 100);
        return NumberUtil2.toBigDecimal(result);
    }

    private BigDecimal formatThree(int weight) {
        String result = formatThree.format((float) weight / 1000);
        return NumberUtil2.toBigDecimal(result);
    }

    @Override
    public boolean usesPolling() {
        return false;
    }

    @Override
    public boolean zero() {
        try {
            // Returns the service's own answer; with no service bound it shows the scale_error
            // toast and returns false, as it also does on a RemoteException.
            if (isConnected()) {
                return weightService.setZero();
            } else {
                ManagerApp.getContext().showToast(R.string.scale_error);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void close() {
        // Also called from the poll thread and the service callback; serviceConnection is nulled
        // after unbinding so a second close does not unbind again.
        stopped = true;
        if (pollThread != null) {
            pollThread.interrupt();
        }
        if (serviceConnection != null) {
            ManagerApp.getContext().unbindService(serviceConnection);
            serviceConnection = null;
        }
    }

    @Override
    public boolean tare() {
        if (isConnected()) {
            try {
                return weightService.setTare();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            ManagerApp.getContext().showToast(R.string.scale_error);
        }

        return false;
    }

    @Override
    public void start() {
        AppLog.info("太航电子秤");
        stopped = false;

        weight = new Weight();
        // Without the service package nothing is bound and no thread starts, so every later tare
        // and zero call shows the error toast.
        if (!ClickGuard.isPackageInstalled("com.thyb.weightservice")) {
            stopped = true;
            String content = ManagerApp.getContext().getString(R.string.scale_error);
            AppLogger.instance().error(content);
            return;
        }
        Intent intent = new Intent();
        intent.setAction("com.thyb.weight");
        serviceConnection = new WeightServiceConnection();
        ClickGuard.bindService(intent, serviceConnection);
        // The thread starts before the binding completes and idles, one 300 ms pass at a time,
        // until onServiceConnected sets weightService.
        pollThread = new PollThread();
        pollThread.setDaemon(true);
        pollThread.start();
    }

    @Override
    public int getScaleType() {
        return 7;
    }

    private class PollThread extends Thread {
        @Override
        public void run() {
            super.run();
            while (!stopped && !isInterrupted()) {
                // Sleeps before each fetch, so the first reading comes at least 300 ms after
                // start.
                SystemClock.sleep(300);
                if (weightService == null) {
                    continue;
                }
                try {
                    weight = weightService.getWeight();
                } catch (RemoteException e) {
                    AppLogger.instance().error("Pos电子秤读取失败：" + e);
                }
                // A null Weight from the service shuts the whole scale down through close, which
                // also unbinds.
                if (weight == null) {
                    close();
                    break;
                }

                // Each of these marks skips the current reading, and polling goes on with the next
                // pass.
                if (weight.getOverLoadMark() == 1) {
                    AppLog.info("XXXX 超载");
                    continue;
                } else if (weight.getOpenZeroHighMark() == 1) {
                    AppLog.info("XXXX 零点高");
                    continue;
                } else if (weight.getOpenZeroLowMark() == 1) {
                    AppLog.info("XXXX 零点低");
                    continue;
                }

                // getPointnumber gives the decimal count used for both net and tare; status is 0
                // when the scaled tare is zero and 2 otherwise.
                int point = weight.getPointnumber();
                BigDecimal weightValue = formatWeight(point, weight.getNetWeight());
                if (weightValue != null) {
                    tareWeight = formatWeight(point, weight.getTareWeight());        // 获取皮重
                    int status = 2;
                    if (tareWeight.signum() == 0) {
                        status = 0;
                    }

                    reportWeight(weightValue, tareWeight, status);
                }
            }

            SystemClock.sleep(300);
        }
    }

    public boolean isConnected() {
        return weightService != null;
    }

    private class WeightServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            weightService = IWeight.Stub.asInterface(service);
            // A binder that yields no interface is treated as a failed scale: toast and full
            // close.
            if (weightService == null) {
                ManagerApp.getContext().showToast(R.string.scale_error);
                close();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The poll thread keeps running and skips passes until a new connection sets
            // weightService again.
            weightService = null;
        }
    }
}
