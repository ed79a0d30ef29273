/*
 * Stores USB printer records in the printer table and converts them to and from SdkUsbInfo objects
 * through one shared database handle. The table is created first; after that, callers save,
 * update, delete or look up printers. save looks for an existing row through query and then
 * chooses insert or update, and findByDevice matches a connected UsbDevice against stored rows.
 * migrateOldTable copies rows from the legacy printe table into printer and then drops the old
 * table. The write methods are synchronized on the single instance, while query and the methods
 * built on it are not.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.hardware.usb.UsbDevice;

import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.util.CollectionUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.ArrayList;

import logging.AppLog;

/**
 * 操作打印机
 */
public class PrinterDao {
    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PrinterDao instance = null;
    /**
     * Taken from DatabaseHelper when the instance is built and fetched again by createTable, so
     * later calls use whichever handle was current at the most recent of those two points.
     */
    private SQLiteDatabase database;

    private PrinterDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static PrinterDao getInstance() {
        if (instance == null) {
            synchronized (PrinterDao.class) {
                if (instance == null) {
                    instance = new PrinterDao();
                }
            }
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // The column order matters because query reads rows by position, from id at 0 to
        // serialNumber at 9; adding or moving a column shifts every index there. IF NOT EXISTS
        // makes repeated calls harmless.
        String createPrinterTableStatement = "CREATE TABLE IF NOT EXISTS printer (id INTEGER PRIMARY KEY AUTOINCREMENT,vendorId INTEGER,productId INTEGER,deviceName TEXT,protocolType TEXT,type TEXT,extraType INTEGER,vendorName TEXT,productName TEXT,serialNumber TEXT,UNIQUE(vendorId, productId, protocolType, vendorName, productName,serialNumber));";
        database.execSQL(createPrinterTableStatement);

        return true;
    }

    public synchronized void deletePrinter(SdkUsbInfo sdkUsbInfo) {
        // Matches only on the two ids and the protocol type, so every stored row for that device
        // and protocol is removed, whatever its names or serial number. The number of removed rows
        // is logged.
        int res = database.delete("printer", "vendorId=? AND productId=? AND protocolType=?",
                new String[]{sdkUsbInfo.getVendorId() + "", sdkUsbInfo.getProductId() + "", sdkUsbInfo.getProtocolType() + ""});

        AppLog.debug("chllll usbPrinter del res ===", res);
    }

    public synchronized void deleteByName(SdkUsbInfo sdkUsbInfo) {
        // Removes rows by the two ids plus the vendor and product names; protocol type and serial
        // number play no part in the match.
        database.delete("printer", "vendorId=? AND productId=? AND vendorName=? AND productName=?",
                new String[]{sdkUsbInfo.getVendorId() + "", sdkUsbInfo.getProductId() + "", sdkUsbInfo.getVendorName(), sdkUsbInfo.getProductName()});
    }

    public synchronized void update(SdkUsbInfo sdkUsbInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("vendorId", sdkUsbInfo.getVendorId());
        contentValues.put("productId", sdkUsbInfo.getProductId());
        contentValues.put("deviceName", sdkUsbInfo.getDeviceName());
        contentValues.put("protocolType", sdkUsbInfo.getProtocolType());
        contentValues.put("type", sdkUsbInfo.getType());
        contentValues.put("extraType", sdkUsbInfo.getExtraType());
        contentValues.put("vendorName", sdkUsbInfo.getVendorName());
        contentValues.put("productName", sdkUsbInfo.getProductName());
        contentValues.put("serialNumber", sdkUsbInfo.getSerialNumber());

        // The WHERE clause leaves out serialNumber, so every row that shares the ids and both
        // names is overwritten with these values, including the serial number.
        database.update("printer", contentValues, "vendorId=? AND productId=? AND vendorName=? AND productName=?", new String[]{sdkUsbInfo.getVendorId() + "", sdkUsbInfo.getProductId() + "", sdkUsbInfo.getVendorName(), sdkUsbInfo.getProductName()});
    }

    public synchronized void insert(SdkUsbInfo sdkUsbInfo) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("vendorId", sdkUsbInfo.getVendorId());
        contentValues.put("productId", sdkUsbInfo.getProductId());
        contentValues.put("deviceName", sdkUsbInfo.getDeviceName());
        contentValues.put("protocolType", sdkUsbInfo.getProtocolType());
        contentValues.put("type", sdkUsbInfo.getType());
        contentValues.put("extraType", sdkUsbInfo.getExtraType());
        contentValues.put("vendorName", sdkUsbInfo.getVendorName());
        contentValues.put("productName", sdkUsbInfo.getProductName());
        contentValues.put("serialNumber", sdkUsbInfo.getSerialNumber());

        database.insert("printer", null, contentValues);
    }

