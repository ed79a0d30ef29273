/*
 * Reads and writes the Taiwan e-invoice account fields as strings in SettingStore, one fixed key
 * per field. Each getter returns what SettingStore.get gives for its key, and each setter
 * overwrites that key.
 */
package f7;

import app.settings.SettingStore;

/** The Taiwan e-invoice account: RID, merchant name, business id, branch no., POS no. and PID, kept in SettingStore. */
public class TaxInfoStore {

    /**
     * A field's getter and setter must use the same key string; if either side changes, the
     * setter's value can no longer be read back.
     */
    public static String getRid() {
        return SettingStore.get("twInvoiceRid");
    }

    /**
     * The value is handed to SettingStore exactly as passed, with no check or trimming.
     */
    public static void setRid(String rid) {
        SettingStore.put("twInvoiceRid", rid);
    }

    public static String getPname() {
        return SettingStore.get("twInvoicePname");
    }

    public static void setPname(String pname) {
        SettingStore.put("twInvoicePname", pname);
    }

    public static String getBusinessId() {
        return SettingStore.get("twInvoiceBusinessId");
    }

    public static void setBusinessId(String businessId) {
        SettingStore.put("twInvoiceBusinessId", businessId);
    }

    public static String getBranchNo() {
        return SettingStore.get("twInvoiceBranchNo");
    }

    public static void setBranchNo(String branchNo) {
        SettingStore.put("twInvoiceBranchNo", branchNo);
    }

    public static String getPosNo() {
        return SettingStore.get("twInvoicePosNo");
    }

    public static void setPosNo(String posNo) {
        SettingStore.put("twInvoicePosNo", posNo);
    }

    public static String getPid() {
        return SettingStore.get("twInvoicePid");
    }

    public static void setPid(String pid) {
        SettingStore.put("twInvoicePid", pid);
    }
}
