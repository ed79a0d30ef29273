package cn.valririo.www.app;

import app.checkout.SellingManager;
import cn.valririo.www.mo.CashierData;

/** What the running app holds in memory: the sale in progress and the logged-in cashier's data. */
public class AppState {

    public static SellingManager sellingManager;

    public static CashierData cashierData;
}
