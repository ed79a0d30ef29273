/*
 * Connects the app's stored settings, database tables and event bus to the printing core, then
 * registers the printers those settings name. initPrinterConfig acts only when AppState holds an
 * account whose isCorrect() is true. It copies settings into static AppConfig2 fields. On its
 * first run it installs anonymous hooks on PrinterManager: job-type lists, storage, events, files,
 * bitmaps, logging and barcodes. It then calls registerPrinters, which rebuilds AppState.usbInfos
 * through mergeUsbInfos, removes every printer the manager holds and adds the network, client,
 * kitchen, USB, cloud, BLE and RFID printers again. The job-type lists can be extended through the
 * static SupportTypeExtension.
 */
package cn.valririo.www.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.usb.UsbDevice;
import android.os.Build;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.leapad.valririo.sync.entity.SyncClientPrintTemplate;
import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.hardware.printer.AbstractPrinter;
import cn.valririo.www.hardware.printer.BleLabelPrinter;
import cn.valririo.www.hardware.printer.CloudTextPrintJob;
import cn.valririo.www.hardware.printer.RfidBluetoothPrinter;
import cn.valririo.www.hardware.printer.KitchenPrinter;
import cn.valririo.www.hardware.printer.NetReceiptPrinter;
import cn.valririo.www.hardware.printer.UsbSerialReceiptPrinter;
import cn.valririo.www.mo.LocalUserPrinter;
import android.content.Context;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import hardware.my_printer.UsbLabelPrinter;
import tsc.printer.AbstractTscPrinter;
import cn.valririo.www.hardware.printer.oject.FixedLabelTestJob;
import cn.valririo.www.hardware.printer.oject.OpenDrawerPrintJob;
import cn.valririo.www.hardware.printer.oject.TestPrintJob2;
import cn.valririo.www.hardware.printer.oject.TestPrintJob;
import cn.valririo.www.hardware.printer.PrintUtil;
import cn.valririo.www.hardware.printer.AbstractEscPrinter;
import cn.valririo.www.hardware.printer.SimpleLabelPrinter;
import cn.valririo.www.hardware.printer.SupportPrintType;
import cn.valririo.www.hardware.printer.TemplateLabelPrinter;
import cn.valririo.www.hardware.printer.oject.AppointmentPrintJob;
import cn.valririo.www.hardware.printer.oject.ProductLabelPrintJob;
import cn.valririo.www.hardware.printer.oject.PreOrderTicketPrinter;
import cn.valririo.www.hardware.printer.oject.AppointmentPrintJob2;
import cn.valririo.www.hardware.printer.oject.RefundOrderTicketPrinter;
import cn.valririo.www.hardware.printer.oject.PrivilegeCardPrintJob;
import cn.valririo.www.hardware.printer.oject.CashIncomeExpensePrintJob;
import cn.valririo.www.hardware.printer.oject.CashierReportPrintJob;
import cn.valririo.www.hardware.printer.oject.CashierSummaryPrintJob;
import cn.valririo.www.hardware.printer.oject.RenewCardRechargeJob;
import cn.valririo.www.hardware.printer.oject.ReceiptPrintJob;
import cn.valririo.www.hardware.printer.oject.SmartLabelTemplateJob;
import cn.valririo.www.hardware.printer.oject.PinSaleOrderPrintJob;
import cn.valririo.www.hardware.printer.oject.TicketPrinter;
import cn.valririo.www.hardware.printer.oject.CouponPrintJob;
import cn.valririo.www.hardware.printer.oject.DebtRepayReceiptJob;
import cn.valririo.www.hardware.printer.oject.LabelTemplateJob;
import cn.valririo.www.hardware.printer.oject.CustomerUpgradePrintJob;
import cn.valririo.www.hardware.printer.oject.CashierDailySummaryPrinter;
import cn.valririo.www.hardware.printer.oject.AllocationDeliveryPrinter;
import cn.valririo.www.hardware.printer.oject.DepositPrintJob;
import cn.valririo.www.hardware.printer.oject.TicketItemsPrintJob;
import cn.valririo.www.hardware.printer.oject.StockFlowJob;
import cn.valririo.www.hardware.printer.oject.PrepaidCardPrintJob;
import cn.valririo.www.hardware.printer.oject.SaleProductTableJob;
import cn.valririo.www.hardware.printer.oject.CashierPrintJob;
import cn.valririo.www.hardware.printer.oject.DefaultPrintJob;
import cn.valririo.www.hardware.printer.oject.StockCheckPrintJob;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob;
import cn.valririo.www.hardware.printer.oject.KitchenRefundPrintJob;
import cn.valririo.www.hardware.printer.oject.ProductSummaryPrinter;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob2;
import cn.valririo.www.hardware.printer.oject.AlliancePromotionPrintJob;
import cn.valririo.www.hardware.printer.oject.HangReceiptPrintJob;
import cn.valririo.www.hardware.printer.oject.HangTicketPrintJob;
import cn.valririo.www.hardware.printer.oject.DailySummaryPrintJob;
import cn.valririo.www.hardware.printer.oject.SingleTextPrintJob;
import cn.valririo.www.hardware.printer.oject.RestaurantLabelJob;
import cn.valririo.www.hardware.printer.oject.PassProductPrintJob;
import cn.valririo.www.hardware.printer.PayResultPrinter;
import cn.valririo.www.hardware.printer.BusinessPeriodPrintJob;
import cn.valririo.www.hardware.printer.oject.BeverageDepositPrintJob;
import cn.valririo.www.hardware.printer.oject.PointExchangeCouponPrintJob;
import cn.valririo.www.hardware.printer.oject.PriceLabelPrintJob;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.hardware.printer.oject.PrintStatusRecord;
import cn.valririo.www.hardware.printer.oject.ProductLabelJob2;
import cn.valririo.www.hardware.printer.oject.ProductLabelJobTemplate;
import cn.valririo.www.hardware.printer.oject.ProductSyncPrintJob;
import cn.valririo.www.hardware.printer.oject.QueueTicketPrintJob;
import cn.valririo.www.hardware.printer.oject.TextPrintJob2;
import cn.valririo.www.hardware.printer.oject.ReceiptLabelJobAgent;
import cn.valririo.www.hardware.printer.oject.RechargePrintJob;
import cn.valririo.www.hardware.printer.oject.DishRefundPrintJob;
import cn.valririo.www.hardware.printer.SaleReceiptJob;
import cn.valririo.www.hardware.printer.oject.ServiceProjectPrintJob;
import cn.valririo.www.hardware.printer.oject.IcbcTicketPrintJob;
import cn.valririo.www.hardware.printer.StockFlowPrintJob;
import cn.valririo.www.hardware.printer.oject.ProductRequestPrintJob;
import cn.valririo.www.hardware.printer.oject.TableReceiptJob;
import cn.valririo.www.hardware.printer.oject.TextPrintJob;
import cn.valririo.www.hardware.printer.oject.WeightLabelJob;
import cn.valririo.www.hardware.printer.oject.ScanInvoiceTicketPrinter;
import cn.valririo.www.hardware.printer.oject.PackageLabelJob;
import cn.valririo.www.hardware.printer.oject.TemplatePrintJob;
import cn.valririo.www.mo.BleDeviceExt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.SdkCloudPrinter;
import cn.valririo.www.mo.SdkPrinterJob;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InitEvent;
import cn.valririo.www.otto.OpenDrawerEvent;
import cn.valririo.www.otto.SettingEvent;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.util.AddressUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.UsbUtil;
import cn.valririo.www.vo.LocalClientPrinter;
import cn.valririo.www.vo.SdkUser;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.android.encode.QRCodeEncoder;
import com.google.zxing.client.android.encode.QuickEANEncoder;
import com.google.zxing.client.android.encode.QuickQRcodeEncoder;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import app.settings.PrintSettings;
import app.settings.AppSettings2;
import app.settings.StoragePaths;
import app.settings.OperateLogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import res.ArrayRes;
import res.StringRes2;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;

import base.ScreenInfo;
import thread.ThreadPool;

import bitmap.BitmapEncoder;
import bitmap.BitmapUtil;

