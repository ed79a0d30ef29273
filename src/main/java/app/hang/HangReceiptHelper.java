/*
 * Static helpers for held receipts: they merge duplicate product lines, collect the held receipts
 * of one table or of all tables, check whether a table has several orders, and read held receipts
 * from the database. The table lookups use two maps: AppState.tableSameIds maps a table uid to its
 * sameIds, and AppState.sameIdHangReceipts maps a sameId to its receipts. The collected list then
 * goes through ManagerHangReceipt.filterHangReceipts.
 */
package app.hang;

import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.SdkRestaurantTable;

import app.settings.ManagerHangReceipt;
import app.settings.OperateLogUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import cn.valririo.www.app.AppState;
import logging.AppLog;

import app.db.DbHelper;

public class HangReceiptHelper {

    /**
     * 合并相同的商品项，累加数量和金额
     *
     * @param products 待合并的商品
     * @return 合并后的结果
     */
    public static List<Product> mergeProducts(List<Product> products) {
        // Duplicates are found with indexOf, that is with Product.equals. The first occurrence is
        // kept and its own qty and amount are updated, so the input objects change. Example: A(qty
        // 1, amount 5), B, A(qty 2, amount 10) gives A(qty 3, amount 15), B. An empty input gives
        // an empty list.
        List<Product> results = new LinkedList<>();
        for (Product product : products) {
            int idx = results.indexOf(product);
            if (idx > -1) {
                Product tempProduct = results.get(idx);
                tempProduct.setQty(tempProduct.getQty().add(product.getQty()));
                tempProduct.setAmount(tempProduct.getAmount().add(product.getAmount()));
            } else {
                results.add(product);
            }
        }
        return results;
    }

    /**
     * 根据选中的餐床获取所有同属于该餐床的挂单
     *
     * @param table 餐床
     * @return 挂单列表
     */
    public static List<HangReceipt> getHangReceipts(SdkRestaurantTable table) {
        List<HangReceipt> hangReceipts = new ArrayList<>();
        //遍历保存过的挂单，取出所有属于当前餐桌的小票
        //需要获取该挂单的餐桌和当前桌相同的

        if (table != null) {
            // A table with no sameIds returns the empty list created above, without filtering.
            List<Long> sameIds = AppState.tableSameIds.get(table.getUid());
            if (CollectionUtil.isNotEmpty(sameIds)) {
                List<HangReceipt> allHangReceipts = new ArrayList<>();
                for (Long sameId : sameIds) {
                    AppLog.i("XXXXX sameId = " + sameId);
                    // Here a sameId with no receipts is skipped silently, unlike the all-tables
                    // branch, which logs the table uid.
                    List<HangReceipt> sameIdReceipts = AppState.sameIdHangReceipts.get(sameId);
                    if (CollectionUtil.isNotEmpty(sameIdReceipts)) {
                        allHangReceipts.addAll(sameIdReceipts);
                    }
                }

                AppLog.i("hangReceipts = " + allHangReceipts);
                hangReceipts = ManagerHangReceipt.filterHangReceipts(allHangReceipts);
            }
        } else {

            // With no table, when sameId grouping exists, this gathers the receipts of every
            // table's sameIds. Otherwise it filters the flat list of all held receipts.
            if (CollectionUtil.isNotEmpty(AppState.sameIdHangReceipts)) {
                List<HangReceipt> allHangReceipts = new ArrayList<>();
                List<Long> handleTableSet = new LinkedList<>();
                // handleTableSet skips a table only when all of its sameIds were already
                // collected, and a sameId already collected is skipped, so each group's receipts
                // are added once.
                for (Long tableUid : AppState.tableSameIds.keySet()) {
                    List<Long> sameIds = AppState.tableSameIds.get(tableUid);
                    if (!handleTableSet.containsAll(sameIds)) {
                        for (Long sameId : sameIds) {
                            if (handleTableSet.contains(sameId)) {
                                continue;
                            }
                            List<HangReceipt> sameIdReceipts = AppState.sameIdHangReceipts.get(sameId);
                            if (CollectionUtil.isNotEmpty(sameIdReceipts)) {
                                allHangReceipts.addAll(sameIdReceipts);
                            } else {
                                OperateLogUtil.logTerminalInfo("桌号" + tableUid + "找不到对应挂单");
                            }
                        }
                        handleTableSet.addAll(sameIds);
                    }
                }
                hangReceipts = ManagerHangReceipt.filterHangReceipts(allHangReceipts);
            } else {
                //全部显示
                hangReceipts = ManagerHangReceipt.filterHangReceipts(AppState.hangReceipts);
            }
        }
        return hangReceipts;
    }

    /**
     * 当前餐桌是否有多张点餐小票
     *
     * @param tableUid 餐床id
     * @return 点餐小票数量是否大于1
     */
    public static boolean hasMultipleOrders(long tableUid) {
        // The long argument is boxed to Long for the lookup. The result is true only when the
        // table maps to two or more sameIds, and an unknown table gives false.
        List<Long> sameIds = AppState.tableSameIds.get(tableUid);
        return CollectionUtil.isNotEmpty(sameIds) && sameIds.size() > 1;
    }

    /**
     * 从数据库中获取挂单
     *
     * @return 挂单列表
     */
    public static List<HangReceipt> getAllHangReceipts() {
        // Binds "1" to the type placeholder and returns the matching rows.
        return DbHelper.getInstance().query("type=?", new String[]{"1"});
    }
}
