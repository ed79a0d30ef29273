/*
 * Drives a POSLink terminal for a payment activity and reports the outcome through the activity's
 * setResult and finish. attach stores the activity and helper and saves TCP communication settings
 * to setting.ini. startPayment stores the pay type and request objects and sets a waiting message.
 * resume then dispatches on the stored pay type to a terminal payment request, a batch settlement
 * or a receipt print, each run through AsyncTaskRunner's run, onResult and onError callbacks.
 * Success returns a PayResultData with code 0 under Activity.RESULT_OK (-1); failure returns code
 * -1 with a message under RESULT_CANCELED (0).
 */
package app.payment2;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.widget.TextView;

import app.checkout.SellingManager;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseExtPayActivity;
import cn.valririo.www.util.AsyncTaskRunner;
import cn.valririo.www.util.ActivityUi;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.FileUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.EBISUPaymentResponse;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;

import cn.valririo.www.hardware.payment_equipment.PayData;
import cn.valririo.www.hardware.payment_equipment.PayResultData;
import cn.valririo.www.hardware.payment_equipment.RefundData;
import cn.valririo.www.hardware.payment_equipment.ReprintData;
import cn.valririo.www.hardware.payment_equipment.ReverseData;

import com.pax.poslink.BatchRequest;
import com.pax.poslink.BatchResponse;
import com.pax.poslink.CommSetting;
import com.pax.poslink.PaymentRequest;
import com.pax.poslink.PaymentResponse;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;
import com.pax.poslink.peripheries.POSLinkPrinter;
import com.pax.poslink.peripheries.ProcessResult;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import paxutil.BatchTypes;
import paxutil.CommSettingStore;
import paxutil.PaymentRequestBuilder;
import paxutil.PosLinkConfigurator;
import paxutil.PosLinkFactory;
import paxutil.SignatureSaver;

import app.settings.AppSettings2;

import app.db.PaymentStore;
import app.db.TicketDao;
import app.db.TicketItemTable;

import logging.AppLog;
import logger.AppLogger;
import resource.ResourceHelper;
import json.JsonParser;

public class PaxPaymentHandler extends BasePaymentHandler {

    /**
     * Created by initPosLink during attach and read by the transaction, batch and print paths, so
     * attach must run before resume.
     */
    protected PosLink posLink;

    /**
     * Chooses the failure text in this order: the library's message when the call itself did not
     * return OK, otherwise the terminal's ResultTxt, otherwise an empty string when there is no
     * response. In every case it ends the activity through failTrans.
     */
    private void reportTransResult(ProcessTransResult transResult, PaymentResponse response) {
        final String message;
        if (transResult.Code != ProcessTransResult.ProcessTransResultCode.OK) {
            message = transResult.Msg;
        } else if (response != null) {
            AppLog.debug("!!! ===", JsonUtil.getGson().toJson(response));
            message = response.ResultTxt;
        } else {
            message = "";
        }
        failTrans(message);
    }

    /**
     * Reloads the saved settings file into posLink before each request. The amount is multiplied
     * by 100, so 12.34 becomes 1234.00 before NumberUtil2 turns it into an integer string.
     */
    private PaymentRequest buildPaymentRequest(BigDecimal a, String b) {
        posLink.appDataFolder = (activity).getFilesDir().getAbsolutePath();
        posLink.SetCommSetting(CommSettingStore.load(posLink.appDataFolder + "/setting.ini"));

        PaymentRequest request = new PaymentRequest();
        // amount is sent in cents
        String amount = NumberUtil2.toIntegerString(NumberUtil2.toPlainString(a.multiply(new BigDecimal(100))));

        // 16842 and 16845 share the same fill call. Any other pay type gets a new PaymentRequest
        // with no fill call applied.
        if (this.payType == 16842 || payType == 16845) {
            PaymentRequestBuilder.getInstance().fillSaleRequest(request, amount);
        } else if (payType == 16843) {
            PaymentRequestBuilder.getInstance().fillReverseRequest(request, amount);
        } else if (payType == 16846) {
            PaymentRequestBuilder.getInstance().fillRefundRequest(request, amount);
        }
        return request;
    }

