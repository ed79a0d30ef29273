/*
 * Keeps the vipuser table, one row per vipTypeNumber with that service's start and end times, and
 * builds renewal reminders from it. saveUser chooses between insert and update using
 * BaseTable.exists, and queryUsers maps rows to SdkVipUser. The two expiry methods compare stored
 * end times as strings against bounds from the current date and DateUtil. Those comparisons assume
 * every value uses the same "yyyy-MM-dd HH:mm:ss"-style layout, because text order then matches
 * time order.
 */
package app.db;

import android.content.ContentValues;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.vo.SdkVipUser;
import cn.valririo.www.vo.ServiceExpireVo;

import com.tencent.wcdb.Cursor;

import app.settings.AppSettings2;
import logging.AppLog;
import res.StringRes2;
import cn.valririo.www.app.AppState;

import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class VipUserDao extends BaseTable {

    private static VipUserDao instance;

    private VipUserDao() {
        tableName = "vipuser";
    }

    public synchronized static VipUserDao getInstance() {
        if (instance == null) {
            instance = new VipUserDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(vipTypeNumber) keeps one row per service type. updateUser, deleteByTypeNumber and
        // saveUser all address rows by that column.
        String createVipUserSql = "CREATE TABLE IF NOT EXISTS vipuser (id INTEGER PRIMARY KEY AUTOINCREMENT,userId INT(10) NOT NULL,vipTypeNumber INT(10),startDatetime datetime,endDatetime datetime,sysUpdateTime datetime,UNIQUE(vipTypeNumber));";
        database.execSQL(createVipUserSql);
        return true;
    }

    public synchronized void deleteByTypeNumber(String typeNumber) {
        database.delete(tableName, "vipTypeNumber=?", new String[]{typeNumber});
    }

    public synchronized void updateUser(SdkVipUser user) {
        ContentValues cv = new ContentValues();
        cv.put("userId", user.getUserId());
        cv.put("vipTypeNumber", user.getVipTypeNumber());
        cv.put("startDatetime", user.getStartDatetime());
        cv.put("endDatetime", user.getEndDatetime());
        cv.put("sysUpdateTime", user.getSysUpdateTime());
        String where = "vipTypeNumber=?";
        // If no row has this vipTypeNumber, nothing changes. saveUser checks existence first so
        // the user ends up in the table either way.
        database.update(tableName, cv, where, new String[]{"" + user.getVipTypeNumber()});
    }

    /**
     * 获取14天内到期的服务
     */
    public ArrayList<ServiceExpireVo> getExpiringServices() {
        // Only the two service codes below are checked, so the list never holds more than two
        // entries.
        ArrayList<ServiceExpireVo> result = new ArrayList<>(3);
        String currentDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        // The lower bound is today's midnight. Services that ended before today are excluded.
        String currentDateTime = currentDate + " 00:00:00";
        // The upper bound comes from DateUtil.dateTimeStrOffsetDays(14).
        String afterTime = DateUtil.dateTimeStrOffsetDays(14);

        String[] typeValues = new String[]{"104", "5102"};
        for (String tv : typeValues) {
            ArrayList<SdkVipUser> sdkVipUsers = queryUsers("vipTypeNumber=?", new String[]{tv});
            if (CollectionUtil.isNotEmpty(sdkVipUsers)) {
                // Only the first row is used. UNIQUE(vipTypeNumber) means there is at most one row
                // per code.
                SdkVipUser sdkVipUser = sdkVipUsers.get(0);
                String endDate = sdkVipUser.getEndDatetime();
                // Keeps a service whose end is after today's midnight and no later than the 14-day
                // bound. For example, an end 10 days ahead is kept, an end 20 days ahead fails the
                // first test, and one that ended yesterday fails the second.
                if (afterTime.compareTo(endDate) >= 0 && currentDateTime.compareTo(endDate) < 0) {
                    String serviceName;
                    if ("104".equals(tv)) {
                        serviceName = ManagerApp.getInstance().getString(StringRes2.overseas_pos_system);
                    } else if ("5102".equals(tv)) {
                        serviceName = ManagerApp.getInstance().getString(StringRes2.overseas_payment_service);
                    } else {
                        serviceName = "服务code = " + tv;
                    }
                    ServiceExpireVo serviceExpireVo = new ServiceExpireVo();
                    serviceExpireVo.setType("vip_service");
                    serviceExpireVo.setExpireDate(sdkVipUser.getEndDatetime());
                    serviceExpireVo.setName(serviceName);
                    serviceExpireVo.setValidityDate(ManagerApp.getInstance().getString(StringRes2.service_validity_date));
                    serviceExpireVo.setVipTypeNumber(tv);
                    result.add(serviceExpireVo);
                }
            }
        }

        return result;
    }

    /**
     * 获取即将到期的小程序服务
     */
    public List<ServiceExpireVo> getExpiringWxMiniAppServices() {
        List<ServiceExpireVo> result = new ArrayList<>();

        // Returns an empty list for an agent user, so no reminder is shown.
        if (AppSettings2.getAgentUser() != null) {
            //代理商用户不提示续费
            return result;
        }

        SdkVipUser commonVipUser = null, wxSpecialVipUser = null;
        // A null selection reads every vipuser row, and the loop sorts them into the common and
        // industry-specific services.
        ArrayList<SdkVipUser> sdkVipUsers = queryUsers(null, null);
        if (CollectionUtil.isNotEmpty(sdkVipUsers)) {
            for (SdkVipUser sdkVipUser : sdkVipUsers) {
                if (sdkVipUser.getVipTypeNumber() == ServiceExpireVo.wxMiniAppServiceCommonNumber) {
                    commonVipUser = sdkVipUser;
                }

                // A row counts as the industry-specific service only if its type number is a key
                // in the map and that key's value contains the current user's industry. When no
                // user is set, no row qualifies. If several rows qualify, the last one seen wins.
                for (Integer typeNumber : ServiceExpireVo.getWxMiniAppServiceMap().keySet()) {
                    boolean specialServiceFlag = false;
                    if (AppState.sdkUser != null) {
                        specialServiceFlag = ServiceExpireVo.getWxMiniAppServiceMap().get(typeNumber).contains(AppState.sdkUser.getIndustry());
                    }
                    // typeNumber is unboxed here, so the comparison is by numeric value.
                    if (sdkVipUser.getVipTypeNumber() == typeNumber && specialServiceFlag) {
                        wxSpecialVipUser = sdkVipUser;
                    }
                }
            }

            //常用服务到期前30天续费提示
            if (commonVipUser != null && wxSpecialVipUser == null) {
                String standardDate = DateUtil.dateTimeStrOffsetDays(30);
                if (standardDate.compareTo(commonVipUser.getEndDatetime()) >= 0) {
                    ServiceExpireVo serviceExpireVo = new ServiceExpireVo();
                    serviceExpireVo.setExpireDate(commonVipUser.getEndDatetime());
                    serviceExpireVo.setName("小程序通用服务");
                    serviceExpireVo.setValidityDate(ManagerApp.getInstance().getString(StringRes2.service_validity_date));
                    result.add(serviceExpireVo);
                }
            }

            //存在行业专属服务时
            if ((commonVipUser == null && wxSpecialVipUser != null) || (commonVipUser != null && wxSpecialVipUser != null)) {
                String endDateTime = wxSpecialVipUser.getEndDatetime();
                //取两者中较晚的到期时间
                if (commonVipUser != null && commonVipUser.getEndDatetime().compareTo(endDateTime) > 0) {
                    endDateTime = commonVipUser.getEndDatetime();
                }

                String standardDate = DateUtil.dateTimeStrOffsetDays(30);
                if (standardDate.compareTo(endDateTime) >= 0) {
                    ServiceExpireVo serviceExpireVo = new ServiceExpireVo();
                    serviceExpireVo.setExpireDate(endDateTime);
                    // The reminder's name is the map value for the special service's type number.
                    serviceExpireVo.setName(ServiceExpireVo.getWxMiniAppServiceMap().get(wxSpecialVipUser.getVipTypeNumber()));
                    serviceExpireVo.setValidityDate(ManagerApp.getInstance().getString(StringRes2.service_validity_date));
                    result.add(serviceExpireVo);
                }
            }
        }

        return result;
    }

    public synchronized void insertUser(SdkVipUser sdkVipUser) {
        ContentValues cv = new ContentValues();
        cv.put("userId", sdkVipUser.getUserId());
        cv.put("vipTypeNumber", sdkVipUser.getVipTypeNumber());
        cv.put("startDatetime", sdkVipUser.getStartDatetime());
        cv.put("endDatetime", sdkVipUser.getEndDatetime());
        cv.put("sysUpdateTime", sdkVipUser.getSysUpdateTime());
        String nullColumnHack = null;
        database.insert(tableName, nullColumnHack, cv);
    }

    /**
     * Upsert keyed by vipTypeNumber. Because it is synchronized, the existence check and the write
     * cannot be interleaved with other synchronized writers on this instance.
     */
    public synchronized void saveUser(SdkVipUser user) {
        String where = "vipTypeNumber=?";
        if (!exists(where, new String[]{"" + user.getVipTypeNumber()})) {
            insertUser(user);
        } else {
            updateUser(user);
        }
    }

    public ArrayList<SdkVipUser> queryUsers(String searchKeywords, String[] values) {
        ArrayList<SdkVipUser> result = new ArrayList<>();
        AppLog.i("GGG database = " + database + ", tbname = " + tableName + ", searchKeywords = " + searchKeywords + ", values = " + values);
        // searchKeywords is the WHERE clause with ? placeholders bound from values, and null
        // returns all rows. There is no ORDER BY, so row order is whatever SQLite yields.
        Cursor cursor = database.query(tableName, null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    // Reads columns by position in createTable order, skipping id at index 0.
                    int userId = cursor.getInt(1);
                    int vipTypeNumber = cursor.getInt(2);
                    String startDatetime = cursor.getString(3);
                    String endDatetime = cursor.getString(4);
                    String sysUpdateTime = cursor.getString(5);
                    SdkVipUser vipUser = new SdkVipUser();
                    vipUser.setUserId(userId);
                    vipUser.setVipTypeNumber(vipTypeNumber);
                    vipUser.setStartDatetime(startDatetime);
                    vipUser.setEndDatetime(endDatetime);
                    vipUser.setSysUpdateTime(sysUpdateTime);
                    result.add(vipUser);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return result;
    }
}
