package data;

import app.db.RowTable;
import cn.valririo.www.vo.SdkCashier;

import java.util.ArrayList;

/** The store's cashiers (filled by the sync layer), looked up by uid for names on receipts. */
public class CashierDao extends RowTable<SdkCashier> {

    private static CashierDao instance;

    private CashierDao() {
        super("cashier", SdkCashier.class, "uid BIGINT(19)", "name TEXT", "jobNumber TEXT", "password TEXT",
                "lowestDiscount INT", "lowestPrice decimal(10,2)", "limitProductAuth TEXT",
                "sdkCashierAuths TEXT", "data TEXT");
    }

    public static synchronized CashierDao getInstance() {
        if (instance == null) {
            instance = new CashierDao();
        }
        return instance;
    }

    public ArrayList<SdkCashier> queryCashiers(String where, String[] args) {
        return query(where, args);
    }
}
