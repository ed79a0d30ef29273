package printing;

import android.graphics.Bitmap;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.TscJob;
import cn.valririo.www.mo.BleDeviceExt;
import config.AppConfig2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The print queue: printers register with the job types they take (asked of
 * {@link #getSupportPrintTypes}); a submitted job is queued for every printer that takes its class
 * (and target uid, when one is given) and a worker thread prints the queue in order.
 */
public abstract class PrinterManager {
    /** True while the worker thread runs. */
    public static final AtomicBoolean RUNNING = new AtomicBoolean(false);
    public static printcore.Logger logger = new printcore.Logger() {
        @Override
        public void logError(Object... data) {
            System.err.println(Arrays.toString(data));
        }

        @Override
        public void logInfo(Object... data) {
            System.out.println(Arrays.toString(data));
        }

        @Override
        public void logDebug(Object... data) {
        }

        @Override
        public void logConsole(Object... data) {
        }

        @Override
        public void logOperation(String message) {
        }

        @Override
        public void logDeviceInfo() {
        }

        @Override
        public void reportPrintEvent() {
        }

        @Override
        public void reportPrinterCount(int size) {
        }
    };
    public static Notifier notifier = message -> logger.logBusiness(message);
    public static printcore.DataProvider dataProvider;
    public static printcore.EventSink eventSink;
    public static printcore.FileSaver fileSaver;
    public static printcore.BitmapCodec bitmapCodec;
    public static printcore.BarcodeEncoder barcodeEncoder;
    public static Bus eventBus = new Bus(ThreadEnforcer.ANY);

    static {
        // A job posted on the printer bus (the old daily statement posts its summary there) is queued on the app's printers.
        eventBus.register(new Object() {
            @Subscribe
            public void onPrintJob(PrintJob job) {
                if (AppConfig2.printerManager != null) {
                    AppConfig2.printerManager.addJob(job);
                }
            }
        });
    }

    public interface Notifier {
        void showMessage(String message);
    }

    private static final class Task {
        final PrintJob job;
        final AbstractPrinter printer;

        Task(PrintJob job, AbstractPrinter printer) {
            this.job = job;
            this.printer = printer;
        }
    }

    private final List<AbstractPrinter> printers = new CopyOnWriteArrayList<>();
    private final LinkedBlockingQueue<Task> queue = new LinkedBlockingQueue<>();
    private Thread worker;

    /** The job types a printer takes for a target uid in a usage model (receipt, kitchen ...). */
    public abstract List<SupportPrintType> getSupportPrintTypes(AbstractPrinter printer, long targetUid, int usageModel);

    public abstract List<SupportPrintType> getJobSupportPrintTypes(int jobType, int printerType, int usageModel, long targetUid);

    /** Shop address, phone and welcome text under a receipt. */
    public abstract ArrayList<String> getReceiptFooterLines(PrintUtil util, boolean haveAddress);

    public abstract ArrayList<String> getCompanyLines(PrintUtil util);

    public abstract ArrayList<BleDeviceExt> queryBleDevices(long targetUid, boolean isV3);

    public abstract void saveBleDevice(BleDeviceExt device);

    /** Copies a printer (by target uid) prints of each job. */
    public abstract int getPrinterCopies(long targetUid);

    /** Text in the form the receipt prints (e.g. the chosen script). */
    public abstract String convertText(String type);

    public List<AbstractPrinter> getPrinters() {
        return printers;
    }

    /** Registers a printer with the types it takes for targetUid in usageModel. */
    public void addPrinter(AbstractPrinter printer, long targetUid, int usageModel) {
        List<SupportPrintType> types = getSupportPrintTypes(printer, targetUid, usageModel);
        printer.getSupportPrintTypes().clear();
        if (types != null) {
            printer.getSupportPrintTypes().addAll(types);
        }
        printers.remove(printer);
        printers.add(printer);
        logger.reportPrinterCount(printers.size());
        startWorker();
    }

    /** Puts back a printer taken out with detachPrinter, keeping its job types. */
    public void attachPrinter(AbstractPrinter printer) {
        if (!printers.contains(printer)) {
            printers.add(printer);
        }
    }

    /** Takes a printer out of the queue's routing without closing it (e.g. while it runs a test). */
    public void detachPrinter(AbstractPrinter printer) {
        printers.remove(printer);
    }

    public void removePrinter(AbstractPrinter printer) {
        printers.remove(printer);
        printer.closePrinter();
    }

    private static boolean takes(AbstractPrinter printer, Class<?> clazz, Long uid) {
        for (SupportPrintType type : printer.getSupportPrintTypes()) {
            if (type.getClazz().isAssignableFrom(clazz) && (uid == null || type.getIndex() == uid)) {
                return true;
            }
        }
        return false;
    }

    public boolean supports(SupportPrintType type) {
        for (AbstractPrinter printer : printers) {
            if (takes(printer, type.getClazz(), type.getIndex())) {
                return true;
            }
        }
        return false;
    }

    public boolean hasPrinter(Class<?> jobClass, long targetUid) {
        return supports(new SupportPrintType(jobClass, targetUid));
    }

    /** A printer takes the job class for the target and is able to print now. */
    public boolean isDeviceReady(Class<?> jobClass, long targetUid) {
        for (AbstractPrinter printer : printers) {
            if (takes(printer, jobClass, targetUid) && printer.isPrintable) {
                return true;
            }
        }
        return false;
    }

    private int enqueue(PrintJob job, Long targetUid) {
        if (job == null) {
            return 0;
        }
        int n = 0;
        for (AbstractPrinter printer : printers) {
            if (takes(printer, job.getClass(), targetUid)) {
                for (int i = 0; i < Math.max(1, job.getPrintTimes()); i++) {
                    queue.add(new Task(job, printer));
                }
                n++;
            }
        }
        if (n == 0) {
            logger.logBusiness("no printer takes " + job.getClass().getSimpleName() + (targetUid == null ? "" : "@" + targetUid));
        }
        startWorker();
        return n;
    }

    /** Queues the job on every printer that takes its class; the number of printers. */
    public int addJob(PrintJob job) {
        return enqueue(job, null);
    }

    /** Queues the job on this printer alone (e.g. its test page while it is detached). */
    public void addJob(PrintJob job, AbstractPrinter printer) {
        queue.add(new Task(job, printer));
        startWorker();
    }

    public int addJobForPrinter(PrintJob job, long targetUid) {
        return enqueue(job, targetUid);
    }

    public int addPrintJob(PrintJob job) {
        return addJob(job);
    }

    public int submit(PrintJob job) {
        return addJob(job);
    }

    public int submit(PrintJob job, long targetUid) {
        return addJobForPrinter(job, targetUid);
    }

    public int submitJob(PrintJob job) {
        return addJob(job);
    }

    public int enqueue(PrintJob job) {
        return addJob(job);
    }

    public int printJob(PrintJob job) {
        return addJob(job);
    }

    public int printReceipt(PrintJob job) {
        return addJob(job);
    }

    private synchronized void startWorker() {
        if (worker != null && worker.isAlive()) {
            return;
        }
        worker = new Thread(() -> {
            RUNNING.set(true);
            try {
                while (true) {
                    Task task = queue.take();
                    run(task);
                }
            } catch (InterruptedException ignored) {
                Thread.currentThread().interrupt();
            } finally {
                RUNNING.set(false);
            }
        }, "print-queue");
        worker.setDaemon(true);
        RUNNING.set(true);
        worker.start();
    }

    /** Prints what is queued now on the calling thread; the number of tasks run. */
    public int runPendingJobs() {
        List<Task> tasks = new ArrayList<>();
        queue.drainTo(tasks);
        for (Task task : tasks) {
            run(task);
        }
        return tasks.size();
    }

    private static synchronized void run(Task task) {
        try {
            // The job loads its template and sizes before it is rendered.
            task.job.prepare();
            task.printer.currentPrintJob = task.job;
            if (!task.printer.print(task.job)) {
                logger.logBusiness("print failed: " + task.job.getClass().getSimpleName() + " on " + task.printer.getName());
            }
        } catch (Exception e) {
            logger.e("print error on " + task.printer.getName() + ": " + e);
        }
    }

    /**
     * A package label of width x height mm: its enabled texts one a line, moved by the offsets (dots), and turned
     * upside down when reverse.
     */
    public static Bitmap buildLabelBitmap(List<cn.valririo.www.vo.PackageLabelText> texts, int width, int height, boolean reverse, int offsetX, int offsetY) {
        StringBuilder lines = new StringBuilder();
        for (cn.valririo.www.vo.PackageLabelText text : texts) {
            if (text.getEnable()) {
                lines.append(text.getParameter()).append('\n');
            }
        }
        Bitmap drawn = BasePrinter.templateToPrintBitmap(lines.toString(), width, height);
        Bitmap label = Bitmap.createBitmap(drawn.getWidth(), drawn.getHeight(), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(label);
        canvas.drawColor(android.graphics.Color.WHITE);
        if (reverse) {
            canvas.rotate(180, label.getWidth() / 2f, label.getHeight() / 2f);
        }
        canvas.drawBitmap(drawn, offsetX, offsetY, null);
        return label;
    }

    /** Label bitmaps of a TSC job: each of its lines drawn at the job's label size. */
    public static List<Bitmap> createLabelBitmaps(TscJob job, AbstractPrinter printer) {
        List<String> lines = job.toPrintStrings(printer);
        if (lines == null && job instanceof label.LabelJobCallback && ((label.LabelJobCallback) job).getLabelMode() != null) {
            // A package label carries its filled texts in its label mode, not as print lines.
            StringBuilder text = new StringBuilder();
            for (cn.valririo.www.vo.PackageLabelText labelText : ((label.LabelJobCallback) job).getLabelMode().getPackageLabelTexts()) {
                if (labelText.getEnable()) {
                    text.append(labelText.getParameter()).append('\n');
                }
            }
            lines = java.util.Collections.singletonList(text.toString());
        }
        List<Bitmap> bitmaps = new ArrayList<>();
        if (lines == null) {
            return bitmaps;
        }
        for (int n = 0; n < job.getPrintCnt(); n++) {
            for (String line : lines) {
                if (line != null && !line.equals("finish")) {
                    bitmaps.add(BasePrinter.templateToPrintBitmap(line, job.getLabelWidth(), job.getLabelHeight()));
                }
            }
        }
        return bitmaps;
    }
}