import dao.TaskQueueProvider;
import dao.PrinterRecordDao;
import app.db.PrinterDao;
import app.db.PrinterJobDao;
import app.db.ClientPrinterTable;
import app.db.ClientPrintTemplateTable;
import app.db.PrinterSyncManager;
import dao.PrintOptionDao;
import dao.BleDeviceTable;
import dao.CloudPrinterDao;

import u.EventManager;

import logging.AppLog;

import cn.valririo.www.hardware.printer.oject.ProductTicketPrinter;

import logger.AppLogger;
import printing.PrinterManager;

import printlog.PrintOperationLog;

import printrecord.PrintRecordInfo;
import printrecord.PrinterRecord;

import stats.PrintStatLogger;

/**
 * Holds only static members; all state it touches lives in static fields of AppState, AppConfig2
 * and PrinterManager, so every method here acts on process-wide state.
 */
public class PrinterConfigManager {
    /**
     * Optional hook for the job-type lists; while it is null, appendDefaultTypes and
     * appendAdditionalTypes add nothing and the lists hold only the built-in entries.
     */
    private static SupportTypeExtension supportTypeExtension;

    /**
     * Lets other code add job types after the built-in ones: appendDefaultSupportTypes is reached
     * from getSupportPrintTypes and appendAdditionalSupportTypes from getJobSupportPrintTypes,
     * both on the list about to be returned.
     */
    public interface SupportTypeExtension {
        /**
         * Receives the list for one printer after the built-in entries were added, with targetUid
         * already adjusted (usage 3 keeps it, other receipt usages pass 0, label printers map 3 to
         * 0); an implementation adds to the list in place.
         */
        void appendDefaultSupportTypes(List<SupportPrintType> supportPrintTypes, AbstractPrinter printer, long targetUid, int usageModel);

        /**
         * Receives the list built for one job type; for jobType 0 the uid is already adjusted as
         * above, for other job types it is the caller's targetUid unchanged.
         */
        void appendAdditionalSupportTypes(List<SupportPrintType> supportPrintTypes, int jobType, int printerType, int usageModel, long targetUid);
    }

    /**
     * Reads the static field into a local once, so the null check and the call see the same value
     * even if the field is reassigned between them.
     */
    private static void appendAdditionalTypes(List<SupportPrintType> supportPrintTypes, int jobType, int printerType, int usageModel, long targetUid) {
        SupportTypeExtension supportTypeExtension2 = supportTypeExtension;
        if (supportTypeExtension2 != null) {
            supportTypeExtension2.appendAdditionalSupportTypes(supportPrintTypes, jobType, printerType, usageModel, targetUid);
        }
    }

    /**
     * Same pattern as appendAdditionalTypes: one read of the field, then a call only when a hook
     * is set.
     */
    private static void appendDefaultTypes(List<SupportPrintType> supportPrintTypes, AbstractPrinter printer, long targetUid, int usageModel) {
        SupportTypeExtension supportTypeExtension2 = supportTypeExtension;
        if (supportTypeExtension2 != null) {
            supportTypeExtension2.appendDefaultSupportTypes(supportPrintTypes, printer, targetUid, usageModel);
        }
    }

    /**
     * Rebuilds AppState.usbInfos from the connected devices and, with a correct account, the
     * stored ones. Without a correct account the list is built once, only while it is null, and
     * later calls leave it as is. With one, the pending infos are first written to PrinterDao and
     * the list becomes the stored rows plus each connected info not among them. Example: stored
     * {A, B}, connected {B, C} gives {A, B, C}.
     */
    public static void mergeUsbInfos() {
        // Snapshot of the connected devices; it may be null, which the isNotEmpty check below
        // handles.
        List<SdkUsbInfo> usbInfos = ManagerApp.usbDeviceStore.getUsbInfos();
        if (AppState.valririoAccount == null || !AppState.valririoAccount.isCorrect()) {
            if (AppState.usbInfos == null) {
                // The list is created even when the store returns null, so later readers such as
                // registerPrinters find an empty list rather than null.
                AppState.usbInfos = new ArrayList(1);
                if (ManagerApp.usbDeviceStore.getUsbInfos() != null) {
                    AppState.usbInfos.addAll(usbInfos);
                    return;
                }
                return;
            }
            return;
        }
        // Pending infos are inserted before the query below, so the rows just written are part of
        // dbUsbInfos and are not added a second time as connected devices.
        for (SdkUsbInfo pendingUsbInfo : ManagerApp.usbDeviceStore.getPendingUsbInfos()) {
            PrinterDao.getInstance().insert(pendingUsbInfo);
        }
        // Null selection and arguments: every stored row is read.
        List<SdkUsbInfo> dbUsbInfos = PrinterDao.getInstance().query(null, null);
        // A new list on each call, so entries from an earlier call do not carry over.
        AppState.usbInfos = new ArrayList(1);
        AppState.usbInfos.addAll(dbUsbInfos);
        if (CollectionUtil.isNotEmpty(usbInfos)) {
            if (CollectionUtil.isNotEmpty(dbUsbInfos)) {
                // add only the connected devices that are not stored yet
                for (SdkUsbInfo usbInfo : usbInfos) {
                    // Membership is decided by SdkUsbInfo.equals, so what counts as the same
                    // device depends on that method.
                    if (!dbUsbInfos.contains(usbInfo)) {
                        AppState.usbInfos.add(usbInfo);
                    }
                }
                return;
            }
            // With no stored rows there is nothing to compare against, so every connected info is
            // added.
            AppState.usbInfos.addAll(usbInfos);
        }
    }