    /**
     * Builds the ticket payment returned with a successful 16842 or 16845 transaction.
     * ApprovedAmount is read as cents and divided by 100 at two decimals, rounding half up, so
     * "1234" gives 12.34. If toBigDecimal returns null, the amount stays unset. The method code
     * comes from resolvePayCode.
     */
    private SdkTicketPayment buildTicketPayment(PaymentResponse response) {
        SdkTicketPayment payment = new SdkTicketPayment();
        BigDecimal decimal = NumberUtil2.toBigDecimal(response.ApprovedAmount);
        if (decimal != null) {
            payment.setAmount(decimal.divide(new BigDecimal(100), 2, RoundingMode.HALF_UP));
        }
        payment.setPayMethodCode(resolvePayCode());
        return payment;
    }

    /**
     * Creates posLink, then loads setting.ini from the application files folder. It sets TCP, a
     * 60000 timeout, and the address and port from AppSettings2, then saves the file back. The
     * payment, batch and print paths reload a setting.ini from the activity's files folder before
     * each terminal call.
     */
    private void initPosLink() {
        posLink = PosLinkFactory.create(activity);

        String filePath = ManagerApp
                .getInstance()
                .getFilesDir()
                .getAbsolutePath() + "/setting.ini";

        CommSetting setting = CommSettingStore.load(filePath);

        setting.setType("TCP");
        setting.setTimeOut("60000");
        setting.setSerialPort("COM1");
        setting.setBaudRate("9600");
        setting.setDestIP(AppSettings2.getPoslinkConnectionAddress());
        setting.setDestPort(AppSettings2.getPoslinkConnectionPort());
        setting.setMacAddr("");

        PosLinkConfigurator.configure(activity, setting, "UNKNOWN");
        setting.setEnableProxy(true);

        CommSettingStore.save(filePath, setting);
    }

    /**
     * Runs for pay type 16846 after an approved transaction. It expects at least one third-party
     * payment in secondaryPayment. The first one is set to status 1 and stored through
     * PaymentStore before the activity finishes with RESULT_OK and code 0.
     */
    private void finishWithSecondary(PaymentResponse response) {
        PaymentStore paymentStore = PaymentStore.getInstance();
        SdkThirdPartyPayment payment = secondaryPayment.getThirdPartyPayments().get(0);
        payment.setStatus(1);
        paymentStore.update(payment);

        Intent intent = new Intent();
        PayResultData resultData = new PayResultData();
        resultData.setResultCode(0);
        intent.putExtra("payResultData", resultData);
        activity.setResult(-1, intent);
        activity.finish();
    }

    /**
     * Same steps as finishWithSecondary, but for pay type 16843, updating the first third-party
     * payment of primaryPayment.
     */
    private void finishWithPrimary(PaymentResponse response) {
        PaymentStore paymentStore = PaymentStore.getInstance();
        SdkThirdPartyPayment payment = primaryPayment.getThirdPartyPayments().get(0);
        payment.setStatus(1);
        paymentStore.update(payment);

        Intent intent = new Intent();
        PayResultData resultData = new PayResultData();
        resultData.setResultCode(0);
        intent.putExtra("payResultData", resultData);
        activity.setResult(-1, intent);
        activity.finish();
    }

    /**
     * The activity must be stored before initPosLink, which passes it to PosLinkFactory and
     * PosLinkConfigurator.
     */
    @Override
    public void attach(BaseExtPayActivity activity, ActivityUi helper) {
        this.activity = activity;
        this.pageHelper = helper;
        initPosLink();
    }

    @Override
    public void startPayment(
            int payType,
            PayData posDevice,
            ReverseData primaryPayment,
            RefundData secondaryPayment,
            ReprintData tertiaryPayment) {

        // Only stores state and sets the message text; no terminal call happens until resume.
        this.payType = payType;
        this.posDevice = posDevice;
        this.primaryPayment = primaryPayment;
        this.secondaryPayment = secondaryPayment;
        this.tertiaryPayment = tertiaryPayment;

        // 16847 shows the checking-out text, and 16848 with a tertiaryPayment shows the print
        // text. Any other case leaves the text unchanged.
        if (payType == 16847) {
            ((TextView) pageHelper.findView(R.id.msg_tv)).setText(ResourceHelper.getString(R.string.waiting_for_checking_out));
        } else if (tertiaryPayment != null && payType == 16848) {
            ((TextView) pageHelper.findView(R.id.msg_tv)).setText(ResourceHelper.getString(R.string.waiting_for_receipt_print));
        }
    }

