/*
 * Builds the JSON payloads for the electronic-invoice gateway and sends them through
 * XmlInvoiceClient. buildUploadJson turns a sale's products into a C0401 document with item lines
 * and header totals. buildInvalidJson builds a C0501 void request from a stored invoice, and
 * requestInvoiceNumber sends an A01 request after checking three required settings. Seller id, POS
 * serial and POS id are read from InvoiceConfig at call time, so they must be saved there first.
 * The two async wrappers parse the gateway's reply string into a result object and pass it on only
 * when REPLY is "1"; any other REPLY becomes a failure carrying MESSAGE.
 */
package app.invoice;

import android.text.TextUtils;

import cn.valririo.www.app.AppState;

import cn.valririo.www.mo.MiRleInvoiceData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.MiRleInvoiceInvalidRequest;
import cn.valririo.www.vo.MiRleInvoiceInvalidResult;
import cn.valririo.www.vo.MiRleInvoiceNumberRequest;
import cn.valririo.www.vo.MiRleInvoiceNumberResult;
import cn.valririo.www.vo.MiRleInvoiceUpload;
import cn.valririo.www.vo.SdkProduct;

import logging.AppLog;

import app.settings.AppSettings2;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 電子發票介接 — 服務層。
 * <ul>
 *   <li>{@link #buildUploadJson(String, String, String, String, String, boolean, BigDecimal, List)} — 組開立發票（C0401）上傳 JSON</li>
 *   <li>{@link #requestInvoiceNumber(XmlInvoiceClient.Callback2)} — 申請發票號碼（A01）</li>
 *   <li>{@link #invalidateInvoice(MiRleInvoiceData, XmlInvoiceClient.Callback2)} — 作廢已開立發票（C0501）</li>
 *   <li>{@link #isEnabled()} — 是否啟用</li>
 * </ul>
 * 網路請求交給 {@link XmlInvoiceClient}。
 */
public class InvoiceService {

    /**
     * 商品中同時有免稅商品且應稅金額不為 0 時返回 true。
     */
    public static boolean hasMixedTax(List<Product> products) {
        BigDecimal taxedAmount = BigDecimal.ZERO;
        boolean hasFreeTax = false;
        for (Product product : products) {
            if (product.getSdkProduct().containFreeTaxTag()) {
                hasFreeTax = true;
            } else {
                taxedAmount = taxedAmount.add(product.getAmount());
            }
        }
        // Only non-free-tax items add to taxedAmount. A taxed item of 100 plus a free-tax item of
        // 50 gives 100 with hasFreeTax true, so the result is true. Taxed items that sum to 0 give
        // false even when a free-tax item is present.
        return taxedAmount.signum() != 0 && hasFreeTax;
    }

    /**
     * 組開立發票上傳 JSON（C0401）。
     * <p>
     * 免稅商品列為 B13 = "3"，其餘（含服務費）列為 B13 = "1"；
     * 有買方統編時另外算出稅額。
     *
     * @return 組好的 JSON 字串
     */
    public static String buildUploadJson(String changeNo
            , String buyerVat
            , String vatType
            , String carrierNumber
            , String customerName
            , boolean isMemberInvoice
            , BigDecimal amount
            , List<Product> products) {
        MiRleInvoiceUpload upload = new MiRleInvoiceUpload();

        MiRleInvoiceUpload.Invoice invoiceA = new MiRleInvoiceUpload.Invoice();
        upload.Invoice = invoiceA;
        invoiceA.A1 = "C0401";
        invoiceA.A2 = changeNo;
        invoiceA.A3 = DateUtil.currentDate();
        invoiceA.A4 = DateUtil.getTimeStr();
        // An empty or null buyer VAT id falls back to a fixed all-zero value. The same emptiness
        // check later decides whether a tax amount is split out.
        if (!TextUtils.isEmpty(buyerVat)) {
            invoiceA.A5 = buyerVat;
        } else {
            invoiceA.A5 = "0000000000";
        }
        invoiceA.A6 = "0000";
        invoiceA.A22 = "07";
        invoiceA.A24 = "0";

        // Carrier fields are filled only when vatType is "N"; for any other type they stay unset
        // in the JSON.
        if ("N".equals(vatType)) {
            invoiceA.A25 = "3J0002";
            invoiceA.A26 = carrierNumber;
            invoiceA.A27 = carrierNumber;
        }

        invoiceA.A28 = vatType;
        invoiceA.A30 = customerName;

        List<MiRleInvoiceUpload.ProductData> productDatas = new ArrayList<>();
        invoiceA.B = productDatas;

        // i is incremented before use, so lines count from 1: three products get B1/B7 values "1",
        // "2" and "3".
        int i = 0;
        BigDecimal allServerFee = BigDecimal.ZERO;
        BigDecimal salesTotalAmount = BigDecimal.ZERO;
        BigDecimal noSalesTotalAmount = BigDecimal.ZERO;

        boolean otherTax = false;

        for (Product product : products) {
            i++;
            SdkProduct sdkProduct = product.getSdkProduct();
            // Service fees are summed across all products and kept off each item's line; a null
            // fee counts as zero.
            BigDecimal serverFee = product.getServiceFee();
            if (serverFee != null) {
                allServerFee = allServerFee.add(serverFee);
            }
            BigDecimal itemAmount = product.getAmount();
            MiRleInvoiceUpload.ProductData pData = new MiRleInvoiceUpload.ProductData();
            pData.B1 = String.valueOf(i);
            pData.B2 = sdkProduct.getName();
            pData.B3 = NumberUtil2.format(product.getQty());
            pData.B4 = sdkProduct.getBaseUnitName();
            pData.B5 = NumberUtil2.format(product.getDiscountedSellPrice());
            pData.B6 = NumberUtil2.format(itemAmount);
            pData.B7 = String.valueOf(i);
            productDatas.add(pData);

            // otherTax records that at least one free-tax item exists. It later selects header C4
            // "9" when there are also taxed sales.
            if (sdkProduct.containFreeTaxTag()) {
                noSalesTotalAmount = noSalesTotalAmount.add(itemAmount);
                pData.B13 = "3";
                otherTax = true;
            } else {
                salesTotalAmount = salesTotalAmount.add(itemAmount);
                pData.B13 = "1";
            }
        }

        // 服務費列為應稅項目
        if (allServerFee.signum() > 0) {
            // The combined fee becomes one extra taxed line numbered after the products, for
            // example "4" after three items. It is also added to salesTotalAmount, so it is taxed
            // like the other "1" lines.
            MiRleInvoiceUpload.ProductData pData = new MiRleInvoiceUpload.ProductData();
            pData.B1 = String.valueOf(productDatas.size() + 1);
            pData.B2 = "服務費";
            pData.B3 = "1";
            pData.B4 = "";
            pData.B5 = NumberUtil2.format(allServerFee);
            pData.B6 = NumberUtil2.format(allServerFee);
            pData.B7 = pData.B1;
            salesTotalAmount = salesTotalAmount.add(allServerFee);
            pData.B13 = "1";
            productDatas.add(pData);
        }

        // For member invoices, or when a discount was applied, a positive amount replaces one
        // computed header total. Item lines keep their own amounts, so only C1, C2 and the totals
        // derived from them change. A null, zero or negative amount leaves the computed totals in
        // place.
        if (isMemberInvoice || AppState.sellingManager.discountApplied) {
            if (amount != null && amount.signum() > 0) {
                // 有指定金額時，以該金額取代應稅合計；無應稅金額時取代免稅合計
                if (salesTotalAmount.signum() == 0) {
                    noSalesTotalAmount = amount;
                } else {
                    salesTotalAmount = amount;
                }
            }
        }

        // Tax is split out only when there is a buyer VAT id. The unrounded taxed total is divided
        // by NumberUtil2.taxDivisor at nine decimals, multiplied by taxRate and rounded half-up to
        // a whole number. Without a buyer id, tax stays 0 and C1 carries the full taxed total.
        BigDecimal taxAmount = BigDecimal.ZERO;
        if (!TextUtils.isEmpty(buyerVat)) {
            BigDecimal salesAmount = salesTotalAmount.divide(NumberUtil2.taxDivisor, 9, BigDecimal.ROUND_HALF_UP);
            taxAmount = salesAmount.multiply(NumberUtil2.taxRate).setScale(0, BigDecimal.ROUND_HALF_UP);
        }
        // Totals are rounded to whole units only after the tax has been computed from the
        // unrounded value.
        salesTotalAmount = salesTotalAmount.setScale(0, BigDecimal.ROUND_HALF_UP);
        noSalesTotalAmount = noSalesTotalAmount.setScale(0, BigDecimal.ROUND_HALF_UP);

        // C1 is the rounded taxed total minus the tax, so C1 plus C6 gives back that total. A
        // taxed total of 105 with a tax of 5 yields C1 "100" and C6 "5".
        invoiceA.C1 = NumberUtil2.format(salesTotalAmount.subtract(taxAmount));
        invoiceA.C2 = NumberUtil2.format(noSalesTotalAmount);
        invoiceA.C3 = "0";

        // The test uses the rounded total, so a taxed total of 0.4 counts as zero and picks "3"
        // with rate "0". Otherwise a free-tax item picks "9" and an all-taxed sale picks "1", both
        // with "0.05".
        if (salesTotalAmount.signum() == 0) {
            invoiceA.C4 = "3";
            invoiceA.C5 = "0";
        } else if (otherTax) {
            invoiceA.C4 = "9";
            invoiceA.C5 = "0.05";
        } else {
            invoiceA.C4 = "1";
            invoiceA.C5 = "0.05";
        }

        invoiceA.C6 = NumberUtil2.format(taxAmount);
        // C7 is re-derived by parsing the formatted C1, C2, C3 and C6 strings, so it matches
        // exactly what is written. With C1 100, C2 50, C3 0 and C6 5 it is "155".
        BigDecimal total = NumberUtil2.toBigDecimal(invoiceA.C1).add(NumberUtil2.toBigDecimal(invoiceA.C2)).add(NumberUtil2.toBigDecimal(invoiceA.C3)).add(NumberUtil2.toBigDecimal(invoiceA.C6));
        invoiceA.C7 = NumberUtil2.format(total);

        // Seller and POS fields are read from InvoiceConfig without checks; unset settings go out
        // as whatever the store returns.
        invoiceA.D1 = InvoiceConfig.getSellerId();
        invoiceA.D2 = InvoiceConfig.getPosSn();
        invoiceA.D3 = InvoiceConfig.getPosId();
        invoiceA.D4 = DateUtil.timestamp();

        return JsonUtil.gson().toJson(upload);
    }

    /**
     * A01 申請發票號碼。
     * <p>
     * 驗證三個必填（統編/POS SN/POS id）→ 組 JSON → XML client → 解析回應。
     *
     * @param callback 成功/失敗回呼
     */
    public static void requestInvoiceNumber(XmlInvoiceClient.Callback2 callback) {
        // The checks run in order: seller id, then POS serial, then POS id. Only the first missing
        // value is reported, and no request is sent.
        String sellerId = InvoiceConfig.getSellerId();
        String posSn = InvoiceConfig.getPosSn();
        String posId = InvoiceConfig.getPosId();

        if (TextUtils.isEmpty(sellerId)) {
            callback.failed(new Exception("請先填寫統一編號"));
            return;
        }

        if (TextUtils.isEmpty(posSn)) {
            callback.failed(new Exception("請先填寫POS機出廠序號"));
            return;
        }

        if (TextUtils.isEmpty(posId)) {
            callback.failed(new Exception("請先填寫POS機編號"));
            return;
        }

        MiRleInvoiceNumberRequest request = new MiRleInvoiceNumberRequest();

        MiRleInvoiceNumberRequest.Invoice invoice = new MiRleInvoiceNumberRequest.Invoice();
        request.Invoice = invoice;
        invoice.FUNCTIONCODE = "A01";
        invoice.SELLERID = sellerId;
        invoice.POSSN = posSn;
        invoice.POSID = posId;
        invoice.SYSTIME = DateUtil.timestamp();

        XmlInvoiceClient client = new XmlInvoiceClient();
        String json = JsonUtil.gson().toJson(request);
        AppLog.info("robin--->MiRleInvoiceNumberRequest====>>>json= " + json);
        // sendAsync does its work on the calling thread. This listener therefore runs before
        // requestInvoiceNumber returns, and the caller's thread is blocked during the network
        // exchange.
        client.sendAsync(json, new XmlInvoiceClient.Callback2() {
            @Override
            public void success(Object json) {

                // The client hands over the INDEX string, which is parsed as the A01 result. REPLY
                // is compared to "1" ignoring case, and MESSAGE becomes the failure text.
                MiRleInvoiceNumberResult data = JsonUtil.gson().fromJson((String) json, MiRleInvoiceNumberResult.class);
                if ("1".equalsIgnoreCase(data.REPLY)) {
                    callback.success(data);
                } else {
                    callback.failed(new Exception(data.MESSAGE));
                }
            }

            @Override
            public void failed(Exception e) {
                callback.failed(e);
            }
        });
    }

    /**
     * 組作廢發票 JSON（C0501）。
     *
     * @param invoiceData 要作廢的發票，取發票號碼 / 開立日期 / 買方
     * @return JSON 字串
     */
    public static String buildInvalidJson(MiRleInvoiceData invoiceData) {
        MiRleInvoiceInvalidRequest request = new MiRleInvoiceInvalidRequest();

        MiRleInvoiceInvalidRequest.Invoice invoice = new MiRleInvoiceInvalidRequest.Invoice();
        request.Invoice = invoice;
        invoice.INVOICE_CODE = "C0501";
        invoice.POSSN = InvoiceConfig.getPosSn();
        invoice.POSID = InvoiceConfig.getPosId();
        // The invoice datetime must be at least ten characters long, or the substring below throws
        // and no JSON is built.
        invoice.INVOICE_NUMBER = invoiceData.getInvoiceNo();
        // 取年月日（開頭共 10 個字元）
        invoice.INVOICE_DATE = invoiceData.getInvoiceDatetime().substring(0, 10);
        String invoiceBuyer = invoiceData.getInvoiceBuyer();
        // A missing buyer gets the same all-zero value the upload uses, so the void request and
        // the original invoice agree.
        invoice.BUYERID = TextUtils.isEmpty(invoiceBuyer) ? "0000000000" : invoiceBuyer;
        invoice.SELLERID = InvoiceConfig.getSellerId();
        // Cancel date and time are stamped when the JSON is built, not when it is sent.
        invoice.CANCEL_DATE = DateUtil.currentDate();
        invoice.CANCEL_TIME = DateUtil.getTimeStr();
        invoice.CANCEL_REASON = "商家作廢";
        invoice.SYSTIME = DateUtil.timestamp();

        String json = JsonUtil.gson().toJson(request);
        AppLog.info("robin--->json=" + json);
        return json;
    }

    /**
     * 作廢已開立發票（C0501），經 {@link XmlInvoiceClient} 送出。
     *
     * @param data     要作廢的發票
     * @param callback 成功（帶 {@link MiRleInvoiceInvalidResult}）/失敗
     */
    public static void invalidateInvoice(MiRleInvoiceData data, final XmlInvoiceClient.Callback2 callback) {
        // The JSON is built before any network work, so a short invoice date fails here with an
        // exception rather than through the callback.
        String json = buildInvalidJson(data);
        XmlInvoiceClient client = new XmlInvoiceClient();
        client.sendAsync(json, new XmlInvoiceClient.Callback2() {
            @Override
            public void success(Object json) {
                MiRleInvoiceInvalidResult responseData = JsonUtil.gson().fromJson((String) json, MiRleInvoiceInvalidResult.class);
                // Here REPLY must equal "1" exactly, case included, unlike the number request.
                if ("1".equals(responseData.REPLY)) {
                    callback.success(responseData);
                } else {
                    callback.failed(new Exception(responseData.MESSAGE));
                }
            }

            @Override
            public void failed(Exception e) {
                callback.failed(e);
            }
        });
    }

    /**
     * 直接經 {@link XmlInvoiceClient#sendSync(String)} 送出請求。
     * 失敗拋例外，成功回字串。
     *
     * @param requestJson 已組好的 JSON 字串
     * @return 回應中的 INDEX 字串
     * @throws Exception 網路錯誤或 HTTP 非 200
     */
    public static String sendRawRequest(String requestJson) throws Exception {
        // Each call uses a fresh client and blocks until the gateway answers or a timeout expires.
        return new XmlInvoiceClient().sendSync(requestJson);
    }

    /**
     * 是否啟用電子發票介接。
     * 條件：{@link ClickGuard#isAvailable()} + 設定開關開啟。
     */
    public static boolean isEnabled() {
        // Both flags must be true; the settings flag is read only when the first check passes.
        return ClickGuard.isMyrInvoiceEnabled() && AppSettings2.isUploadMiRleInvoice();
    }
}