    /**
     * Fills the AppConfig2 fields the printing core reads, installs its hooks once and registers
     * the printers. Without a correct account only the context and JSON mapper are set; nothing
     * else changes and no printer is registered.
     */
    public static void initPrinterConfig() {
        // Set before the account check, so these two fields exist even when the rest of the method
        // is skipped.
        AppConfig2.context = ManagerApp.getInstance();
        AppConfig2.jsonMapper = JsonUtil.create();
        if (AppState.valririoAccount != null && AppState.valririoAccount.isCorrect()) {
            // Print options, synced printers and local client printers come from the database
            // here; isLocalPrinterUid and registerPrinters read localClientPrinters later.
            AppConfig2.printOptions = PrintOptionDao.getInstance().loadOptions();
            AppConfig2.printExtraOptions = PrintOptionDao.getInstance().loadExtraOptions();
            AppConfig2.syncedPrinters = PrinterSyncManager.getInstance().query(null, null);
            AppConfig2.localClientPrinters = ClientPrinterTable.INSTANCE.query(null, null);
            AppConfig2.appVersion = ManagerApp.appVersion;
            // The numeric user id is stored as a string.
            AppConfig2.userId = String.valueOf(AppState.valririoAccount.getUserId());
            AppConfig2.account = AppState.valririoAccount.getAccount();
            AppConfig2.password = AppState.valririoAccount.getPassword();
            AppConfig2.storageRoot = StoragePaths.rootDir;
            AppConfig2.imageDir = StoragePaths.imageDir;
            AppConfig2.apiHost = AppConfig.apiHost;
            AppConfig2.screenWidth = ScreenInfo.width;
            AppConfig2.screenHeight = ScreenInfo.height;
            // A stored width of 0 counts as unset and falls back to 8; any other value, negative
            // ones too, is used as stored.
            int storedTextCharacterWidth = AppSettings2.getTextCharWidth();
            if (storedTextCharacterWidth == 0) {
                AppConfig2.textCharWidth = 8;
            } else {
                AppConfig2.textCharWidth = storedTextCharacterWidth;
            }
            // The stored speed index picks one label of the speed array; an index outside the
            // array throws ArrayIndexOutOfBoundsException.
            String[] speList = ManagerApp.getInstance().getResources().getStringArray(ArrayRes.printer_speeds);
            String printerSpaz = speList[AppSettings2.getPrinterSpeedIndex()];
            // The label equal to the no-limit string maps to Integer.MAX_VALUE; every other label
            // must parse as an integer, or Integer.parseInt throws NumberFormatException.
            if (ManagerApp.getInstance().getString(StringRes2.no_speed_limit).equals(printerSpaz)) {
                AppConfig2.printSpeed = Integer.MAX_VALUE;
            } else {
                AppConfig2.printSpeed = Integer.parseInt(printerSpaz);
            }
            // Receipt and label baud rates are both looked up in the same array by their own
            // stored index; for example, receipt index 2 and label index 0 give
            // parseInt(baudratelist[2]) and parseInt(baudratelist[0]).
            String[] baudratelist = ManagerApp.getInstance().getResources().getStringArray(ArrayRes.baudrate_values);
            int baudrate = AppSettings2.getReceiptBaudrateIndex();
            int labelBaudrate = AppSettings2.getLableBaudrate();
            AppConfig2.receiptBaudrate = Integer.parseInt(baudratelist[baudrate]);
            AppConfig2.labelBaudrate = Integer.parseInt(baudratelist[labelBaudrate]);
            AppConfig2.deviceConfig = ManagerApp.usbDeviceStore.getDeviceConfig();
            // The board platform string is used again below and is captured by hasBuiltInCashBox
            // in the event sink.
            String platForm = ClickGuard.getBoardPlatform();
            // True only for that exact channel (case-sensitive equals) together with one of the
            // two board names (case-insensitive); postDeviceEvent reads this flag to skip device
            // events.
            AppConfig2.isSunmiRkBoard = AppConfig.channel.equals("sunmi") && ("rk3368".equalsIgnoreCase(platForm) || "rk3288".equalsIgnoreCase(platForm));
            AppConfig2.isKioskMode = AppConfig.deviceMode == 3;
            // The platform check is case-sensitive (contains "F700"), the channel check is not.
            boolean f700Device = platForm.contains("F700") || AppConfig.channel.equalsIgnoreCase("ejtone");
            // useLocalPrinting is false only when deviceMode is 0 or 4, kitchen mode is nonzero or
            // the kitchen is enabled, and the stored kitchen print mode is nonzero. Example:
            // deviceMode 4, kitchenMode 0, kitchenEnabled true, kitchen print mode 1 gives false;
            // kitchen print mode 0 gives true.
            if (AppConfig.deviceMode != 0 && AppConfig.deviceMode != 4) {
                AppConfig2.useLocalPrinting = true;
            } else if (AppConfig.kitchenMode == 0 && !AppConfig.kitchenEnabled) {
                AppConfig2.useLocalPrinting = true;
            } else if (AppSettings2.getKitchenPrintMode() == 0) {
                AppConfig2.useLocalPrinting = true;
            } else {
                AppConfig2.useLocalPrinting = false;
            }
            AppConfig2.isLandiErp = AppConfig.isCustomBuild && AppConfig.channel.equals("landiERP");
            AppConfig2.isHandheldMode = AppConfig.deviceMode == 1;
            AppConfig2.autoCutPaper = AppSettings2.getAutoCutPaper();
            AppConfig2.receiptPaperType = PrintSettings.getReceiptPaperType();
            AppConfig2.printBarcode = AppSettings2.getPrintBarcode();
            AppConfig2.printQrCode = AppSettings2.getPrintQrCode();
            AppConfig2.showTableNumber = AppConfig.showTableNumber;
            AppConfig2.printProductRemark = AppSettings2.getPrintProductRemark();
            AppConfig2.labelGap = AppSettings2.getLabelGap();
            AppConfig2.labelOffset = AppSettings2.getLabelOffset();
            AppConfig2.printCustomerInfo = AppSettings2.getPrintCustomerInfo();
            AppConfig2.copyReceiptMode = AppSettings2.getCopyReceiptMode();
            AppConfig2.copyReceiptCount = AppSettings2.getCopyReceiptCount();
            AppConfig2.kitchenFontSize = AppSettings2.getKitchenFontSize();
            AppConfig2.kitchenLineSpacing = AppSettings2.getKitchenLineSpacing();
            AppConfig2.kitchenCopies = AppSettings2.getKitchenCopies();
            AppConfig2.kitchenPaperWidth = AppSettings2.getKitchenPaperWidth();
            // Copy counts are read for indexes 0 to 3 and kept in four separate fields.
            AppConfig2.receiptCopies = AppSettings2.getPrinterCopies(0);
            AppConfig2.copyReceiptCopies = AppSettings2.getPrinterCopies(1);
            AppConfig2.checkReceiptCopies = AppSettings2.getPrinterCopies(2);
            AppConfig2.kitchenReceiptCopies = AppSettings2.getPrinterCopies(3);
            // getSupportPrintTypes reads this field on each call: 0 adds the kitchen jobs to the
            // full receipt list.
            AppConfig2.kitchenPrintMode = AppSettings2.getKitchenPrintMode();
            AppConfig2.showCashierName = AppConfig.showCashierName;
            AppConfig2.showMemberInfo = AppConfig.showMemberInfo;
            AppConfig2.showMemberPoints = AppConfig.showMemberPoints;
            AppConfig2.verbosePrintLog = AppConfig.verbosePrintLog;
            AppConfig2.showDiscount = AppConfig.showDiscount;
            AppConfig2.labelPaperType = PrintSettings.getLabelPaperType();
            AppConfig2.showOriginalPrice = AppConfig.showOriginalPrice;
            AppConfig2.showProductBarcode = AppConfig.showProductBarcode;
            AppConfig2.showProductUnit = AppConfig.showProductUnit;
            AppConfig2.mergeSameProducts = FeatureSwitch.isMergeSameProducts();
            AppConfig2.showGuideName = AppConfig.showGuideName;
            AppConfig2.showRemarks = AppConfig.showRemarks;
            AppConfig2.showOrderNumber = AppConfig.showOrderNumber;
            AppConfig2.showPayTime = AppConfig.showPayTime;
            AppConfig2.showPaymentDetail = AppConfig.showPaymentDetail;
            AppConfig2.showChange = AppConfig.showChange;
            AppConfig2.usbInfos = AppState.usbInfos;
            AppConfig2.pairedPrinters = AppState.pairedPrinters;
            AppConfig2.showShopLogo = AppConfig.showShopLogo;
            // The stored index plus one, so index 0 gives font size 1.
            AppConfig2.fontSize = PrintSettings.getFontSizeIndex() + 1;
            AppConfig2.showTax = AppConfig.showTax;
            AppConfig2.showTotalQuantity = AppConfig.showTotalQuantity;
            AppConfig2.labelTemplate = PrintSettings.getLabelTemplateIndex();
            AppConfig2.showSubtotal = AppConfig.showSubtotal;
            // Same plus-one shift: language index 0 is stored as 1.
            AppConfig2.receiptLanguage = AppConfig.receiptLanguageIndex + 1;
            AppConfig2.showQrCode = AppConfig.showQrCode;
            AppConfig2.qrCodeContent = AppConfig.qrCodeContent;
            AppConfig2.showFooter = AppConfig.showFooter;
            AppConfig2.showCustomerName = AppConfig.showCustomerName;
            AppConfig2.showCustomerPhone = AppConfig.showCustomerPhone;
            AppConfig2.showCustomerAddress = AppConfig.showCustomerAddress;
            AppConfig2.showDeliveryInfo = AppConfig.showDeliveryInfo;
            AppConfig2.showDeliveryTime = AppConfig.showDeliveryTime;
            AppConfig2.showDeliveryRemark = AppConfig.showDeliveryRemark;
            AppConfig2.showPackageFee = AppConfig.showPackageFee;
            AppConfig2.showDeliveryFee = AppConfig.showDeliveryFee;
            AppConfig2.showServiceFee = AppConfig.showServiceFee;
            AppConfig2.showDeliveryInfo = AppConfig.showDeliveryInfo;
            AppConfig2.showDeliveryTime = AppConfig.showDeliveryTime;
            AppConfig2.showDeliveryRemark = AppConfig.showDeliveryRemark;
            // Null when no cashier data has been loaded.
            AppConfig2.currentCashier = AppState.cashierData == null ? null : AppState.cashierData.getLoginCashier();
            AppConfig2.isIMachine = "iMachineAP02".equalsIgnoreCase(AppConfig.channel);
            // True for the listed channel names (case-insensitive) and, failing those, whenever
            // f700Device is true.
            boolean isSelfServiceChannel = ("selfRetail".equalsIgnoreCase(AppConfig.channel) || "abcpSelfRetail".equalsIgnoreCase(AppConfig.channel) || "zspotSelfRetail".equalsIgnoreCase(AppConfig.channel) || "guoquanSelfRetail".equalsIgnoreCase(AppConfig.channel) || "elc".equalsIgnoreCase(AppConfig.channel) || "selfhelpH5".equalsIgnoreCase(AppConfig.channel)) ? true : f700Device;
            AppConfig2.isSelfServiceChannel = isSelfServiceChannel;
            AppConfig2.showWeight = AppConfig.showWeight;
            // True for the listed manufacturer, for one channel only on API level 30 or higher,
            // for the listed platform and channel names or prefix, or when
            // AppConfig.isIminDevice() returns true.
            AppConfig2.useSystemPrinterService = Build.MANUFACTURER.equalsIgnoreCase("neostra") || ((Build.VERSION.SDK_INT >= 30 && AppConfig.channel.equalsIgnoreCase("kybiopos")) || platForm.equalsIgnoreCase("imin") || AppConfig.channel.equalsIgnoreCase("imin") || AppConfig.channel.equalsIgnoreCase("yimin") || AppConfig.channel.startsWith("valririoYimin") || AppConfig.isIminDevice());
            if (platForm.contains("F700") || AppConfig.channel.equalsIgnoreCase("ejtone")) {
                f700Device = true;
            }
            // Holds the value computed from the platform and channel above.
            AppConfig2.isF700Device = f700Device;
            AppConfig2.useNewLabelEngine = FeatureSwitch.isUseNewLabelEngine();
            AppConfig2.showBatchNumber = AppConfig.showBatchNumber;
            AppConfig2.showProductionDate = AppConfig.showProductionDate;
            AppConfig2.showExpiryDate = AppConfig.showExpiryDate;
            AppConfig2.showOriginPlace = AppConfig.showOriginPlace;
            AppConfig2.showShelfLife = AppConfig.showShelfLife;
            AppConfig2.labelDirection = AppSettings2.getLabelDirection();
            AppConfig2.labelDensity = AppSettings2.getLabelDensity();
            AppConfig2.showSignatureLine = AppConfig.showSignatureLine;
            // The hooks are created only on the first call; later calls refresh the settings
            // fields and re-register printers but keep these objects. The hooks read AppConfig2
            // fields at call time, so they see refreshed values, except for platForm, which
            // hasBuiltInCashBox captured from the call that created it.
            if (AppConfig2.printerManager == null) {
                AppConfig2.printerManager = new PrinterManager() {

                    @Override
                    @Nullable
                    public List<SupportPrintType> getSupportPrintTypes(AbstractPrinter printer, long targetUid, int usageModel) {
                        List<SupportPrintType> supportPrintTypes = new ArrayList<>(16);
                        // && binds tighter than ||, so a CloudTextPrintJob takes the receipt path
                        // whatever classes it extends.
                        if (printer instanceof AbstractEscPrinter && !(printer instanceof AbstractTscPrinter || printer instanceof BleLabelPrinter || printer instanceof RfidBluetoothPrinter) || printer instanceof CloudTextPrintJob) {
                            // Only usageModel 3 keeps the given uid; every other usage binds its
                            // entries to uid 0.
                            long labelPrinterTargetUid = usageModel == 3 ? targetUid : 0;
                            // usageModel 0 with the uid of a local client printer takes the short
                            // list further down; usageModel 0 with any other uid passes every
                            // check below and gets the full list.
                            if (usageModel != 0 || !isLocalPrinterUid(targetUid)) {
                                if (usageModel != 1) {
                                    if (usageModel != 2) {
                                        if (usageModel != 3) {
                                            if (usageModel != 5) {
                                                // Reached for usageModel 0 with a non-local uid and
                                                // for every usage other than 1, 2, 3 and 5. Example:
                                                // usageModel 4 and uid 7 give this list with every
                                                // entry bound to 0, because only usage 3 keeps the
                                                // uid.
                                                supportPrintTypes.add(new SupportPrintType(SaleReceiptJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(RefundOrderTicketPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CashierPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(RechargePrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CustomerUpgradePrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(StockFlowPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(TicketPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CouponPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(DepositPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(AllocationDeliveryPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PrepaidCardPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PrivilegeCardPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PassProductPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PointExchangeCouponPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PointExchangeCouponPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CashierSummaryPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(StockCheckPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(ProductSyncPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(AppointmentPrintJob2.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(SingleTextPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(TemplatePrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PrepaidCardPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(HangTicketPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(TicketPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CashIncomeExpensePrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(ReceiptPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(BeverageDepositPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(AllocationDeliveryPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(TableReceiptJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(ReceiptPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CashierPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PrivilegeCardPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(AppointmentPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(ScanInvoiceTicketPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(HangReceiptPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(StockFlowJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(AlliancePromotionPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(IcbcTicketPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(DishRefundPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(AppointmentPrintJob2.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PayResultPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(SaleProductTableJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(QueueTicketPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(ServiceProjectPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(DebtRepayReceiptJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PinSaleOrderPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PreOrderTicketPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(TicketPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(ProductRequestPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(RenewCardRechargeJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(RefundOrderTicketPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PinSaleOrderPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(PrepaidCardPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(ProductTicketPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CashierSummaryPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(RefundOrderTicketPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(RechargePrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CashierReportPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CashierDailySummaryPrinter.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(DailySummaryPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(SaleProductTableJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(BusinessPeriodPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(BusinessPeriodPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CashierReportPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(CashierReportPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(ReceiptPrintJob.class, labelPrinterTargetUid));
                                                supportPrintTypes.add(new SupportPrintType(TestPrintJob2.class, labelPrinterTargetUid));
                                                // From here the test, text, default and drawer jobs
                                                // are bound to uid 0 directly, not to
                                                // labelPrinterTargetUid.
                                                supportPrintTypes.add(new SupportPrintType(OpenDrawerPrintJob.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(TestPrintJob.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(TestPrintJob2.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(DefaultPrintJob.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(TextPrintJob.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(TestPrintJob2.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(TextPrintJob2.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(DefaultPrintJob.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(TextPrintJob.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(TestPrintJob2.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(OpenDrawerPrintJob.class, 0));
                                                supportPrintTypes.add(new SupportPrintType(SingleTextPrintJob.class, labelPrinterTargetUid));
                                                // copyReceiptMode is read on each call, so a changed
                                                // setting takes effect after initPrinterConfig runs
                                                // again.
                                                if (AppConfig2.copyReceiptMode == 0) {
                                                    supportPrintTypes.add(new SupportPrintType(TicketPrinter.class, labelPrinterTargetUid));
                                                }
                                                // With kitchen print mode 0 the receipt printer also
                                                // accepts the kitchen jobs, bound to the fixed uid
                                                // 10000 rather than to labelPrinterTargetUid.
                                                if (AppConfig2.kitchenPrintMode == 0) {
                                                    supportPrintTypes.add(new SupportPrintType(KitchenTicketPrintJob.class, 10000));
                                                    supportPrintTypes.add(new SupportPrintType(ProductSummaryPrinter.class, 10000));
                                                    supportPrintTypes.add(new SupportPrintType(KitchenRefundPrintJob.class, 10000));
                                                }
                                            } else {
                                                // usageModel 5 gets only this job.
                                                supportPrintTypes.add(new SupportPrintType(TicketItemsPrintJob.class, labelPrinterTargetUid));
                                            }
                                        } else {
                                            // usageModel 3: the kitchen jobs bound to the given
                                            // uid, which labelPrinterTargetUid kept.
                                            supportPrintTypes.add(new SupportPrintType(KitchenTicketPrintJob.class, labelPrinterTargetUid));
                                            supportPrintTypes.add(new SupportPrintType(ProductSummaryPrinter.class, labelPrinterTargetUid));
                                            supportPrintTypes.add(new SupportPrintType(KitchenRefundPrintJob.class, labelPrinterTargetUid));
                                            // The kitchen slips of a ticket (reprints, hang orders) and the table change slip, as getJobSupportPrintTypes lists them.
                                            supportPrintTypes.add(new SupportPrintType(ProductTicketPrinter.class, labelPrinterTargetUid));
                                            supportPrintTypes.add(new SupportPrintType(KitchenTicketPrintJob2.class, labelPrinterTargetUid));
                                        }
                                    } else {
                                        // usageModel 2 gets only this job.
                                        supportPrintTypes.add(new SupportPrintType(PreOrderTicketPrinter.class, labelPrinterTargetUid));
                                    }
                                } else {
                                    // usageModel 1 gets only this job.
                                    supportPrintTypes.add(new SupportPrintType(TicketPrinter.class, labelPrinterTargetUid));
                                }
                            } else {
                                // A local client printer in usage 0 returns here, before
                                // appendDefaultTypes, so the extension never sees this list.
                                supportPrintTypes.add(new SupportPrintType(TicketPrinter.class, labelPrinterTargetUid));
                                supportPrintTypes.add(new SupportPrintType(TicketPrinter.class, labelPrinterTargetUid));
                                supportPrintTypes.add(new SupportPrintType(PreOrderTicketPrinter.class, labelPrinterTargetUid));
                                supportPrintTypes.add(new SupportPrintType(TableReceiptJob.class, labelPrinterTargetUid));
                                supportPrintTypes.add(new SupportPrintType(ReceiptPrintJob.class, labelPrinterTargetUid));
                                supportPrintTypes.add(new SupportPrintType(TicketPrinter.class, labelPrinterTargetUid));
                                supportPrintTypes.add(new SupportPrintType(PreOrderTicketPrinter.class, labelPrinterTargetUid));
                                supportPrintTypes.add(new SupportPrintType(ReceiptPrintJob.class, labelPrinterTargetUid));
                                return supportPrintTypes;
                            }
                            // Every receipt path except the local-client one ends here; the
                            // extension receives the adjusted uid.
                            PrinterConfigManager.appendDefaultTypes(supportPrintTypes, printer, labelPrinterTargetUid, usageModel);
                            return supportPrintTypes;
                        }
                        // For label printers a targetUid of 3 is moved to 0, and any other value
                        // is kept. Example: 3 gives entries bound to 0, 6 gives entries bound to
                        // 6.
                        if (targetUid == 3) {
                            targetUid = 0;
                        }
                        // The order of these checks decides the single entry a simple or template
                        // label printer gets; any other label printer gets the full label list.
                        if (printer instanceof SimpleLabelPrinter) {
                            supportPrintTypes.add(new SupportPrintType(SmartLabelTemplateJob.class, targetUid));
                        } else if (printer instanceof TemplateLabelPrinter) {
                            supportPrintTypes.add(new SupportPrintType(ProductLabelJobTemplate.class, targetUid));
                        } else {
                            supportPrintTypes.add(new SupportPrintType(LabelTemplateJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(ProductLabelJob2.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(ReceiptLabelJobAgent.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(ProductLabelJobTemplate.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(PriceLabelPrintJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(PriceLabelPrintJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(RestaurantLabelJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(SmartLabelTemplateJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(PackageLabelJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(LabelTemplateJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(FixedLabelTestJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(ProductLabelPrintJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(ProductLabelPrintJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(LabelTemplateJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(WeightLabelJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(SmartLabelTemplateJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(SmartLabelTemplateJob.class, targetUid));
                            supportPrintTypes.add(new SupportPrintType(SmartLabelTemplateJob.class, targetUid));
                        }
                        // The extension receives targetUid after the 3-to-0 change.
                        PrinterConfigManager.appendDefaultTypes(supportPrintTypes, printer, targetUid, usageModel);
                        return supportPrintTypes;
                    }

                    // True when a non-null local client printer has a client record with this uid.
                    // Uids of 0 or below, and an empty or null list, give false without a scan;
                    // null entries and entries without a client record are skipped.
                    private boolean isLocalPrinterUid(long targetUid) {
                        if (targetUid <= 0 || CollectionUtil.isEmpty(AppConfig2.localClientPrinters)) {
                            return false;
                        }
                        for (LocalClientPrinter localPrinter : AppConfig2.localClientPrinters) {
                            if (!(localPrinter == null || localPrinter.getClientPrinter() == null || localPrinter.getClientPrinter().getUid() != targetUid)) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    @Nullable
                    public List<SupportPrintType> getJobSupportPrintTypes(int jobType, int printerType, int usageModel, long targetUid) {
                        // Only jobType 0 changes this value; label jobs and other types keep the
                        // caller's uid.
                        long labelPrinterTargetUid = targetUid;
                        List<SupportPrintType> supportPrintTypes = new ArrayList<>(4);
                        if (jobType == 0) {
                            labelPrinterTargetUid = usageModel == 3 ? targetUid : 0;
                            if (usageModel == 1) {
                                supportPrintTypes.add(new SupportPrintType(TicketPrinter.class, labelPrinterTargetUid));
                            } else if (usageModel == 2) {
                                supportPrintTypes.add(new SupportPrintType(PreOrderTicketPrinter.class, labelPrinterTargetUid));
                            } else if (usageModel == 3) {
                                // printerType 1 gets the single KitchenOrder entry; any other
                                // printer type gets the four kitchen jobs.
                                if (printerType != 1) {
                                    supportPrintTypes.add(new SupportPrintType(KitchenTicketPrintJob.class, labelPrinterTargetUid));
                                    supportPrintTypes.add(new SupportPrintType(ProductSummaryPrinter.class, labelPrinterTargetUid));
                                    supportPrintTypes.add(new SupportPrintType(KitchenRefundPrintJob.class, labelPrinterTargetUid));
                                    supportPrintTypes.add(new SupportPrintType(KitchenTicketPrintJob2.class, labelPrinterTargetUid));
                                } else {
                                    supportPrintTypes.add(new SupportPrintType(KitchenOrder.class, labelPrinterTargetUid));
                                }
                            } else if (usageModel != 5) {
                                supportPrintTypes.add(new SupportPrintType(TicketPrinter.class, labelPrinterTargetUid));
                            } else {
                                supportPrintTypes.add(new SupportPrintType(TicketItemsPrintJob.class, labelPrinterTargetUid));
                            }
                        } else if (jobType == 1 || jobType == 2) {
                            // usageModel 4 gives the smart template job; any other usage gives the
                            // receipt-label and product-label jobs.
                            if (usageModel != 4) {
                                supportPrintTypes.add(new SupportPrintType(ReceiptLabelJobAgent.class, labelPrinterTargetUid));
                                supportPrintTypes.add(new SupportPrintType(ProductLabelPrintJob.class, labelPrinterTargetUid));
                            } else {
                                supportPrintTypes.add(new SupportPrintType(SmartLabelTemplateJob.class, labelPrinterTargetUid));
                            }
                        }
                        // The extension gets the uid after the jobType 0 adjustment.
                        PrinterConfigManager.appendAdditionalTypes(supportPrintTypes, jobType, printerType, usageModel, labelPrinterTargetUid);
                        return supportPrintTypes;
                    }

                    @Override
                    public ArrayList<String> getReceiptFooterLines(PrintUtil util, boolean haveAddress) {
                        ArrayList<String> contents = new ArrayList<>();
                        SdkUser sdkUser = AppState.sdkUser;
                        if (sdkUser != null) {
                            if (haveAddress) {
                                // The formatted address may be null or empty; either is left out
                                // rather than printed as an empty label.
                                String address = AddressUtil.format(sdkUser.getAddress());
                                if (address != null && !address.equals("")) {
                                    // The label and value are joined with a full-width colon, and
                                    // wrapLines splits the result to the paper width.
                                    contents.addAll(util.wrapLines(ManagerApp.getInstance().getString(StringRes2.address) + "：" + address));
                                }
                            }
                            String tel = sdkUser.getTel();
                            if (tel != null && !tel.equals("")) {
                                contents.addAll(util.wrapLines(ManagerApp.getInstance().getString(StringRes2.tel) + "：" + tel));
                            }
                        }
                        // The divider only separates contact lines from the message; with no
                        // contact lines the footer starts with the message itself.
                        if (contents.size() > 0) {
                            contents.add(util.getDividerLine());
                        }
                        String welcome = ManagerApp.getInstance().getString(StringRes2.welcome);
                        SyncUserOption sysOption = AppState.syncUserOption;
                        String ticketMessage;
                        // No user options count as an empty message, which leads to the welcome
                        // text below.
                        if (sysOption == null) {
                            ticketMessage = "";
                        } else {
                            ticketMessage = sysOption.getTicketReceiptMessage();
                        }
                        // A null or empty message from the options also falls back to the welcome
                        // text.
                        if (ticketMessage == null || ticketMessage.equals("")) {
                            contents.addAll(util.centerLines(welcome));
                        } else {
                            contents.addAll(util.wrapLines(ticketMessage));
                        }
                        return contents;
                    }

                    @Override
                    public ArrayList<String> getCompanyLines(PrintUtil util) {
                        SdkUser sdkUser = AppState.sdkUser;
                        if (sdkUser != null) {
                            return util.centerLines(sdkUser.getCompany());
                        }
                        return util.centerLines("");
                    }

                    @Override
                    public ArrayList<BleDeviceExt> queryBleDevices(long targetUid, boolean isV3) {
                        String relation;
                        if (isV3) {
                            relation = "1";
                        } else {
                            relation = "0";
                        }
                        return BleDeviceTable.INSTANCE.query("targetUid=? AND isVersion3=?", new String[]{targetUid + "", relation});
                    }

                    @Override
                    public void saveBleDevice(BleDeviceExt device) {
                        BleDeviceTable.INSTANCE.save(device);
                    }

                    @Override
                    public int getPrinterCopies(long targetUid) {
                        // Copy count per target uid, delegated to the stored settings.
                        return AppSettings2.getPrinterCopies(targetUid);
                    }

                    @Override
                    public String convertText(String type) {
                        return TextUtil.sanitize(type);
                    }
                };
                // Storage and lifecycle callbacks of the printing core, each delegating to the
                // app's DAOs or log helpers.
                PrinterManager.dataProvider = new printcore.DataProvider() {

                    @Override
                    public tasks.TaskQueue getTaskQueue() {
                        // The task queue the core uses, as TaskQueueProvider returns it.
                        return TaskQueueProvider.getTaskQueue();
                    }

                    @Override
                    public String getUsbDeviceKey(UsbDevice usbDevice) {
                        // Key that identifies a USB device, built by UsbUtil.
                        return UsbUtil.getDeviceKey(usbDevice);
                    }

                    @Override
                    public void onPrintRecordCanceled(PrinterRecord printerRecord, PrintRecordInfo info, String cancelMsg) {
                        // A canceled print record is written to the operation log with the cancel
                        // message.
                        PrintOperationLog.logCanceled(printerRecord, info, cancelMsg);
                    }

                    @Override
                    public void onPrintersReleased() {
                    }

                    @Override
                    public void onPrintRecordFinished(PrinterRecord printerRecord, PrintRecordInfo info) {
                        // A finished record goes both to the operation log and to the print
                        // statistics.
                        PrintOperationLog.logFinished(printerRecord, info);
                        PrintStatLogger.record(printerRecord, info);
                    }

                    @Override
                    public void onJobProgress(PrintJob printJob, AbstractPrinter printer, int currentIndex, int totalCount, String message) {
                        // Progress of one job (current index out of totalCount) is written to the
                        // operation log.
                        PrintOperationLog.logProgress(printJob, printer, currentIndex, totalCount, message);
                    }

                    @Override
                    public void onJobStarted(PrintJob printJob, AbstractPrinter printer) {
                        PrintOperationLog.logStarted(printJob, printer);
                    }

                    @Override
                    public boolean updatePrinterRecord(PrinterRecord printerRecord) {
                        // Update and save both call the same save method, and both always return
                        // true.
                        PrinterRecordDao.getInstance().save(printerRecord);
                        return true;
                    }

                    @Override
                    public boolean savePrinterRecord(PrinterRecord printerRecord) {
                        PrinterRecordDao.getInstance().save(printerRecord);
                        return true;
                    }

                    @Override
                    public void onPrinterCountChanged(int printerSize) {
                    }

                    @Override
                    public PrinterRecord findPrinterRecord(String type) {
                        List<PrinterRecord> printerRecords = PrinterRecordDao.getInstance().query("id=?", new String[]{type});
                        if (printerRecords != null && printerRecords.size() > 0) {
                            return printerRecords.get(0);
                        }
                        return null;
                    }

                    @Override
                    public void savePrintStatusRecord(PrintStatusRecord record) {
                        // Print status records go to the same DAO as the print records.
                        PrinterRecordDao.getInstance().saveStatus(record);
                    }

                    @Override
                    public String getTemplateJson(int templateType, int printerSize) {
                        List<SyncClientPrintTemplate> templates = ClientPrintTemplateTable.INSTANCE.queryTemplates("templateType=? and templateSize=? and enable=1", new String[]{Integer.toString(templateType), Integer.toString(printerSize)});
                        if (templates == null || templates.size() <= 0) {
                            return null;
                        }
                        return templates.get(0).getJsonData();
                    }

                    @Override
                    public List<String> getExtraSerialPorts() {
                        // Extra serial device paths the core should also open; the list is empty
                        // on every device except the one brand and model checked below.
                        ArrayList<String> serialPorts = new ArrayList<>(4);
                        // Build.MODEL is checked for null before contains(); the brand comparison
                        // is case-sensitive.
                        if ("SUNMI".equals(Build.BRAND) && Build.MODEL != null && Build.MODEL.contains("D3")) {
                            serialPorts.add("/dev/ttyHS1");
                        }
                        return serialPorts;
                    }

                    @Override
                    public ArrayList<SdkCloudPrinter> queryCloudPrinters(String selection, String[] selectionArgs) {
                        // Cloud printer rows by SQL selection; registerPrinters passes null, null
                        // to read them all.
                        return CloudPrinterDao.getInstance().query(selection, selectionArgs);
                    }

                    @Override
                    public void saveCloudPrinter(SdkCloudPrinter sdkCloudPrinter) {
                        CloudPrinterDao.getInstance().save(sdkCloudPrinter);
                    }

                    @Override
                    public List<SdkPrinterJob> queryPrinterJobs(String selection, String[] selectionArgs) {
                        // Printer job rows are read, inserted, cleared and deleted through
                        // PrinterJobDao; these four methods only delegate.
                        return PrinterJobDao.getInstance().queryJobs(selection, selectionArgs);
                    }

                    @Override
                    public void savePrinterJob(SdkPrinterJob job) {
                        PrinterJobDao.getInstance().insertJob(job);
                    }

                    @Override
                    public void clearPrinterJobs() {
                        PrinterJobDao.getInstance().clearAll();
                    }

                    @Override
                    public void deletePrinterJob(SdkPrinterJob job) {
                        PrinterJobDao.getInstance().deleteJob(job);
                    }
                };
                // Routes core events to the app's event bus, its thread pool, its broadcasts and
                // its toast handling.
                PrinterManager.eventSink = new printcore.EventSink() {

                    @Override
                    public void postSettingEvent(int type, long uid, int value) {
                        // Type, uid and integer value are copied into a SettingEvent and posted on
                        // the bus.
                        SettingEvent settingEvent = new SettingEvent();
                        settingEvent.setType(type);
                        settingEvent.setUid(uid);
                        settingEvent.setValueInt(value);
                        BusProvider.getInstance().postEvent(settingEvent);
                    }

                    @Override
                    public void runInBackground(Runnable r) {
                        // Runs the task on the app's shared thread pool, not on the caller's
                        // thread.
                        ThreadPool.getInstance().execute(r);
                    }

                    @Override
                    public void showToastMessage(String message) {
                        BusProvider.getInstance().postEvent(new ToastEvent(message));
                    }

                    @Override
                    public boolean postDeviceEvent(AbstractPrinter printer, int msgId, String contents) {
                        if (AppConfig2.isSunmiRkBoard) {
                            return false;
                        }
                        DeviceEvent deviceEvent = new DeviceEvent();
                        deviceEvent.setDevice(0);
                        deviceEvent.setDeviceName(printer.getName());
                        deviceEvent.setType(msgId);
                        // The printer index is cast to int for the event.
                        deviceEvent.setIndex((int) printer.getIndex());
                        deviceEvent.setMsg(contents);
                        deviceEvent.setShowName(printer.getShowName());
                        AppState.setLastDeviceEvent(deviceEvent);
                        // Goes through post below, so it reaches the same bus as every other event
                        // here.
                        post(deviceEvent);
                        return true;
                    }

                    @Override
                    public void post(Object event) {
                        BusProvider.getInstance().postEvent(event);
                    }

                    @Override
                    public void sendBroadcast(Intent intent) {
                        // Sent through the application context, so it does not depend on an
                        // activity being open.
                        ManagerApp.getInstance().sendBroadcast(intent);
                    }

                    @Override
                    public void showToast(int msgId, int arg) {
                        ToastEvent toastEvent = new ToastEvent(1);
                        toastEvent.setData1(arg + "");
                        toastEvent.setData2(msgId + "");
                        BusProvider.getInstance().postEvent(toastEvent);
                    }

                    @Override
                    public void postOpenDrawerEvent() {
                        // The debug line is written before the event is posted, so the log shows
                        // the request even if no listener handles it.
                        AppLogger.getInstance().debug("PrinterConfigManager openDrawerEvent()");
                        BusProvider.getInstance().postEvent(new OpenDrawerEvent());
                    }

                    @Override
                    public void postInitEvent() {
                        InitEvent initEvent = new InitEvent();
                        initEvent.setType(0);
                        ManagerApp.getInstance().getHandler().post(() -> BusProvider.getInstance().postEvent(initEvent));
                    }

                    @Override
                    public boolean hasBuiltInCashBox() {
                        // platForm is the value captured when this object was created; later runs
                        // of initPrinterConfig do not change it. The channel check is
                        // case-sensitive.
                        return platForm.equalsIgnoreCase("HT326") || AppConfig.channel.equals("HcdPosCashBox");
                    }

                    @Override
                    public Point getQrCodeSize() {
                        int width;
                        int height;
                        if ("elc".equalsIgnoreCase(AppConfig.channel) || "selfhelpH5".equalsIgnoreCase(AppConfig.channel)) {
                            width = 700;
                            height = 400;
                        } else {
                            width = 300;
                            height = 300;
                        }
                        return new Point(width, height);
                    }
                };
                PrinterManager.fileSaver = new printcore.FileSaver() {

                    @Override
                    public boolean exists(String url) {
                        // Existence check on a storage path, delegated to StoragePaths.
                        return StoragePaths.exists(url);
                    }

                    @Override
                    public void saveBitmap(Bitmap image, String fileUrl) throws IOException {
                        // Writes the bitmap to the path; an IOException from ImagePathUtil passes
                        // to the caller.
                        ImagePathUtil.saveBitmap(image, fileUrl);
                    }
                };
                PrinterManager.bitmapCodec = new printcore.BitmapCodec() {

                    @Override
                    @NonNull
                    public byte[] toPrintBytes(Bitmap bitmap, int offset, String threshold) {
                        // A new BitmapEncoder is created for each call, so calls share no encoder
                        // state.
                        return new BitmapEncoder().encode(bitmap, offset, threshold);
                    }

                    @Override
                    @NonNull
                    public Bitmap toMonochrome(Bitmap src) {
                        // Monochrome conversion is delegated to BitmapUtil.
                        return BitmapUtil.toMonochrome(src);
                    }

                    @Override
                    public Bitmap loadBitmap(String fileUrl, int maxWidth, int maxHeight) {
                        // Loads the image from the path, bounded by the given maximum width and
                        // height.
                        return ImagePathUtil.loadBitmap(fileUrl, maxWidth, maxHeight);
                    }
                };
                // Chooses the log target per level: errors always go to AppLogger, info and debug
                // only when verbose logging is on, and debug also when an argument carries the USB
                // tag.
                PrinterManager.logger = new printcore.Logger() {

                    // True when any non-null argument, turned into a string with String.valueOf,
                    // contains "JPW_USB". A null array or one holding only nulls gives false.
                    private boolean containsUsbTag(Object... exContents) {
                        if (exContents == null) {
                            return false;
                        }
                        for (Object obj : exContents) {
                            if (obj != null && String.valueOf(obj).contains("JPW_USB")) {
                                return true;
                            }
                        }
                        return false;
                    }

                    @Override
                    public void logError(Object... object) {
                        AppLogger.getInstance().error(object);
                    }

                    @Override
                    public void logInfo(Object... data) {
                        // verbosePrintLog is read on each call, so a change takes effect once
                        // initPrinterConfig copies it again.
                        if (AppConfig2.verbosePrintLog) {
                            AppLogger.getInstance().info(data);
                        } else {
                            AppLog.print(data);
                        }
                    }

                    @Override
                    public void logDebug(Object... data) {
                        // USB-tagged debug lines reach AppLogger even with verbose logging off;
                        // all other debug lines then go only to AppLog.print.
                        if (AppConfig2.verbosePrintLog || containsUsbTag(data)) {
                            AppLogger.getInstance().debug(data);
                        } else {
                            AppLog.print(data);
                        }
                    }

                    @Override
                    public void logConsole(Object... objects) {
                        // Console output always goes to AppLog.print, whatever the verbose flag.
                        AppLog.print(objects);
                    }

                    @Override
                    public void logOperation(String message) {
                        OperateLogUtil.log(message);
                    }

                    @Override
                    public void logDeviceInfo() {
                        // Device details from ClickGuard are written to the operation log.
                        OperateLogUtil.logDevice(ClickGuard.getDeviceInfo());
                    }

                    @Override
                    public void reportPrintEvent() {
                        // Reports one fixed event id with no extra data.
                        EventManager.getInstance().report(11000013L, null);
                    }

                    @Override
                    public void reportPrinterCount(int size) {
                        // Reports the printer count under its own fixed event id.
                        EventManager.getInstance().reportValue(11000014L, size, null);
                    }
                };
                PrinterManager.barcodeEncoder = new printcore.BarcodeEncoder() {

                    @Override
                    public int getQrCodeMargin() {
                        return QuickQRcodeEncoder.c();
                    }

                    @Override
                    public int getQrCodeModuleSize() {
                        return QuickQRcodeEncoder.d();
                    }

                    // Builds a QR code bitmap with ZXing's QR_CODE format and
                    // ErrorCorrectionLevel.L, the lowest level ZXing offers. A WriterException is
                    // printed and turned into null, so callers must handle a null bitmap.
                    @Override
                    public Bitmap encodeQrCode(String content, int size) {
                        try {
                            return new QRCodeEncoder(content, size, BarcodeFormat.QR_CODE, ErrorCorrectionLevel.L, 0).a();
                        } catch (WriterException e) {
                            e.printStackTrace();
                            return null;
                        }
                    }

                    @Override
                    public Bitmap encodeBarcode(String text, int barcodeWidth, int barcodeHeight, boolean showText) {
                        return QuickEANEncoder.c(text, barcodeWidth, barcodeHeight, showText);
                    }

                    @Override
                    public Bitmap encodeQuickQrCode(String text, int qrCodeSize) {
                        return QuickQRcodeEncoder.b(text, qrCodeSize);
                    }

                    @Override
                    public Bitmap encodeEan(String text) {
                        return QuickEANEncoder.a(text);
                    }

                    @Override
                    public Bitmap encodeBarcodeWithPaint(String barcode, int imageWidth, int imageHeight, boolean showText, TextPaint barcodePaint) {
                        return QuickEANEncoder.d(barcode, imageWidth, imageHeight, showText, barcodePaint);
                    }

                    @Override
                    public boolean isEanCode(String text) {
                        return QuickEANEncoder.e(text);
                    }
                };
            }
            // Runs on every call with a correct account, so each call rebuilds the printer set
            // from the settings just copied.
            registerPrinters();
        }
    }

    /**
     * Registers the printers that the settings and the synced printer tables name, in place of the ones registered
     * before (at start and after the printer settings changed): the receipt printer by IP, the synced client printers,
     * the kitchen printers (all-kitchen and 1..3 by IP, and the user printers), the USB receipt and label printers and
     * the cloud printers.
     */
    static void registerPrinters() {
        // The USB printers stored in the settings, with the ones attached now.
        mergeUsbInfos();
        // The manager is set in initPrinterConfig; calling this before that has run dereferences
        // null.
        PrinterManager manager = AppConfig2.printerManager;
        // Every registered printer is removed first, so a printer dropped from the settings does
        // not stay registered.
        for (AbstractPrinter printer : manager.getPrinters()) {
            manager.removePrinter(printer);
        }
        // A stored receipt IP registers a network printer with uid 0 and usage 0; an empty or null
        // IP registers nothing.
        String receiptIp = AppSettings2.getPrinterIpInfo();
        if (!TextUtils.isEmpty(receiptIp)) {
            manager.addPrinter(new NetReceiptPrinter(0, ManagerApp.getInstance().getString(cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R.string.receipt_printer), receiptIp), 0, 0);
        }
        if (AppConfig2.localClientPrinters != null) {
            // Each client printer with a client record and a non-empty IP registers a network
            // printer; its uid is both the printer id and the target uid, with usage 0.
            for (LocalClientPrinter clientPrinter : AppConfig2.localClientPrinters) {
                if (clientPrinter.getClientPrinter() != null && !TextUtils.isEmpty(clientPrinter.getIp())) {
                    long uid = clientPrinter.getClientPrinter().getUid();
                    manager.addPrinter(new NetReceiptPrinter(uid, clientPrinter.getClientPrinter().getName(), clientPrinter.getIp()), uid, 0);
                }
            }
        }
        // The four kitchen IPs are kept in AppConfig2 as well, so other code reads the same values
        // the loop below uses.
        AppConfig2.kitchenIp = AppSettings2.getKitchenPrinterIpInfo();
        AppConfig2.kitchen1Ip = AppSettings2.getKitchenPrinterIpInfo1();
        AppConfig2.kitchen2Ip = AppSettings2.getKitchenPrinterIpInfo2();
        AppConfig2.kitchen3Ip = AppSettings2.getKitchenPrinterIpInfo3();
        // The array index is the kitchen number: 0 is the all-kitchen printer and 1 to 3 are the
        // numbered ones.
        String[] kitchenIps = {AppConfig2.kitchenIp, AppConfig2.kitchen1Ip, AppConfig2.kitchen2Ip, AppConfig2.kitchen3Ip};
        // The kitchen printers of the settings are also the user printers the host's kitchen dispatch and the product
        // screens name: the all-kitchen one (0) the general printer, 1..3 by their uid.
        AppConfig2.generalKitchenPrinter = null;
        // Reset on each call, so a kitchen whose IP was cleared drops out of the lists.
        AppConfig2.kitchenPrinters = new ArrayList<>();
        for (int i = 0; i < kitchenIps.length; i++) {
            if (!TextUtils.isEmpty(kitchenIps[i])) {
                KitchenPrinter kitchenPrinter = new KitchenPrinter(i);
                // The user printer takes the kitchen number as its uid, the kitchen printer's
                // name, 0 or 1 depending on the one-by-one kitchen setting, the stored device type
                // for that index and its IP.
                LocalUserPrinter userPrinter = new LocalUserPrinter(new cn.valririo.www.vo.SdkUserPrinter(i, kitchenPrinter.getName(),
                        AppSettings2.isOneByOneKitchen() ? 0 : 1), AppSettings2.getKitchenPrinterDeviceType(i), kitchenIps[i]);
                if (i == 0) {
                    // 1..3 are registered once below, as user printers
                    manager.addPrinter(kitchenPrinter, i, 3);
                    // Only a kitchen with an IP sets this, so with no all-kitchen IP it stays
                    // null.
                    AppConfig2.generalKitchenPrinter = userPrinter;
                } else {
                    // Numbered kitchens are not registered here; they are registered in the loop
                    // below.
                    AppConfig2.kitchenPrinters.add(userPrinter);
                }
            }
        }
        // This assignment shares the list object rather than copying it, so localUserPrinters and
        // kitchenPrinters are the same list.
        AppConfig2.localUserPrinters = AppConfig2.kitchenPrinters;
        // Each numbered kitchen with an IP registers a KitchenPrinter with its uid as the target,
        // usage 3. Example: only the kitchen 2 IP set gives KitchenPrinter(2) at target 2, usage
        // 3.
        for (LocalUserPrinter userPrinter : AppConfig2.localUserPrinters) {
            if (userPrinter.getUserPrinter() != null && !TextUtils.isEmpty(userPrinter.getIp())) {
                manager.addPrinter(new KitchenPrinter(userPrinter.getUserPrinter().getUid()), userPrinter.getUserPrinter().getUid(), 3);
            }
        }
        if (AppState.usbInfos != null) {
            // getSystemService may return null; findUsbDevice returns null in that case, so every
            // info is skipped.
            UsbManager usbManager = (UsbManager) ManagerApp.getInstance().getSystemService(Context.USB_SERVICE);
            for (SdkUsbInfo usbInfo : AppState.usbInfos) {
                UsbDevice device = findUsbDevice(usbManager, usbInfo);
                // Only infos of type 2 with a matching attached device are used; the others are
                // skipped.
                if (usbInfo.getType() != 2 || device == null) {
                    continue;
                }
                // Protocol type 0 registers a USB serial receipt printer at uid 0, usage 0; any
                // other protocol registers the instance UsbLabelPrinter.getInstance() returns, at
                // usage 1, once for each matching info.
                if (usbInfo.getProtocolType() == 0) {
                    manager.addPrinter(new UsbSerialReceiptPrinter(ManagerApp.getInstance(), device), 0, 0);
                } else {
                    manager.addPrinter(UsbLabelPrinter.getInstance(), 0, 1);
                }
            }
        }
        // Every stored cloud printer is registered at uid 0, usage 0, so getSupportPrintTypes
        // sends it down the receipt path.
        for (SdkCloudPrinter cloudPrinter : CloudPrinterDao.getInstance().query(null, null)) {
            manager.addPrinter(new CloudTextPrintJob(cloudPrinter), 0, 0);
        }
        // The Bluetooth (BLE) label printer the label settings chose, and the stored RFID label printers (target 6).
        if (AppSettings2.isLabelBtEnabled() && !TextUtils.isEmpty(AppSettings2.getLabelBtAddr())) {
            // Registered only when the label Bluetooth setting is on and an address is stored; the
            // printer is built with target 0 and usage 1 and registered with the same values.
            manager.addPrinter(new BleLabelPrinter(AppSettings2.getLabelBtAddr(), 0, 1), 0, 1);
        }
        // The stored RFID devices are kept in AppState as well, so other code sees the list used
        // here.
        AppState.bleDeviceExts = BleDeviceTable.INSTANCE.query("deviceType=? AND targetUid=?", new String[]{"0", "6"});
        for (BleDeviceExt device : AppState.bleDeviceExts) {
            // Each stored device registers an RFID printer with its MAC address, target uid 6 and
            // usage 1.
            manager.addPrinter(new RfidBluetoothPrinter(device.getMacAddress(), 6, 1), 6, 1);
        }
    }

    /** The attached device a stored USB printer names (by vendor and product id), or null. */
    private static UsbDevice findUsbDevice(UsbManager usbManager, SdkUsbInfo usbInfo) {
        // Returns the first attached device whose vendor and product ids both match, or null when
        // there is none or no manager. Two stored infos with the same ids resolve to the same
        // device, because the search stops at the first match in the device map.
        if (usbManager == null || usbManager.getDeviceList() == null) {
            return null;
        }
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getVendorId() == usbInfo.getVendorId() && device.getProductId() == usbInfo.getProductId()) {
                return device;
            }
        }
        return null;
    }
}