    /**
     * With cancelTransaction set and posLink present, this only asks the terminal to cancel and
     * does not finish the activity here. Otherwise it finishes with RESULT_CANCELED, code -1 and
     * errorMsg.
     */
    @Override
    public void finishWithMessage(String errorMsg, boolean cancelTransaction) {
        if (cancelTransaction && posLink != null) {
            posLink.CancelTrans();
        } else {
            Intent intent = new Intent();
            PayResultData resultData = new PayResultData();
            resultData.setResultCode(-1);
            resultData.setErrorMessage(errorMsg);
            intent.putExtra("payResultData", resultData);
            activity.setResult(0, intent);
            activity.finish();
        }
    }

    @Override
    public void resume() {
        // A non-null posDevice, primaryPayment or secondaryPayment always takes this first branch.
        // As a result, batchSettle runs only for 16847 when all three are null, and printReceipt
        // runs only for 16848 with a tertiaryPayment when they are null. For example, 16847 with a
        // non-null posDevice matches no inner branch, so nothing happens.
        if (posDevice != null || primaryPayment != null || secondaryPayment != null) {
            if (payType == 16842 || payType == 16845) {
                startWithDevice(posDevice);
            } else if (payType == 16843) {
                startWithPrimary(primaryPayment);
            } else if (payType == 16846) {
                startWithSecondary(secondaryPayment);
            }
        } else if (payType == 16847) {
            batchSettle();
        } else if (tertiaryPayment != null && payType == 16848) {
            printReceipt();
        }
    }

    /**
     * Called with the approved response serialized as JSON; it parses it back and returns without
     * finishing if parsing yields null. The result carries one third-party payment with status 0,
     * the resolvePayCode value and the terminal's GlobalUid. The buildTicketPayment result goes
     * under "pay_type".
     */
    public void finishWithResponse(String result) {

        PaymentResponse response = JsonParser.fromJson(result, PaymentResponse.class);
        if (response == null) {
            return;
        }

        //签名图保存
        if (response.SignData.length() != 0 && response.SigFileName.length() != 0) {
            // The signature is written as GlobalUid plus ".png" in a Sig folder under FileUtil's
            // root path. Saving is skipped when FileUtil.mkdirs returns false.
            String path = FileUtil.getRootPath() + File.separator + "Sig";
            if (FileUtil.mkdirs(FileUtil.getFile(path))) {
                String filename = path + File.separator + response.PaymentTransInfo.GlobalUid + ".png";
                try {
                    SignatureSaver.save(response.SignData, "png", filename);
                } catch (Exception e) {
                    // the payment result is still returned without the signature image
                }
            }
        }

        Intent intent = new Intent();
        PayResultData resultData = new PayResultData();
        resultData.setResultCode(0);

        List<SdkThirdPartyPayment> thirdPartyPayments = new ArrayList<>(1);
        SdkThirdPartyPayment payment = new SdkThirdPartyPayment();
        payment.setPayCode(resolvePayCode());
        payment.setPayUid(response.PaymentTransInfo.GlobalUid);

        // Copies the card, reference, EMV, transaction, auth and serial fields into a separate
        // object whose JSON goes into reserve1. reserve2 holds BogusAccountNum alone.
        EBISUPaymentResponse ebisuResponse = new EBISUPaymentResponse();
        ebisuResponse.BogusAccountNum = response.BogusAccountNum;
        ebisuResponse.RefNum = response.RefNum;
        ebisuResponse.CardType = response.CardType;
        ebisuResponse.Aid = response.PaymentEmvTag.Aid;
        ebisuResponse.Tc = response.PaymentEmvTag.Tc;
        ebisuResponse.TransID = response.AddlRspData.TransID;
        ebisuResponse.AuthCode = response.AuthCode;
        ebisuResponse.Sn = response.PaymentTransInfo.SN;

        payment.setReserve1(JsonUtil.getGson().toJson(ebisuResponse));
        payment.setReserve2(response.BogusAccountNum);
        payment.setStatus(0);
        thirdPartyPayments.add(payment);
        resultData.setThirdPartyPayments(thirdPartyPayments);
        intent.putExtra("payResultData", resultData);
        intent.putExtra("pay_type", buildTicketPayment(response));

        activity.setResult(-1, intent);
        activity.finish();
    }

