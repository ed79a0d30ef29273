// Stand-in for the serial helper of the serial-port SDK (serial.ServerUrlProvider): opens one port
// at a time and closes it.
package serial;

import android_serialport_api.SerialPortInterface;

import java.io.File;
import java.io.IOException;

public class ServerUrlProvider {
    private SerialPortInterface port;

    public SerialPortInterface open(String path, int baudrate) throws IOException {
        close();
        port = new SerialPortInterface(new File(path), baudrate);
        return port;
    }

    public void close() {
        if (port != null) {
            port.close();
            port = null;
        }
    }

    public void release() {
        close();
    }
}
