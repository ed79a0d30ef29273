package app.print;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;

import app.kds.KdsTask;
import cn.valririo.www.hardware.printer.BasePrinter;
import logger.AppLogger;
import model.PrintTask;
import thread.ThreadPool;

/** The host's print queue: print tasks wait here for their printer; KDS pushes are sent at once in the background. */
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
        return printTasks.offer(printTask) ? 1 : 0;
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
