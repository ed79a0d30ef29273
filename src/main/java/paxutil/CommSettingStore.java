/*
 * Stores a terminal CommSetting as a Properties file and reads it back. Load and save use the same
 * eight keys, so a saved setting loads with the same values, except that null fields come back as
 * empty strings.
 */
package paxutil;

import com.pax.poslink.CommSetting;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/** Keeps the terminal's CommSetting in an ini file (key=value lines); a missing file gives empty settings. */
public class CommSettingStore {

    public static CommSetting load(String path) {
        Properties p = new Properties();
        File file = new File(path);
        // A missing file, or one that fails to read, leaves p empty, so every field falls back to
        // "".
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                p.load(in);
            } catch (IOException ignored) {
            }
        }
        CommSetting setting = new CommSetting();
        setting.setType(p.getProperty("CommType", ""));
        setting.setTimeOut(p.getProperty("TimeOut", ""));
        setting.setSerialPort(p.getProperty("SerialPort", ""));
        setting.setBaudRate(p.getProperty("BaudRate", ""));
        setting.setDestIP(p.getProperty("DestIP", ""));
        setting.setDestPort(p.getProperty("DestPort", ""));
        setting.setMacAddr(p.getProperty("MacAddr", ""));
        // The proxy is on only for exactly "Y"; an absent key or "N" gives false.
        setting.setEnableProxy("Y".equals(p.getProperty("EnableProxy")));
        return setting;
    }

    public static boolean save(String path, CommSetting setting) {
        Properties p = new Properties();
        // Properties.setProperty rejects null values, so each getter's null is written as "".
        p.setProperty("CommType", nonNull(setting.getType()));
        p.setProperty("TimeOut", nonNull(setting.getTimeOut()));
        p.setProperty("SerialPort", nonNull(setting.getSerialPort()));
        p.setProperty("BaudRate", nonNull(setting.getBaudRate()));
        p.setProperty("DestIP", nonNull(setting.getDestIP()));
        p.setProperty("DestPort", nonNull(setting.getDestPort()));
        p.setProperty("MacAddr", nonNull(setting.getMacAddr()));
        p.setProperty("EnableProxy", setting.isEnableProxy() ? "Y" : "N");
        try (OutputStream out = new FileOutputStream(path)) {
            // Properties.store writes "[COMMUNICATE]" as a '#' comment line followed by a
            // timestamp comment, not as a section header.
            p.store(out, "[COMMUNICATE]");
            return true;
        } catch (IOException e) {
            // A write failure is reported as false rather than thrown, so the caller must check
            // the result.
            return false;
        }
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
