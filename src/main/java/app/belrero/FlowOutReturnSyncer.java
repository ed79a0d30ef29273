/*
 * Stores a return notification in three places: the raw notify in FlowOutReturnNotifyTable, an
 * SdkSync row of sync type -2001, and one SdkProductCK per item linked by the sync uid. The sync
 * uid is the negated notify uid (normalizeUid), and absUid maps it back when records are deleted.
 * saveNotify upserts the sync and replaces its product rows by deleting and then re-inserting
 * them. This means saving the same notify again does not duplicate its items. The receiving user
 * is copied from AppState.sdkUser.
 */
package app.belrero;

import android.text.TextUtils;

import cn.valririo.www.app.AppState;
import app.db.FlowOutReturnNotifyTable;
import app.db.ProductCkDao;
import app.db.SyncDao;

import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.notification.FlowOutReturnNotify;

import java.math.BigDecimal;
import java.util.List;

/** 退货通知数据 -> SdkSync / SdkProductCK 持久化。uid 取负数。 */
public class FlowOutReturnSyncer {

    /**
     * Both id and uid are the negative uid. The sender is a placeholder user that carries only the
     * company, and the receiver is a copy of the current user. Confirmed and hasSent start at 0.
     */
    private static SdkSync buildSync(FlowOutReturnNotify notify) {
        long uid = normalizeUid(notify.getUid());
        SdkSync sync = new SdkSync(uid);
        sync.setId(uid);
        sync.setUid(uid);
        sync.setStockFlowId(0L);
        sync.setFromSdkUser(createCompanyUser(notify.getCompany()));
        sync.setToSdkUser(buildCurrentUser());
        sync.setSyncTypeNumber(-2001);
        sync.setJson("");
        sync.setRemarks("");
        sync.setDatetime(notify.getDatetime());
        sync.setConfirmed(0);
        sync.setHasSent(0);
        return sync;
    }

    /**
     * A missing or non-positive productUid falls back to the 1-based item position. A missing
     * barcode becomes "notify-<syncUid>-<n>", e.g. sync -42, index 0 gives "notify--42-1". A
     * missing name falls back to the barcode. Every price and stock field is zero.
     */
    private static SdkProductCK buildProduct(FlowOutReturnNotify.FlowOutReturnNotifyItem item, long syncUid, int index) {
        long productUid = (item.getProductUid() != null && item.getProductUid() > 0)
                ? item.getProductUid() : (index + 1L);
        String barcode = item.getBarcode();
        if (TextUtils.isEmpty(barcode)) {
            barcode = "notify-" + syncUid + "-" + (index + 1);
        }
        String productName = StringUtil.isNotEmpty(item.getProductName()) ? item.getProductName() : barcode;

        SdkProduct product = new SdkProduct(productUid);
        product.setUid(productUid);
        product.setBarcode(barcode);
        product.setName(productName);
        product.setBuyPrice(BigDecimal.ZERO);
        product.setSellPrice(BigDecimal.ZERO);
        product.setStock(BigDecimal.ZERO);
        product.setMaxStock(BigDecimal.ZERO);
        product.setMinStock(BigDecimal.ZERO);
        product.setCustomerPrice(BigDecimal.ZERO);
        product.setSellPrice2(BigDecimal.ZERO);
        product.setCreatedDatetime("");
        product.setUpdatedDatetime("");

        SdkProductCK productCK = new SdkProductCK(product, syncUid);
        // The same quantity fills both updateStock and actualQuantity.
        BigDecimal quantity = resolveQuantity(item);
        productCK.setUpdateStock(quantity);
        productCK.setActualQuantity(quantity);
        productCK.setGiftQuantity(BigDecimal.ZERO);
        productCK.setActualGiftQuantity(BigDecimal.ZERO);
        productCK.setRemarks("");
        return productCK;
    }

    private static SdkUser createCompanyUser(String company) {
        SdkUser user = new SdkUser(0L);
        user.setAccount("");
        user.setCompany(company);
        user.setCreatedDatetime("");
        return user;
    }

