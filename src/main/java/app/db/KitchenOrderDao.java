/*
 * Sets up the local kitchenOrder table through one shared instance. The constructor fills the
 * static db and settings fields, so createTable depends on getInstance having run first.
 * createTable creates the full schema and then makes sure the groupUid column is present.
 */
package app.db;

import com.tencent.wcdb.database.SQLiteDatabase;

public class KitchenOrderDao {

    private static KitchenOrderDao instance;
    private static SQLiteDatabase db;
    private static OrderSettings settings;

    private KitchenOrderDao() {
        db = DatabaseHelper.getDatabase();
        settings = OrderSettings.getInstance();
    }

    public synchronized static KitchenOrderDao getInstance() {
        if (instance == null) {
            instance = new KitchenOrderDao();
        }
        return instance;
    }

    public boolean createTable() {
        // UNIQUE(uniqueUid) keeps one row per uniqueUid. In a freshly created table, groupUid
        // defaults to 0.
        String sql = "CREATE TABLE IF NOT EXISTS kitchenOrder (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uniqueUid INTEGER,cashierName TEXT,uid INTEGER,numberName TEXT,orderType TEXT,mealnoticeId INTEGER,datetime TEXT,orderState INTEGER,markNo INTEGER,"
                + "finishTime TEXT,CID TEXT,edition TEXT,remarks TEXT,warnMessage TEXT,isCalled BOOLEAN,uniqueAppId TEXT,"
                + "kdsLocalName TEXT,orderId INTEGER,reservationTime TEXT,orderNo TEXT,daySeq TEXT,orderSource TEXT,orderSn TEXT,webOrderNo TEXT,startTime TEXT,"
                + "account TEXT,queuingNumberUid INTEGER,crossStorePrintInfoUid INTEGER,crossStoreFromUserId INTEGER,"
                + "StoreName TEXT,pickupStoreName TEXT,pickerTel TEXT,reservationTel TEXT,AppointmentUid INTEGER,pickerName TEXT,"
                + "operatingStatus INTEGER,AppointmentOrderNO TEXT,TakeType INTEGER,TakeMsg TEXT,TotalAmount decimal(10,5),"
                + "DiscountAmount decimal(10,5),RealAmount decimal(10,5),StoreTel TEXT,StoreAddress TEXT,isEditReservationOrder INTEGER,"
                + "kitchenOrderEditState TEXT,sysAppointmentNo TEXT,IsDine INTEGER,v2_state INTEGER,deliveryType INTEGER,receiptPrintCount INTEGER,"
                + "prepareTvMarkNoStayTime INTEGER,waitGetTvMarkNoStayTime INTEGER,deliveryTime TEXT,tableUid INTEGER,groupUid INTEGER DEFAULT 0,UNIQUE(uniqueUid)"
                + ");";

        //执行创建表
        db.execSQL(sql);
        // CREATE TABLE IF NOT EXISTS does nothing when kitchenOrder already exists. An existing
        // table without groupUid therefore gets the column only through this call, with default
        // '0'.
        DatabaseHelper.addColumn("kitchenOrder", "groupUid", "INTEGER", "'0'");

        return true;
    }
}
