/*
 * Prints receipts on a network ticket printer addressed by IP and port, choosing a vendor-specific
 * printer through a process-wide cache. setStatus records which vendor answered at an ip:port key.
 * print() looks up that key and, when the vendor has a dedicated class, builds it, copies this
 * printer's settings into it and lets it print; otherwise the base class prints. getCommands wraps
 * the document's commands between a fixed prologue and epilogue. The cache is static and guarded
 * by a read-write lock, so concurrent lookups do not block each other.
 */
package printer;

import command.AlignCommand;
import command.CutCommand;
import command.EndCommand;
import command.FeedCommand;
import command.SelectionUtil;
import command.SpacingCommand;
import command.StatusCommand;

import cn.valririo.www.hardware.printer.parser.ValririoPrintDocument;
import cn.valririo.www.hardware.printer.parser.Ref;
import cn.valririo.www.hardware.printer.parser.TemplateProcessorType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import model.PrinterType;
import model.PrintParams;
import model.PrintTask;

import base.BasePrinter;

import rongda.RongdaPrinter;

import instruction.PrintCommand;

/**
 * 网络小票打印机
 * */
public class NetTicketPrinter extends BasePrinter {
    /**
     * 打印机硬件厂商缓存
     * key：网络打印机连接地址，格式：ip地址：端口号
     * value：打印机硬件厂商
     * */
    private static final Map<String, PrinterVendor> statusCache = new HashMap<>();
    /**
     * 共享锁
     * */
    private static final ReentrantReadWriteLock cacheLock = new ReentrantReadWriteLock();

    public NetTicketPrinter() {
        super(PrinterType.NetTicketPrinter);
    }

    @Override
    public TemplateProcessorType getTemplateProcessorType() {
        return TemplateProcessorType.TagTextTemplate;
    }

    @Override
    protected boolean isStatusCheckRequired() {
        return false;
    }

    private void applySettings(NetTicketPrinter operation) {
        // Settings are loaded first so the getters below return current values; the delegate gets
        // no listener.
        loadSettings();
        operation.setListener(null);
        operation.setNameCharLimit(getNameCharLimit());
        operation.setCodeCharLimit(getCodeCharLimit());
        operation.setPrintOptions(getPrintOptions());
        operation.setPort(getPort());
        operation.setIpAddress(getIpAddress());
    }


    protected PrintCommand[] buildCommands(boolean has2DCode, PrintCommand ... commands) {
        // No commands yields an empty array, not a bare prologue and cut.
        if (commands == null || commands.length == 0) {
            return new PrintCommand[0];
        }

        List<PrintCommand> printCommandList = new ArrayList<>();
        // The fixed order is prologue, then document commands, then cut, then an extra feed only
        // when the ticket has a 2D code, and finally spacing, status and end commands.
        printCommandList.add(new AlignCommand(0));
        printCommandList.add(new SpacingCommand(2));
        printCommandList.add(new AlignCommand(0));

        for (PrintCommand printCommand : commands) {
            printCommandList.add(printCommand);
        }

        printCommandList.add(new CutCommand(true));
        if (has2DCode) {
            printCommandList.add(new FeedCommand(1));
        }

        printCommandList.add(new SpacingCommand(2));
        printCommandList.add(new StatusCommand(0));
        printCommandList.add(new EndCommand(0));

        return printCommandList.toArray(new PrintCommand[0]);
    }

    @Override
    public boolean print(PrintParams printParams, PrintTask printTask, Ref<String> newContentRef) {
        // The lookup uses this printer's own address, so setStatus must have stored the identical
        // ip:port string.
        NetTicketPrinter operation = createPrinter(getIpAddress(), getPort());
        if (operation != null) {
            return operation.print(printParams, printTask, newContentRef);
        }

        return super.print(printParams, printTask, newContentRef);
    }

    @Override
    public PrintCommand[] getCommands(PrintTask printTask) {
        // Tickets without a cash box pass 0 as the id.
        int cashBoxId = printTask.hasCashBox() ? printTask.getCashBoxId() : 0;
        boolean has2DCode = has2DCode(printTask);
        ValririoPrintDocument printElement = printTask.getDocument();
        loadSettings();
        return buildCommands(has2DCode, SelectionUtil.createCommands(printElement, null, cashBoxId));
    }

    private NetTicketPrinter createPrinter(String ipAddress, int port) {
        String cacheKey = cacheKey(ipAddress, port);

        PrinterVendor vendor = null;
        Lock readLock = cacheLock.readLock();
        readLock.lock();
        try {
            vendor = statusCache.get(cacheKey);
        } finally {
            readLock.unlock();
        }


        NetTicketPrinter operation = null;
        // Only RONGDA has a dedicated printer. Any other or missing vendor returns null, and print
        // falls back to the base implementation.
        if (vendor == PrinterVendor.RONGDA) {
            operation = new RongdaPrinter();
        }


        if (operation != null) {
            applySettings(operation);
        }

        return operation;
    }

    private String cacheKey(String ipAddress, int port) {
        // Joins the parts with a colon, which is the key format that setStatus callers must use.
        return ipAddress + ":" + port;
    }

    public static void setStatus(String cacheKey, PrinterVendor connectedWith) {
        // The read lock is checked first, so an unchanged vendor never takes the write lock.
        // Writing happens only when the stored vendor differs.
        boolean sameVendor;
        Lock readLock = cacheLock.readLock();
        readLock.lock();
        try {
            PrinterVendor oldVendor = statusCache.get(cacheKey);
            sameVendor = oldVendor == connectedWith;
        } finally {
            readLock.unlock();
        }

        if (!sameVendor) {
            // 没有与要储存的值相同，则进行加锁并储存值
            Lock writeLock = cacheLock.writeLock();
            writeLock.lock();
            try {
                // NONE clears the entry, so a later print falls back to the base implementation.
                if (connectedWith == PrinterVendor.NONE) {
                    statusCache.remove(cacheKey);
                } else {
                    statusCache.put(cacheKey, connectedWith);
                }
            } finally {
                writeLock.unlock();
            }
        }
    }
}