    /**
     * Copies the logged-in user's fields into a new SdkUser instead of keeping the AppState
     * instance; with no user it returns an empty user with id 0.
     */
    private static SdkUser buildCurrentUser() {
        SdkUser currentUser = AppState.sdkUser;
        if (currentUser != null) {
            SdkUser user = new SdkUser(currentUser.getId());
            user.setAccount(AppState.sdkUser.getAccount());
            user.setCompany(AppState.sdkUser.getCompany());
            user.setCreatedDatetime(AppState.sdkUser.getCreatedDatetime());
            return user;
        }
        SdkUser user = new SdkUser(0L);
        user.setAccount("");
        user.setCompany("");
        user.setCreatedDatetime("");
        return user;
    }

    /**
     * A positive uid is negated (42 gives -42), while zero or negative input becomes the negated
     * current time in milliseconds; saveNotify and deleteSyncById pass only positive uids.
     */
    public static long normalizeUid(long uid) {
        long value = uid > 0 ? Math.abs(uid) : System.currentTimeMillis();
        return -value;
    }

    /**
     * Undoes normalizeUid for uids built from positive input, e.g. -42 gives 42.
     */
    public static long absUid(long uid) {
        return Math.abs(uid);
    }

    /**
     * Picks out syncs that buildSync created, by its sync type number.
     */
    public static boolean isFlowOutReturn(SdkSync sync) {
        return sync != null && sync.getSyncTypeNumber() == -2001;
    }

    /**
     * originalQuantity wins over updateStock, and zero is used when both are null.
     */
    private static BigDecimal resolveQuantity(FlowOutReturnNotify.FlowOutReturnNotifyItem item) {
        if (item.getOriginalQuantity() != null) return item.getOriginalQuantity();
        if (item.getUpdateStock() != null) return item.getUpdateStock();
        return BigDecimal.ZERO;
    }

    /**
     * Notifies that are null or have a non-positive uid are ignored. The datetime is normalized
     * before any write, so the notify table and the sync row store the same string.
     */
    public static void saveNotify(FlowOutReturnNotify notify) {
        if (notify == null || notify.getUid() <= 0) return;

        notify.setDatetime(normalizeDatetime(notify.getDatetime()));
        FlowOutReturnNotifyTable.getInstance().save(notify);

        SdkSync sync = buildSync(notify);
        SyncDao syncDao = SyncDao.getInstance();
        // Updates the sync when a row with this uid already exists, otherwise inserts it.
        if (syncDao.countSync("uid=?", new String[]{String.valueOf(sync.getUid())}) > 0) {
            syncDao.updateSync(sync);
        } else {
            syncDao.insertSync(sync);
        }

        ProductCkDao productCkDao = ProductCkDao.getInstance();
        // Clears earlier item rows before saving the current list, so items removed from the
        // notify disappear.
        productCkDao.deleteBySyncUid("syncUid=?", new String[]{String.valueOf(sync.getUid())});

        List<FlowOutReturnNotify.FlowOutReturnNotifyItem> items = notify.getItems();
        if (CollectionUtil.isNotEmpty(items)) {
            for (int i = 0; i < items.size(); i++) {
                productCkDao.saveProduct(buildProduct(items.get(i), sync.getUid(), i));
            }
        }
    }

    /**
     * Takes the positive notify uid and turns it into the negative sync uid that deleteSyncRecords
     * expects.
     */
    public static boolean deleteSyncById(long uid) {
        if (uid <= 0) return false;
        return deleteSyncRecords(normalizeUid(uid));
    }

    /**
     * Expects the negative sync uid; the notify row is found by its absolute value, and the method
     * returns true regardless of what each delete did.
     */
    public static boolean deleteSyncRecords(long uid) {
        long notifyUid = absUid(uid);
        FlowOutReturnNotifyTable.getInstance().deleteByUid(notifyUid);
        SyncDao.getInstance().deleteSync(uid);
        ProductCkDao.getInstance().deleteBySyncUid("syncUid=?", new String[]{String.valueOf(uid)});
        return true;
    }

    /**
     * Example: "yyyy-MM-ddTHH:mm:ss.SSS" becomes "yyyy-MM-dd HH:mm:ss". Every 'T' is replaced, not
     * only the separator, and anything past 19 characters is cut.
     */
    public static String normalizeDatetime(String datetime) {
        if (TextUtils.isEmpty(datetime)) return "";
        String normalized = datetime.replace('T', ' ');
        if (normalized.length() > 19) {
            return normalized.substring(0, 19);
        }
        return normalized;
    }
}
