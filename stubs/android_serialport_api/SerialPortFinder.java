// Stand-in for the serial-port finder of the serial-port JNI wrapper (android_serialport_api):
// lists the tty device files under /dev.
package android_serialport_api;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SerialPortFinder {
    public List<String> getAllDevicesPathList() {
        List<String> paths = new ArrayList<>();
        File[] files = new File("/dev").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("tty")) {
                    paths.add(f.getAbsolutePath());
                }
            }
        }
        Collections.sort(paths);
        return paths;
    }
}
