/*
 * Models the receipt printer as a BasePrinter whose output is an in-memory byte buffer.
 * getPrinterOutputStream and writeRaw both append to the same sink, and getPrintedBytes returns a
 * copy of everything written so far. initPrinter only sets the inited flag that isConnected and
 * isInitedOK report, so the printer counts as connected only after initPrinter has run.
 */
package cn.valririo.www.hardware.printer;

import android.hardware.usb.UsbDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The built-in / USB thermal receipt printer. Its bytes go to a byte sink that stands in for the
 * USB bulk endpoint; {@link #getPrintedBytes()} reads what was sent.
 */
public class ThermalPrinter extends BasePrinter {
    private final UsbDevice usbDevice;
    private final ByteArrayOutputStream sink = new ByteArrayOutputStream();

    public ThermalPrinter(UsbDevice usbDevice) {
        super(1);
        this.usbDevice = usbDevice;
    }

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    @Override
    public String getName() {
        // Without a device, a fixed name stands in.
        return usbDevice == null ? "ThermalPrinter" : usbDevice.getDeviceName();
    }

    @Override
    public boolean initPrinter() {
        inited = true;
        return true;
    }

    @Override
    public void closePrinter() {
    }

    @Override
    protected boolean hasPrinter() {
        return true;
    }

    @Override
    protected boolean isConnected() {
        return inited;
    }

    @Override
    protected boolean isInitedOK() {
        return inited;
    }

    @Override
    protected InputStream getPrinterInputStream() {
        // Nothing is read back from this printer.
        return null;
    }

    @Override
    public OutputStream getPrinterOutputStream() {
        return sink;
    }

    synchronized void writeRaw(byte[] bytes) {
        sink.write(bytes, 0, bytes.length);
    }

    /**
     * Synchronized like writeRaw, so a snapshot is never taken halfway through a raw write.
     */
    public synchronized byte[] getPrintedBytes() {
        return sink.toByteArray();
    }

}