    public void save(SdkUsbInfo sdkUsbInfo) {
        // The lookup includes serialNumber, so the same model with a different serial goes to
        // insert. When a row matches, update runs with its own wider filter.
        ArrayList<SdkUsbInfo> existPrinters = query("vendorId=? AND productId=? AND vendorName=? AND productName=? AND serialNumber=?", new String[]{sdkUsbInfo.getVendorId() + "", sdkUsbInfo.getProductId() + "", sdkUsbInfo.getVendorName(), sdkUsbInfo.getProductName(), sdkUsbInfo.getSerialNumber()});

        if (existPrinters.size() == 0) {
            insert(sdkUsbInfo);
        } else {
            update(sdkUsbInfo);
        }
    }

    public SdkUsbInfo findByDevice(UsbDevice usbDevice) {
        // Appending an empty string turns a null manufacturer or product name into the text null,
        // so such a device matches only rows that store that text. Only the first matching row is
        // returned, or null when none match.
        ArrayList<SdkUsbInfo> printers = query("vendorId=? AND productId=? AND vendorName=? AND productName=?", new String[]{usbDevice.getVendorId() + "", usbDevice.getProductId() + "", usbDevice.getManufacturerName() + "", usbDevice.getProductName() + ""});

        if (CollectionUtil.isNotEmpty(printers)) {
            return printers.get(0);
        } else {
            return null;
        }
    }

    /**
     * 检索printer表
     */
    public ArrayList<SdkUsbInfo> query(String searchKeywords, String[] values) {
        // A null column list returns every column, which lets the loop read fields by fixed
        // position; a null selection returns all rows. The id column at 0 is never read. The
        // result is never null: no cursor or no rows gives an empty list.
        ArrayList<SdkUsbInfo> printers = new ArrayList<>();

        Cursor cursor = database.query("printer", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    int vendorId = cursor.getInt(1);
                    int productId = cursor.getInt(2);
                    String deviceName = cursor.getString(3);
                    int protocolType = cursor.getInt(4);
                    int type = cursor.getInt(5);
                    int extraType = cursor.getInt(6);
                    String vendorName = cursor.getString(7);
                    String productName = cursor.getString(8);
                    String serialNumber = cursor.getString(9);

                    SdkUsbInfo printer = new SdkUsbInfo();
                    printer.setVendorId(vendorId);
                    printer.setProductId(productId);
                    printer.setDeviceName(deviceName);
                    printer.setProtocolType(protocolType);
                    printer.setType(type);
                    printer.setExtraType(extraType);
                    printer.setVendorName(vendorName);
                    printer.setProductName(productName);
                    printer.setSerialNumber(serialNumber);

                    printers.add(printer);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return printers;
    }

    /**
     * 旧表中读出来的数据，更新到新表中
     */
    public void migrateOldTable() {
        // Only the first six columns of the legacy table are read, so migrated rows carry no
        // vendor name, product name or serial number. A row is inserted only if no printer row
        // already has the same ids and protocol type, so matches already present are skipped.
        if (DatabaseHelper.tableExists("printe")) {
            Cursor cursor = database.query("printe", null, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        int vendorId = cursor.getInt(1);
                        int productId = cursor.getInt(2);
                        String deviceName = cursor.getString(3);
                        int protocolType = cursor.getInt(4);
                        int type = cursor.getInt(5);
                        int extraType = cursor.getInt(6);

                        SdkUsbInfo printer = new SdkUsbInfo();
                        printer.setVendorId(vendorId);
                        printer.setProductId(productId);
                        printer.setDeviceName(deviceName);
                        printer.setProtocolType(protocolType);
                        printer.setType(type);
                        printer.setExtraType(extraType);

                        ArrayList<SdkUsbInfo> printers = query("vendorId=? AND productId=? AND protocolType=?", new String[]{vendorId + "", productId + "", protocolType + ""});
                        if (CollectionUtil.isEmpty(printers)) {
                            insert(printer);
                        }

                        cursor.moveToNext();
                    }
                }
                cursor.close();
            }

            // Runs after the loop has read every row and closed the cursor, and also when the
            // query returned no cursor; nothing is dropped if the legacy table does not exist.
            DatabaseHelper.dropTable("printe");
        }
    }
}
