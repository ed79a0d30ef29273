/*
 * Turns a stock-flow notification into a local sync header and product detail rows stored through
 * SyncDao and ProductCkDao. saveNotify maps the server uid to a negative local uid with
 * normalizeUid, inserts or updates the header, deletes that uid's old detail rows and writes the
 * items again in order. Sending the same notification again replaces its rows instead of adding
 * duplicates. Notification type 2 becomes sync type -2003 and any other type becomes -2002, which
 * isStockSync and isStockOutSync check; deleteSyncIfValid uses the same uid mapping to remove both
 * tables' rows.
 */
package app.belrero;

import android.text.TextUtils;

import app.db.ProductCkDao;
import app.db.SyncDao;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.notification.StockFlowOutNotify;

import java.math.BigDecimal;
import java.util.List;

import cn.valririo.www.app.AppState;

/**
 * 库存单据通知的本地同步辅助类。
 *
 * <p>这里不直接处理网络，只负责把通知里的基础数据转换成 {@code SyncDao/ProductCkDao}
 * 能直接消费的结构。</p>
 */
public final class StockFlowSyncHelper {

    /**
     * 构造仅包含公司信息的发起方用户对象。
     *
     * @param company 发起方公司名称
     * @return 仅包含公司信息的同步单用户对象
     */
    private static SdkUser createUserForCompany(String company) {
        // Only the company is set; the user id is 0 and the account and creation time are empty
        // strings.
        SdkUser user = new SdkUser(0L);
        user.setAccount("");
        user.setCompany(company);
        user.setCreatedDatetime("");
        return user;
    }

    /**
     * 把通知里的单个商品项转换为本地商品盘点明细。
     *
     * @param item     通知中的商品项
     * @param syncUid  所属单据 uid
     * @param type     通知类型，为 2 时更新库存置零
     * @param position 商品明细序号
     * @return 供 {@link ProductCkDao#saveProduct(SdkProductCK)} 使用的盘点明细
     */
    private static SdkProductCK toProductCk(StockFlowOutNotify.StockFlowOutNotifyItem item, long syncUid, int type, int position) {
        // A null item still gives a row, with a placeholder product whose uid is its position plus
        // 1.
        if (item == null) {
            return new SdkProductCK(new SdkProduct(position + 1L), syncUid);
        }

        // Fallbacks are numbered from 1. Example: the third item (position 2) with no uid gets uid
        // 3, and with no barcode it gets "notify-<syncUid>-3". A missing name takes the barcode.
        long productUid = item.getProductUid() != null && item.getProductUid() > 0L
                ? item.getProductUid()
                : (long) position + 1;
        String barcode = TextUtils.isEmpty(item.getBarcode()) ? ("notify-" + syncUid + "-" + (position + 1)) : item.getBarcode();
        String productName = StringUtil.isNotEmpty(item.getProductName())
                ? item.getProductName()
                : barcode;

        SdkProduct sdkProduct = new SdkProduct(productUid);
        sdkProduct.setUid(productUid);
        sdkProduct.setBarcode(barcode);
        sdkProduct.setName(productName);
        sdkProduct.setAttribute1(item.getAttribute1());
        sdkProduct.setAttribute2(item.getAttribute2());
        sdkProduct.setAttribute6(item.getAttribute6());
        // 其余价格、库存和时间字段填入零值或空串占位。
        sdkProduct.setBuyPrice(BigDecimal.ZERO);
        sdkProduct.setSellPrice(BigDecimal.ZERO);
        sdkProduct.setStock(BigDecimal.ZERO);
        sdkProduct.setMaxStock(BigDecimal.ZERO);
        sdkProduct.setMinStock(BigDecimal.ZERO);
        sdkProduct.setCustomerPrice(BigDecimal.ZERO);
        sdkProduct.setSellPrice2(BigDecimal.ZERO);
        sdkProduct.setCreatedDatetime("");
        sdkProduct.setUpdatedDatetime("");

        SdkProductCK sdkProductCK = new SdkProductCK(sdkProduct, syncUid);
        // Quantity is taken from updateStock, then originalQuantity, then zero. The actual
        // quantity always gets this value, whatever the type.
        BigDecimal quantity = item.getUpdateStock() != null
                ? item.getUpdateStock()
                : (item.getOriginalQuantity() == null ? BigDecimal.ZERO : item.getOriginalQuantity());
        if (type == 2) {
            // 类型 2 的单据不记录更新库存，只保留实际数量。
            sdkProductCK.setUpdateStock(BigDecimal.ZERO);
        } else {
            sdkProductCK.setUpdateStock(quantity);
        }
        sdkProductCK.setActualQuantity(quantity);
        sdkProductCK.setGiftQuantity(BigDecimal.ZERO);
        sdkProductCK.setActualGiftQuantity(BigDecimal.ZERO);
        sdkProductCK.setRemarks("");
        return sdkProductCK;
    }

    /**
     * 构造本地同步单主表数据。
     *
     * @param notify  通知对象
     * @param syncUid 本地负向 uid
     * @return 对应的本地同步单
     */
    private static SdkSync buildSync(StockFlowOutNotify notify, long syncUid) {
        SdkSync sync = new SdkSync(syncUid);
        sync.setId(syncUid);
        sync.setUid(syncUid);
        sync.setStockFlowId(0L);
        sync.setFromSdkUser(createUserForCompany(notify.getCompany()));
        sync.setToSdkUser(currentSdkUser());
        // This type mapping is what isStockSync and isStockOutSync test.
        sync.setSyncTypeNumber(notify.getType() == 2 ? -2003 : -2002);
        sync.setJson("");
        sync.setRemarks("");
        sync.setDatetime(formatDatetime(notify.getDatetime()));
        sync.setConfirmed(0);
        sync.setHasSent(0);
        return sync;
    }

