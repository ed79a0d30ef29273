package cn.valririo.www.valririo_pos_android_new.activity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.mo.BleDeviceExt;
import printing.PrinterManager;

/** Keeps the jobs handed to the printer manager; with the waits and lookups the screen tests share. */
public final class RecordingPrinters extends PrinterManager {
    public final List<PrintJob> jobs = Collections.synchronizedList(new ArrayList<>());

    @Override
    public int addJob(PrintJob job) {
        jobs.add(job);
        return 1;
    }

    /** Jobs handed to one printer (addJobForPrinter), kept apart from jobs. */
    public final List<PrintJob> printerJobs = Collections.synchronizedList(new ArrayList<>());

    @Override
    public int addJobForPrinter(PrintJob job, long targetUid) {
        printerJobs.add(job);
        return 1;
    }

    @Override
    public List<SupportPrintType> getSupportPrintTypes(AbstractPrinter printer, long targetUid, int usageModel) {
        return new ArrayList<>();
    }

    @Override
    public List<SupportPrintType> getJobSupportPrintTypes(int jobType, int printerType, int usageModel, long targetUid) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<String> getReceiptFooterLines(PrintUtil util, boolean haveAddress) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<String> getCompanyLines(PrintUtil util) {
        return new ArrayList<>();
    }

    @Override
    public ArrayList<BleDeviceExt> queryBleDevices(long targetUid, boolean isV3) {
        return new ArrayList<>();
    }

    @Override
    public void saveBleDevice(BleDeviceExt device) {
    }

    @Override
    public int getPrinterCopies(long targetUid) {
        return 1;
    }

    @Override
    public String convertText(String type) {
        return type;
    }

    /** Runs the main looper until done holds, at most 10 s (answers come from background threads). */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Shows the fragment on a started FragmentActivity, added to the back stack as the screens add it. */
    public static <F extends Fragment> F show(F fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).addToBackStack(null).commit();
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment;
    }

    /** The last fragment of this type the manager holds, once its pending transactions have run; null if none. */
    public static <T extends Fragment> T shown(FragmentManager manager, Class<T> type) {
        manager.executePendingTransactions();
        T found = null;
        for (Fragment f : manager.getFragments()) {
            if (type.isInstance(f)) {
                found = type.cast(f);
            }
        }
        return found;
    }
}
