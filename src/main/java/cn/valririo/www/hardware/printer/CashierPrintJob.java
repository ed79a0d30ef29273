/*
 * Sets up shared state for cashier print jobs. The constructor stores the result of `deepCopy()`
 * on the given cashier data and reads its blind-handover flag. It also stores a `clone()` of the
 * app-wide user option when one exists. Subclasses read the enable and stamp flags that callers
 * set through the setters.
 */
package cn.valririo.www.hardware.printer;

import cn.leapad.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.hardware.printer.oject.PrintJob;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.app.AppState;

public abstract class CashierPrintJob extends PrintJob {

    protected boolean printEnabled = false;
    protected boolean stampEnabled = false;
    /**
     * 盲交班
     */
    protected boolean blindHandover = false;
    protected SyncUserOption userOption = null;
    protected CashierData cashierData;

    public CashierPrintJob(CashierData cashierData) {
        this.cashierData = cashierData.deepCopy();
        this.blindHandover = cashierData.isBlindHandover();

        SyncUserOption tmp = AppState.syncUserOption;
        // `userOption` stays null when `AppState` holds no user option, so subclasses must check
        // it before use.
        if (tmp != null) {
            userOption = tmp.clone();
        }
    }

    public void setPrintEnabled(boolean printEnabled) {
        this.printEnabled = printEnabled;
    }

    public void setStampEnabled(boolean stampEnabled) {
        this.stampEnabled = stampEnabled;
    }
}