    /**
     * Shared by the three startWith methods. run installs a freshly built request, waits 500 ms,
     * makes the terminal call and clears the status listener before returning the result.
     */
    private void processTrans(BigDecimal baseAmount, String remark) {
        AsyncTaskRunner.execute(new AsyncTaskRunner.Task<ProcessTransResult>() {

            @Override
            public ProcessTransResult run() throws Throwable {
                posLink.PaymentRequest = buildPaymentRequest(baseAmount, remark);

                SystemClock.sleep(500);
                ProcessTransResult result = posLink.ProcessTrans();
                posLink.setReportStatusListener(null);
                return result;
            }

            @Override
            public void onResult(ProcessTransResult transResult) {
                AppLog.debug("!!! ===", JsonUtil.getGson().toJson(transResult));

                PaymentResponse response = posLink.PaymentResponse;
                // A result counts as approved only when the call returned OK, a response exists
                // and its ResultCode equals "000000". Anything else goes to reportTransResult.
                if (transResult.Code == ProcessTransResult.ProcessTransResultCode.OK
                        && response != null
                        && TextUtils.equals(response.ResultCode, "000000")) {
                    AppLog.debug("!!! ===", JsonUtil.getGson().toJson(response));
                    AppLogger.getInstance().write(JsonUtil.getGson().toJson(response));

                    // An approved result whose pay type is none of these three leaves the activity
                    // open.
                    if (payType == 16842 || payType == 16845) {
                        finishWithResponse(JsonUtil.getGson().toJson(response));
                    } else if (payType == 16843) {
                        finishWithPrimary(response);
                    } else if (payType == 16846) {
                        finishWithSecondary(response);
                    }
                } else {
                    reportTransResult(transResult, response);
                }
            }

            // Errors the runner reports end the activity with the fixed message "Fail".
            @Override
            public void onError(Throwable error) {
                failTrans("Fail");
            }
        });
    }

