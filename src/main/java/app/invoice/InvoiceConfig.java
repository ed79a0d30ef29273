package app.invoice;

import app.settings.SettingStore;

/**
 * 電子發票介接設定存取 — 對 {@link SettingStore} 讀寫的 thin wrapper。
 * <p>
 * 四個 key，每個 string：
 * <ul>
 *   <li>{@link #getSellerId()} — 統一編號</li>
 *   <li>{@link #getPosId()} — POS 機編號</li>
 *   <li>{@link #getPosSn()} — POS 機出廠序號</li>
 *   <li>{@link #getInvoiceNumbers()} — 發票號碼</li>
 * </ul>
 */
public class InvoiceConfig {

    public static String getInvoiceNumbers() {
        return SettingStore.get("miRleInvoiceNumbers");
    }

    public static String getPosId() {
        return SettingStore.get("miRlePosId");
    }

    public static String getPosSn() {
        return SettingStore.get("miRlePosSn");
    }

    public static String getSellerId() {
        return SettingStore.get("miRleSellerId");
    }

    public static void clearConfig() {
        setSellerId("");
        setPosId("");
        setPosSn("");
        setInvoiceNumbers("");
    }

    public static void setInvoiceNumbers(String invoiceNumbers) {
        SettingStore.put("miRleInvoiceNumbers", invoiceNumbers);
    }

    public static void setPosId(String posId) {
        SettingStore.put("miRlePosId", posId);
    }

    public static void setPosSn(String posSn) {
        SettingStore.put("miRlePosSn", posSn);
    }

    public static void setSellerId(String sellerId) {
        SettingStore.put("miRleSellerId", sellerId);
    }
}