    /**
     * 返回当前登录用户对象副本。
     *
     * @return 当前登录用户副本；未登录时返回空公司字符串占位对象
     */
    private static SdkUser currentSdkUser() {
        // Copies the fields into a new SdkUser, so the sync header does not hold the
        // AppState.sdkUser object itself. With no logged-in user, a user with an empty company is
        // used.
        if (AppState.sdkUser != null) {
            SdkUser user = new SdkUser(AppState.sdkUser.getId());
            user.setAccount(AppState.sdkUser.getAccount());
            user.setCompany(AppState.sdkUser.getCompany());
            user.setCreatedDatetime(AppState.sdkUser.getCreatedDatetime());
            return user;
        }
        return createUserForCompany("");
    }

    /**
     * 判断本地同步单是否属于通知生成的两种类型（-2002 或 -2003）。
     *
     * @param sync 待判断的本地同步单
     * @return 是返回 {@code true}，否则返回 {@code false}
     */
    public static boolean isStockSync(SdkSync sync) {
        return sync != null
                && (sync.getSyncTypeNumber() == -2002
                || sync.getSyncTypeNumber() == -2003);
    }

    /**
     * 判断本地同步单是否属于类型 -2003。
     *
     * @param sync 待判断的本地同步单
     * @return 是返回 {@code true}，否则返回 {@code false}
     */
    public static boolean isStockOutSync(SdkSync sync) {
        return sync != null && sync.getSyncTypeNumber() == -2003;
    }

    /**
     * 根据 uid 删除本地同步单及其关联的商品明细。
     *
     * @param uid 待删除的同步单 uid
     */
    public static boolean deleteSyncByUid(long uid) {
        // Returns true whether or not any row existed.
        SyncDao.getInstance().deleteSync(uid);
        ProductCkDao.getInstance().delete("syncUid=?", new String[]{String.valueOf(uid)});
        return true;
    }

    /**
     * 删除通知对应的本地同步记录。
     *
     * @param notifyUid 通知携带的原始服务端 uid
     */
    public static boolean deleteSyncIfValid(long notifyUid) {
        // A non-positive uid returns false and deletes nothing. Otherwise the rows under the
        // negated uid are removed; for example, 42 deletes local uid -42.
        return notifyUid > 0L && deleteSyncByUid(normalizeUid(notifyUid));
    }

    /**
     * 生成本地使用的负向 uid。
     *
     * @param uid 服务端通知中的 uid；缺失时使用当前时间戳兜底
     * @return 本地负向 uid
     */
    public static long normalizeUid(long uid) {
        // A positive uid is negated, so 42 becomes -42. A non-positive uid gives the negated
        // current time in milliseconds, which differs between calls, so callers first reject
        // non-positive uids to keep the mapping stable.
        long stableUid = uid > 0 ? Math.abs(uid) : System.currentTimeMillis();
        return -stableUid;
    }

    /**
     * 把通知中的时间字符串中的 'T' 替换为空格，并截取前 19 位。
     *
     * @param datetime 通知里的原始时间字符串
     * @return 处理后的时间字符串
     */
    public static String formatDatetime(String datetime) {
        if (TextUtils.isEmpty(datetime)) {
            return "";
        }

        // Every 'T' is replaced, not only the date separator. Anything after the first 19
        // characters, such as fractions of a second or an offset, is dropped, and shorter strings
        // are kept whole.
        String normalized = datetime.replace('T', ' ');
        return normalized.length() > 19 ? normalized.substring(0, 19) : normalized;
    }

    /**
     * 把通知中的单据头和商品项落地到本地表。
     *
     * @param stockFlowOutNotify 通知对象
     */
    public static void saveNotify(StockFlowOutNotify stockFlowOutNotify) {
        // A null notification or a non-positive uid writes nothing.
        if (stockFlowOutNotify == null || stockFlowOutNotify.getUid() <= 0) {
            return;
        }

        long localUid = normalizeUid(stockFlowOutNotify.getUid());
        SdkSync sync = buildSync(stockFlowOutNotify, localUid);
        SyncDao syncDao = SyncDao.getInstance();
        // Updates an existing header with this uid, otherwise inserts one, so the header is never
        // duplicated.
        if (syncDao.countSync("uid=?", new String[]{String.valueOf(localUid)}) > 0) {
            syncDao.updateSync(sync);
        } else {
            syncDao.insertSync(sync);
        }

        ProductCkDao productCkDao = ProductCkDao.getInstance();
        // Old detail rows are deleted before the item list is checked, so a notification with no
        // items leaves its header with no detail rows.
        productCkDao.delete("syncUid=?", new String[]{String.valueOf(localUid)});
        List<StockFlowOutNotify.StockFlowOutNotifyItem> items = stockFlowOutNotify.getItems();
        if (!CollectionUtil.isNotEmpty(items)) {
            return;
        }

        // The index is passed as the position, so fallback uids and barcodes follow the order of
        // the items in the notification.
        for (int i = 0; i < items.size(); i++) {
            productCkDao.saveProduct(toProductCk(items.get(i), localUid, stockFlowOutNotify.getType(), i));
        }
    }

}