    /**
     * Prints a receipt for the ticket named by tertiaryPayment. run loads the tickets and items
     * from the database and builds the layout. onResult configures the printer and prints, and on
     * success finishes with RESULT_OK and the pay type under "operation".
     */
    private void printReceipt() {
        AsyncTaskRunner.execute(new AsyncTaskRunner.Task<POSLinkPrinter.PrintDataFormatter>() {
            @Override
            public POSLinkPrinter.PrintDataFormatter run() throws Throwable {
                List<Ticket> tickets = TicketDao.getInstance().queryTickets("sellTicketUid=?", new String[]{tertiaryPayment.getTicketUid()});
                // The ticket whose uid matches is inserted at index 0, ahead of tickets whose
                // sellTicketUid matches. So tickets.get(0) below is that ticket whenever it
                // exists.
                tickets.addAll(0, TicketDao.getInstance().queryTickets("uid=?", new String[]{tertiaryPayment.getTicketUid()}));

                // Items are loaded for every ticket found, but only the first ticket's items are
                // printed.
                Map<Long, List<SdkTicketItem>> ticketItemsMap = new HashMap<>(2);
                for (Ticket sdkTicket : tickets) {
                    long ticketId = sdkTicket.getSdkTicket().getUid();
                    List<SdkTicketItem> sdkTicketItems = TicketItemTable.getInstance().searchTicketItems("ticketUid=?", new String[]{String.valueOf(ticketId)});
                    ticketItemsMap.put(ticketId, sdkTicketItems);
                }

                POSLinkPrinter.PrintDataFormatter format = new POSLinkPrinter.PrintDataFormatter();
                format.addHeader()
                        .addCenterAlign()
                        .addBigFont()
                        .addContent("Menu")
                        .addLineSeparator()
                        .addContent("Name")
                        .addCenterAlign()
                        .addContent("Number")
                        .addRightAlign()
                        .addContent("Price")
                        .addLineSeparator()
                ;

                // The total line switches to the weight format if at least one printed item is
                // weighed while weight display is on. totalQty still adds up raw quantities, so 2
                // pieces plus 0.5 weighed give 2.5.
                boolean isByWeight = false;
                List<SdkTicketItem> sdkTicketItems = ticketItemsMap.get(tickets.get(0).getSdkTicket().getUid());
                BigDecimal totalQty = BigDecimal.ZERO;
                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                    SdkProduct product = sdkTicketItem.getSdkProduct();
                    String itemName = sdkTicketItem.getName();
                    if (product != null) {
                        itemName = SellingManager.getNameWithArticle(product);
                    }
                    totalQty = totalQty.add(sdkTicketItem.getQuantity());
                    // Quantities use the "0" pattern by default. Only a weighed product with the
                    // feature switch on gets formatQty.
                    String quantity = NumberUtil2.format(sdkTicketItem.getQuantity(), "0");
                    if (FeatureSwitch.isWeightDisplayEnabled() && product != null && product.isWeighting()) {
                        quantity = NumberUtil2.formatQty(sdkTicketItem.getQuantity());
                        isByWeight = true;
                    }
                    String amount = NumberUtil2.formatAmount(sdkTicketItem.getTotalAmount());

                    format.addSmallFont()
                            .addContent(itemName)
                            .addSmallFont()
                            .addCenterAlign()
                            .addContent("X " + quantity)
                            .addSmallFont()
                            .addRightAlign()
                            .addContent("$" + amount)
                            .addLineSeparator()
                    ;
                }

                String qty = NumberUtil2.format(totalQty, "0");
                if (isByWeight) {
                    qty = NumberUtil2.formatQty(totalQty);
                }
                // Date and total come from the first ticket, but the SN line prints
                // tertiaryPayment's ticket uid.
                SdkTicket sdkTicket = tickets.get(0).getSdkTicket();
                String datetime = sdkTicket.getDatetime();
                String total = NumberUtil2.formatAmount(sdkTicket.getTotalAmount());
                format.addContent("Total")
                        .addCenterAlign()
                        .addContent(qty)
                        .addRightAlign()
                        .addContent("$" + total)
                        .addLineSeparator()
                        .addLineSeparator()
                        .addLeftAlign()
                        .addContent("Date")
                        .addRightAlign()
                        .addContent(datetime)
                        .addLineSeparator()
                        .addLeftAlign()
                        .addContent("SN")
                        .addRightAlign()
                        .addContent(tertiaryPayment.getTicketUid())
                        .addLineSeparator()
                ;

                String bogusAccountStr = "";
                // The account line appears only when an account number is present, after the
                // payment_account text and four asterisks.
                if (!TextUtils.isEmpty(tertiaryPayment.getAccountNumber())) {
                    bogusAccountStr = ResourceHelper.getString(R.string.payment_account) + "****" + tertiaryPayment.getAccountNumber();
                }

                // Removes ", " plus the account number from the description so it is not printed
                // again beside bogusAccountStr. For example, "Card, 1234" with account "1234"
                // leaves "Card".
                String accountPart = ", " + tertiaryPayment.getAccountNumber();
                String remark = tertiaryPayment.getDescription().replace(accountPart, "");

                format.addLeftAlign()
                        .addContent("Remark")
                        .addRightAlign()
                        .addContent(remark + "  " + bogusAccountStr)
                        .addLineSeparator()
                        .addDisclaimer()
                        .addTrailer();
                return format;
            }

            @Override
            public void onResult(POSLinkPrinter.PrintDataFormatter formatter) {
                POSLinkPrinter poslinkPrinter = POSLinkPrinter.getInstance(activity);
                // Sets gray level 4 and looks up the width in the library's model table for
                // Build.MODEL, using 576 when the model is not listed.
                int grayValue = 4;
                poslinkPrinter.setGray(grayValue);
                Integer recommendWidth = POSLinkPrinter.RecommendWidth.MODEL_MAP_RECOMMEND_WIDTH.get(Build.MODEL);
                if (recommendWidth == null) {
                    recommendWidth = 576;
                }
                poslinkPrinter.setPrintWidth(recommendWidth);
                poslinkPrinter.setTypeFace(Typeface.DEFAULT);

                // Loads the same settings file path that buildPaymentRequest and batchSettle use,
                // and passes it to the print call.
                posLink.appDataFolder = (activity).getFilesDir().getAbsolutePath();
                CommSetting commSetting = CommSettingStore.load(posLink.appDataFolder + "/setting.ini");
                poslinkPrinter.print(formatter.build(), -1, commSetting, new POSLinkPrinter.PrintListener() {
                    @Override
                    public void onError(ProcessResult result) {
                        // A print error shows the printer's message as a toast, then fails with
                        // "Fail".
                        activity.showToast(result.getMessage());
                        failTrans("Fail");
                    }

                    @Override
                    public void onSuccess() {
                        Intent intent = new Intent();
                        PayResultData resultData = new PayResultData();
                        resultData.setResultCode(0);
                        intent.putExtra("payResultData", resultData);
                        intent.putExtra("operation", payType);
                        activity.setResult(-1, intent);
                        activity.finish();
                    }
                });
            }

            @Override
            public void onError(Throwable error) {
                failTrans("Fail");
            }
        });
    }

    /**
     * Always finishes the activity, because cancelTransaction is passed as false.
     */
    public void failTrans(String errorMessage) {
        finishWithMessage(errorMessage, false);
    }

    /**
     * Each startWith method reads only amount and remark. processTrans picks the request kind from
     * the stored payType, not from the argument's type.
     */
    public void startWithDevice(PayData posDevice) {
        processTrans(posDevice.getAmount(), posDevice.getRemark());
    }

    public void startWithSecondary(RefundData secondaryPayment) {
        processTrans(secondaryPayment.getAmount(), secondaryPayment.getRemark());
    }

    public void startWithPrimary(ReverseData primaryPayment) {
        processTrans(primaryPayment.getAmount(), primaryPayment.getRemark());
    }

    /**
     * Reloads the settings file like buildPaymentRequest, then sends a batch request whose
     * TransType is parsed from the first entry of BatchTypes.transTypes. It uses the same 500 ms
     * pause and listener reset as processTrans.
     */
    public void batchSettle() {
        AsyncTaskRunner.execute(new AsyncTaskRunner.Task<ProcessTransResult>() {
            @Override
            public ProcessTransResult run() throws Throwable {
                posLink.appDataFolder = (activity).getFilesDir().getAbsolutePath();
                posLink.SetCommSetting(CommSettingStore.load(posLink.appDataFolder + "/setting.ini"));

                BatchRequest request = new BatchRequest();
                request.TransType = request.ParseTransType(BatchTypes.transTypes[0]);

                posLink.BatchRequest = request;

                SystemClock.sleep(500);
                ProcessTransResult result = posLink.ProcessTrans();
                posLink.setReportStatusListener(null);
                return result;
            }

            @Override
            public void onResult(ProcessTransResult transResult) {
                AppLog.debug("!!! ===", JsonUtil.getGson().toJson(transResult));

                BatchResponse response = posLink.BatchResponse;
                // Success uses the same "000000" test as processTrans and finishes with RESULT_OK
                // and code 0.
                if (transResult.Code == ProcessTransResult.ProcessTransResultCode.OK
                        && response != null
                        && TextUtils.equals(response.ResultCode, "000000")) {
                    AppLog.debug("!!! ===", JsonUtil.getGson().toJson(response));
                    AppLogger.getInstance().write(JsonUtil.getGson().toJson(response));

                    Intent intent = new Intent();
                    PayResultData resultData = new PayResultData();
                    resultData.setResultCode(0);
                    intent.putExtra("payResultData", resultData);
                    activity.setResult(-1, intent);
                    activity.finish();
                } else {
                    // Picks the message in the same order as reportTransResult, but builds the
                    // failure result here instead of going through finishWithMessage.
                    final String message;
                    if (transResult.Code != ProcessTransResult.ProcessTransResultCode.OK) {
                        message = transResult.Msg;
                    } else if (response != null) {
                        AppLog.debug("!!! ===", JsonUtil.getGson().toJson(response));
                        message = response.ResultTxt;
                    } else {
                        message = "";
                    }

                    Intent intent = new Intent();
                    PayResultData resultData = new PayResultData();
                    resultData.setResultCode(-1);
                    resultData.setErrorMessage(message);
                    intent.putExtra("payResultData", resultData);
                    activity.setResult(0, intent);
                    activity.finish();
                }
            }

            // As in processTrans, runner errors end the activity with "Fail".
            @Override
            public void onError(Throwable error) {
                failTrans("Fail");
            }
        });
    }
}
