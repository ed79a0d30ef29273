/*
 * Sends receipts to a USB ticket printer as one byte array built from the document's print
 * commands. writeData makes each write last at least 200 ms by sleeping after short writes.
 */
package printer;

import command.SelectionUtil;

import usb.UsbConnection;

import cn.valririo.www.hardware.printer.parser.ValririoPrintDocument;
import cn.valririo.www.hardware.printer.parser.TemplateProcessorType;

import java.io.ByteArrayOutputStream;

import logger.LoggerHub;

import model.PrinterType;
import model.PrintTask;

import base.BaseUsbPrinter;
import base.PrinterConnection;

import instruction.PrintCommand;

public class UsbTicketPrinter extends BaseUsbPrinter {
    /**
     * The shortest time in milliseconds that writeData lets one write take.
     */
    private static final int MIN_PRINT_INTERVAL = 200;
    public UsbTicketPrinter(UsbConnection usbConnection) {
        super(PrinterType.USBTicketPrinter, usbConnection);
    }

    @Override
    public TemplateProcessorType getTemplateProcessorType() {
        return TemplateProcessorType.TagTextTemplate;
    }

    @Override
    protected byte[] getPrintData(PrintTask printTask) {
        ValririoPrintDocument printData = printTask.getDocument();
        loadSettings();
        // Settings are loaded before commands are generated, and the cash box id is passed as the
        // task reports it.
        PrintCommand[] printCommands = SelectionUtil.createCommands(printData, null, printTask.getCashBoxId());

        // 写入缓冲区中再打印
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        if (printCommands != null) {
            for (PrintCommand printCommand : printCommands) {
                // A command whose bytes cannot be built is logged and skipped, so the rest of the
                // ticket still prints. Null or empty byte arrays add nothing.
                try {
                    byte[] data = printCommand.getBytes();
                    if (data != null && data.length > 0) {
                        byteArrayOutputStream.write(data, 0, data.length);
                    }
                } catch (Exception e) {
                    LoggerHub.getLogger().error(String.format("[UsbTicketPrinter.getPrintData]生成指令“%s”的打印数据异常，先跳过继续打印。", printCommand.getClass()), e);
                }
            }
        }

        // A null command array produces an empty byte array.
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    protected void writeData(PrinterConnection outputStreamConnector, byte[] printData) {
        long s1 = System.currentTimeMillis();
        super.writeData(outputStreamConnector, printData);
        long s2 = System.currentTimeMillis();
        // A write that finishes in 50 ms sleeps another 150 ms; writes of 200 ms or more return at
        // once.
        if (s2 - s1 < MIN_PRINT_INTERVAL) {
            LoggerHub.getLogger().d(String.format("【USB打印信息】当前任务执行耗时：%dms，未超过最短执行时间，所以等待：%dms ", s2 - s1, MIN_PRINT_INTERVAL - (s2 - s1)));
            try {
                Thread.sleep(MIN_PRINT_INTERVAL - (s2 - s1));
            } catch (InterruptedException e) {
                // Restores the interrupt flag so callers can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }
}
