package app.print;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import app.db.RestaurantTableDao;
import app.kds.KdsTask;
import cn.valririo.www.hardware.printer.BasePrinter;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob;
import cn.valririo.www.hostclient.objects.PrintDataSource;
import cn.valririo.www.hostclient.objects.print.KitchenPrintReceiptModel;
import cn.valririo.www.hostclient.objects.print.ProductPrintWrapper;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.vo.SdkTicket;
import config.AppConfig2;
import logger.AppLogger;
import model.PrintTask;
import thread.ThreadPool;

/** The host's print queue: print tasks wait here for their printer (drained in the background onto it); KDS pushes are sent at once in the background. */
public class PrintTaskQueue {
    private static final PrintTaskQueue INSTANCE = new PrintTaskQueue();

    private final LinkedBlockingQueue<PrintTask> printTasks = new LinkedBlockingQueue<>();

    public static PrintTaskQueue getInstance() {
        return INSTANCE;
    }

    /** Queues the task; gives the number of tasks queued (1), or 0 when there is nothing to print. */
    public int addPrintTask(PrintTask printTask) {
        if (printTask == null || printTask.getModel() == null || printTask.getDataProvider() == null) {
            return 0;
        }
        if (!printTasks.offer(printTask)) {
            return 0;
        }
        ThreadPool.getInstance().execute(this::drain);
        return 1;
    }

    /** Takes the waiting tasks off the queue and prints each on its printer (the provider's printer uid). */
    void drain() {
        PrintTask task;
        while ((task = pollPrintTask()) != null) {
            long printerUid = task.getDataProvider().getPrinterUid();
            int queued = 0;
            if (task.getModel() instanceof KitchenPrintReceiptModel && AppConfig2.printerManager != null) {
                queued = AppConfig2.printerManager.addJobForPrinter(kitchenJob((KitchenPrintReceiptModel) task.getModel(), printerUid), printerUid);
            }
            if (queued > 0) {
                if (task.getPrintSuccessCallBack() != null) {
                    task.getPrintSuccessCallBack().onPrintSuccess(task);
                }
            } else if (task.getPrintFailedCallBack() != null) {
                task.getPrintFailedCallBack().onPrintFailed(task, "no printer takes printer " + printerUid);
            }
        }
    }

    /** The print core's kitchen ticket of a kitchen model: its products, under its order (uid, web order no) and table. */
    public static KitchenTicketPrintJob kitchenJob(KitchenPrintReceiptModel model, long printerUid) {
        List<Product> products = new ArrayList<>();
        for (ProductPrintWrapper wrapper : model.getProductPrintList()) {
            products.add(wrapper.getProduct());
        }
        PrintDataSource source = model.getPrintDataSource() == null ? new PrintDataSource() : model.getPrintDataSource();
        SdkTicket sdkTicket = new SdkTicket(source.getOrderUid());
        sdkTicket.setWebOrderNo(source.getWebOrderNo());
        Ticket ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
        if (source.getTableUid() > 0) {
            ticket.setSdkRestaurantTables(RestaurantTableDao.getInstance().query("uid=?", new String[]{String.valueOf(source.getTableUid())}));
        }
        return new KitchenTicketPrintJob(ticket, products, printerUid);
    }

    /** The next task waiting for a printer, or null. */
    public PrintTask pollPrintTask() {
        return printTasks.poll();
    }

    /** Sends the task's content to the display's printer port (9100). */
    public void addKdsTask(final KdsTask kdsTask) {
        ThreadPool.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(kdsTask.getIp().trim(), BasePrinter.NET_PORT), 3000);
                    OutputStream output = socket.getOutputStream();
                    output.write(kdsTask.getContent().getBytes(StandardCharsets.UTF_8));
                    output.flush();
                } catch (IOException e) {
                    AppLogger.getInstance().logError("【主分机】", "KDS send failed, ip:", kdsTask.getIp(), ", error:", e.getMessage());
                }
            }
        });
    }
}
