// Stand-in for the serial-port JNI wrapper (android_serialport_api): the port is the device file
// at its path, read and written as streams; the baud rate is kept but no line settings are made.
package android_serialport_api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SerialPortInterface {
    private final FileInputStream in;
    private final FileOutputStream out;

    public SerialPortInterface(File device, int baudrate) throws IOException {
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("cannot open " + device);
        }
        in = new FileInputStream(device);
        out = new FileOutputStream(device);
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public void close() {
        try {
            in.close();
            out.close();
        } catch (IOException ignored) {
        }
    }
}
