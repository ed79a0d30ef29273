package app.settings;

import logging.AppLog;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.checkout.ComboPackageGroup;
import app.checkout.PromotionEngine;
import app.checkout.SellingData;
import app.checkout.SellingManager;
import app.checkout.CheckoutOrder;

import cn.leapad.valririo.checkout.discount.DiscountAnalysor;
import cn.leapad.valririo.checkout.discount.DiscountResult;
import cn.leapad.valririo.checkout.vo.BasketItem;
import cn.leapad.valririo.checkout.vo.DiscountAnalysis;
import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.leapad.valririo.sync.entity.SyncCate;
import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.leapad.valririo.sync.entity.SyncSelfServiceOrderPayInfo;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.hardware.printer.PrintJobBuilder;
import cn.valririo.www.hardware.printer.oject.HangReceiptPrintJob;
import cn.valririo.www.hardware.printer.oject.HangTicketPrintJob;
import cn.valririo.www.hardware.printer.oject.KitchenTicketPrintJob2;
import cn.valririo.www.hardware.printer.oject.PreOrderTicketPrinter;
import cn.valririo.www.hostclient.objects.LianTaiConfig;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderPayment;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangItemChange;
import cn.valririo.www.mo.HangJob;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.MaterialRecipe;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.SocketHangItemChange;
import cn.valririo.www.mo.SocketHangOrder;
import cn.valririo.www.mo.SocketHangOrderItem;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketDiscountDetailDto;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.HangMarkUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.AuxiliaryUnitQuantity;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.HangPaymentInfo;
import cn.valririo.www.vo.SdkCaseProductItem;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttribute4Hang;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.SdkUserPrinter;
import cn.valririo.www.vo.TableInputConfigVo;
import cn.valririo.www.vo.TicketItemPackage;
import cn.valririo.www.vo.TicketItemStandardPackage;
import cn.valririo.www.vo.web_order.ProductOrderAndItems;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

import app.pendingorder.HangSyncHelper;

import cn.valririo.www.app.AppConfig;
import config.AppConfig2;
import cn.valririo.www.app.AppState;

import app.guider.GuiderConverter;

import app.db.DatabaseHelper;
import app.db.AppointmentDao;
import app.db.PromotionComboGroupTable;
import app.db.ProductImageManager;
import app.db.ProductDao2;
import app.db.AttributeDao;
import app.db.TakeoutOrderDao;
import app.db.CaseItemDao;
import app.db.GuiderDao;
import data.CashierDao;
import app.db.RestaurantAreaDao;
import app.db.HangItemStore;
import app.db.DbHelper;
import app.db.HangOrderItemDao;
import app.db.CategoryDao;
import app.db.ProductUnitDao;

import res.R;

import service.HangJobSender;
import logger.AppLogger;
import printing.PrinterManager;

/**
 * All members are static; the class holds no instance state, only the three private static fields
 * below plus what it reads and writes in AppState and the selling manager.
 */
public class ManagerHangReceipt {
    /**
     * Returns a two-element array: index 0 is the number of open orders, index 1 the sum of their
     * amounts. In table mode (any restaurant area loaded) an order is a sameId group; otherwise
     * receipts with the same mark, compared without case, make one order.
     */
    public static BigDecimal[] sumHangTotals() {
        BigDecimal[] sums = new BigDecimal[2];
        BigDecimal amount = BigDecimal.ZERO;
        BigDecimal orderCount = BigDecimal.ZERO;
        // With areas, the count is the number of groups in sameIdHangReceipts, empty groups
        // included, since only the amount loop skips them.
        if (CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {
            if (AppState.sameIdHangReceipts != null) {
                orderCount = new BigDecimal(AppState.sameIdHangReceipts.size());
                for (List<HangReceipt> hangs : AppState.sameIdHangReceipts.values()) {
                    if (!CollectionUtil.isNotEmpty(hangs)) continue;
                    for (HangReceipt hangReceipt : hangs) {
                        amount = amount.add(hangReceipt.getAmount());
                    }
                }
            }
        } else if (CollectionUtil.isNotEmpty(AppState.hangReceipts)) {
            // Counts receipts per lower-cased mark and keeps only the number of keys, so receipts
            // A1 (10), a1 (5) and B2 (3) give {2, 18}.
            HashMap<String, BigDecimal> markNoMap = new HashMap<>();
            for (HangReceipt hangReceipt : AppState.hangReceipts) {
                String key = hangReceipt.getMarkNO();
                key = key.toLowerCase();
                BigDecimal hangCnt = markNoMap.get(key);
                if (hangCnt == null) {
                    markNoMap.put(key, BigDecimal.ONE);
                } else {
                    markNoMap.put(key, hangCnt.add(BigDecimal.ONE));
                }
                amount = amount.add(hangReceipt.getAmount());
            }
            orderCount = new BigDecimal(markNoMap.size());
        }
        sums[0] = orderCount;
        sums[1] = amount;
        return sums;
    }

    /**
     * Appends the receipt's expected combo groups to the selling state's expectPromotions,
     * creating that list first when it is null. Groups that are null or hold no basket items are
     * skipped. Nothing filters duplicates, so calling it twice for one receipt adds its groups
     * twice; addHangReceipt therefore resets the list before looping over a group.
     */
    public static void addExpectPromotions(HangReceipt hangReceipt) {
        SellingData state = AppState.sellingManager.state;
        if (state.expectPromotions == null) {
            state.expectPromotions = new ArrayList<>(1);
        }

        if (CollectionUtil.isNotEmpty(hangReceipt.getExpectPromotions())) {
            for (ComboPackageGroup comboPackageGroup : hangReceipt.getExpectPromotions()) {
                if (comboPackageGroup != null && CollectionUtil.isNotEmpty(comboPackageGroup.getBasketItems())) {
                    AppState.sellingManager.state.expectPromotions.add(comboPackageGroup);
                }
            }
        }
    }

    /**
     * Collects every receipt seated on the table by walking its sameIds in list order and
     * concatenating each group's list. Returns null when no area is loaded or the table has no
     * sameIds; a table whose groups are all missing from sameIdHangReceipts yields an empty list
     * instead.
     */
    public static List<HangReceipt> getTableReceipts(SdkRestaurantTable sdkRestaurantTable) {
        List<HangReceipt> hangReceipts = null;
        List<SdkRestaurantArea> areas = AppState.restaurantAreas;
        if (areas == null || areas.size() == 0) {
            return hangReceipts;
        }

        List<Long> getSameIds = AppState.tableSameIds.get(sdkRestaurantTable.getUid());

        if (getSameIds != null && getSameIds.size() > 0) {
            hangReceipts = new ArrayList<>();
            for (Long sameId : getSameIds) {
                AppLog.i("XXXXX sameId = " + sameId);
                List<HangReceipt> localHangReceipts = AppState.sameIdHangReceipts.get(sameId);
                if (localHangReceipts != null) {
                    hangReceipts.addAll(localHangReceipts);
                }
            }
            AppLog.i("hangReceipts = " + hangReceipts);
        }
        return hangReceipts;
    }

    /**
     * Shared Gson instance that reads the JSON of host jobs in applyHangJobOrThrow.
     */
    private static final Gson gson = JsonUtil.getGson();

    /**
     * Turns each group into wire orders with the table version type, so each list comes back
     * sorted oldest first by datetime text (see toSocketOrders); the sameId keys stay as they are.
     */
    private static Map<Long, List<SocketHangOrder>> toSocketOrderMap(Map<Long, List<HangReceipt>> sameIdMap) {
        Map<Long, List<SocketHangOrder>> socketSameIdMap = new HashMap<>();
        for (Long sameId : sameIdMap.keySet()) {
            List<HangReceipt> hangReceipts = sameIdMap.get(sameId);
            List<SocketHangOrder> socketHangOrders = toSocketOrders(hangReceipts, HangJob.VERSIONTYPE_TABLE);
            socketSameIdMap.put(sameId, socketHangOrders);
        }

        return socketSameIdMap;
    }

    /**
     * Builds the mark text for a set of tables: area name, then table names separated by commas,
     * where the area name is written only at the first table and whenever it differs from the
     * previous one. The list is sorted in place by the table's natural order, so callers see their
     * own list reordered. Tables A1 and A2 in area Hall and B1 in Patio give HallA1,A2,PatioB1; a
     * null or empty list gives 0.
     */
    public static String joinTableNames(List<SdkRestaurantTable> sdkRestaurantTables) {
        String number;
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            Collections.sort(sdkRestaurantTables);
            StringBuilder sb = new StringBuilder(32);
            String lastAreaName = "";
            for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                SdkRestaurantTable table = sdkRestaurantTables.get(i);
                String tempAreaName = table.getRestaurantAreaName();
                // A table without a cached area name gets it from the stored area row with its
                // area uid; with no such row it counts as an empty area name.
                if (tempAreaName == null || tempAreaName.equals("")) {
                    long restaurantAreaUid = table.getRestaurantAreaUid();
                    List<SdkRestaurantArea> dbSdkRestaurantAreas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{"" + restaurantAreaUid});

                    if (dbSdkRestaurantAreas != null && dbSdkRestaurantAreas.size() > 0) {
                        tempAreaName = dbSdkRestaurantAreas.get(0).getName();
                    } else {
                        tempAreaName = "";
                    }
                }

                // The first table always writes its area name, even when that name is empty.
                if (i == 0 || !lastAreaName.equals(tempAreaName)) {
                    sb.append(tempAreaName);

                    lastAreaName = tempAreaName;
                }
                sb.append(table.getName());
                sb.append(",");
            }
            // Drops the trailing comma left by the last table.
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            AppLog.i("SBSBSBSBSSB:" + sb);
            number = sb.toString();
        } else {
            number = "0";
        }

        return number;
    }

    /**
     * Inverse of toSocketOrderMap: each wire order is rebuilt with socketOrderToLocal, and orders
     * that come back null are logged and skipped, but the sameId key stays even if its list ends
     * up empty. A null map gives an empty map.
     */
    private static Map<Long, List<HangReceipt>> toLocalReceiptMap(Map<Long, List<SocketHangOrder>> socketSameIdMap) {
        Map<Long, List<HangReceipt>> localSameIdMap = new HashMap<>();
        if (socketSameIdMap != null) {
            for (Long sameId : socketSameIdMap.keySet()) {
                List<SocketHangOrder> socketHangOrders = socketSameIdMap.get(sameId);
                List<HangReceipt> localHangReceipt = new LinkedList<>();
                for (SocketHangOrder socketHangOrder : socketHangOrders) {
                    HangReceipt net2Local = socketOrderToLocal(socketHangOrder);
                    if (net2Local == null) {
                        AppLog.i("net2Local == null");
                        continue;
                    }

                    localHangReceipt.add(net2Local);
                }
                localSameIdMap.put(sameId, localHangReceipt);
            }
        }
        return localSameIdMap;
    }

    /**
     * Lists the recipe materials of a product, but only when the local printer whose uid equals
     * printerUid has its KDS material switch set to 1; printerUid 0 never matches, so it always
     * yields an empty list. buildKitchenOrder passes its printer index here.
     */
    public static List<MaterialRecipe> buildMaterialRecipes(SdkProduct sdkProduct, long printerUid) {
        List<MaterialRecipe> materialRecipes = new ArrayList<>();
        boolean showMaterial = false;
        // The search stops at the first printer with that uid; a match whose switch is not 1 still
        // ends it with showMaterial false.
        for (LocalUserPrinter localUserPrinter : AppConfig2.localUserPrinters) {
            if (printerUid != 0 && printerUid == localUserPrinter.getUserPrinter().getUid()) {
                int x = localUserPrinter.getKdsShowMaterial();
                if (x == 1) {
                    showMaterial = true;
                }
                break;
            }
        }

        if (showMaterial) {
            List<SdkCaseProductItem> sdkCaseProductItems = CaseItemDao.getInstance().findByProduct(sdkProduct);
            if (CollectionUtil.isNotEmpty(sdkCaseProductItems)) {
                for (SdkCaseProductItem sdkCaseProductItem : sdkCaseProductItems) {
                    // Recipe lines whose material product is no longer in the product table are
                    // left out of the list.
                    SdkProduct caseProduct = ProductDao2.getInstance().findByUid(sdkCaseProductItem.getCaseItemProductUid());
                    String materialUnitName = "";
                    // A unit uid of 0 or below, or a unit that is not found, leaves the unit name
                    // empty.
                    if (sdkCaseProductItem.getCaseItemProductUnitUid() > 0) {
                        SyncProductUnit spu = ProductUnitDao.getInstance().findByUid(sdkCaseProductItem.getCaseItemProductUnitUid());
                        if (spu != null) {
                            materialUnitName = spu.getName();
                        }
                    }
                    if (caseProduct != null) {
                        materialRecipes.add(new MaterialRecipe(caseProduct.getName(), sdkCaseProductItem.getCaseItemProductQuantity(), materialUnitName));
                    }
                }
            }
        }

        return materialRecipes;
    }

    /**
     * Storage for hang receipt rows; it is the same DbHelper singleton that other methods reach
     * through DbHelper.getInstance().
     */
    private static DbHelper hangReceiptDao = DbHelper.getInstance();

    private static HangReceipt cachedReceipt = null;

    /**
     * Returns the first receipt whose payFlag is non-zero when notPay is true, or the first whose
     * payFlag is 0 when it is false; null when none matches. The list must not be null.
     */
    public static HangReceipt findReceiptByPayFlag(boolean notPay, List<HangReceipt> hangReceipts) {
        HangReceipt hangReceipt = null;
        if (notPay) {
            for (HangReceipt hReceipt : hangReceipts) {
                if (hReceipt.getPayFlag() != 0) {
                    hangReceipt = hReceipt;
                    break;
                }
            }
        } else {
            for (HangReceipt hReceipt : hangReceipts) {
                if (hReceipt.getPayFlag() == 0) {
                    hangReceipt = hReceipt;
                    break;
                }
            }
        }
        return hangReceipt;
    }

    /**
     * Builds an in-memory HangReceipt from the selling state without storing it. Each product is
     * stamped with the receipt uid and keeps a non-zero hangItemUid (only 0 gets a fresh one), so
     * the receipt holds the same product objects as the list passed in. With oldHangReceipt the
     * receipt is an append to that order: it takes the old sameId, tables, people count, flag and
     * show name, and gets status 9. A fresh order gets flag 5 and status 10 when keepCnt is set,
     * otherwise flag 0 and status 0.
     */
    public static HangReceipt buildHangReceipt(long uid,long sameId, SellingData state, String markNo, boolean keepCnt, HangReceipt oldHangReceipt, List<Product> products) {
        SdkCustomer sdkCustomer = state.sdkCustomer;

        List<Product> formatProducts = new ArrayList<>();
        for (Product p : products) {
            if (p.getHangItemUid() == 0) {
                p.setHangItemUid(NumberUtil2.generateUid());
            }
            p.setHangReceiptUid(uid);

            // Only an append tags every product with the state's guider; a fresh order leaves
            // product guiders as they are.
            if (oldHangReceipt != null && state.sdkGuider != null) {
                List<SdkGuider> guiders = new ArrayList<>(1);
                guiders.add(state.sdkGuider);
                p.setSdkGuiders(guiders);
            }

            formatProducts.add(p);
        }

        String datetime = DateUtil.getDateTimeStr();
        Integer flag = 0;

        String showName = "";
        int status = 0;

        // These writes go into the caller's SellingData, not a copy, so the state keeps the old
        // order's tables and people count after the call; the sameId parameter is ignored for an
        // append.
        if (oldHangReceipt != null) {
            // tempState恢复原有的数值
            state.restaurantTables = oldHangReceipt.getSdkRestaurantTables();
            sameId = oldHangReceipt.getSameId();
            state.peopleCnt = oldHangReceipt.getCnt();
            flag = oldHangReceipt.getFlag();
            showName = oldHangReceipt.getShowName();

            status = 9;
        } else {
            if (keepCnt) {
                flag = 5;
                status = 10;
            }
        }

        // The receipt is built with state.restaurantTables after the append branch may have
        // replaced them with the old order's tables.
        HangReceipt hangReceipt = new HangReceipt(uid, datetime, markNo, formatProducts, sdkCustomer, state.restaurantTables);
        hangReceipt.setAmount(state.amount);
        hangReceipt.setCnt(state.peopleCnt);
        hangReceipt.setSameId(sameId);
        hangReceipt.setSdkRestaurantTables(state.restaurantTables);

        // Without a logged-in cashier the receipt's cashier uid keeps its default.
        SdkCashier cashier = AppState.cashierData.getLoginCashier();
        if (cashier != null) {
            hangReceipt.setCashierUid(cashier.getUid());
        }
        hangReceipt.setRemark(state.remark);
        hangReceipt.setSdkGuider(state.sdkGuider);

        // Tax, service fee and reward points come from the last discount calculation; without one
        // they stay unset on the receipt.
        if (state.discountResult != null) {
            hangReceipt.setTaxFee(state.discountResult.getTaxFee());
            hangReceipt.setServiceFee(state.discountResult.getServiceFee());
            hangReceipt.setCustomerRewardPoint(state.discountResult.getCustomerRewardPoint());
        }
        // A show name typed into the state wins over the one inherited from the old receipt, which
        // in turn is empty for a fresh order.
        if (!TextUtils.isEmpty(state.showName)) {
            hangReceipt.setShowName(state.showName);
        } else {
            hangReceipt.setShowName(showName);
        }

        // A self-service order puts its number both in selfOrderNo and as the first entry of a new
        // selfOrderNos list, which clearSelfOrders later reads to remove it on the sync side.
        if (state.selfServiceOrder != null) {
            hangReceipt.setSelfOrderNo(state.selfServiceOrder.getOrderNo());
            hangReceipt.setSelfServiceOrderId(String.valueOf(state.selfServiceOrder.getId()));
            hangReceipt.setSelfOrderNos(new ArrayList<>());
            hangReceipt.getSelfOrderNos().add(state.selfServiceOrder.getOrderNo());
        }

        hangReceipt.setFlag(flag);
        hangReceipt.setStatus(status);
        hangReceipt.setCustomerPromotionInfo(buildCustomerPromotionInfo(state));
        hangReceipt.setDiscount(state.discountRate);
        hangReceipt.setExpectedRule(state.expectedRule);

        // The sale-guider list is set only for a guider with a non-zero uid, while setSdkGuider
        // above takes any guider the state holds.
        if (state.sdkGuider != null && state.sdkGuider.getUid() != 0) {
            hangReceipt.setSaleGuiderList(GuiderConverter.toSaleGuiderList(state.sdkGuider));
        }

        List<PendingOrder> pendingOrders = state.pendingOrders;
        // When pending orders carry an open or created time, the earliest of them replaces the
        // current time as the receipt's datetime.
        String openTime = ManagerHangReceipt.earliestOpenTime(pendingOrders);
        if (StringUtil.isNotEmpty(openTime)) {
            hangReceipt.setDatetime(openTime);
        }

        List<SyncSelfServiceOrderPayInfo> selfOrderPayments = state.selfOrderPayInfos;
        if (CollectionUtil.isNotEmpty(selfOrderPayments)) {
            List<HangPaymentInfo> paymentInfos = new ArrayList<>(selfOrderPayments.size());
            for (SyncSelfServiceOrderPayInfo payInfo : selfOrderPayments) {
                HangPaymentInfo paymentInfo = new HangPaymentInfo();
                paymentInfo.setUserId(payInfo.getUserId());
                paymentInfo.setHangOrderUid(payInfo.getProductOrderId());
                paymentInfo.setLocalOrderNo(payInfo.getOrderNo());
                paymentInfo.setPayAmount(payInfo.getPayAmount());
                paymentInfo.setPayTime(payInfo.getDatetime());
                paymentInfo.setPayMethodCode(payInfo.getPayMethodCode());
                paymentInfo.setPayMethod(payInfo.getPayMethodName());
                paymentInfo.setExternalOrderNo(payInfo.getExtendOrderNo());

                paymentInfos.add(paymentInfo);
            }

            // payFlag becomes the pay method code of the first self-order payment, so a non-zero
            // code makes hasPaidHang and findReceiptByPayFlag treat the receipt as carrying
            // payments; all payments are kept as a JSON array in paymentInfo.
            int payFlag = paymentInfos.get(0).getPayMethodCode();
            hangReceipt.setPayFlag(payFlag);

            String paymentInfoJson = JsonUtil.getGson().toJson(paymentInfos);
            hangReceipt.setPaymentInfo(paymentInfoJson);
        }

        return hangReceipt;
    }

    /**
     * Recomputes the display fields of every table in every area from tableSameIds and
     * sameIdHangReceipts, so it must run after those maps change. A table with no sameIds is reset
     * to empty (showState 0, sameId -1). One group gives showState 3 when its first receipt spans
     * several tables, otherwise 5 with a web order number, otherwise 1; several groups give 2, or
     * 5 if any receipt has a web order number. serviceState is 3 when any product of the table's
     * receipts has flag 2, else 2.
     */
    public static void refreshTableStates() {
        // Returns without touching any table while either map is missing.
        if (AppState.restaurantAreas == null || AppState.tableSameIds == null) {
            return;
        }

        // With no groups anywhere every table is cleared; when there are no areas the loop has
        // nothing to clear.
        if (AppState.restaurantAreas.size() == 0 || AppState.tableSameIds.size() == 0) {
            for (SdkRestaurantArea sdkRestaurantArea : AppState.restaurantAreas) {
                List<SdkRestaurantTable> tables = sdkRestaurantArea.getSdkRestaurantTables();
                for (SdkRestaurantTable sdkRestaurantTable : tables) {
                    sdkRestaurantTable.setShowState(0);
                    sdkRestaurantTable.setServiceState(0);
                    sdkRestaurantTable.setCnt(0);
                    sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                    sdkRestaurantTable.setCombineMsg("");
                    sdkRestaurantTable.setDatetime("");
                    sdkRestaurantTable.setIsHost(false);
                    sdkRestaurantTable.setSameId(-1);
                    sdkRestaurantTable.setShowName("");
                }
            }
            return;
        }

        final Map<Long, List<Long>> sameIdMap = AppState.tableSameIds;
        final Map<Long, List<HangReceipt>> receiptMap = AppState.sameIdHangReceipts;
        for (SdkRestaurantArea area : AppState.restaurantAreas) {
            final List<SdkRestaurantTable> tables = area.getSdkRestaurantTables();

            for (final SdkRestaurantTable table : tables) {
                AppLog.i("sdkRestaurantTable = " + area.getName() + table.getName());
                final long tableUid = table.getUid();
                List<Long> getSameIds = sameIdMap.get(tableUid);

                AppLog.i("getSameIds = " + getSameIds);

                if (getSameIds != null) {
                    // One group: the amount sums all its receipts, while datetime, people count,
                    // show name and payment fields come from the first receipt only, so the group
                    // list must hold at least one receipt.
                    if (getSameIds.size() == 1) {
                        List<HangReceipt> receipts = receiptMap.get(getSameIds.get(0));
                        BigDecimal getAmount = BigDecimal.ZERO;
                        int searchServiceState = 2;

                        AppLog.i("receipts = " + receipts);

                        for (HangReceipt hangReceipt : receipts) {
                            AppLog.i("hangReceipt.getAmount() = " + hangReceipt.getAmount());
                            getAmount = getAmount.add(hangReceipt.getAmount());

                            for (Product p : hangReceipt.getProducts()) {
                                if (p.getFlag() != null && p.getFlag() == 2) {
                                    searchServiceState = 3;
                                }
                            }
                        }
                        HangReceipt receipt = receipts.get(0);

                        table.setDatetime(receipt.getDatetime());
                        table.setCnt(receipt.getCnt());
                        table.setAmount(getAmount);
                        table.setShowName(receipt.getShowName());
                        table.setPayFlag(receipt.getPayFlag());
                        table.setPaymentInfo(receipt.getPaymentInfo());

                        List<SdkRestaurantTable> sdkRestaurantTables = receipt.getSdkRestaurantTables();
                        AppLog.i("XXXXXX tables.size() = " + sdkRestaurantTables.size());

                        // The first table in the receipt's list is the host; every table shows
                        // state 3 and the others get the host's name as combine message. For
                        // tables T1, T2, T3 on one receipt, T1 gets isHost true and an empty
                        // message, T2 and T3 get the message T1.
                        if (sdkRestaurantTables.size() > 1) {
                            table.setShowState(3);
                            table.setServiceState(searchServiceState);
                            boolean isHost = sdkRestaurantTables.get(0).getUid() == tableUid;
                            table.setIsHost(isHost);
                            table.setCombineMsg(isHost ? "" : sdkRestaurantTables.get(0).getName());
                        } else {
                            if (!TextUtils.isEmpty(receipt.getWebOrderNo())) {
                                table.setShowState(5);
                            } else {
                                table.setShowState(1);
                            }
                            table.setServiceState(searchServiceState);
                        }
                        AppLog.i("XXXX sdkRestaurantTable.ss = " + table.getShowState());
                    } else if (getSameIds.size() > 1) {
                        table.setShowState(2);
                        BigDecimal getAmount = BigDecimal.ZERO;
                        int cnt = 0;
                        int searchServiceState = 2;

                        for (long sameId : getSameIds) {
                            List<HangReceipt> receipts = receiptMap.get(sameId);
                            if (receipts != null && receipts.size() > 0) {
                                table.setShowName(receipts.get(0).getShowName());
                                for (HangReceipt hangReceipt : receipts) {
                                    cnt += hangReceipt.getCnt();
                                    getAmount = getAmount.add(hangReceipt.getAmount());
                                    if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
                                        table.setShowState(5);
                                    }

                                    for (Product p : hangReceipt.getProducts()) {
                                        if (p.getFlag() != null && p.getFlag() == 2) {
                                            searchServiceState = 3;
                                        }
                                    }
                                }
                            }
                        }
                        table.setServiceState(searchServiceState);
                        table.setCnt(cnt);
                        table.setAmount(getAmount);

                        AppLog.i("YYYY sdkRestaurantTable.ss = " + table.getShowState());
                    } else {
                        table.setShowState(0);
                        table.setServiceState(0);
                        table.setCnt(0);
                        table.setAmount(BigDecimal.ZERO);
                        table.setCombineMsg("");
                        table.setDatetime("");
                        table.setIsHost(false);
                        table.setSameId(-1);
                        table.setShowName("");
                    }
                } else {
                    table.setShowState(0);
                    table.setServiceState(0);
                    table.setCnt(0);
                    table.setAmount(BigDecimal.ZERO);
                    table.setCombineMsg("");
                    table.setDatetime("");
                    table.setIsHost(false);
                    table.setSameId(-1);
                    table.setShowName("");
                }
            }
        }
    }

    /**
     * Gives a receipt seated on exactly one table a two-digit show name when that table already
     * has orders and the receipt has none. The name is one more than the numeric show name of the
     * first receipt in the table's last group; if that name is empty or not a number it falls back
     * to the group count plus one. With two groups whose last is named 03 the new name is 04; if
     * it is named A the name is 03. The receipt's table object takes the same name.
     */
    private static void assignShowName(HangReceipt hangReceipt) {
        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();

        if (sdkRestaurantTables != null && sdkRestaurantTables.size() == 1) {
            SdkRestaurantTable table = sdkRestaurantTables.get(0);
            List<Long> sameIds = AppState.tableSameIds.get(table.getUid());

            // sameIdHangReceipts must hold a non-empty list for the table's last sameId, since its
            // first receipt is read below.
            if (CollectionUtil.isNotEmpty(sameIds)) {
                if (TextUtils.isEmpty(hangReceipt.getShowName())) {
                    int sameIdSize = sameIds.size();
                    HangReceipt lastReceipt = AppState.sameIdHangReceipts.get(sameIds.get(sameIdSize - 1)).get(0);
                    String showName = lastReceipt.getShowName();

                    if (TextUtils.isEmpty(showName)) {
                        showName = String.format(Locale.CHINA, "%02d", (sameIdSize + 1));
                    } else {
                        try {
                            int showNameNumber = Integer.parseInt(showName);
                            ++showNameNumber;
                            showName = String.format(Locale.CHINA, "%02d", showNameNumber);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            showName = String.format(Locale.CHINA, "%02d", (sameIdSize + 1));
                        }
                    }
                    hangReceipt.setShowName(showName);
                    table.setShowName(showName);
                }
            } else if (!FeatureSwitch.isShowNameAutoIncrement()) {
                hangReceipt.setShowName("");
            }
        }
    }

    /**
     * Hangs the current sale on the given tables with their joined names as mark and printing
     * enabled; the people count reaches dispatchHang through TableInputConfigVo.
     */
    public static void hangTablesWithPeople(SellingData state, int cnt, List<SdkRestaurantTable> sdkRestaurantTables) {
        TableInputConfigVo tableInputConfig = new TableInputConfigVo.Builder().peopleCnt(cnt).print(true).build();
        String mark = joinTableNames(sdkRestaurantTables);
        dispatchHang(mark, state, sdkRestaurantTables, tableInputConfig);
    }

    /**
     * Decides whether the hang receipt itself is printed: never for a config-only check or when
     * all three print flags are off, and otherwise only for a receipt with status 0 while both the
     * feature switch and the voucher setting are on.
     */
    private static boolean shouldPrintHang(HangReceipt tempHangReceipt, boolean justConfigCheck, boolean printKitchen, boolean printTable, boolean printReceipt) {
        if (justConfigCheck) {
            return false;
        }
        if (!printKitchen && !printTable && !printReceipt) {
            return false;
        }

        return tempHangReceipt != null && tempHangReceipt.getStatus() == 0
                && FeatureSwitch.isHangReceiptPrintEnabled()
                && AppSettings2.isHangOrderVoucherPrint();
    }

    /**
     * Rebuilds a HangReceipt from a wire order received from another till. Products are looked up
     * by uid; an unknown product becomes a placeholder carrying the item's name and prices, and
     * the seat-fee uid gets the seat-fee label. Grouped items without a package are regrouped into
     * expected combo promotions when the order carries none. With syncAfterHang the people count
     * is forced to 0. Nothing is stored or added to AppState here.
     */
    public static HangReceipt socketOrderToReceipt(SocketHangOrder socketHangOrder, boolean syncAfterHang) {
        List<SocketHangOrderItem> socketHangOrderItems = socketHangOrder.getItems();
        List<Product> products = new ArrayList<>();

        ProductDao2 productDao2 = ProductDao2.getInstance();

        boolean hasExpectPromotions = CollectionUtil.isNotEmpty(socketHangOrder.getExpectPromotions());
        Map<Long, List<BasketItem>> group2BasketItems = new HashMap<>();
        for (SocketHangOrderItem socketHangOrderItem : socketHangOrderItems) {
            AppLog.i("77889ZZZZ socketHangOrderItem.n = " + socketHangOrderItem.getProductName());

            SdkProduct sdkProduct;

            // The product row found is changed in memory: its sell price becomes the item's
            // specified price, or the item's selling price when none was specified.
            List<SdkProduct> sdkProducts = productDao2.listWhere("uid=?", new String[]{"" + socketHangOrderItem.getProductUid()});
            AppLog.i("sdkProducts.s = " + sdkProducts.size());
            if (sdkProducts.size() > 0) {
                sdkProduct = sdkProducts.get(0);
                BigDecimal specifiedPrice = socketHangOrderItem.getSpecifiedPrice();
                if (specifiedPrice != null) {
                    sdkProduct.setSellPrice(specifiedPrice);
                } else {
                    sdkProduct.setSellPrice(socketHangOrderItem.getProductSellingPrice());
                }
                AppLog.i("sdkProduct.n = " + sdkProduct.getName());
            } else {
                //商品在本地不存在时，使用socketHangOrderItem的菜品名
                sdkProduct = new SdkProduct(socketHangOrderItem.getProductUid());
                // 999912388869479999 is the product uid that createSeatFeeProduct gives the
                // seat-fee line, so that line is named from the string resource rather than the
                // item.
                if (socketHangOrderItem.getProductUid() == 999912388869479999L) {
                    sdkProduct.setName(ManagerApp.getInstance().getString(R.string.seat_fee_str));
                } else {
                    sdkProduct.setName(socketHangOrderItem.getProductName());
                }
                BigDecimal specifiedPrice = socketHangOrderItem.getSpecifiedPrice();
                if (specifiedPrice != null) {
                    sdkProduct.setSellPrice(specifiedPrice);
                } else {
                    sdkProduct.setSellPrice(socketHangOrderItem.getProductSellingPrice());
                }
                sdkProduct.setBuyPrice(socketHangOrderItem.getProductBuyingPrice());
                sdkProduct.setBarcode("");
            }

            Product product = new Product(sdkProduct, socketHangOrderItem.getQuantity());
            product.setUid(socketHangOrderItem.getUid());
            product.setRemarks(socketHangOrderItem.getRemark());
            // Attribute values are summed per unit here so the subtotal below can add them once
            // per item quantity.
            List<SdkProductAttribute> tags = toProductAttributes(socketHangOrderItem.getExistingRemarks());
            BigDecimal attrsAmount = BigDecimal.ZERO;
            if (CollectionUtil.isNotEmpty(tags)) {
                for (SdkProductAttribute sdkProductAttribute : tags) {
                    attrsAmount = attrsAmount.add(NumberUtil2.toBigDecimal(sdkProductAttribute.getAttributeValue()));
                }
            }
            product.setTags(tags);

            // The wire discount is signed: 0 or more means discount type 0 with that rate, below 0
            // means type 1 with the negated rate, so -15 becomes type 1 with rate 15.
            int manualDiacountType = socketHangOrderItem.getDiscount().signum() >= 0
                    ? 0
                    : 1;
            product.setManualDiacountType(manualDiacountType);
            BigDecimal manualDiscount = socketHangOrderItem.getDiscount().signum() >= 0
                    ? socketHangOrderItem.getDiscount()
                    : socketHangOrderItem.getDiscount().negate();
            product.setManualDiscount(manualDiscount);
            // Subtotal is price times quantity, scaled by rate/100 unless the rate is exactly 100,
            // plus attribute value times quantity. Price 20, quantity 2, rate 80 and attributes
            // 1.5 give 40 × 80 / 100 + 3 = 35.
            BigDecimal subtotal = sdkProduct.getSellPrice().multiply(product.getQty());
            if (product.getManualDiscount().compareTo(NumberUtil2.HUNDRED) != 0) {
                subtotal = subtotal.multiply(product.getManualDiscount()).divide(NumberUtil2.HUNDRED);
            }
            if (attrsAmount.compareTo(BigDecimal.ZERO) != 0) {
                subtotal = subtotal.add(attrsAmount.multiply(product.getQty()));
            }
            product.setHangItemUid(socketHangOrderItem.getUid());
            product.setHangReceiptUid(socketHangOrder.getUid());
            product.setAmount(subtotal);

            // Guider uids not found in the local guider table add nothing, so the list can be
            // shorter than the uid list.
            List<Long> guiderUids = socketHangOrderItem.getGuiderUids();
            if (CollectionUtil.isNotEmpty(guiderUids)) {
                List<SdkGuider> sdkGuiders = new ArrayList<>(guiderUids.size());
                for (Long guiderUid : guiderUids) {
                    sdkGuiders.addAll(GuiderDao.getInstance().query("uid=?", new String[]{"" + guiderUid}));
                }
                product.setSdkGuiders(sdkGuiders);
            }
            product.setTaxFee(socketHangOrderItem.getTaxFee());
            product.setAmount(socketHangOrderItem.getNetAmount());
            product.setGroupUid(socketHangOrderItem.getGroupUId());
            product.setGroupBatchUId(socketHangOrderItem.getGroupBatchUId());
            // A package travels as JSON and is parsed back into a TicketItemPackage; an empty
            // string leaves the product without one.
            if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                product.setTicketItemPackage(JsonUtil.getGson().fromJson(socketHangOrderItem.getPackage(), TicketItemPackage.class));
            }
            product.setGiftParentProductUid(socketHangOrderItem.getGiftParentProductUid());

            // Any item with a gift parent is marked as a manual gift.
            if (socketHangOrderItem.getGiftParentProductUid() != 0) {
                product.setManualGift(true);
            }

            // Once an item with a package appears, later grouped items without a package are
            // regrouped even if the order arrived with expected promotions.
            if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                hasExpectPromotions = false;
            }

            // Items of one group uid are collected together; each item that becomes a basket item
            // also gets its group's promotion rule uid, which is 0 when the group has no rule.
            if (!hasExpectPromotions && socketHangOrderItem.getGroupUId() > 0 && TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                BasketItem basketItem = PromotionEngine.toBasketItem(product, socketHangOrder.getSdkCustomer());

                if (basketItem != null) {
                    long groupUid = socketHangOrderItem.getGroupUId();
                    if (group2BasketItems.containsKey(groupUid)) {
                        group2BasketItems.get(groupUid).add(basketItem);
                    } else {
                        List<BasketItem> basketItems = new ArrayList<>();
                        basketItems.add(basketItem);
                        group2BasketItems.put(groupUid, basketItems);
                    }
                    long ruleUid = PromotionComboGroupTable.getInstance().getRuleUid(groupUid);
                    product.setPromotionUid(ruleUid);
                }
            }

            products.add(product);
        }

        List<ComboPackageGroup> expectedPromotionGroups = new ArrayList<>();
        // Only groups whose rule uid is above 0 become combo groups: items in groups 7, 7 and 9
        // give two groups, and if group 9 has no rule only group 7 remains. The order's own
        // expected promotions are replaced by this list.
        if (group2BasketItems.size() > 0) {
            for (Long groupUid : group2BasketItems.keySet()) {
                ComboPackageGroup comboPackageGroup = new ComboPackageGroup();
                long ruleUid = PromotionComboGroupTable.getInstance().getRuleUid(groupUid);
                if (ruleUid > 0) {
                    comboPackageGroup.setPromotionRuleUid(ruleUid);
                    comboPackageGroup.setBasketItems(group2BasketItems.get(groupUid));
                    expectedPromotionGroups.add(comboPackageGroup);
                }
            }

            socketHangOrder.setExpectPromotions(expectedPromotionGroups);

            hasExpectPromotions = true;
        }

        List<SdkRestaurantTable> sdkRestaurantTables = socketHangOrder.getSdkRestaurantTables();
        SdkRestaurantArea sdkRestaurantArea = socketHangOrder.getSdkRestaurantArea();
        // Each table is stamped with the order's area name, uid and seating-fee name, since the
        // wire form carries the area once for all tables.
        if (sdkRestaurantArea != null && sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                sdkRestaurantTable.setRestaurantAreaName(sdkRestaurantArea.getName());
                sdkRestaurantTable.setRestaurantAreaUid(sdkRestaurantArea.getUid());
                sdkRestaurantTable.setAreaSeatingFeeName(sdkRestaurantArea.getSeatingFeeName());
            }
        }

        HangReceipt hangReceipt = new HangReceipt(socketHangOrder.getUid(), socketHangOrder.getDatetime(), socketHangOrder
                .getMarkNO(), products, socketHangOrder.getSdkCustomer(), sdkRestaurantTables);
        hangReceipt.setAmount(socketHangOrder.getNetAmount());
        hangReceipt.setFlag(socketHangOrder.getFlag());
        hangReceipt.setServingTime(socketHangOrder.getServingTime());
        hangReceipt.setCashierUid(socketHangOrder.getCashierUid());
        // An order synced after hanging is an append, so it adds no people to its tables.
        if (syncAfterHang) {
            hangReceipt.setCnt(0);
        } else {
            hangReceipt.setCnt(socketHangOrder.getCount());
        }

        hangReceipt.setSameId(socketHangOrder.getSameId());
        hangReceipt.setRemark(socketHangOrder.getRemark());
        hangReceipt.setCID(socketHangOrder.getCID());
        hangReceipt.setEdition(socketHangOrder.getEdition());
        if (hasExpectPromotions) {
            hangReceipt.setExpectPromotions(socketHangOrder.getExpectPromotions());
        }
        hangReceipt.setDiscount(socketHangOrder.getDiscount());

        List<SdkSaleGuider> sdkSaleGuiders = socketHangOrder.getSaleGuiderList();
        hangReceipt.setSaleGuiderList(sdkSaleGuiders);

        hangReceipt.setShowName(socketHangOrder.getShowName());

        // The do-while(false) lets each check break out early; the receipt's guider is the loaded
        // guider whose uid matches the first sale guider and stays unset when none matches or the
        // uid is 0.
        do {
            if (!CollectionUtil.isNotEmpty(sdkSaleGuiders)) {
                break;
            }

            long guiderUid = sdkSaleGuiders.get(0).getGuiderUid();
            if (guiderUid == 0) {
                break;
            }

            if (!CollectionUtil.isNotEmpty(AppState.guiders)) {
                break;
            }

            for (final SdkGuider guider : AppState.guiders) {
                if (guider.getUid() == guiderUid) {
                    hangReceipt.setSdkGuider(guider);
                    break;
                }

            }
        } while (false);

        hangReceipt.setOriginalOrderUid(socketHangOrder.getOriginalOrderUid());
        hangReceipt.setSelfServiceOrderId(socketHangOrder.getSelfServiceOrderId());
        hangReceipt.setSelfOrderNo(socketHangOrder.getSelfServiceOrderNo());
        hangReceipt.setServiceFee(socketHangOrder.getServiceFee());

        return hangReceipt;
    }

    /**
     * Hangs the current sale under a typed mark with no tables, with printing enabled.
     */
    public static void hangWithMarkNo(String markNo, SellingData state, int cnt) {
        TableInputConfigVo tableInputConfig = new TableInputConfigVo.Builder().peopleCnt(cnt).print(true).build();
        dispatchHang(markNo, state, null, tableInputConfig);
    }

    /**
     * Rebuilds one cart product from a wire item, used by socketOrderToLocal. A known product
     * keeps its stored price unless the item has a specified price. An unknown one becomes a
     * placeholder, named as a table fee for the seat-fee uid or as a no-code product otherwise,
     * priced at the specified price or 0, with stock 1.
     */
    public static Product socketItemToProduct(SocketHangOrderItem socketHangOrderItem) {
        AppLog.i("77889XXXX socketHangOrderItem.n = " + socketHangOrderItem.getProductName());

        SdkProduct sdkProduct;
        List<SdkProduct> sdkProducts = ProductDao2.getInstance().listWhere("uid=?", new String[]{"" + socketHangOrderItem.getProductUid()});
        AppLog.i("sdkProducts.s = " + sdkProducts.size());
        if (sdkProducts.size() > 0) {
            sdkProduct = sdkProducts.get(0);
            BigDecimal specifiedPrice = socketHangOrderItem.getSpecifiedPrice();
            if (specifiedPrice != null) {
                sdkProduct.setSellPrice(specifiedPrice);
            }
        } else {
            sdkProduct = new SdkProduct(socketHangOrderItem.getProductUid());
            if (socketHangOrderItem.getProductUid() == 999912388869479999L) {
                sdkProduct.setName(ManagerApp.getInstance().getString(R.string.table_fee));
            } else {
                AppLog.i("socketHangOrderItem2Product = null");
                sdkProduct.setName(ManagerApp.getInstance().getString(R.string.no_code_product));
            }
            BigDecimal price = socketHangOrderItem.getSpecifiedPrice();
            if (price == null) {
                price = BigDecimal.ZERO;
            }
            sdkProduct.setSellPrice(price);
            sdkProduct.setBuyPrice(price);

            sdkProduct.setBarcode("");
            sdkProduct.setIsPoint(0);
            sdkProduct.setStock(BigDecimal.ONE);
        }
        AppLog.i("sdkProduct.n = " + sdkProduct.getName());
        Product product = new Product(sdkProduct, socketHangOrderItem.getQuantity());
        product.setUid(socketHangOrderItem.getUid());
        product.setRemarks(socketHangOrderItem.getRemark());
        product.setTags(toProductAttributes(socketHangOrderItem.getExistingRemarks()));
        // The sign of the wire discount picks the discount type and its absolute value is the
        // rate, so -15 becomes type 1 with rate 15.
        int type = socketHangOrderItem.getDiscount().signum() >= 0 ? 0 : 1;
        product.setManualDiacountType(type);
        BigDecimal dst = NumberUtil2.abs(socketHangOrderItem.getDiscount());
        product.setManualDiscount(dst);
        // Without a net amount the amount is price × quantity × rate / 100, with no attribute
        // values added: price 12, quantity 3 and rate 90 give 32.4, and rate 0 gives 0.
        if (socketHangOrderItem.getNetAmount() != null) {
            product.setAmount(socketHangOrderItem.getNetAmount());
        } else {
            BigDecimal amount = sdkProduct.getSellPrice().multiply(product.getQty()).multiply(dst).divide(NumberUtil2.HUNDRED);
            product.setAmount(amount);
        }
        product.setFlag(socketHangOrderItem.getFlag());
        product.setServingTime(socketHangOrderItem.getServingtime());
        product.setHangItemUid(socketHangOrderItem.getUid());
        // The item's order uid ties the product to its receipt, since distributeProducts and
        // updateHangReceiptGroup route products back to receipts by this value.
        product.setHangReceiptUid(socketHangOrderItem.getOrderUid());

        List<Long> guiderUids = socketHangOrderItem.getGuiderUids();
        if (CollectionUtil.isNotEmpty(guiderUids)) {
            List<SdkGuider> sdkGuiders = new ArrayList<>(guiderUids.size());
            for (Long gUid : guiderUids) {
                List<SdkGuider> gList = GuiderDao.getInstance().query("uid=?", new String[]{"" + gUid});
                sdkGuiders.addAll(gList);
            }
            product.setSdkGuiders(sdkGuiders);
        }

        product.setDisableMergeAndSplit(socketHangOrderItem.isDisableMergeAndSplit() ? 1 : 0);
        product.setGroupUid(socketHangOrderItem.getGroupUId());
        product.setGroupBatchUId(socketHangOrderItem.getGroupBatchUId());
        if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
            product.setTicketItemPackage(JsonUtil.getGson().fromJson(socketHangOrderItem.getPackage(), TicketItemPackage.class));
        }
        // The item's own manual-gift flag is taken first, then forced true for any item with a
        // gift parent.
        product.setManualGift(socketHangOrderItem.getManualGift());
        product.setGiftParentProductUid(socketHangOrderItem.getGiftParentProductUid());
        if (socketHangOrderItem.getGiftParentProductUid() != 0) {
            product.setManualGift(true);
        }
        return product;
    }

    /**
     * Hangs on the tables under the typed mark, or under the joined table names when none is
     * typed.
     */
    public static void hangTablesWithMark(String markNo, SellingData state, int peopleCount, List<SdkRestaurantTable> sdkRestaurantTables) {
        TableInputConfigVo tableInputConfig = new TableInputConfigVo.Builder().peopleCnt(peopleCount).print(true).build();
        String markName = TextUtils.isEmpty(markNo) ? joinTableNames(sdkRestaurantTables) : markNo;
        dispatchHang(markName, state, sdkRestaurantTables, tableInputConfig);
    }

    /**
     * Sets payFlag and paymentInfo on every receipt with that uid in any group, then writes the
     * same values to the database and returns what that update returns. The in-memory pass walks
     * only the group map, not AppState.hangReceipts.
     */
    public static int updatePayFlag(long hangOrderUid, String paymentInfo, int payFlag) {
        if (AppState.sameIdHangReceipts != null) {
            Iterator<List<HangReceipt>> iterator = AppState.sameIdHangReceipts.values().iterator();
            while (iterator.hasNext()) {
                List<HangReceipt> hList = iterator.next();
                for (HangReceipt hr : hList) {
                    if (hangOrderUid == hr.getUid()) {
                        hr.setPayFlag(payFlag);
                        hr.setPaymentInfo(paymentInfo);
                    }
                }
            }
        }
        return DbHelper.getInstance().updatePayFlag(hangOrderUid, paymentInfo, payFlag);
    }

    /**
     * Routes a hang by device role: role 0 keeps the order itself through saveHangOrder, roles 1
     * and 3 send a single-hang ticket to the host, and any other role does nothing.
     */
    public static void dispatchHang(String markNo, SellingData state, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfig) {
        int deviceRole = AppConfig.deviceRole;
        if (deviceRole == 0) {
            saveHangOrder(markNo, state, sdkRestaurantTables, tableInputConfig);
        } else if (deviceRole == 1 || deviceRole == 3) {
            AppLog.i("XXXXXXXX add hang host order 444");
            HangTicket hangTicket = buildHangTicket(HangJob.HANGACTION_SINGLE, markNo, state, sdkRestaurantTables, tableInputConfig, 0);
            HangJobSender.send(hangTicket);
        }
    }

    /**
     * Rewrites a receipt's stored items: the old rows are deleted first so a receipt saved again
     * gets no duplicate rows, then each product is inserted and the receipt row saved with the
     * given amount.
     */
    public static void saveHangReceipt(HangReceipt hangReceipt, List<Product> products, BigDecimal amount) {
        HangOrderItemDao.getInstance().deleteByReceipt(hangReceipt);
        for (Product product : products) {
            HangOrderItemDao.getInstance().insertItem(product);
        }
        DbHelper.getInstance().saveWithAmount(hangReceipt, amount);
    }

    /**
     * Combining and splitting go through HangJobSender to the host; device role 0 applies them itself.
     * A split carries the mark "0".
     */
    public static void combineTables(SellingData state, List<SdkRestaurantTable> selectedTables, TableInputConfigVo tableInputConfig) {
        // Joining the names also sorts selectedTables in place, so the tables below are in table
        // order.
        String mark = joinTableNames(selectedTables);
        // A till that is its own host (device role 0) keeps the order on the tables itself, as dispatchHang does.
        if (AppConfig.deviceRole == 0) {
            saveHangOrder(mark, state, selectedTables, tableInputConfig);
            return;
        }
        // Every role other than 0 sends a combine job, unlike dispatchHang, which sends only for
        // roles 1 and 3.
        HangTicket hangTicket = buildHangTicket(HangJob.HANGACTION_COMBINE, mark, state, selectedTables, tableInputConfig, 0);
        HangJobSender.send(hangTicket);
    }

    /**
     * Role 0 saves the split order itself; every other role sends it to the host as a split job.
     */
    public static void splitTables(SellingData state, List<SdkRestaurantTable> splitedTables, TableInputConfigVo tableInputConfig) {
        if (AppConfig.deviceRole == 0) {
            saveHangOrder("0", state, splitedTables, tableInputConfig);
            return;
        }
        HangTicket hangTicket = buildHangTicket(HangJob.HANGACTION_SPLIT, "0", state, splitedTables, tableInputConfig, 0);
        HangJobSender.send(hangTicket);
    }

    /**
     * Adds a new receipt to the till's own state: names it, links the current appointment, inserts
     * its row, registers it as a new group, updates the display of its tables, then appends it to
     * AppState.hangReceipts and writes the operate log. It neither prints nor uploads; callers
     * such as saveHangOrder do that afterwards.
     */
    public static void addHangReceiptToTables(HangReceipt hangReceipt) {
        AppLogger.getInstance().log("ManagerHangReceipt hangHangReceipt markNO = " + hangReceipt.getMarkNO());

        // The show name is settled before the row is inserted and before any printing, so both
        // carry it.
        assignShowName(hangReceipt);

        Appointment appointment = AppState.sellingManager.state.appointment;
        if (appointment != null) {
            hangReceipt.setAppointmentUid(appointment.getUid());
        }

        hangReceiptDao.insert(hangReceipt);

        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        int addCnt = hangReceipt.getCnt();
        String datetime = hangReceipt.getDatetime();

        // 一个桌子可对应多个挂单，一个挂单也可对应多张桌子，因此使用map的list来存储
        long sameId = hangReceipt.getSameId();


        // Deal with tables：检查桌台，如果有拼台餐，分辨是主桌还是副桌
        if (CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {

            // Any list already held under this sameId is replaced with a one-receipt list;
            // appending to an existing group goes through addHangReceipt instead.
            List<HangReceipt> receipts = new ArrayList<>();
            receipts.add(hangReceipt);
            AppState.sameIdHangReceipts.put(sameId, receipts);

            if (CollectionUtil.isNotEmpty(sdkRestaurantTables)) {
                //第一张的即为主桌
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);

                // 插入逻辑考虑，区分是否拼台
                List<Long> getSameIds = AppState.tableSameIds.get(sdkRestaurantTable.getUid());
                if (getSameIds == null) {
                    // 一张桌子也没有，首张，正常新插入
                    List<Long> newSameIds = new ArrayList<>();
                    newSameIds.add(sameId);
                    // All tables of the receipt share one list object, so a sameId later added
                    // through any of them shows on all of them.
                    for (SdkRestaurantTable sdkTable : sdkRestaurantTables) {
                        AppState.tableSameIds.put(sdkTable.getUid(), newSameIds);
                    }
                } else {
                    // Only the host table's list is extended; when that list is shared with the
                    // other tables (see above) they see the new sameId too.
                    getSameIds.add(sameId);
                }

                // Find target Area
                SdkRestaurantArea targetArea = null;
                for (SdkRestaurantArea sdkRestaurantArea : AppState.restaurantAreas) {
                    if (sdkRestaurantArea.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                        targetArea = sdkRestaurantArea;
                        break;
                    }
                }
                // If no area matches, the method ends here. The receipt is then not appended to
                // AppState.hangReceipts and no operate log is written.
                if (targetArea == null) {
                    return;
                }

                List<SdkRestaurantTable> targetAreaTables = targetArea.getSdkRestaurantTables();

                if (sdkRestaurantTables.size() == 1) {// 普通单桌台
                    for (SdkRestaurantTable table : targetAreaTables) {
                        if (table.getUid() == sdkRestaurantTable.getUid()) {
                            // 如果table已经存在，当前需要做的事情，增量数据。
                            final int orderingState = table.getShowState();

                            if (orderingState == 0) {// 该桌台之前无订单，设置为普通单桌台
                                table.setShowState(1);
                                table.setCnt(addCnt);
                                table.setAmount(hangReceipt.getAmount());
                                table.setDatetime(datetime);
                                // The table's own sameId field gets a fresh uid, not the receipt's
                                // sameId.
                                table.setSameId(NumberUtil2.generateUid());
                                table.setShowName(hangReceipt.getShowName());
                            } else if (orderingState == 1) {// 该桌台之前为普通单桌台，设置为拼台餐
                                // A table holding 2 people for 30 that takes a new order of 3
                                // people for 12 becomes shared with 5 people and 42.
                                table.setShowState(2);
                                table.setCnt(addCnt + table.getCnt());
                                table.setAmount(hangReceipt.getAmount().add(table.getAmount()));
                                table.setDatetime(datetime);
                                table.setSameId(NumberUtil2.generateUid());
                            } else if (orderingState == 2) {// 该桌台之前为拼台餐，设置为拼台餐
                                table.setCnt(addCnt + table.getCnt());
                                table.setAmount(hangReceipt.getAmount().add(table.getAmount()));
                                table.setDatetime(datetime);
                                table.setSameId(NumberUtil2.generateUid());
                            }
                            // Any other showState (such as 3 or 5) keeps its counts and only has
                            // its service state set.
                            table.setServiceState(2);
                            break;
                        }
                    }
                } else { // 桌台排列，主桌添加字样
                    // Combined tables: each area table on the receipt gets showState 3, adds the
                    // people count and takes the receipt amount as its amount, not a sum; the host
                    // is the receipt's first table.
                    for (SdkRestaurantTable tempTable : sdkRestaurantTables) {
                        for (SdkRestaurantTable table : targetAreaTables) {
                            if (table.getUid() == tempTable.getUid()) {
                                table.setShowState(3);
                                table.setCnt(table.getCnt() + addCnt);
                                table.setAmount(hangReceipt.getAmount());
                                table.setDatetime(datetime);
                                boolean isHost = sdkRestaurantTable.getUid() == table.getUid();
                                table.setIsHost(isHost);
                                table.setCombineMsg(isHost ? "" : sdkRestaurantTable.getName());
                                table.setServiceState(2);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // Reached only when the area was found, the shop has no areas, or the receipt has no
        // tables.
        AppState.hangReceipts.add(hangReceipt);

        OperateLogUtil.logHang(hangReceipt);
    }

    /**
     * Builds and adds a new order on this till from the selling state; splitHang uses it on role
     * 0. Every product gets a new hangItemUid, and the receipt a new sameId, so the order always
     * starts its own group. A logged-in cashier and a discount result must exist, as both are read
     * without a null check. Nothing is printed or uploaded.
     */
    public static void hangHostOrder(String markNo,SellingData state, int peopleCount, List<SdkRestaurantTable> sdkRestaurantTables) {
        List<Product> formatProducts = state.products;
        SdkCustomer sdkCustomer = state.sdkCustomer;

        List<Product> products = new ArrayList<>();
        long uid = NumberUtil2.generateUid();
        for (Product p : formatProducts) {
            p.setHangItemUid(NumberUtil2.generateUid());
            p.setHangReceiptUid(uid);
            products.add(p);
        }

        String datetime = DateUtil.getDateTimeStr();
        HangReceipt hangReceipt = new HangReceipt(uid, datetime, markNo, products, sdkCustomer, sdkRestaurantTables);
        hangReceipt.setAmount(state.amount);
        hangReceipt.setCnt(peopleCount);
        hangReceipt.setSameId(NumberUtil2.generateUid());
        hangReceipt.setSdkRestaurantTables(sdkRestaurantTables);
        hangReceipt.setCashierUid(AppState.cashierData.getLoginCashier().getUid());
        hangReceipt.setRemark(state.remark);
        hangReceipt.setSdkGuider(state.sdkGuider);

        hangReceipt.setTaxFee(state.discountResult.getTaxFee());
        hangReceipt.setServiceFee(state.discountResult.getServiceFee());
        hangReceipt.setCustomerRewardPoint(state.discountResult.getCustomerRewardPoint());
        hangReceipt.setShowName(state.showName);

        hangReceipt.setFlag(0);
        hangReceipt.setDiscount(state.discountRate);
        hangReceipt.setExpectedRule(state.expectedRule);

        if (state.sdkGuider != null && state.sdkGuider.getUid() != 0) {
            hangReceipt.setSaleGuiderList(GuiderConverter.toSaleGuiderList(state.sdkGuider));
        }

        addHangReceiptToTables(hangReceipt);
    }

    /**
     * Applies a wire order that replaces an existing one: stores its items and amount, updates the
     * products and amount of the receipt with the same uid inside its group, and updates the
     * display of its tables. tableSameIds is not changed here.
     */
    public static void applySocketHangOrder(SocketHangOrder socketHangOrder) {
        HangReceipt hangReceipt = socketOrderToReceipt(socketHangOrder, false);

        // save db
        HangOrderItemDao.getInstance().deleteByReceipt(hangReceipt);
        for (Product product : hangReceipt.getProducts()) {
            HangOrderItemDao.getInstance().insertItem(product);
        }
        DbHelper.getInstance().saveWithAmount(hangReceipt, hangReceipt.getAmount());

        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        int addCnt = hangReceipt.getCnt();
        String datetime = hangReceipt.getDatetime();

        long sameId = hangReceipt.getSameId();
        // Deal with tables：检查桌台，如果有拼台餐，分辨是主桌还是副桌

        if (CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {
            // 更新内存或者待插入的挂单详情
            List<HangReceipt> receipts = AppState.sameIdHangReceipts.get(sameId);
            // Only the receipt with the same uid is updated; if its group is missing, memory keeps
            // the old copy while the database holds the new one.
            if (CollectionUtil.isNotEmpty(receipts)) {
                for (HangReceipt receipt : receipts) {
                    if (receipt.getUid() == hangReceipt.getUid()) {
                        receipt.setProducts(hangReceipt.getProducts());
                        receipt.setAmount(hangReceipt.getAmount());
                    }
                }
            }

            if (CollectionUtil.isNotEmpty(sdkRestaurantTables)) {
                //第一张的即为主桌
                SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);

                // Find target Area
                SdkRestaurantArea targetArea = null;
                for (SdkRestaurantArea sdkRestaurantArea : AppState.restaurantAreas) {
                    if (sdkRestaurantArea.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                        targetArea = sdkRestaurantArea;
                        break;
                    }
                }
                if (targetArea == null) {
                    return;
                }

                List<SdkRestaurantTable> targetAreaTables = targetArea.getSdkRestaurantTables();

                // The table updates below are the same state transitions as in
                // addHangReceiptToTables.
                if (sdkRestaurantTables.size() == 1) {// 普通单桌台
                    for (SdkRestaurantTable table : targetAreaTables) {
                        if (table.getUid() == sdkRestaurantTable.getUid()) {
                            // 如果table已经存在，当前需要做的事情，增量数据。
                            final int ss = table.getShowState();

                            if (ss == 0) {// 该桌台之前无订单，设置为普通单桌台
                                table.setShowState(1);
                                table.setCnt(addCnt);
                                table.setAmount(hangReceipt.getAmount());
                                table.setDatetime(datetime);
                                table.setSameId(NumberUtil2.generateUid());
                                table.setShowName(hangReceipt.getShowName());
                            } else if (ss == 1) {// 该桌台之前为普通单桌台，设置为拼台餐
                                table.setShowState(2);
                                table.setCnt(addCnt + table.getCnt());
                                table.setAmount(hangReceipt.getAmount().add(table.getAmount()));
                                table.setDatetime(datetime);
                                table.setSameId(NumberUtil2.generateUid());
                            } else if (ss == 2) {// 该桌台之前为拼台餐，设置为拼台餐
                                table.setCnt(addCnt + table.getCnt());
                                table.setAmount(hangReceipt.getAmount().add(table.getAmount()));
                                table.setDatetime(datetime);
                                table.setSameId(NumberUtil2.generateUid());
                            }
                            table.setServiceState(2);
                            break;
                        }
                    }
                } else { // 桌台排列，主桌添加字样
                    for (SdkRestaurantTable tempTable : sdkRestaurantTables) {
                        for (SdkRestaurantTable table : targetAreaTables) {
                            if (table.getUid() == tempTable.getUid()) {
                                table.setShowState(3);
                                table.setCnt(table.getCnt() + addCnt);
                                table.setAmount(hangReceipt.getAmount());
                                table.setDatetime(datetime);
                                boolean isHost = sdkRestaurantTable.getUid() == table.getUid();
                                table.setIsHost(isHost);
                                table.setCombineMsg(isHost ? "" : sdkRestaurantTable.getName());
                                table.setServiceState(2);
                                break;
                            }
                        }
                    }
                }
            }
        }

        AppState.hangReceipts.add(hangReceipt);
    }

    /**
     * Turns a local receipt into the wire order sent between tills. Each product becomes an item
     * carrying its signed manual discount, its own hangItemUid, price, tax, group and package
     * data; the order carries the receipt's uid, sameId, tables, people count, show name and
     * payment fields. Expected promotions are the receipt's own, or are built from the items when
     * it has none.
     */
    public static SocketHangOrder receiptToSocketOrder(HangReceipt hangReceipt, int versionType) {
        SdkCustomer sdkCustomer = hangReceipt.getSdkCustomer();

        // The customer's discount rate: the category's when the customer has a category with a
        // non-zero uid, otherwise the customer's own; 100 when there is no customer.
        BigDecimal dst = new BigDecimal(100);
        if (sdkCustomer != null) {
            SdkCustomerCategory category = sdkCustomer.getSdkCustomerCategory();
            if (category != null && category.getUid() != 0) {
                dst = category.getDiscount();
            } else {
                dst = sdkCustomer.getDiscount();
            }
        }

        List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();

        long orderUid = hangReceipt.getUid();

        List<Product> products = hangReceipt.getProducts();
        BigDecimal cardAmount = BigDecimal.ZERO;
        List<BasketItem> expectBasketItems = new ArrayList<>();
        for (Product product : products) {
            SdkProduct sdkProduct = product.getSdkProduct();

            AppLog.i("999000 dst = " + product.getManualDiscount());

            List<SdkProductAttribute4Hang> existingRemarks = new ArrayList<>();
            if (product.getTags() != null && product.getTags().size() > 0) {
                for (SdkProductAttribute sdkProductAttribute : product.getTags()) {
                    existingRemarks.add(new SdkProductAttribute4Hang(sdkProductAttribute));
                }
            }

            List<Long> guiderUids = new ArrayList<>();
            List<SdkGuider> sdkGuiders = product.getSdkGuiders();
            if (CollectionUtil.isNotEmpty(sdkGuiders)) {
                for (SdkGuider guider : sdkGuiders) {
                    guiderUids.add(guider.getUid());
                }
            }
            // The receipt-level guider is added to each item's guider uids unless one with the
            // same uid is already there.
            SdkGuider globalGuider = hangReceipt.getSdkGuider();
            if (globalGuider != null && !guiderUids.contains(globalGuider.getUid())) {
                guiderUids.add(globalGuider.getUid());
            }

            boolean manualGift = product.isManualGift();

            // Type 0 sends the rate as is and type 1 negates it, the reverse of the decoding in
            // socketOrderToReceipt; the constructor gets a generated uid, which setUid below
            // replaces with the product's hangItemUid.
            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(product.getManualDiacountType() == 0 ? product.getManualDiscount() : product.getManualDiscount().negate(), dst, product
                    .getAmount(), null, orderUid, sdkProduct.getBuyPrice(), sdkProduct
                    .getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(),
                    sdkProduct.getSellPrice(), sdkProduct.getUid(), product.getPromotionUid(), product.getQty(), NumberUtil2.generateUid(), product.getRemarks(), existingRemarks, 0, null, guiderUids, manualGift);
            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            // A cart product has no hang flag yet (null): the item keeps flag 0.
            if (product.getFlag() != null) {
                socketHangOrderItem.setFlag(product.getFlag());
            }
            socketHangOrderItem.setServingtime(product.getServingTime());
            socketHangOrderItem.setUid(product.getHangItemUid());
            socketHangOrderItem.setTaxFee(product.getTaxFee());
            socketHangOrderItem.setGroupUId(product.getGroupUid());
            socketHangOrderItem.setGroupBatchUId(product.getGroupBatchUId());
            if (product.getTicketItemPackage() != null) {
                socketHangOrderItem.setPackage(JsonUtil.getGson().toJson(product.getTicketItemPackage()));
            }
            socketHangOrderItem.setPromotionalPrice(product.getDiscountedSellPrice());
            socketHangOrderItem.setGiftParentProductUid(product.getGiftParentProductUid());

            socketHangOrderItems.add(socketHangOrderItem);

            // Basket items are only needed when the receipt has no expected promotions of its own.
            if (CollectionUtil.isEmpty(hangReceipt.getExpectPromotions())) {
                BasketItem basketItem = PromotionEngine.toBasketItem(product, sdkCustomer);
                if (basketItem != null) {
                    expectBasketItems.add(basketItem);
                }
            }
        }

        BigDecimal amount = cardAmount.add(hangReceipt.getAmount());
        Integer flag = hangReceipt.getFlag();
        // Only flag 5 is sent as such; any other flag goes out as 0.
        if (flag != 5) {
            flag = 0;
        }

        SocketHangOrder socketHangOrder = new SocketHangOrder(hangReceipt.getCashierUid(), hangReceipt.getDatetime(), hangReceipt.getDiscount(), null, socketHangOrderItems,
                0, null, null, amount, null, 0, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0,
                0, 0, hangReceipt.getMarkNO(), orderUid, sdkCustomer, hangReceipt.getSdkRestaurantTables(), hangReceipt.getCnt(),
                hangReceipt.getSameId(), flag, null);
        socketHangOrder.setRemark(hangReceipt.getRemark());
        // The push client id of this device and the fixed edition string identify the sender to
        // the receiving till.
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        socketHangOrder.setTaxFee(hangReceipt.getTaxFee());
        socketHangOrder.setServiceFee(hangReceipt.getServiceFee());
        socketHangOrder.setWebOrderNo(hangReceipt.getWebOrderNo());
        socketHangOrder.setShowName(hangReceipt.getShowName());
        socketHangOrder.setPayFlag(hangReceipt.getPayFlag());
        socketHangOrder.setPaymentInfo(hangReceipt.getPaymentInfo());
        socketHangOrder.setSelfServiceOrderId(hangReceipt.getSelfServiceOrderId());
        socketHangOrder.setSelfServiceOrderNo(hangReceipt.getSelfOrderNo());

        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        // Without tables an area with uid 0 is sent.
        if (sdkRestaurantTables == null || sdkRestaurantTables.size() == 0) {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0));
        } else {
            SdkRestaurantArea sdkRestaurantArea = new SdkRestaurantArea(0);
            for (SdkRestaurantArea temp : AppState.restaurantAreas) {
                if (temp.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
                    sdkRestaurantArea = temp;
                    break;
                }
            }

            // A fresh area carrying only name and uid is sent; an area not found among the loaded
            // ones goes out with uid 0 and no name.
            SdkRestaurantArea sdkRestaurantArea1 = new SdkRestaurantArea(0);
            if (sdkRestaurantArea.getUid() != 0) {
                sdkRestaurantArea1.setName(sdkRestaurantArea.getName());
                sdkRestaurantArea1.setUid(sdkRestaurantArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(sdkRestaurantArea1);
        }


        if (CollectionUtil.isNotEmpty(hangReceipt.getExpectPromotions())) {
            socketHangOrder.setExpectPromotions(hangReceipt.getExpectPromotions());
        } else if (expectBasketItems.size() > 0) {
            List<ComboPackageGroup> comboGroups = AppState.sellingManager.buildComboGroups(expectBasketItems);
            socketHangOrder.setExpectPromotions(comboGroups);
        }

        socketHangOrder.setSaleGuiderList(hangReceipt.getSaleGuiderList());

        return socketHangOrder;
    }


    /**
     * Converts each receipt and, when there are two or more, sorts them: numbered mode by mark
     * text then datetime text, table mode by datetime text only. Comparison is plain string order,
     * so marks A10 and A2 sort A10 first.
     */
    private static List<SocketHangOrder> toSocketOrders(List<HangReceipt> receipts, final int versionType) {
        List<SocketHangOrder> socketHangOrders = new ArrayList<>();

        for (HangReceipt receipt : receipts) {
            SocketHangOrder socketHangOrder = receiptToSocketOrder(receipt, versionType);
            socketHangOrders.add(socketHangOrder);
        }

        if (socketHangOrders.size() > 1) {
            //按照时间排序，老的在前面
            Collections.sort(socketHangOrders, new Comparator<SocketHangOrder>() {
                @Override
                public int compare(SocketHangOrder o1, SocketHangOrder o2) {
                    if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
                        int v = o1.getMarkNO().compareTo(o2.getMarkNO());
                        if (v == 0) {
                            return o1.getDatetime().compareTo(o2
                                    .getDatetime());
                        }
                        return v;
                    } else {
                        return o1.getDatetime().compareTo(o2.getDatetime());
                    }
                }
            });
        }

        return socketHangOrders;
    }

    /**
     * Puts a self-service order on the tables. With an existing receipt the order is appended to
     * it through hangReceiptLocally with kitchen printing, and a HangEvent of type 2 with that
     * sameId is posted; otherwise it is hung as a new order on the state's tables and a type 0
     * event is posted.
     */
    public static void hangSelfOrder(SellingData state, HangReceipt hangReceipt, TableInputConfigVo tableInputConfig) {
        if (hangReceipt != null) {
            hangReceiptLocally(hangReceipt, state, true);
            HangEvent hangEvent = new HangEvent();
            hangEvent.setType(2);
            hangEvent.setResult(112233);
            hangEvent.setSameId(hangReceipt.getSameId());
            BusProvider.getInstance().post(hangEvent);
            // The log reads the first table of the receipt, so a receipt appended to here must
            // have tables.
            AppLogger.getInstance().logWarn("自助单追加，原挂单的桌台Uid=",
                    hangReceipt.getSdkRestaurantTables().get(0).getUid(),
                    ", 支付状态=", hangReceipt.getPayFlag());
        } else {
            hangTables(state, state.restaurantTables, tableInputConfig);
            HangEvent hangEvent = new HangEvent();
            hangEvent.setType(0);
            hangEvent.setResult(112233);
            BusProvider.getInstance().post(hangEvent);
        }
    }

    /**
     * Builds the HangTicket a client sends to the host: a wire order with a new order uid, a new
     * sameId and new item uids, made from the selling state. It adds a seat-fee line to
     * state.products and state.amount when the order is not self-service, has tables and has no
     * seat-fee line yet, so calling it twice adds the fee once. People count and wait flag come
     * from tableInputConfig; wait gives flag 5.
     */
    private static HangTicket buildHangTicket(int hangAction, String markNo, SellingData state, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfig, long originalOrderUid) {
        List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();
        long uid = NumberUtil2.generateUid();

        BigDecimal dst = new BigDecimal(100);
        SdkCustomer sdkCustomer = state.sdkCustomer;
        if (sdkCustomer != null) {
            SdkCustomerCategory category = sdkCustomer.getSdkCustomerCategory();
            if (category != null && category.getUid() != 0) {
                dst = category.getDiscount();
            } else {
                dst = state.sdkCustomer.getDiscount();
            }
        }

        // With 3 guests and a fee of 5 a line of quantity 3 and amount 15 is added, and a state
        // amount of 100 becomes 115; createSeatFeeProduct returns null, adding nothing, when the
        // switches are off or the fee or count is not positive.
        if (!tableInputConfig.isSelfOrder() && CollectionUtil.isNotEmpty(sdkRestaurantTables) && findSeatFeeProduct(state.products) == null) {
            Product seatFeeProduct = createSeatFeeProduct(sdkRestaurantTables.get(0), tableInputConfig.getPeopleCnt(), tableInputConfig.getSeatFee());
            if (seatFeeProduct != null) {
                state.products.add(seatFeeProduct);
                state.amount = state.amount.add(seatFeeProduct.getAmount());
            }
        }

        List<BasketItem> expectBasketItems = new ArrayList<>();
        for (Product p : state.products) {
            SdkProduct sdkProduct = p.getSdkProduct();
            AppLog.i("999000 dst = " + p.getManualDiscount());

            List<SdkProductAttribute4Hang> existingRemarks = new ArrayList<>();
            if (p.getTags() != null && p.getTags().size() > 0) {
                for (SdkProductAttribute sdkProductAttribute : p.getTags()) {
                    existingRemarks.add(new SdkProductAttribute4Hang(sdkProductAttribute));
                }
            }

            List<Long> guiderUids = new ArrayList<>();
            List<SdkGuider> sdkGuiders = p.getSdkGuiders();
            if (CollectionUtil.isNotEmpty(sdkGuiders)) {
                for (SdkGuider guider : sdkGuiders) {
                    guiderUids.add(guider.getUid());
                }
            }
            SdkGuider globalGuider = state.sdkGuider;
            if (globalGuider != null && !guiderUids.contains(globalGuider.getUid())) {
                guiderUids.add(state.sdkGuider.getUid());
            }

            boolean manualGift = p.isManualGift();

            // Items here keep the generated uid as their item uid rather than the product's
            // hangItemUid.
            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(p.getManualDiacountType() == 0 ? p.getManualDiscount() : p.getManualDiscount().negate(), dst, p.getAmount(), null, uid,
                    sdkProduct.getBuyPrice(), sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(),
                    sdkProduct.getSellPrice(), sdkProduct.getUid(), p.getPromotionUid(), p.getQty(), NumberUtil2.generateUid(), p.getRemarks(), existingRemarks, 0, null, guiderUids, manualGift);
            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            socketHangOrderItem.setTaxFee(p.getTaxFee());
            socketHangOrderItem.setGroupUId(p.getGroupUid());
            socketHangOrderItem.setGroupBatchUId(p.getGroupBatchUId());
            if (p.getTicketItemPackage() != null) {
                socketHangOrderItem.setPackage(JsonUtil.getGson().toJson(p.getTicketItemPackage()));
            }
            socketHangOrderItem.setPromotionalPrice(p.getDiscountedSellPrice());
            socketHangOrderItems.add(socketHangOrderItem);

            // Every product is offered to the promotion builder, since a new order has no expected
            // promotions yet.
            BasketItem basketItem = PromotionEngine.toBasketItem(p, state.sdkCustomer);
            if (basketItem != null) {
                expectBasketItems.add(basketItem);
            }
        }

        SocketHangOrder socketHangOrder = new SocketHangOrder(AppState.cashierData.getLoginCashier().getUid(), DateUtil.getDateTimeStr(), state.discountRate, null, socketHangOrderItems,
                0, null, null, state.amount, null, 0L, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0,
                0, 0, markNo, uid, state.sdkCustomer, sdkRestaurantTables, tableInputConfig.getPeopleCnt(),
                NumberUtil2.generateUid(), tableInputConfig.isWait() ? 5 : 0, null);
        socketHangOrder.setRemark(state.remark);
        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        if (state.discountResult != null) {
            socketHangOrder.setTaxFee(state.discountResult.getTaxFee());
            socketHangOrder.setServiceFee(state.discountResult.getServiceFee());
        }
        socketHangOrder.setShowName(state.showName);

        SdkGuider guider = state.sdkGuider;
        if (guider != null && guider.getUid() != 0) {
            socketHangOrder.setSaleGuiderList(GuiderConverter.toSaleGuiderList(state.sdkGuider));
        }

        if (sdkRestaurantTables != null && sdkRestaurantTables.size() != 0) {
            SdkRestaurantArea sdkRestaurantArea = null;
            for (SdkRestaurantArea temp : AppState.restaurantAreas) {
                if (temp.getUid() == sdkRestaurantTables.get(0).getRestaurantAreaUid()) {
                    sdkRestaurantArea = temp;
                    break;
                }
            }

            SdkRestaurantArea sdkRestaurantArea1 = new SdkRestaurantArea(0L);
            if (sdkRestaurantArea != null && sdkRestaurantArea.getUid() != 0) {
                sdkRestaurantArea1.setName(sdkRestaurantArea.getName());
                sdkRestaurantArea1.setUid(sdkRestaurantArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(sdkRestaurantArea1);
        } else {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0L));
        }

        if (expectBasketItems.size() > 0) {
            socketHangOrder.setExpectPromotions(AppState.sellingManager.buildComboGroups(expectBasketItems));
        }

        HangTicket hangTicket = new HangTicket();
        // Type 0 with the given action; the mark travels both on the ticket and inside the order.
        hangTicket.setAccount(AppState.valririoAccount.getAccount());
        hangTicket.setType(0);
        hangTicket.setHangAction(hangAction);
        hangTicket.setMarkNO(markNo);
        // originalOrderUid is non-zero only for splitHang; the other builders pass 0.
        socketHangOrder.setOriginalOrderUid(originalOrderUid);
        hangTicket.setSdkSocketOrder(socketHangOrder);
        return hangTicket;
    }

    /**
     * Splits the state's products off an existing order into a new one. Role 0 does both steps
     * itself; any other role sends a split job with splitAction set, which the host applies
     * without printing (see onSocketHangOrder).
     */
    public static void splitHang(String markNo, SellingData state, int peopleCount, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfig, long originalOrderUid) {
        if (AppConfig.deviceRole == 0) {
            // The split items leave the original order first: hangHostOrder gives them new uids.
            List<Long> splitItemUids = new ArrayList<>();
            for (Product product : state.products) {
                splitItemUids.add(product.getHangItemUid());
            }
            // Does nothing when no receipt has that uid; otherwise it also redraws the tables.
            removeHangItems(originalOrderUid, splitItemUids);
            hangHostOrder(markNo, state, peopleCount, sdkRestaurantTables);
        } else {
            HangJob hangJob = buildHangTicket(HangJob.HANGACTION_SPLIT, markNo, state, sdkRestaurantTables, tableInputConfig, originalOrderUid);
            hangJob.setSplitAction(true);
            HangJobSender.send(hangJob);
        }
    }

    /**
     * Hangs the selling state as a new order on this till: people count, tables and an optional
     * seat-fee line go into the state, then the receipt is built with new uid and sameId, added to
     * the table state, printed, uploaded and its items synced. The wait flag becomes keepCnt,
     * which gives flag 5 and status 10.
     */
    public static void saveHangOrder(String markNo, SellingData state, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfig) {
        state.peopleCnt = tableInputConfig.getPeopleCnt();
        if (CollectionUtil.isNotEmpty(sdkRestaurantTables)) {
            state.restaurantTables = sdkRestaurantTables;
            if (!tableInputConfig.isSelfOrder() && findSeatFeeProduct(state.products) == null) {
                Product seatFeeProduct = createSeatFeeProduct(sdkRestaurantTables.get(0), tableInputConfig.getPeopleCnt(), tableInputConfig.getSeatFee());
                if (seatFeeProduct != null) {
                    state.products.add(seatFeeProduct);
                    state.amount = state.amount.add(seatFeeProduct.getAmount());
                }
            }
        }

        HangReceipt hangReceipt = createHangReceipt(NumberUtil2.generateUid(), NumberUtil2.generateUid(), state, markNo, tableInputConfig.isWait(), null);
        addHangReceiptToTables(hangReceipt);
        // Kitchen printing follows the config's print flag; receipt and table printing are
        // requested and then filtered by status and settings inside printHangReceipt.
        printHangReceipt(hangReceipt, null, false, false, tableInputConfig.isPrint(), true, true);
        HangOrderApi.uploadHangReceipt(hangReceipt, "ManagerHangReceipt-saveHangOrder");
        // Self-service orders skip the item sync.
        if (TextUtils.isEmpty(hangReceipt.getSelfServiceOrderId())) {
            HangSyncHelper.syncHangItems("" + hangReceipt.getSameId(), "" + hangReceipt.getUid(), 0, 100, hangReceipt.getProducts());
        }
    }

    /**
     * Host side of a client's hang: converts the order, adds it as a new group, prints it as a
     * client order unless it is a split, and uploads it.
     */
    public static void onSocketHangOrder(SocketHangOrder socketHangOrder, boolean isSplit) {
        AppLogger.getInstance().log("hangeSocketReceipt splitAction = " + isSplit);

        // 加入压台行列
        HangReceipt hangReceipt = socketOrderToReceipt(socketHangOrder, false);
        addHangReceiptToTables(hangReceipt);

        // 打印挂单逻辑
        if (!isSplit) {
            printHang(hangReceipt, false, true);
        }

        HangOrderApi.uploadHangReceipt(hangReceipt, "ManagerHangReceipt-saveHangOrder");
    }

    /**
     * The host till's side of HangJobSender: a client's hang job (3001) opens its order on the tables (a split one
     * unprinted), an item change (3002) takes the items of quantity 0 off the orders they name (an order left with no
     * items goes). The answer is the hung
     * orders as they now stand (table mode when the shop has areas); a job refused keeps nothing.
     */
    public static SocketHangReceiptRespond applyHangJob(int actionType, String json) {
        try {
            return applyHangJobOrThrow(actionType, json);
        } catch (RuntimeException e) {
            // a job that can't be read or applied is answered as failed
            SocketHangReceiptRespond failed = new SocketHangReceiptRespond();
            // The exception message may be null; String.valueOf turns it into the text null.
            failed.setStatus("fail");
            failed.setMessage(String.valueOf(e.getMessage()));
            return failed;
        }
    }

    /**
     * Dispatches on action type: ACTION_HANG_JOB carries a HangTicket, anything else is read as a
     * HangItemChange.
     */
    private static SocketHangReceiptRespond applyHangJobOrThrow(int actionType, String json) {
        if (actionType == HangJobSender.ACTION_HANG_JOB) {
            HangTicket hangTicket = gson.fromJson(json, HangTicket.class);
            // the order is put as the answer puts it before it is kept, so a job that can't be answered stores nothing
            receiptToSocketOrder(socketOrderToReceipt(gson.fromJson(json, HangTicket.class).getSdkSocketOrder(), false), HangJob.VERSIONTYPE_PAIHAO);
            onSocketHangOrder(hangTicket.getSdkSocketOrder(), hangTicket.isSplitAction());
        } else {
            HangItemChange itemChange = gson.fromJson(json, HangItemChange.class);
            for (SocketHangItemChange change : itemChange.getSocketHangItemChanges()) {
                // Only a quantity equal to zero by value (0 or 0.00) removes the item; other
                // quantities and null are ignored.
                if (change.getQuantity() != null && change.getQuantity().signum() == 0) {
                    removeHangItems(change.getHangOrderUid(), Collections.singletonList(change.getHangOrderItemUid()));
                }
            }
        }
        // The answer uses table mode whenever this till has areas loaded, whatever mode the client
        // works in.
        return buildHangRespond(CollectionUtil.isNotEmpty(AppState.restaurantAreas) ? HangJob.VERSIONTYPE_TABLE : HangJob.VERSIONTYPE_PAIHAO);
    }

    /**
     * Takes the given items off the hung order with that uid (rows and amount) and redraws the tables.
     */
    private static void removeHangItems(long hangOrderUid, List<Long> itemUids) {
        // Only the first receipt with that uid is processed and the method returns right after it,
        // so a uid with no receipt changes nothing and skips the redraw.
        for (HangReceipt receipt : AppState.hangReceipts) {
            if (receipt.getUid() != hangOrderUid) {
                continue;
            }
            Iterator<Product> iterator = receipt.getProducts().iterator();
            while (iterator.hasNext()) {
                Product product = iterator.next();
                if (itemUids.contains(product.getHangItemUid())) {
                    iterator.remove();
                    HangOrderItemDao.getInstance().deleteItem(receipt, product);
                    // The removed product's amount comes off the receipt: a receipt of 50 losing
                    // an item of 12 keeps 38, which is stored right after the loop.
                    receipt.setAmount(receipt.getAmount().subtract(product.getAmount()));
                }
            }
            hangReceiptDao.updateAmount(receipt);
            // an order left with no items is removed, as flushPendingHangs removes a paid one
            if (receipt.getProducts().isEmpty()) {
                // a numbered order (no tables) holds no table to release, in a shop with areas too: its group goes
                if (ClickGuard.isEmpty(AppState.restaurantAreas) || ClickGuard.isEmpty(receipt.getSdkRestaurantTables())) {
                    removeHangReceipts(Collections.singletonList(receipt), false);
                    AppState.sameIdHangReceipts.remove(receipt.getSameId());
                } else {
                    // With tables, the group logic takes the receipt out of its group, reprices
                    // the rest and updates the tables; the receipt is then dropped from the flat
                    // list as well.
                    updateHangReceiptGroup(receipt, false, true);
                    AppState.hangReceipts.remove(receipt);
                }
            }
            refreshTableStates();
            return;
        }
    }

    /**
     * Builds a success answer holding every hung order: numbered mode sends the flat list sorted
     * by mark then datetime, table mode the group map converted per group plus the table map
     * itself, the same object as AppState.tableSameIds.
     */
    public static SocketHangReceiptRespond buildHangRespond(int versionType) {
        SocketHangReceiptRespond socketHangReceiptRespond = new SocketHangReceiptRespond();
        socketHangReceiptRespond.setAccount(AppState.valririoAccount.getAccount());
        socketHangReceiptRespond.setStatus("success");
        socketHangReceiptRespond.setType(1);
        socketHangReceiptRespond.setMessage("success");
        socketHangReceiptRespond.setVersionType(versionType);

        if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
            List<SocketHangOrder> socketHangOrders = toSocketOrders(AppState.hangReceipts, HangJob.VERSIONTYPE_PAIHAO);

            socketHangReceiptRespond.setSocketHangOrders(socketHangOrders);
            socketHangReceiptRespond.setSameIdMap(null);
            socketHangReceiptRespond.setTableUidMap(null);
        } else {
            socketHangReceiptRespond.setSocketHangOrders(null);
            socketHangReceiptRespond.setSameIdMap(toSocketOrderMap(AppState.sameIdHangReceipts));
            socketHangReceiptRespond.setTableUidMap(AppState.tableSameIds);
        }
        return socketHangReceiptRespond;
    }

    /**
     * Installs a host's answer as this till's state. Numbered mode rebuilds AppState.hangReceipts
     * and sorts it in the receipt's natural order; table mode replaces both maps with what was
     * received and redraws the tables, leaving AppState.hangReceipts as it was.
     */
    public static void applyHangRespond(SocketHangReceiptRespond socketHangReceiptRespond) {
        int versionType = socketHangReceiptRespond.getVersionType();
        if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
            List<SocketHangOrder> socketHangOrders = socketHangReceiptRespond.getSocketHangOrders();
            List<HangReceipt> hangReceipts = new LinkedList<>();

            if (socketHangOrders != null && socketHangOrders.size() > 0) {
                for (SocketHangOrder socketHangOrder : socketHangOrders) {
                    AppLog.i("XXXXX socketHangOrder.markNO = " + socketHangOrder.getMarkNO());
                    HangReceipt net2Local = socketOrderToLocal(socketHangOrder);
                    if (net2Local == null) {
                        AppLog.i("net2Local == null");
                        continue;
                    }

                    hangReceipts.add(net2Local);
                }
            }
            Collections.sort(hangReceipts);
            AppState.hangReceipts = hangReceipts;
        } else {
            Map<Long, List<Long>> tempSameIds = socketHangReceiptRespond.getTableUidMap();
            AppState.tableSameIds = tempSameIds;

            Map<Long, List<HangReceipt>> hangReceiptMap = toLocalReceiptMap(socketHangReceiptRespond.getSameIdMap());
            AppState.sameIdHangReceipts = hangReceiptMap;
            refreshTableStates();
        }
    }

    /**
     * Appends a receipt to an existing group (by sameId) and reprices the whole group. In table
     * mode every product of the group is gathered, the group's expected promotions are rebuilt
     * from its receipts, PromotionEngine runs over them (mode 2 when isOnline, else 1) and
     * distributeProducts writes the priced items back per receipt, after which the tables' amounts
     * are set. In numbered mode only the row insert and the list append happen.
     */
    private static void addHangReceipt(HangReceipt buildReceipt, boolean isOnline) {
        AppLogger.getInstance().logInfo("ManagerHangReceipt addHangReceipt isOnline = " + isOnline + "，" + buildReceipt.toString());
        SdkCustomer sdkCustomer = buildReceipt.getSdkCustomer();
        hangReceiptDao.insert(buildReceipt);
        if (CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {
            // A sameId without a group starts a new one holding only this receipt.
            List<HangReceipt> oldHangReceipts = AppState.sameIdHangReceipts.get(buildReceipt.getSameId());
            if (oldHangReceipts == null) {
                oldHangReceipts = new ArrayList<>();
                oldHangReceipts.add(buildReceipt);
                AppState.sameIdHangReceipts.put(buildReceipt.getSameId(), oldHangReceipts);
            } else {
                oldHangReceipts.add(buildReceipt);
            }
            List<Product> refreshProducts = new LinkedList<>();
            // Reset so addExpectPromotions collects only this group's combo groups.
            AppState.sellingManager.state.expectPromotions = new ArrayList<>(1);
            for (HangReceipt hangReceipt : oldHangReceipts) {
                List<Product> products = hangReceipt.getProducts();
                for (Product product : products) {
                    // Products are stamped with their receipt's uid so distributeProducts can
                    // route each priced item back.
                    product.setHangReceiptUid(hangReceipt.getUid());
                }
                refreshProducts.addAll(products);

                // The first customer found among the group's receipts prices the group when the
                // new receipt has none.
                if (sdkCustomer == null && hangReceipt.getSdkCustomer() != null) {
                    sdkCustomer = hangReceipt.getSdkCustomer();
                }
                addExpectPromotions(hangReceipt);
            }

            int calcMode = 1;
            if (isOnline) {
                calcMode = 2;
            }
            PromotionEngine promotionEngine = PromotionEngine.getInstance(calcMode);
            SellingManager.setCurrentCustomerDiscount(sdkCustomer);
            DiscountResult discountResult = promotionEngine.calculate(refreshProducts, sdkCustomer, false);
            PromotionResult refreshedPromotionResult = buildPromotionResult(discountResult, refreshProducts);
            AppLog.i("refreshPromotionResults amount = " + refreshedPromotionResult.getAmount());

            distributeProducts(oldHangReceipts, null, refreshedPromotionResult);

            AppState.sameIdHangReceipts.put(buildReceipt.getSameId(), oldHangReceipts);

            StringBuffer logBuffer = new StringBuffer(128);
            // Receipts left without items after repricing are named in the operate log, with a
            // host or extension prefix chosen by device role.
            for (HangReceipt hReceipt : oldHangReceipts) {
                if (CollectionUtil.isEmpty(hReceipt.getProducts())) {
                    logBuffer.append(hReceipt.getUid()).append(',');
                }
            }

            if (logBuffer.length() > 0) {
                logBuffer.deleteCharAt(logBuffer.length() - 1);
                if (AppConfig.deviceRole == 0) {
                    logBuffer.insert(0, "主机结束追加挂单[");
                } else {
                    logBuffer.insert(0, "分机结束追加挂单[");
                }
                OperateLogUtil.logOperation(logBuffer.append("]单据商品为空").toString(), "3001", null, "");
            }


            // Deal with tables：检查桌台，如果有拼台餐，分辨是主桌还是副桌
            List<SdkRestaurantTable> sdkRestaurantTables = buildReceipt.getSdkRestaurantTables();

            // The new receipt must have tables; its first table is the host whose area and sameIds
            // are read.
            SdkRestaurantTable sdkRestaurantTable = sdkRestaurantTables.get(0);
            SdkRestaurantArea targetArea = null;
            for (SdkRestaurantArea sdkRestaurantArea : AppState.restaurantAreas) {
                if (sdkRestaurantArea.getUid() == sdkRestaurantTable.getRestaurantAreaUid()) {
                    targetArea = sdkRestaurantArea;
                    break;
                }
            }
            if (targetArea == null) {
                return;
            }

            // The host table must already be in tableSameIds, and every one of its groups in
            // sameIdHangReceipts.
            List<Long> sameIds = AppState.tableSameIds.get(sdkRestaurantTable.getUid());
            // Table amount is the repriced group total plus the amounts of the table's other
            // groups: a group repriced to 80 sharing a table with a group of 20 shows 100.
            BigDecimal setAmount = refreshedPromotionResult.getAmount().add(BigDecimal.ZERO);
            for (long sameId : sameIds) {
                List<HangReceipt> hangReceipts = AppState.sameIdHangReceipts.get(sameId);
                for (HangReceipt hangReceipt : hangReceipts) {
                    if (hangReceipt.getSameId() != buildReceipt.getSameId()) {
                        setAmount = setAmount.add(hangReceipt.getAmount());
                    }
                }
            }

            List<SdkRestaurantTable> targetAreaTables = targetArea.getSdkRestaurantTables();
            if (sdkRestaurantTables.size() == 1) {// 普通单桌台
                for (SdkRestaurantTable table : targetAreaTables) {
                    if (table.getUid() == sdkRestaurantTable.getUid()) {
                        table.setAmount(setAmount);
                        AppLog.i("sdkRestaurantTable.setAmount = " + setAmount);
                        break;
                    }
                }
            } else {// 桌台排列
                for (SdkRestaurantTable tempTable : sdkRestaurantTables) {
                    for (SdkRestaurantTable table : targetAreaTables) {
                        if (table.getUid() == tempTable.getUid()) {
                            table.setAmount(setAmount);
                            AppLog.i("areaTable.setAmount = " + setAmount);
                            break;
                        }
                    }
                }
            }
            refreshProducts.clear();
        }

        AppState.hangReceipts.add(buildReceipt);
    }

    /**
     * Builds a kitchen order from a ticket and, when jobAdded, queues it on the printer with uid
     * index. Items come from products when that list is non-empty, else from ticket items.
     * orderState -164131 and -164132 print quantity 0, and -164133 prints the drop from the old
     * quantity; the state is then mapped for the kitchen order. index also picks the printer whose
     * material switch decides whether recipe materials are listed.
     */
    public static KitchenOrder buildKitchenOrder(Ticket ticket, List<Product> products, List<SdkTicketItem> sdkTicketItems, long index, final int orderState, String CID, String edition, boolean jobAdded) {
        SdkTicket sdkTicket = ticket.getSdkTicket();

        List<SdkKitchenProductItem> sdkKitchenProductItems = new Stack<>();

        AppLog.i("products = " + products);
        AppLog.i("ticketItems = " + sdkTicketItems);
        if (products != null && products.size() > 0) {
            AppLog.i("products.size = " + products.size());
            for (Product product : products) {
                SdkKitchenProductItem orderItem = new SdkKitchenProductItem();
                SdkProduct sdkProduct = product.getSdkProduct();
                long hangItemUid = product.getHangItemUid();
                // An item with no hang item uid gets a fresh one, so every kitchen line has an id.
                if (hangItemUid == 0) {
                    hangItemUid = NumberUtil2.generateUid();
                }
                orderItem.setUid(hangItemUid);
                orderItem.setName(SellingManager.buildProductName(sdkProduct));
                orderItem.setPrice(product.getAmount());
                if (orderState == -164131 || orderState == -164132) {
                    orderItem.setQty(BigDecimal.ZERO);
                } else if (orderState == -164133) {
                    // A quantity cut from 5 to 3 prints 2.
                    orderItem.setQty(product.getOldQty().subtract(product.getQty()));
                } else {
                    orderItem.setQty(product.getQty());
                }
                orderItem.setRemarks(product.getRemarks());
                orderItem.setSdkProductAttributes(product.getTags());
                orderItem.setOrderUid(sdkTicket.getUid());
                orderItem.setDatetime(sdkTicket.getDatetime());
                orderItem.setProductUid(sdkProduct.getUid());

                List<MaterialRecipe> materialRecipes = buildMaterialRecipes(sdkProduct, index);
                orderItem.setMaterialRecipes(materialRecipes);
                orderItem.setProductImgPath(ProductImageManager.getInstance().getImagePath(sdkProduct.getUid()));
                orderItem.setProductUnitName(sdkProduct.getBaseUnitName());

                BigDecimal auxiliaryProductQuantity = product.getAuxiliaryQuantity();
                Long auxiliaryProductUnitUid = product.getAuxiliaryProductUnitUid();
                // Auxiliary units are sent only with a quantity and a non-zero unit uid.
                if (auxiliaryProductQuantity != null && auxiliaryProductUnitUid != 0) {
                    AuxiliaryUnitQuantity auxiliaryUnitQuantity = new AuxiliaryUnitQuantity();
                    auxiliaryUnitQuantity.setAuxiliaryQuantity(auxiliaryProductQuantity);
                    auxiliaryUnitQuantity.setAuxiliaryProductUnitUid(auxiliaryProductUnitUid);
                    orderItem.setAuxiliaryUnitQuantity(auxiliaryUnitQuantity);
                }

                // 用于厨打上的套餐名的显示
                if (product.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO) && CollectionUtil.isNotEmpty(AppState.sellingManager.comboGroups)) {
                    // For combo-priced items the combo's name is looked up among the loaded combo
                    // groups by promotion rule uid; no match leaves it unset.
                    long comboRuleUid = product.getPromotionUid();
                    AppLog.i("XXX111 comboUid = " + comboRuleUid);
                    SdkPromotionComboGroup resultSdkPromotionComboGroup = null;

                    for (SdkPromotionComboGroup sdkPromotionComboGroup : AppState.sellingManager.comboGroups) {
                        long groupRuleUid = sdkPromotionComboGroup.getSdkPromotionRule().getUid();
                        if (groupRuleUid == comboRuleUid) {
                            resultSdkPromotionComboGroup = sdkPromotionComboGroup;
                            break;
                        }
                    }

                    if (resultSdkPromotionComboGroup != null) {
                        orderItem.setComboName(resultSdkPromotionComboGroup.getComboName());
                    }
                }

                sdkKitchenProductItems.add(orderItem);
            }
        } else if (sdkTicketItems != null && sdkTicketItems.size() > 0) {
            AppLog.i("ticketItems.size = " + sdkTicketItems.size());
            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {
                SdkKitchenProductItem orderItem = new SdkKitchenProductItem();
                SdkProduct sdkProduct = sdkTicketItem.getSdkProduct();
                // The item uid falls back from the kitchen order item uid to the ticket item uid,
                // then to a fresh uid.
                long hangItemUid = sdkTicketItem.getKitchenOrderItemUid();
                if (hangItemUid == 0) {
                    hangItemUid = sdkTicketItem.getUid();
                }
                if (hangItemUid == 0) {
                    hangItemUid = NumberUtil2.generateUid();
                }
                orderItem.setUid(hangItemUid);
                orderItem.setName(SellingManager.buildProductName(sdkProduct));
                orderItem.setPrice(sdkTicketItem.getTotalAmount());
                if (orderState == -164131 || orderState == -164132) {
                    orderItem.setQty(BigDecimal.ZERO);
                } else if (orderState == -164133) {
                    orderItem.setQty(sdkTicketItem.getOldQty().subtract(sdkTicketItem.getQuantity()));
                } else {
                    orderItem.setQty(sdkTicketItem.getQuantity());
                }
                orderItem.setRemarks(sdkTicketItem.getRemarks());
                orderItem.setSdkProductAttributes(sdkTicketItem.getSdkProductAttributes());
                orderItem.setOrderUid(sdkTicket.getUid());
                orderItem.setDatetime(sdkTicket.getDatetime());
                orderItem.setProductUid(sdkProduct.getUid());

                List<MaterialRecipe> materialRecipes = buildMaterialRecipes(sdkProduct, index);
                orderItem.setMaterialRecipes(materialRecipes);
                orderItem.setProductImgPath(ProductImageManager.getInstance().getImagePath(sdkProduct.getUid()));
                orderItem.setProductUnitName(sdkProduct.getBaseUnitName());

                orderItem.setAuxiliaryUnitQuantity(sdkTicketItem.getAuxiliaryUnitQuantity());

                // 用于厨打上的套餐名的显示
                if (sdkTicketItem.getDiscountTypes() != null && sdkTicketItem.getDiscountTypes().contains(DiscountType.PROMOTION_COMBO.name()) && CollectionUtil.isNotEmpty(AppState.sellingManager.comboGroups)) {
                    // Ticket items keep discount types as names, so the check above compares
                    // against the enum's name.
                    long comboRuleUid = sdkTicketItem.getSdkPromotionRule().getUid();
                    AppLog.i("XXXX222 comboUid = " + comboRuleUid);
                    SdkPromotionComboGroup resultSdkPromotionComboGroup = null;

                    for (SdkPromotionComboGroup sdkPromotionComboGroup : AppState.sellingManager.comboGroups) {
                        long groupRuleUid = sdkPromotionComboGroup.getSdkPromotionRule().getUid();
                        if (groupRuleUid == comboRuleUid) {
                            resultSdkPromotionComboGroup = sdkPromotionComboGroup;
                            break;
                        }
                    }

                    if (resultSdkPromotionComboGroup != null) {
                        orderItem.setComboName(resultSdkPromotionComboGroup.getComboName());
                    }
                }

                sdkKitchenProductItems.add(orderItem);
            }
        }

        Context ctx = ManagerApp.getInstance();
        //生成厨房小票
        KitchenOrder kitchenOrder = new KitchenOrder();
        kitchenOrder.setProductItems(sdkKitchenProductItems);

        long orderUid;
        // Order uid: the sell ticket uid for states -1 and -164133; for -164135 the web order
        // number without its last three characters, read as a number, so 12345678001 gives
        // 12345678; otherwise the ticket uid.
        if (orderState == -1 || orderState == -164133) {
            orderUid = ticket.getSellTicketUid();
        } else if (orderState == -164135) {
            String webOrderNo = sdkTicket.getWebOrderNo();
            orderUid = Long.parseLong(webOrderNo.substring(0, webOrderNo.length() - 3));
        } else {
            orderUid = sdkTicket.getUid();
        }
        AppLog.i("333 SellTicketUid = " + ticket.getSellTicketUid());
        kitchenOrder.setUid(orderUid);

        kitchenOrder.setAccount(AppState.valririoAccount.getAccount());
        if (sdkTicket.getSdkCashier() != null) {
            kitchenOrder.setCashierName(sdkTicket.getSdkCashier().getName());
        }
        kitchenOrder.setMealnotice(0);
        kitchenOrder.setPayMethods(ticket.getSdkTicketpayments());
        kitchenOrder.setDatetime(sdkTicket.getDatetime());

        int reOrderState = orderState;
        // States -164131, -164132 and -164133 are sent as 1; -164134 and -164135 as -1; any other
        // state is sent unchanged.
        if (reOrderState == -164131 || reOrderState == -164132 || reOrderState == -164133) {
            reOrderState = 1;
        } else if (reOrderState == -164134 || reOrderState == -164135) {
            reOrderState = -1;
        }
        kitchenOrder.setOrderState(reOrderState);
        // The mark field receives the ticket's sameId; the printed number name is set further
        // down.
        kitchenOrder.setMarkNo(ticket.getSameId());

        SdkTicketDeliveryType sdkTicketDeliveryType = ticket.getSdkTicket().getSdkTicketDeliveryType();
        // Hang orders and tickets with no delivery type send no order type.
        if (sdkTicketDeliveryType == null || sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType()) {
            kitchenOrder.setOrderType(null);
        } else {
            kitchenOrder.setOrderType(sdkTicketDeliveryType.getName());
        }
        kitchenOrder.setIsDine(KitchenOrder.getIsDineByTicketDeliveryType(sdkTicketDeliveryType));

        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        // Customer info reads name/category, with /rate and the discount label added when the rate
        // is not 100; a customer without a category uses the null label in its place.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            StringBuilder customerInfoBuilder = new StringBuilder();
            StringBuilder dstBuilder = new StringBuilder();
            SdkCustomerCategory category = sdkCustomer.getSdkCustomerCategory();
            if (category != null && category.getUid() != 0) {
                BigDecimal discount = category.getDiscount();
                if (discount != null && discount.compareTo(NumberUtil2.HUNDRED) != 0) {
                    dstBuilder.append(category.getName())
                            .append('/')
                            .append(NumberUtil2.formatPoint(discount))
                            .append(ctx.getString(R.string.dst_str));
                } else {
                    dstBuilder.append(category.getName());
                }
            } else {
                BigDecimal discount = sdkCustomer.getDiscount();
                if (discount != null && discount.compareTo(NumberUtil2.HUNDRED) != 0) {
                    dstBuilder.append(ctx.getString(R.string.null_str))
                            .append('/')
                            .append(NumberUtil2.formatPoint(discount))
                            .append(ctx.getString(R.string.dst_str));
                } else {
                    dstBuilder.append(ctx.getString(R.string.null_str));
                }
            }

            customerInfoBuilder.append(sdkCustomer.getName())
                    .append('/')
                    .append(dstBuilder.toString());
            kitchenOrder.setCustomerInfo(customerInfoBuilder.toString());
        }

        List<SdkRestaurantTable> sdkRestaurantTables = ticket.getSdkRestaurantTables();
        String markNo;
        if (sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            // Sorted in place; each area name is written with a dash when it changes, and a
            // table's show name follows in brackets: tables A1 (shown 01) and A2 in Hall give
            // Hall-A1(01),A2.
            Collections.sort(sdkRestaurantTables);

            StringBuilder sb = new StringBuilder(32);
            String lastAreaName = "";
            for (int i = 0; i < sdkRestaurantTables.size(); i++) {
                SdkRestaurantTable table = sdkRestaurantTables.get(i);
                String tempAreaName = table.getRestaurantAreaName();
                if (tempAreaName == null || tempAreaName.equals("")) {
                    long restaurantAreaUid = table.getRestaurantAreaUid();
                    List<SdkRestaurantArea> dbSdkRestaurantAreas = RestaurantAreaDao.getInstance().query("uid=?", new String[]{"" + restaurantAreaUid});

                    if (dbSdkRestaurantAreas != null && dbSdkRestaurantAreas.size() > 0) {
                        tempAreaName = dbSdkRestaurantAreas.get(0).getName();
                    } else {
                        tempAreaName = "";
                    }
                }

                if (i == 0 || !lastAreaName.equals(tempAreaName)) {
                    sb.append(tempAreaName);
                    sb.append("-");

                    lastAreaName = tempAreaName;
                }

                if (!TextUtils.isEmpty(table.getShowName())) {
                    sb.append(table.getName()).append("(").append(table.getShowName()).append(")").append(",");
                } else {
                    sb.append(table.getName());
                    sb.append(",");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            AppLog.i("SBSBSBSBSSB:" + sb);
            markNo = sb.toString();
        } else {
            markNo = ticket.getMarkNO();

            // Without tables an empty or 0 mark is replaced by the last four characters of the
            // ticket number when snAsMarkNo is on, else by the null label.
            if (markNo == null || markNo.equals("") || markNo.equals("0")) {
                if (AppConfig.snAsMarkNo) {
                    markNo = StringUtil.lastChars(sdkTicket.getSn(), 4);
                } else {
                    markNo = ManagerApp.getInstance().getString(R.string.null_str);
                }
            }
        }
        kitchenOrder.setNumberName(markNo);

        kitchenOrder.setCID(CID);
        kitchenOrder.setEdition(edition);
        kitchenOrder.setRemarks(ticket.getRemark());
        kitchenOrder.setOrderSn(sdkTicket.getSn());
        kitchenOrder.setWebOrderNo(sdkTicket.getWebOrderNo());
        kitchenOrder.setOrderId(sdkTicket.getOrderId());
        kitchenOrder.setOriginalHangOrderUid(ticket.getOriginalHangOrderUid());
        kitchenOrder.setOrderSource(ticket.getWebOriginalOrderSource());
        kitchenOrder.setDeliveryType(ticket.getWebOriginalDeliveryType());
        kitchenOrder.setReservationTime(ticket.getReservationTime());

        // printKitchenTicket always passes true; other callers can build without queuing.
        if (jobAdded) {
            AppConfig2.printerManager.addJobForPrinter(kitchenOrder, index);
        }
        AppLog.i("kitchenOrder index = " + index);
        AppLog.i("kitchenOrder = " + kitchenOrder.toPrintStrings(null));

        return kitchenOrder;
    }

    /**
     * Fills the order payload of an existing answer in place, as buildHangRespond does, leaving
     * its status, account and type as the caller set them.
     */
    public static void fillHangRespond(SocketHangReceiptRespond socketHangReceiptRespond, int versionType) {
        if (versionType == HangJob.VERSIONTYPE_PAIHAO) {
            List<SocketHangOrder> socketHangOrders = toSocketOrders(AppState.hangReceipts, HangJob.VERSIONTYPE_PAIHAO);

            socketHangReceiptRespond.setSocketHangOrders(socketHangOrders);
            socketHangReceiptRespond.setSameIdMap(null);
            socketHangReceiptRespond.setTableUidMap(null);
        } else {
            socketHangReceiptRespond.setSocketHangOrders(null);
            socketHangReceiptRespond.setSameIdMap(toSocketOrderMap(AppState.sameIdHangReceipts));
            socketHangReceiptRespond.setTableUidMap(AppState.tableSameIds);
        }
    }

    /**
     * Result of buildPromotionResult: the priced products in order, the total amount, tax, service
     * fee and the groups they were built from.
     */
    public static class PromotionResult {
        private List<Product> products;
        private BigDecimal amount;
        private BigDecimal taxFee;
        private BigDecimal serviceFee;

        /**
         * Null when buildPromotionResult got no products.
         */
        CopyOnWriteArrayList<GroupProduct> groups;

        public CopyOnWriteArrayList<GroupProduct> getGroups() {
            return groups;
        }

        public BigDecimal getAmount() {
            return amount;
        }

        public List<Product> getProducts() {
            return products;
        }

        public BigDecimal getServiceFee() {
            return serviceFee;
        }

        public BigDecimal getTaxFee() {
            return taxFee;
        }

        public void setGroups(CopyOnWriteArrayList<GroupProduct> groups) {
            this.groups = groups;
        }

        public void setAmount(BigDecimal amount) {
            this.amount = amount;
        }

        public void setProducts(List<Product> products) {
            this.products = products;
        }

        public void setServiceFee(BigDecimal serviceFee) {
            this.serviceFee = serviceFee;
        }

        public void setTaxFee(BigDecimal taxFee) {
            this.taxFee = taxFee;
        }
    }

    /**
     * Serialises a pending order's payments as a JSON array of HangPaymentInfo; null when there
     * are none.
     */
    public static String paymentsToJson(PendingOrderExtend pendingOrderExtend) {
        if (CollectionUtil.isNotEmpty(pendingOrderExtend.getPayments())) {
            List<HangPaymentInfo> paymentInfos = new ArrayList<>();
            for (PendingOrderPayment pendingOrderPayment : pendingOrderExtend.getPayments()) {
                HangPaymentInfo paymentInfo = toHangPaymentInfo(pendingOrderPayment);

                paymentInfos.add(paymentInfo);
            }

            return JsonUtil.getGson().toJson(paymentInfos);
        }

        return null;
    }

    /**
     * Sends the current sale to the host as a type 2 ticket, with the selling manager's quantity
     * text as mark and pendingSyncCnt as people count. Items get new uids and carry no group,
     * package or promotional price data. The flag is that of the selling manager's current receipt
     * when it is 5, else 0. A logged-in cashier and a discount result must exist.
     */
    public static void hangHostOrderFromCheckout(int pendingSyncCnt) {
        AppLog.i("XXXXXXXX add hang host order 222");

        SellingManager homeManager = AppState.sellingManager;
        SellingData state = homeManager.state;
        String markNo = homeManager.quantityText;

        List<Product> formatProducts = state.products;
        SdkCustomer sdkCustomer = state.sdkCustomer;
        List<SdkRestaurantTable> tables = state.restaurantTables;

        List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();
        long uid = NumberUtil2.generateUid();

        BigDecimal dst = new BigDecimal(100);
        DateUtil.getDateTimeStr();
        if (sdkCustomer != null) {
            SdkCustomerCategory cc = sdkCustomer.getSdkCustomerCategory();
            if (cc != null && cc.getUid() != 0) {
                dst = cc.getDiscount();
            } else {
                dst = sdkCustomer.getDiscount();
            }
        }

        for (Product p : formatProducts) {
            SdkProduct sdkProduct = p.getSdkProduct();
            AppLog.i("999111 dst = " + p.getManualDiscount());

            List<SdkProductAttribute4Hang> existingRemarks = new ArrayList<>();
            if (p.getTags() != null && p.getTags().size() > 0) {
                for (SdkProductAttribute sdkProductAttribute : p.getTags()) {
                    existingRemarks.add(new SdkProductAttribute4Hang(sdkProductAttribute));
                }
            }

            List<Long> guiderUids = new ArrayList<>();
            List<SdkGuider> sdkGuiders = p.getSdkGuiders();
            if (CollectionUtil.isNotEmpty(sdkGuiders)) {
                for (SdkGuider guider : sdkGuiders) {
                    guiderUids.add(guider.getUid());
                }
            }
            SdkGuider globalGuider = state.sdkGuider;
            if (globalGuider != null && !guiderUids.contains(globalGuider.getUid())) {
                guiderUids.add(state.sdkGuider.getUid());
            }

            boolean manualGift = p.isManualGift();

            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(p.getManualDiacountType() == 0 ? p.getManualDiscount() : p.getManualDiscount().negate(), dst, p.getAmount(), null, uid,
                    sdkProduct.getBuyPrice(), sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(),
                    sdkProduct.getSellPrice(), sdkProduct.getUid(), p.getPromotionUid(), p.getQty(), NumberUtil2.generateUid(), p.getRemarks(), existingRemarks, 0, null, guiderUids, manualGift);
            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            socketHangOrderItem.setTaxFee(p.getTaxFee());
            socketHangOrderItem.setGiftParentProductUid(p.getGiftParentProductUid());
            socketHangOrderItems.add(socketHangOrderItem);
        }

        Integer flag = 0;
        HangReceipt tempHangReceipt = AppState.sellingManager.hangReceipt;
        if (tempHangReceipt != null) {
            flag = tempHangReceipt.getFlag();
            if (flag != 5) {
                flag = 0;
            }
        }

        // The order gets a new uid and sameId 0.
        SocketHangOrder socketHangOrder = new SocketHangOrder(AppState.cashierData.getLoginCashier().getUid(), DateUtil.getDateTimeStr(), state.discountRate, null, socketHangOrderItems,
                0, null, null, state.amount, null, 0, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0,
                0, 0, markNo, NumberUtil2.generateUid(), sdkCustomer, tables, pendingSyncCnt, 0, flag, null);
        socketHangOrder.setRemark(state.remark);

        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        socketHangOrder.setTaxFee(state.discountResult.getTaxFee());
        socketHangOrder.setServiceFee(state.discountResult.getServiceFee());

        if (tables == null || tables.size() == 0) {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0));
        } else {
            SdkRestaurantArea sdkRestaurantArea = new SdkRestaurantArea(0);
            for (SdkRestaurantArea temp : AppState.restaurantAreas) {
                if (temp.getUid() == tables.get(0).getRestaurantAreaUid()) {
                    sdkRestaurantArea = temp;
                    break;
                }
            }

            SdkRestaurantArea sdkRestaurantArea1 = new SdkRestaurantArea(0);
            if (sdkRestaurantArea.getUid() != 0) {
                sdkRestaurantArea1.setName(sdkRestaurantArea.getName());
                sdkRestaurantArea1.setUid(sdkRestaurantArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(sdkRestaurantArea1);
        }

        HangTicket hangTicket = new HangTicket();
        hangTicket.setAccount(AppState.valririoAccount.getAccount());
        hangTicket.setType(2);
        hangTicket.setMarkNO(markNo);
        hangTicket.setSdkSocketOrder(socketHangOrder);

        HangJobSender.send(hangTicket);
    }

    /**
     * Prints the transfer slip for a table move: gathers every product of every group now on the
     * target table, takes the first receipt of the first group as the order shown, and prints with
     * the old table as source. It reads the target's sameIds, so exchangeTables calls it after
     * moving the map entry.
     */
    private static void moveTableProducts(SdkRestaurantTable table, SdkRestaurantTable targetTable) {
        List<Product> products = new ArrayList<>(16);
        long targetTableUid = targetTable.getUid();
        List<Long> sameIds = AppState.tableSameIds.get(targetTableUid);
        HangReceipt targetHangReceipt = null;
        for (long sameId : sameIds) {
            List<HangReceipt> tempHangReceipts = AppState.sameIdHangReceipts.get(sameId);
            if (targetHangReceipt == null) {
                targetHangReceipt = tempHangReceipts.get(0);
            }
            for (HangReceipt tempHangReceipt : tempHangReceipts) {
                products.addAll(tempHangReceipt.getProducts());
            }
        }
        printHangTicket(table, targetTable, targetHangReceipt, products, false);
    }

    /**
     * Sends an append to an existing order to the host: the products come from data, while mark,
     * sameId, tables and people count come from the receipt. A null receipt does nothing. Type 2,
     * as in hangHostOrderFromCheckout.
     */
    public static void hangHostOrderFromReceipt(HangReceipt hangReceipt, SellingData data) {
        AppLog.i("XXXXXXXX add hang host order");

        if (hangReceipt == null) {
            return;
        }

        AppLogger.getInstance().logInfo("追加主机挂单：" + hangReceipt.toString());

        List<SocketHangOrderItem> socketHangOrderItems = new ArrayList<>();
        long uid = NumberUtil2.generateUid();

        BigDecimal dst = new BigDecimal(100);
        DateUtil.getDateTimeStr();
        SdkCustomer sdkCustomer = data.sdkCustomer;
        if (sdkCustomer != null) {
            SdkCustomerCategory cc = sdkCustomer.getSdkCustomerCategory();
            if (cc != null && cc.getUid() != 0) {
                dst = cc.getDiscount();
            } else {
                dst = data.sdkCustomer.getDiscount();
            }
        }

        for (Product p : data.products) {
            SdkProduct sdkProduct = p.getSdkProduct();
            AppLog.i("999111 dst = " + p.getManualDiscount());

            List<SdkProductAttribute4Hang> existingRemarks = new ArrayList<>();
            if (p.getTags() != null && p.getTags().size() > 0) {
                for (SdkProductAttribute sdkProductAttribute : p.getTags()) {
                    existingRemarks.add(new SdkProductAttribute4Hang(sdkProductAttribute));
                }
            }

            List<Long> guiderUids = new ArrayList<>();
            List<SdkGuider> pGuiders = p.getSdkGuiders();
            if (CollectionUtil.isNotEmpty(pGuiders)) {
                for (SdkGuider guider : pGuiders) {
                    guiderUids.add(guider.getUid());
                }
            }
            SdkGuider globalGuider = data.sdkGuider;
            // The state's guider is added unless the product's guider list contains it by equals.
            if (globalGuider != null && (pGuiders == null || !pGuiders.contains(globalGuider))) {
                guiderUids.add(data.sdkGuider.getUid());
            }

            boolean manualGift = p.isManualGift();
            SocketHangOrderItem socketHangOrderItem = new SocketHangOrderItem(p.getManualDiacountType() == 0 ? p.getManualDiscount() : p.getManualDiscount().negate(), dst, p.getAmount(), null, uid,
                    sdkProduct.getBuyPrice(), sdkProduct.getIsCustomerDiscount(), sdkProduct.getCustomerPrice(), sdkProduct.getName(),
                    sdkProduct.getSellPrice(), sdkProduct.getUid(), p.getPromotionUid(), p.getQty(), NumberUtil2.generateUid(), p.getRemarks(), existingRemarks, 0, null, guiderUids, manualGift);
            socketHangOrderItem.setSpecifiedPrice(sdkProduct.getSellPrice());
            socketHangOrderItem.setTaxFee(p.getTaxFee());
            socketHangOrderItem.setGroupUId(p.getGroupUid());
            socketHangOrderItem.setGroupBatchUId(p.getGroupBatchUId());
            if (p.getTicketItemPackage() != null) {
                socketHangOrderItem.setPackage(JsonUtil.getGson().toJson(p.getTicketItemPackage()));
            }
            socketHangOrderItem.setPromotionalPrice(p.getDiscountedSellPrice());
            socketHangOrderItems.add(socketHangOrderItem);
        }

        String markNo = hangReceipt.getMarkNO();
        Integer flag = hangReceipt.getFlag();
        // A null flag is sent as null; any other flag than 5 goes out as 0.
        if (flag != null && flag != 5) {
            flag = 0;
        }
        SocketHangOrder socketHangOrder = new SocketHangOrder(AppState.cashierData.getLoginCashier().getUid(), DateUtil.getDateTimeStr(), data.discountRate, null, socketHangOrderItems,
                0, null, null, data.amount, null, 0, Ticket.PayMothor.PAYTYPE_CASH.getMethorName(), 0,
                0, 0, markNo, uid, data.sdkCustomer, hangReceipt.getSdkRestaurantTables(), hangReceipt.getCnt(), hangReceipt.getSameId(), flag, null);
        socketHangOrder.setRemark(data.remark);

        socketHangOrder.setCID(PushManager.getInstance().getClientid(ManagerApp.getInstance()));
        socketHangOrder.setEdition("android_phone");
        if (data.discountResult != null) {
            socketHangOrder.setTaxFee(data.discountResult.getTaxFee());
            socketHangOrder.setServiceFee(data.discountResult.getServiceFee());
        }

        List<SdkRestaurantTable> tables = hangReceipt.getSdkRestaurantTables();
        if (tables == null || tables.size() == 0) {
            socketHangOrder.setSdkRestaurantArea(new SdkRestaurantArea(0));
        } else {
            SdkRestaurantArea sdkRestaurantArea = new SdkRestaurantArea(0);
            for (SdkRestaurantArea temp : AppState.restaurantAreas) {
                if (temp.getUid() == tables.get(0).getRestaurantAreaUid()) {
                    sdkRestaurantArea = temp;
                    break;
                }
            }

            SdkRestaurantArea sdkRestaurantArea1 = new SdkRestaurantArea(0);
            if (sdkRestaurantArea.getUid() != 0) {
                sdkRestaurantArea1.setName(sdkRestaurantArea.getName());
                sdkRestaurantArea1.setUid(sdkRestaurantArea.getUid());
            }
            socketHangOrder.setSdkRestaurantArea(sdkRestaurantArea1);
        }

        SdkGuider guider = data.sdkGuider;
        if (guider != null && guider.getUid() != 0) {
            socketHangOrder.setSaleGuiderList(GuiderConverter.toSaleGuiderList(data.sdkGuider));
        }

        HangTicket hangTicket = new HangTicket();
        hangTicket.setAccount(AppState.valririoAccount.getAccount());
        hangTicket.setType(2);
        hangTicket.setMarkNO(markNo);
        hangTicket.setSdkSocketOrder(socketHangOrder);

        HangJobSender.send(hangTicket);
    }

    /**
     * 打印压台单
     */
    public static void printHangTicket(SdkRestaurantTable table, SdkRestaurantTable countTable, HangReceipt hangReceipt, List<Product> products, boolean printMore) {
        // Null when hangReceipt is null.
        Ticket ticket = buildTicketFromHang(countTable, hangReceipt);

        String transferMemo = hangReceipt == null ? null : hangReceipt.getOrderOperationName();
        // A pending order number that is not numeric, or a missing receipt, prints 0.
        int pendingOrderNo = hangReceipt == null || !StringUtil.isNumeric(hangReceipt.getPendingOrderNo()) ? 0 : Integer.parseInt(hangReceipt.getPendingOrderNo());

        // Category mode: printers come from the categories of each product, read as
        // comma-separated uids and collected without repeats in first-seen order, so 3,5 and 5,8
        // give 3, 5, 8.
        if (AppConfig.printByCategory) {
            CategoryDao categoryDao = CategoryDao.getInstance();
            List<Long> realPrinterUids = new ArrayList<>(6);
            for (Product product : products) {
                List<SyncCate> cates = categoryDao.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});

                if (cates.size() > 0) {
                    for (SyncCate cate : cates) {
                        String printerUidStrings = cate.getPrinterUids();
                        if (printerUidStrings != null && !printerUidStrings.equals("")) {
                            String[] printerUidStringArr = printerUidStrings.split(",");
                            for (String realPrinterUidStr : printerUidStringArr) {
                                Long realPrinterUid = Long.parseLong(realPrinterUidStr);
                                if (!realPrinterUids.contains(realPrinterUid)) {
                                    realPrinterUids.add(realPrinterUid);

                                    AppLog.i("realPrinterUid = " + realPrinterUid);
                                }
                            }
                        }
                    }
                }
            }

            // The default printer, when set, gets a slip first; device types 0, 2, 3 and 4 take a
            // KitchenTicketPrintJob2 with the products, other types a kitchen order built with
            // state 4.
            LocalUserPrinter defaultPrinter = AppConfig2.defaultPrinter;
            if (defaultPrinter != null) {
                SdkUserPrinter sdkUserPrinter = defaultPrinter.getUserPrinter();

                if (AppConfig2.defaultPrinter.getDeviceType() == 0
                        || AppConfig2.defaultPrinter.getDeviceType() == 2
                        || AppConfig2.defaultPrinter.getDeviceType() == 3
                        || AppConfig2.defaultPrinter.getDeviceType() == 4) {
                    KitchenTicketPrintJob2 kitchenTicketPrintJob = new KitchenTicketPrintJob2(table, countTable, products, sdkUserPrinter.getUid(), transferMemo, pendingOrderNo, printMore, ticket);
                    AppConfig2.printerManager.addJobForPrinter(kitchenTicketPrintJob, sdkUserPrinter.getUid());
                } else {
                    printKitchenTicket(ticket, products, null, sdkUserPrinter.getUid(),
                            4, hangReceipt.getCID(), hangReceipt.getEdition());
                }
            }
            // Each category printer is matched against the local printers; uids without a local
            // printer are skipped.
            for (Long realPrinterUid : realPrinterUids) {
                for (LocalUserPrinter localUserPrinter : AppConfig2.localUserPrinters) {
                    long userPrinterUid = localUserPrinter.getUserPrinter().getUid();
                    if (realPrinterUid == userPrinterUid) {
                        int deviceType = localUserPrinter.getDeviceType();
                        if (deviceType == 0
                                || deviceType == 2
                                || deviceType == 3
                                || deviceType == 4) {
                            KitchenTicketPrintJob2 kitchenTicketPrintJob = new KitchenTicketPrintJob2(table, countTable, products, realPrinterUid, transferMemo, pendingOrderNo, printMore, ticket);
                            AppConfig2.printerManager.addJobForPrinter(kitchenTicketPrintJob, realPrinterUid);
                        } else {
                            printKitchenTicket(ticket, products, null, realPrinterUid,
                                    4, hangReceipt.getCID(), hangReceipt.getEdition());
                        }
                        break;
                    }
                }
            }

        } else {
            // Otherwise product attributes 2, 3 and 4 equal to y in any case mark kitchens 1, 2
            // and 3; each marked kitchen gets a slip, and printer 0 one more when any is marked.
            // These slips pass no product list.
            boolean kitchen1HaveToPrint = false;
            boolean kitchen2HaveToPrint = false;
            boolean kitchen3HaveToPrint = false;
            for (Product product : products) {
                if (!kitchen1HaveToPrint) {
                    String attribute2 = product.getSdkProduct().getAttribute2();
                    if (attribute2 != null && attribute2.equalsIgnoreCase("y")) {
                        AppLog.i("kitchen1HaveToPrint");
                        kitchen1HaveToPrint = true;
                    }
                }

                if (!kitchen2HaveToPrint) {
                    String attribute3 = product.getSdkProduct().getAttribute3();
                    if (attribute3 != null && attribute3.equalsIgnoreCase("y")) {
                        AppLog.i("kitchen2HaveToPrint");
                        kitchen2HaveToPrint = true;
                    }
                }

                if (!kitchen3HaveToPrint) {
                    String attribute4 = product.getSdkProduct().getAttribute4();
                    if (attribute4 != null && attribute4.equalsIgnoreCase("y")) {
                        AppLog.i("kitchen3HaveToPrint");
                        kitchen3HaveToPrint = true;
                    }
                }
            }
            if (kitchen1HaveToPrint) {
                KitchenTicketPrintJob2 kitchenTicketPrintJob = new KitchenTicketPrintJob2(table, countTable, null, 1, transferMemo, pendingOrderNo, printMore, ticket);
                AppConfig2.printerManager.addJobForPrinter(kitchenTicketPrintJob, 1);
            }
            if (kitchen2HaveToPrint) {
                KitchenTicketPrintJob2 kitchenTicketPrintJob = new KitchenTicketPrintJob2(table, countTable, null, 2, transferMemo, pendingOrderNo, printMore, ticket);
                AppConfig2.printerManager.addJobForPrinter(kitchenTicketPrintJob, 2);
            }
            if (kitchen3HaveToPrint) {
                KitchenTicketPrintJob2 kitchenTicketPrintJob = new KitchenTicketPrintJob2(table, countTable, null, 3, transferMemo, pendingOrderNo, printMore, ticket);
                AppConfig2.printerManager.addJobForPrinter(kitchenTicketPrintJob, 3);
            }
            if (kitchen1HaveToPrint || kitchen2HaveToPrint || kitchen3HaveToPrint) {
                KitchenTicketPrintJob2 kitchenTicketPrintJob = new KitchenTicketPrintJob2(table, countTable, null, 0, transferMemo, pendingOrderNo, printMore, ticket);
                AppConfig2.printerManager.addJobForPrinter(kitchenTicketPrintJob, 0);
            }
        }
    }

    /**
     * Appends the state as a new receipt to tempHangReceipt's order on this till: the new receipt
     * has its own uid but the old order's sameId, tables and people count (see buildHangReceipt).
     * It is printed first, then added and repriced by addHangReceipt in offline mode, appended on
     * the server side and, unless it is a self-service order, its items synced.
     */
    public static void hangReceiptLocally(HangReceipt tempHangReceipt, SellingData data, boolean toKitchen) {
        HangReceipt hangReceipt = createHangReceipt(NumberUtil2.generateUid(), NumberUtil2.generateUid(), data, tempHangReceipt.getMarkNO(), false, tempHangReceipt);
        // Printing comes before addHangReceipt replaces the receipt's product list with repriced
        // items.
        printHangReceipt(hangReceipt, null, false, false, toKitchen, true, true);
        addHangReceipt(hangReceipt, false);

        // 添加挂单
        HangOrderApi.syncAppend(hangReceipt);

        if (data.selfServiceOrder == null) {
            HangSyncHelper.syncHangItems("" + hangReceipt.getSameId(), "" + hangReceipt.getUid(), 0, 100, hangReceipt.getProducts());
        }
    }

    /**
     * Queues a kitchen order for a receipt, mapping the receipt status to the kitchen order state:
     * 1 gives -1; 2, 6 and 12 give 1; 3 gives 2; 4 gives -164131; 5 gives -164132; 15 gives 7; 10
     * and 14 give 5; 11 gives 6; 13 gives -164133; any other gives 0.
     */
    public static void printHangReceiptTicket(HangReceipt hangReceipt) {
        Ticket ticket = buildTicketFromReceipt(hangReceipt);

        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }
        List<Product> products = hangReceipt.getProducts();

        int orderState;
        int status = hangReceipt.getStatus();
        hangReceipt.getCID();
        hangReceipt.getEdition();
        Integer flag = hangReceipt.getFlag();
        if (status == 1) {
            orderState = -1;
        } else if (status == 2 || status == 6 || status == 12) {
            orderState = 1;
        } else if (status == 3) {
            orderState = 2;
        } else if (status == 4) {
            orderState = -164131;
        } else if (status == 5) {
            orderState = -164132;
        } else if (status == 15) {
            orderState = 7;
        } else if (status == 10 || status == 14) {
            orderState = 5;
        } else if (status == 11) {
            orderState = 6;
        } else if (status == 13) {
            orderState = -164133;
        } else {
            orderState = 0;
        }
        // Statuses 4, 5 and 13 then count as 1, and status 1 marks the ticket as a refund, so
        // status 13 sends state -164133 with refund 1.
        if (status == 4 || status == 5 || status == 13) {
            status = 1;
        }

        sdkTicket.setRefund(status == 1 ? 1 : 0);

        PrintJobBuilder.printKitchenOrder(ticket, products, orderState, status, flag);
    }

    /**
     * Host side of a client's append: the converted receipt adds no people (count 0), gets status
     * 9, is repriced with its group in online mode, printed as a client order and appended on the
     * server side.
     */
    public static void addSocketHangOrder(SocketHangOrder socketHangOrder) {
        HangReceipt hangReceipt = socketOrderToReceipt(socketHangOrder, true);

        hangReceipt.setCnt(0);
        hangReceipt.setStatus(9);

        AppLogger.getInstance().log("追加挂单：sameId =" + hangReceipt.getSameId());

        addHangReceipt(hangReceipt, true);

        printHang(hangReceipt, false, true);

        HangOrderApi.syncAppend(hangReceipt);
    }

    /**
     * Builds the Ticket for a transfer slip. The cashier is the one stored under the receipt's
     * cashier uid, else the logged-in one; delivery type is NULL on role 6, HANG otherwise, and
     * SELF_ORDER when the receipt has a web order number. The discount is fixed at 100.
     */
    private static Ticket buildTicketFromHang(SdkRestaurantTable table, HangReceipt hangReceipt) {
        if (hangReceipt == null) return null;
        SdkTicket sdkTicket = new SdkTicket(hangReceipt.getUid());
        sdkTicket.setDatetime(hangReceipt.getDatetime());

        SdkCashier cashier = AppState.cashierData.getLoginCashier();
        List<SdkCashier> hangCashiers = CashierDao.getInstance().query("uid=?", new String[]{"" + hangReceipt.getCashierUid()});
        sdkTicket.setSdkCashier(hangCashiers != null && hangCashiers.size() > 0 ? hangCashiers.get(0) : cashier);

        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTotalAmount(hangReceipt.getAmount());

        if (AppConfig.deviceRole == 6) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType());
        } else {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType());
        }
        Ticket ticket;
        sdkTicket.setPeopleNum(hangReceipt.getCnt());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());
        sdkTicket.setDiscount(NumberUtil2.HUNDRED);

        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }

        ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
        List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
        // A receipt without tables prints under the table passed in.
        if (sdkRestaurantTables != null && !sdkRestaurantTables.isEmpty()) {
            ticket.setSdkRestaurantTables(sdkRestaurantTables);
        } else {
            sdkRestaurantTables = new ArrayList<>(1);
            sdkRestaurantTables.add(table);
            ticket.setSdkRestaurantTables(sdkRestaurantTables);
        }

        String markNO = hangReceipt.getMarkNO();
        if (TextUtils.isEmpty(markNO)) {
            // An empty mark is rebuilt from the table names over a copy, so joinTableNames does
            // not reorder the ticket's list.
            markNO = joinTableNames(new ArrayList<>(sdkRestaurantTables));
        }
        ticket.setMarkNO(markNO);

        ticket.setSameId(hangReceipt.getSameId());
        ticket.setRemark(hangReceipt.getRemark());
        ticket.setSdkGuider(hangReceipt.getSdkGuider());
        ticket.setCustomerRewardPoint(hangReceipt.getCustomerRewardPoint());
        ticket.setSellTicketUid(hangReceipt.getUid());
        ticket.setSaleGuiderList(hangReceipt.getSaleGuiderList());
        ticket.setPendingOrderNo(hangReceipt.getPendingOrderNo());
        ticket.setOrderOperationName(hangReceipt.getOrderOperationName());

        return ticket;
    }

    /**
     * Builds the Ticket that most print paths use for a receipt. In current-order mode the ticket
     * time becomes now and the hang time keeps the receipt time; deliverType 3 selects
     * SUBSCRIBE_ORDER in both modes, otherwise CURRENT or HANG. A web order fills in its stored
     * takeout data, and paymentInfo is parsed into the ticket's payments.
     */
    private static Ticket buildTicketFromReceipt(HangReceipt hangReceipt) {
        SdkTicket sdkTicket = new SdkTicket(hangReceipt.getUid());
        sdkTicket.setDatetime(hangReceipt.getDatetime());

        SdkCashier cashier = AppState.cashierData.getLoginCashier();
        List<SdkCashier> hangCashiers = CashierDao.getInstance().query("uid=?", new String[]{"" + hangReceipt.getCashierUid()});
        sdkTicket.setSdkCashier(hangCashiers != null && hangCashiers.size() > 0 ? hangCashiers.get(0) : cashier);

        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTotalAmount(hangReceipt.getAmount());
        sdkTicket.setPeopleNum(hangReceipt.getCnt());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());
        BigDecimal discount = hangReceipt.getDiscount();
        // A receipt without a discount prints at 100.
        sdkTicket.setDiscount(discount == null ? NumberUtil2.HUNDRED : discount);
        sdkTicket.setSdkCustomer(hangReceipt.getSdkCustomer());
        sdkTicket.setTaxFee(hangReceipt.getTaxFee());
        sdkTicket.setServiceFee(hangReceipt.getServiceFee());

        Ticket ticket = new Ticket(sdkTicket, null, null, null, null, 0, 0);
        int deliverType = hangReceipt.getDeliverType();
        if (FeatureSwitch.isCurrentOrderMode()) {
            sdkTicket.setSdkTicketDeliveryType(deliverType == 3
                    ? SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType()
                    : SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType());
            ticket.setHangDatetime(hangReceipt.getDatetime());
            sdkTicket.setDatetime(DateUtil.getDateTimeStr());
        } else {
            sdkTicket.setSdkTicketDeliveryType(deliverType == 3
                    ? SdkTicketDeliveryTypeEnum.SUBSCRIBE_ORDER.getSdkTicketDeliveryType()
                    : SdkTicketDeliveryTypeEnum.HANG.getSdkTicketDeliveryType());
            ticket.setHangDatetime(hangReceipt.getDatetime());
        }

        ticket.setSdkRestaurantTables(hangReceipt.getSdkRestaurantTables());
        ticket.setMarkNO(hangReceipt.getMarkNO());
        ticket.setSameId(hangReceipt.getSameId());
        ticket.setRemark(hangReceipt.getRemark());
        ticket.setSdkGuider(hangReceipt.getSdkGuider());
        ticket.setCustomerRewardPoint(hangReceipt.getCustomerRewardPoint());
        ticket.setSellTicketUid(hangReceipt.getUid());
        ticket.setShowName(hangReceipt.getShowName());
        ticket.setSaleGuiderList(hangReceipt.getSaleGuiderList());
        ticket.setReservationTime(hangReceipt.getReservationTime());
        ticket.setInStoreTime(hangReceipt.getDatetime());
        ticket.setOrderOperationName(hangReceipt.getOrderOperationName());
        ticket.setPendingOrderNo(hangReceipt.getPendingOrderNo());

        // The ticket starts with the receipt's sameId as its only hang order uid;
        // printPendingReceipt may add further pending orders.
        List<Long> hangOrderTempUids = new ArrayList<>(1);
        hangOrderTempUids.add(hangReceipt.getSameId());
        ticket.setHangOrderTempUids(hangOrderTempUids);

        String webOrderNo = hangReceipt.getWebOrderNo();
        if (StringUtil.isNotEmpty(webOrderNo)) {
            sdkTicket.setWebOrderNo(webOrderNo);
            ProductOrderAndItems productOrderAndItems = TakeoutOrderDao.getInstance().findByOrderNo(webOrderNo);
            if (productOrderAndItems != null) {
                TextUtil.fillWebOrder(ticket, productOrderAndItems);
            }
        }

        ticket.setDishDelReason(hangReceipt.getDishDelReason());
        ticket.setOriginalHangOrderUid(hangReceipt.getOriginalOrderUid());

        // Payments are parsed against the receipt amount; a parse giving null leaves an empty
        // payment list on the ticket.
        if (!TextUtils.isEmpty(hangReceipt.getPaymentInfo())) {
            List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>(1);
            List<SdkTicketPayment> payments = CheckoutOrder.parsePayments(hangReceipt.getPaymentInfo(), hangReceipt.getAmount());

            if (payments != null) {
                sdkTicketPayments.addAll(payments);
            }
            ticket.setSdkTicketpayments(sdkTicketPayments);
        }

        return ticket;
    }

    /**
     * Prints a pre-order bill for a receipt. With data, pending orders beyond the first are added
     * as hang order uids (only when there are two or more), data.amount replaces the total,
     * data.payment becomes the only payment, coupons and gratuity are carried, and a discount
     * analysis from the last calculation adds discount details and the original total.
     */
    private static void printPendingReceipt(HangReceipt hangReceipt, @Nullable SellingData data, @Nullable BigDecimal setGratuity) {
        Ticket ticket = buildTicketFromReceipt(hangReceipt);

        SdkTicket sdkTicket = ticket.getSdkTicket();

        if (data != null) {
            if (CollectionUtil.isNotEmpty(data.pendingOrders) && data.pendingOrders.size() > 1) {
                for (PendingOrder pendingOrder : data.pendingOrders) {
                    if (!ticket.getHangOrderTempUids().contains(pendingOrder.getUid())) {
                        ticket.getHangOrderTempUids().add(pendingOrder.getUid());
                    }
                }
            }
            if (data.amount != null) {
                ticket.getSdkTicket().setTotalAmount(data.amount);
            }
            if (data.payment != null) {
                List<SdkTicketPayment> payments = new ArrayList<>(1);
                payments.add(data.payment);
                ticket.setSdkTicketpayments(payments);
            }
            ticket.setUsePrepareCoupons(data.usePrepareCoupons);
            ticket.setUsePrepareCouponV2s(data.usePrepareCouponV2s);
        }

        // 设置合计优惠分析和商品原总金额
        if (data != null && data.discountResult != null) {
            DiscountResult discountResult = data.discountResult;
            if (discountResult.getDiscountContext() != null) {
                DiscountAnalysor discountAnalysor = new DiscountAnalysor(discountResult.getDiscountContext(), data.discountResult);
                List<DiscountAnalysis> discountAnalyses = discountAnalysor.analyze();
                if (CollectionUtil.isNotEmpty(discountAnalyses)) {
                    sdkTicket.setDiscountDetails(TicketDiscountDetailDto.discountAnalysisConvert(discountAnalyses));
                }
            }
            sdkTicket.setTotalOriginalMoneyWithTax(data.discountResult.getTotalOriginalMoney(null, null, null));
        }

        SdkTicket sdkTicket1 = ticket.getSdkTicket();
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket1.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }

        if (data != null) {
            sdkTicket1.setGratuity(data.gratuity);
        }

        List<Product> receiptProducts = hangReceipt.getProducts();
        ticket.setIsHangReceipt(1);
        PreOrderTicketPrinter preOrderTicketPrinter = new PreOrderTicketPrinter(ticket, receiptProducts, setGratuity);
        AppConfig2.printerManager.addJob(preOrderTicketPrinter);
    }

    /**
     * 默认座位费
     *
     * @param guestCount 人数
     * @param seatFee    座位费单价
     */
    public static Product createSeatFeeProduct(SdkRestaurantTable sdkRestaurantTable, int guestCount, BigDecimal seatFee) {
        // Returns null unless the seat-fee switch or current-order mode is on.
        if (!FeatureSwitch.isSeatFeeEnabled() && !FeatureSwitch.isSeatFeeEnabled() && !FeatureSwitch.isCurrentOrderMode()) {
            return null;
        }
        // A missing, zero or negative fee, or a guest count of 0 or less, adds no line.
        if (seatFee == null || seatFee.compareTo(BigDecimal.ZERO) <= 0 || guestCount <= 0) {
            return null;
        }

        SdkProduct seatFeeSdkProduct = new SdkProduct(999912388869479999L);

        if (!TextUtils.isEmpty(sdkRestaurantTable.getAreaSeatingFeeName())) {
            seatFeeSdkProduct.setName(sdkRestaurantTable.getAreaSeatingFeeName());
        } else {
            seatFeeSdkProduct.setName(ManagerApp.getInstance().getString(R.string.seat_fee_str));
        }

        // The barcode repeats the seat-fee uid; findSeatFeeProduct finds the line by its uid.
        seatFeeSdkProduct.setBarcode("999912388869479999");
        seatFeeSdkProduct.setSellPrice(seatFee);
        seatFeeSdkProduct.setBuyPrice(seatFee);
        seatFeeSdkProduct.setCustomerPrice(seatFee);
        seatFeeSdkProduct.setStock(NumberUtil2.HUNDRED);
        seatFeeSdkProduct.setEnable(1);

        // One unit per guest: a fee of 8 for 4 guests gives quantity 4, subtotal and amount 32,
        // discounted price 8.
        BigDecimal qty = BigDecimal.valueOf(guestCount);
        Product product = new Product(seatFeeSdkProduct, qty);
        BigDecimal subtotal = seatFee.multiply(qty);
        product.setSubTotal(subtotal);
        product.setAmount(subtotal);
        product.setDiscountedSellPrice(seatFee);

        return product;
    }

    /**
     * 更新单个挂单条目行状态
     */
    public static void updateHangItemStatus(HangReceipt hangReceipt, Product product, int flag) {
        // Prints a one-item copy of the receipt with status set to flag; neither the receipt nor
        // the product passed in is changed.
        HangReceipt newReceipt = hangReceipt.deepCloneWithoutProducts();

        List<Product> updatedProducts = new ArrayList<>();
        updatedProducts.add(product.deepCopy());
        newReceipt.setProducts(updatedProducts);
        newReceipt.setStatus(flag);

        printHang(newReceipt, false, false);
    }

    /**
     * 固定金额的座位费
     */
    public static Product createSeatFeeProductFixed(SdkRestaurantTable sdkRestaurantTable, int guestCount, BigDecimal fixSeatFee) {
        SdkProduct seatFeeSdkProduct = new SdkProduct(999912388869479999L);

        if (!TextUtils.isEmpty(sdkRestaurantTable.getAreaSeatingFeeName())) {
            seatFeeSdkProduct.setName(sdkRestaurantTable.getAreaSeatingFeeName());
        } else {
            seatFeeSdkProduct.setName(ManagerApp.getInstance().getString(R.string.seat_fee_str));
        }

        BigDecimal qty = BigDecimal.valueOf(guestCount);
        // The fixed total is split per guest through NumberUtil2.divide: 30 over 4 guests gives a
        // unit price of 7.5 while the amount stays 30. Unlike createSeatFeeProduct, no switch or
        // range is checked.
        BigDecimal unitPrice = NumberUtil2.divide(fixSeatFee, qty);

        seatFeeSdkProduct.setBarcode("999912388869479999");
        seatFeeSdkProduct.setSellPrice(unitPrice);
        seatFeeSdkProduct.setBuyPrice(unitPrice);
        seatFeeSdkProduct.setCustomerPrice(unitPrice);
        seatFeeSdkProduct.setStock(NumberUtil2.HUNDRED);
        seatFeeSdkProduct.setEnable(1);

        Product product = new Product(seatFeeSdkProduct, qty);
        product.setSubTotal(fixSeatFee);
        product.setAmount(fixSeatFee);
        product.setDiscountedSellPrice(unitPrice);

        return product;
    }

    /**
     * Deletes receipts from the database and AppState.hangReceipts by mark. With removeAll every
     * receipt whose mark equals the given one ignoring case goes; otherwise only the first with
     * the same mark and the same datetime. The group and table maps are not touched, so callers in
     * table mode clear those themselves.
     */
    public static void removeHangReceipts(List<HangReceipt> hangReceipts, boolean removeAll) {
        List<HangReceipt> delHangReceipts;
        for (HangReceipt resultReceipt : hangReceipts) {
            String checkMarkNO = resultReceipt.getMarkNO();
            String checkDatetime = resultReceipt.getDatetime();

            delHangReceipts = new ArrayList<>();
            for (HangReceipt hangReceipt : AppState.hangReceipts) {
                if (removeAll) {
                    if (hangReceipt.getMarkNO().equalsIgnoreCase(checkMarkNO)) {
                        delHangReceipts.add(hangReceipt);
                    }
                } else {
                    if (hangReceipt.getMarkNO().equalsIgnoreCase(checkMarkNO) && hangReceipt.getDatetime().equals(checkDatetime)) {
                        delHangReceipts.add(hangReceipt);
                        break;
                    }
                }
            }

            if (delHangReceipts.size() > 0) {
                for (HangReceipt delHangReceipt : delHangReceipts) {
                    hangReceiptDao.delete(delHangReceipt);
                    DatabaseHelper.getDatabase().delete("hangOrderItem", "hangReceiptUid=?", new String[]{"" + delHangReceipt.getUid()});
                }
                AppState.hangReceipts.removeAll(delHangReceipts);
            }
        }
    }

    /**
     * Finds the receipts of the same order as firstHangReceipt: in table mode the live group list
     * under its sameId, not a copy; in numbered mode a new list of receipts whose mark matches
     * ignoring case. In both, firstHangReceipt, when it has no customer, takes the first customer
     * found among them.
     */
    public static List<HangReceipt> findSameHangReceipts(HangReceipt firstHangReceipt) {
        AppLog.i("firstHangReceipt.getSameId = " + firstHangReceipt.getSameId());
        List<HangReceipt> sameMarkNoReceipts;
        List<SdkRestaurantArea> areas = AppState.restaurantAreas;
        if (areas != null && areas.size() > 0) {

            // 先搜索表台桌台
            AppLog.i("ManagerComm.sameIdMap = " + AppState.sameIdHangReceipts);
            sameMarkNoReceipts = AppState.sameIdHangReceipts.get(firstHangReceipt.getSameId());

            if (CollectionUtil.isNotEmpty(sameMarkNoReceipts) && firstHangReceipt.getSdkCustomer() == null) {
                for (HangReceipt hangReceipt : sameMarkNoReceipts) {
                    if (hangReceipt.getSdkCustomer() != null) {
                        firstHangReceipt.setSdkCustomer(hangReceipt.getSdkCustomer());
                        break;
                    }
                }
            }
        } else { // 排号单搜索
            sameMarkNoReceipts = new LinkedList<>();
            for (HangReceipt hangReceipt : AppState.hangReceipts) {
                if (hangReceipt.getMarkNO().equalsIgnoreCase(firstHangReceipt.getMarkNO())) {
                    sameMarkNoReceipts.add(hangReceipt);
                    if (firstHangReceipt.getSdkCustomer() == null && hangReceipt.getSdkCustomer() != null) {
                        firstHangReceipt.setSdkCustomer(hangReceipt.getSdkCustomer());
                    }
                }
            }
        }

        return sameMarkNoReceipts;
    }

    /**
     * Finds receipts for a typed mark: first through findSameHangReceipts with a probe receipt
     * carrying only the mark, then, if that gives nothing, by HangMarkUtil.matchMarkNo over every
     * receipt with its mark and sameId. Never returns null.
     */
    public static List<HangReceipt> findHangReceiptsByMark(String tempMarkNo) {
        HangReceipt hangReceiptQuery = new HangReceipt();
        hangReceiptQuery.setMarkNO(tempMarkNo);

        List<HangReceipt> sameMarkNoReceipts = findSameHangReceipts(hangReceiptQuery);
        if (CollectionUtil.isNotEmpty(sameMarkNoReceipts)) {
            return sameMarkNoReceipts;
        }

        sameMarkNoReceipts = new LinkedList<>();
        if (CollectionUtil.isEmpty(AppState.hangReceipts)) {
            return sameMarkNoReceipts;
        }

        for (HangReceipt hangReceipt : AppState.hangReceipts) {
            if (HangMarkUtil.matchMarkNo(hangReceipt.getMarkNO(), hangReceipt.getSameId(), tempMarkNo)) {
                sameMarkNoReceipts.add(hangReceipt);
                if (hangReceiptQuery.getSdkCustomer() == null && hangReceipt.getSdkCustomer() != null) {
                    hangReceiptQuery.setSdkCustomer(hangReceipt.getSdkCustomer());
                }
            }
        }
        return sameMarkNoReceipts;
    }

    /**
     * Removes whole orders by sameId and reports whether any receipt was removed. Table mode takes
     * each group's receipts, releases their tables and passes them to
     * HangOrderApi.deleteHangOrderTemps; numbered mode takes the receipts with those sameIds plus
     * every other receipt with the same mark, compared with case. Unless createEvent is set, the
     * merged order is printed with status 1 before deletion.
     */
    public static final boolean removeHangReceiptsBySameIds(List<Long> sameIds, boolean createEvent) {
        List<HangReceipt> delHangReceipts = new ArrayList<>(10);

        if (CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {

            for (Long sameId : sameIds) {
                delHangReceipts.addAll(AppState.sameIdHangReceipts.get(sameId));
            }
            releaseTablesOf(delHangReceipts);
            HangOrderApi.deleteHangOrderTemps(delHangReceipts);
        } else {
            for (HangReceipt hangReceipt : AppState.hangReceipts) {
                if (sameIds.contains(hangReceipt.getSameId()) && !delHangReceipts.contains(hangReceipt)) {
                    delHangReceipts.add(hangReceipt);
                }
            }

            List<HangReceipt> sameMarkResult = new ArrayList<>(10);
            for (HangReceipt delHangReceipt : delHangReceipts) {
                String mark = delHangReceipt.getMarkNO();
                for (HangReceipt hangReceipt : AppState.hangReceipts) {
                    // Removing sameId 7 whose receipt is marked 12 also removes every other
                    // receipt marked 12.
                    if (!delHangReceipts.contains(hangReceipt) && mark.equals(hangReceipt.getMarkNO())) {
                        sameMarkResult.add(hangReceipt);
                    }
                }
            }
            delHangReceipts.addAll(sameMarkResult);
        }

        if (CollectionUtil.isNotEmpty(delHangReceipts) && !createEvent) {
            HangReceipt resultHangReceipt = mergeHangReceipts(delHangReceipts);
            resultHangReceipt.setStatus(1);

            printHang(resultHangReceipt, false, false);
        }

        for (HangReceipt hangReceipt : delHangReceipts) {
            AppLog.i("removeHangReceiptBySameIds delHangReceipt");
            DbHelper.getInstance().delete(hangReceipt);
        }

        AppState.hangReceipts.removeAll(delHangReceipts);

        final boolean removed = CollectionUtil.isNotEmpty(delHangReceipts);
        delHangReceipts.clear();
        return removed;
    }

    /**
     * Copies the state's point, pass-product and coupon choices into the receipt's promotion info.
     */
    private static CustomerPromotionInfo buildCustomerPromotionInfo(SellingData state) {
        CustomerPromotionInfo customerPromotionInfo = new CustomerPromotionInfo();
        customerPromotionInfo.setPayPoint(state.payPoint);
        customerPromotionInfo.setUsePointEx(state.usePointEx);
        customerPromotionInfo.setUsePassProductOption(state.usePassProductOption);
        customerPromotionInfo.setExpectedCustomerPassProductUids(state.expectedCustomerPassProductUids);
        customerPromotionInfo.setPromotionCoupons(state.promotionCoupons);
        return customerPromotionInfo;
    }

    /**
     * Releases the tables of each given receipt's group: deletes every receipt of the group and
     * its item rows, updates each of the receipt's tables, then drops the group from
     * sameIdHangReceipts and its receipts from AppState.hangReceipts. A later receipt of an
     * already released group finds no group and is skipped.
     */
    public static void releaseTablesOf(List<HangReceipt> delHangReceipts) {
        for (HangReceipt delHangReceipt : delHangReceipts) {
            // 删除挂单逻辑
            long sameId = delHangReceipt.getSameId();

            List<HangReceipt> tableHangReceipts = AppState.sameIdHangReceipts.get(sameId);
            if (CollectionUtil.isNotEmpty(tableHangReceipts)) {
                AppLog.i("delHangReceipts.size = " + tableHangReceipts.size());
                for (HangReceipt ddHangReceipt : tableHangReceipts) {
                    hangReceiptDao.delete(ddHangReceipt);
                    DatabaseHelper.getDatabase().delete("hangOrderItem", "hangReceiptUid=?", new String[]{"" + ddHangReceipt.getUid()});
                }

                // 刷新其对应的桌台
                List<SdkRestaurantTable> currentTables = delHangReceipt.getSdkRestaurantTables();
                SdkRestaurantArea targetArea = null;
                for (SdkRestaurantArea sdkRestaurantArea : AppState.restaurantAreas) {
                    // The area comes from the receipt's first table; if none matches, the whole
                    // method returns and later receipts are left as they are.
                    if (sdkRestaurantArea.getUid() == currentTables.get(0).getRestaurantAreaUid()) {
                        targetArea = sdkRestaurantArea;
                        break;
                    }
                }
                if (targetArea == null) {
                    return;
                }
                for (SdkRestaurantTable table : currentTables) {
                    List<Long> tableHangIds = AppState.tableSameIds.get(table.getUid());

                    if (tableHangIds == null) {
                        continue;
                    }

                    List<SdkRestaurantTable> targetAreaTables = targetArea.getSdkRestaurantTables();
                    // A table whose only group goes is reset and loses its tableSameIds entry.
                    if (tableHangIds.size() == 1) {// 普通单桌台
                        for (SdkRestaurantTable sdkRestaurantTable : targetAreaTables) {
                            if (sdkRestaurantTable.getUid() == table.getUid()) {
                                sdkRestaurantTable.setAmount(BigDecimal.ZERO);
                                sdkRestaurantTable.setCnt(0);
                                sdkRestaurantTable.setDatetime("");
                                sdkRestaurantTable.setSameId(-1);
                                sdkRestaurantTable.setShowState(0);
                                sdkRestaurantTable.setServiceState(0);
                                sdkRestaurantTable.setShowName("");
                            }
                        }
                        AppState.tableSameIds.remove(table.getUid());
                    } else if (tableHangIds.size() > 1) {// 桌台排列
                        for (SdkRestaurantTable sdkRestaurantTable : targetAreaTables) {
                            if (sdkRestaurantTable.getUid() == table.getUid()) {
                                sdkRestaurantTable.setCnt(sdkRestaurantTable.getCnt() - delHangReceipt
                                        .getCnt());
                                // showState、sameId处理，主要针对是否是拼台餐
                                BigDecimal getAmount = BigDecimal.ZERO;
                                String firstShowName = null;

                                for (long tableHangId : tableHangIds) {
                                    if (delHangReceipt.getSameId() == tableHangId) {
                                        continue;
                                    }

                                    List<HangReceipt> delHangReceiptTemps = AppState.sameIdHangReceipts.get(tableHangId);
                                    for (HangReceipt hangReceipt : delHangReceiptTemps) {
                                        getAmount = getAmount.add(hangReceipt.getAmount());

                                        if (firstShowName == null) {
                                            firstShowName = hangReceipt.getShowName();
                                        }
                                    }
                                }

                                sdkRestaurantTable.setAmount(getAmount);
                                // With exactly two groups one remains: unless it shows 5, the
                                // table goes back to showState 1 with no show name, and with the
                                // keep switch on it takes the remaining group's first show name
                                // either way.
                                if (tableHangIds.size() == 2) {
                                    if (sdkRestaurantTable.getShowState() != 5) {
                                        sdkRestaurantTable.setShowState(1);
                                        sdkRestaurantTable.setShowName(null);
                                    }

                                    if (FeatureSwitch.isShowNameKept()) {
                                        sdkRestaurantTable.setShowName(firstShowName);
                                    }
                                }
                            }
                        }
                        // Long.valueOf makes this remove(Object), dropping the sameId value rather
                        // than an index; the list may be shared by several tables, which then all
                        // lose it.
                        tableHangIds.remove(Long.valueOf(delHangReceipt.getSameId()));
                    }
                }

                AppState.sameIdHangReceipts.remove(delHangReceipt.getSameId());
                AppState.hangReceipts.removeAll(tableHangReceipts);
            }
        }
    }

    /**
     * Returns the earliest open time among the pending orders as formatted by
     * DateUtil.formatDateTime, falling back from open-table time to created time and skipping
     * orders with neither; null for no orders or no times. Times are compared as text, so they
     * must share one format.
     */
    public static String earliestOpenTime(List<PendingOrder> pendingOrders) {
        if (!CollectionUtil.isNotEmpty(pendingOrders)) {
            return null;
        }
        String result = null;

        for (PendingOrder pendingOrder : pendingOrders) {
            if (pendingOrder == null) {
                continue;
            }
            String openTime = pendingOrder.getOpenTableTime();
            if (!StringUtil.isNotEmpty(openTime)) {
                openTime = pendingOrder.getCreatedDateTime();
            }
            if (!StringUtil.isNotEmpty(openTime)) {
                continue;
            }

            String shortOpenTime = DateUtil.formatDateTime(openTime);
            if (!StringUtil.isNotEmpty(result) || shortOpenTime.compareTo(result) < 0) {
                result = shortOpenTime;
            }
        }
        return result;
    }

    /**
     * Copies one pending payment into a HangPaymentInfo; user id and pay time are left unset.
     */
    @NonNull
    private static HangPaymentInfo toHangPaymentInfo(PendingOrderPayment pendingOrderPayment) {
        HangPaymentInfo paymentInfo = new HangPaymentInfo();
        paymentInfo.setHangOrderUid(pendingOrderPayment.getPendingOrderUid());
        paymentInfo.setLocalOrderNo(pendingOrderPayment.getLocalOrderNo());
        paymentInfo.setPayAmount(pendingOrderPayment.getAmount());
        paymentInfo.setPayMethodCode(pendingOrderPayment.getPayMethodCode());
        paymentInfo.setPayMethod(pendingOrderPayment.getPayMethod());
        paymentInfo.setExternalOrderNo(pendingOrderPayment.getExtenalOrderNo());

        return paymentInfo;
    }

    /**
     * Takes one receipt out of its group and reprices what is left. A group of one is released
     * whole through releaseTablesOf. Otherwise the receipt row is deleted and the receipt removed
     * from the group by uid, the rest is repriced together (mode 2 with refresh, else 1) and each
     * receipt gets back its own items and their sum; with makeResult the tables are updated too.
     * Outside the group-of-one case the receipt stays in AppState.hangReceipts for the caller to
     * remove.
     */
    public static void updateHangReceiptGroup(HangReceipt targetHangReceipt, boolean refresh, boolean makeResult) {
        // 删除挂单逻辑
        long sameId = targetHangReceipt.getSameId();

        List<HangReceipt> tableHangReceipts = AppState.sameIdHangReceipts.get(sameId);
        if (tableHangReceipts.size() == 1) {
            releaseTablesOf(tableHangReceipts);
            return;
        } else if (tableHangReceipts.size() > 1) {
            // A receipt with a non-zero people count hands it to the receipt at index 1 of the
            // group, which is stored.
            if (targetHangReceipt.getCnt() != 0) {
                HangReceipt mainHangReceipt = tableHangReceipts.get(1);
                mainHangReceipt.setCnt(targetHangReceipt.getCnt());
                hangReceiptDao.updateAmount(mainHangReceipt);
                if (tableHangReceipts.size() > 2) {
                    for (int i = 2; i < tableHangReceipts.size(); i++) {
                        HangReceipt hReceipt = tableHangReceipts.get(i);
                    }
                }
            }
        }

        hangReceiptDao.delete(targetHangReceipt);

        List<HangReceipt> delHangReceipts = new ArrayList<>();
        for (HangReceipt hangReceipt : tableHangReceipts) {
            if (hangReceipt.getUid() == targetHangReceipt.getUid()) {
                delHangReceipts.add(hangReceipt);
            }
        }
        tableHangReceipts.removeAll(delHangReceipts);
        AppState.sameIdHangReceipts.put(sameId, tableHangReceipts);

        // 刷新其对应的桌台
        List<SdkRestaurantTable> targetHrTables = targetHangReceipt.getSdkRestaurantTables();
        SdkRestaurantArea targetArea = null;
        for (SdkRestaurantArea sdkRestaurantArea : AppState.restaurantAreas) {
            // The area comes from the receipt's first table; without a match the method stops
            // after the removal and before repricing.
            if (sdkRestaurantArea.getUid() == targetHrTables.get(0).getRestaurantAreaUid()) {
                targetArea = sdkRestaurantArea;
                break;
            }
        }
        if (targetArea == null) {
            return;
        }

        List<Product> refreshProducts = new LinkedList<>();
        SdkCustomer sdkCustomer = null;

        for (HangReceipt hangReceipt : tableHangReceipts) {
            List<Product> products = hangReceipt.getProducts();
            for (Product product : products) {
                product.setHangReceiptUid(hangReceipt.getUid());
            }
            refreshProducts.addAll(products);

            if (sdkCustomer == null && hangReceipt.getSdkCustomer() != null) {
                sdkCustomer = hangReceipt.getSdkCustomer();
            }
        }

        int calcMode = 1;
        if (refresh) {
            calcMode = 2;
        }
        PromotionEngine promotionEngine = PromotionEngine.getInstance(calcMode);
        DiscountResult discountResult = promotionEngine.calculate(refreshProducts, sdkCustomer, false);
        PromotionResult promotionResult = buildPromotionResult(discountResult,
                refreshProducts);
        AppLog.i("refreshPromotionResults amount = " + promotionResult.amount);

        // Each receipt's items and amount are rebuilt from the priced products with its uid;
        // unlike distributeProducts, no tax or service fee is added to the first receipt.
        for (HangReceipt resultReceipt : tableHangReceipts) {
            long receiptUid = resultReceipt.getUid();

            List<Product> resultProducts = new ArrayList<>(10);
            BigDecimal resultAmount = BigDecimal.ZERO;

            for (Product product : promotionResult.products) {
                if (product.getHangReceiptUid() == receiptUid) {
                    resultProducts.add(product);
                    resultAmount = resultAmount.add(product.getAmount());

                }
            }
            resultReceipt.setProducts(resultProducts);
            resultReceipt.setAmount(resultAmount);

            hangReceiptDao.updateAmount(resultReceipt);
            HangOrderItemDao.getInstance().updateReceiptItems(resultReceipt);
        }

        refreshTables:
        {
            AppState.sameIdHangReceipts.put(targetHangReceipt.getSameId(), tableHangReceipts);

            // Without makeResult the tables keep their amounts and people counts.
            if (!makeResult) {
                break refreshTables;
            }

            for (SdkRestaurantTable currentTable : targetHrTables) {
                List<Long> tableHangIds = AppState.tableSameIds.get(currentTable.getUid());

                if (tableHangIds == null) {
                    continue;
                }

                List<SdkRestaurantTable> targetAreaTables = targetArea.getSdkRestaurantTables();
                // One group on the table: it shows the repriced total.
                if (tableHangIds.size() == 1) {// 普通单桌台
                    for (SdkRestaurantTable sdkRestaurantTable : targetAreaTables) {
                        if (sdkRestaurantTable.getUid() == currentTable.getUid()) {
                            sdkRestaurantTable.setAmount(promotionResult.amount);
                        }
                    }
                } else if (tableHangIds.size() > 1) {// 桌台排列
                    // With several groups, the amount and people count are the sums of all groups
                    // still in sameIdMap, including the one just recalculated.
                    for (SdkRestaurantTable sdkRestaurantTable : targetAreaTables) {
                        if (sdkRestaurantTable.getUid() == currentTable.getUid()) {
                            int getCnt = 0;

                            BigDecimal getAmount = BigDecimal.ZERO;

                            for (long tableHangId : tableHangIds) {
                                List<HangReceipt> delHangReceiptTemps = AppState.sameIdHangReceipts.get(tableHangId);
                                for (HangReceipt hangReceipt : delHangReceiptTemps) {
                                    getAmount = getAmount.add(hangReceipt.getAmount());
                                    getCnt += hangReceipt.getCnt();
                                }
                            }

                            sdkRestaurantTable.setCnt(getCnt);
                            sdkRestaurantTable.setAmount(getAmount);
                        }
                    }
                }
            }
        }
    }

    /** Each receipt is taken again as it is kept now (same uid), so what changed since it was restored is in; refresh also resets the table states. */
    public static void reload(List<HangReceipt> receipts, boolean refresh) {
        // The list is changed in place; receipts with no stored counterpart stay as given.
        for (int i = 0; i < receipts.size(); i++) {
            for (HangReceipt stored : AppState.hangReceipts) {
                if (stored.getUid() == receipts.get(i).getUid()) {
                    receipts.set(i, stored);
                    break;
                }
            }
        }
        if (refresh) {
            refreshTableStates();
        }
    }

    /** As reload; then the items deleted from a receipt meanwhile (AppState.deletedHangItemUids by receipt uid) leave it, and their record is used up. */
    public static void reloadWithDeleted(List<HangReceipt> receipts) {
        reload(receipts, true);
        for (HangReceipt receipt : receipts) {
            // remove returns the record and clears it, so a second call finds nothing to take
            // away.
            List<Long> deleted = AppState.deletedHangItemUids.remove(receipt.getUid());
            if (deleted != null && receipt.getProducts() != null) {
                receipt.getProducts().removeIf(product -> deleted.contains(product.getHangItemUid()));
            }
        }
    }

    /**
     * Opens a hung order for editing: marks the sale as modified, merges the group's receipts into
     * one, takes its remark and appointment, and makes the merged receipt the only one in
     * sellingManager.hangReceipts. The merged receipt takes expectPromotions from the selling
     * state, so that state must hold them before the call. Discount comes from the first receipt
     * and the guider from the first sale guider.
     */
    public static void loadHangReceipts(List<HangReceipt> groupedHangReceipts) {
        HangReceipt hangReceipt = groupedHangReceipts.get(0);
        AppState.sellingManager.modified = true;

        final HangReceipt mergedHangReceipt = mergeHangReceipts(groupedHangReceipts);
        AppState.sellingManager.state.remark = mergedHangReceipt.getRemark();
        if (mergedHangReceipt.getAppointmentUid() != 0) {
            List<Appointment> appointments = AppointmentDao.getInstance().queryByUid(mergedHangReceipt.getAppointmentUid());
            if (CollectionUtil.isNotEmpty(appointments)) {
                AppState.sellingManager.applyAppointment(appointments.get(0));
            }
        }

        AppState.sellingManager.hangReceipts = new ArrayList<>();
        AppState.sellingManager.hangReceipts.add(mergedHangReceipt);

        // 首笔挂单
        AppState.sellingManager.state.discountRate = hangReceipt.getDiscount();
        List<SdkSaleGuider> sdkSaleGuiders = mergedHangReceipt.getSaleGuiderList();
        if (CollectionUtil.isNotEmpty(sdkSaleGuiders)) {
            AppState.sellingManager.state.sdkGuider = GuiderConverter.toGuider(sdkSaleGuiders.get(0));
        }
    }

    /**
     * Prints the kitchen order only for receipts with status 0 or 8.
     */
    public static void printHangKitchen(HangReceipt hangReceipt, boolean justAddCheck) {
        if (hangReceipt.getStatus() != 0 && hangReceipt.getStatus() != 8) {
            return;
        }

        Ticket ticket = buildTicketFromReceipt(hangReceipt);

        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }

        PrintJobBuilder.printHangKitchenOrder(ticket, hangReceipt.getProducts(), hangReceipt.getStatus(), justAddCheck);
    }

    /**
     * True when any receipt in any group on the table has a non-zero payFlag; every group listed
     * for the table must exist in sameIdHangReceipts.
     */
    public static boolean hasPaidHang(SdkRestaurantTable sdkRestaurantTable) {
        List<Long> sameIds = AppState.tableSameIds.get(sdkRestaurantTable.getUid());

        if (sameIds != null && sameIds.size() > 0) {
            for (long sameId : sameIds) {
                List<HangReceipt> receipts = AppState.sameIdHangReceipts.get(sameId);
                for (HangReceipt receipt : receipts) {
                    AppLogger.getInstance().log("判断挂单支付状态：tableUid=", sdkRestaurantTable.getUid()
                            , ", 挂单Uid=", receipt.getUid()
                            , ", 支付状态=", receipt.getPayFlag());
                    if (receipt.getPayFlag() != 0) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Prints the receipt slip directly when both the feature switch and the voucher setting are
     * on; no status check is made here.
     */
    public static void printHangReceiptDirect(HangReceipt log) {
        if (!FeatureSwitch.isHangReceiptPrintEnabled() || !AppSettings2.isHangOrderVoucherPrint()) {
            return;
        }
        if (log == null) {
            return;
        }
        Ticket ticket = buildTicketFromReceipt(log);

        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (!TextUtils.isEmpty(log.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }
        List<Product> products = log.getProducts();
        printHangItems(log, ticket, products);
    }

    /** The receipt held for the sale is dropped once its order is paid. */
    public static void reset() {
        cachedReceipt = null;
    }

    /**
     * Clears the order held in sellingManager.hangReceipts; it runs only when modified is set and
     * that list is not empty. After the host is told (for connected extensions), the order leaves
     * local state by mark or by table, its stored items and self orders are cleared, and the list
     * is emptied. modified itself is not reset here.
     */
    public static void flushPendingHangs() {
        SellingManager sellingManager = AppState.sellingManager;
        if (!sellingManager.modified) {
            return;
        }

        if (!CollectionUtil.isNotEmpty(sellingManager.hangReceipts)) {
            return;
        }

        boolean noAreas = ClickGuard.isEmpty(AppState.restaurantAreas);

        // an extension's hung orders are kept by the host till: their items leave them there (quantity 0)
        if ((AppConfig.deviceRole == 1 || AppConfig.deviceRole == 3) && app.host.HostClientManager.getInstance().isConnected()) {
            for (HangReceipt receipt : sellingManager.hangReceipts) {
                notifyItemChanges(receipt.getProducts(), receipt.getUid());
            }
        }

        // a numbered order (no tables) holds no table to release, in a shop with areas too: its group goes
        if (noAreas || ClickGuard.isEmpty(sellingManager.hangReceipts.get(0).getSdkRestaurantTables())) {
            // removeAll takes every receipt with the held order's mark, and the group under its
            // sameId is dropped too.
            removeHangReceipts(AppState.sellingManager.hangReceipts, true);
            AppState.sameIdHangReceipts.remove(sellingManager.hangReceipts.get(0).getSameId());
        } else {
            releaseTablesOf(AppState.sellingManager.hangReceipts);
        }

        HangItemStore.getInstance().deleteAll(AppState.sellingManager.hangReceipts);
        clearSelfOrders(AppState.sellingManager.hangReceipts);
        AppState.sellingManager.hangReceipts.clear();
    }

    /**
     * Queues a HangReceiptPrintJob with no status or switch check; callers do the gating.
     */
    private static void printHangItems(HangReceipt log, Ticket ticket, List<Product> products) {
        HangReceiptPrintJob printJob = new HangReceiptPrintJob(log, ticket, products);
        AppConfig2.printerManager.addJob(printJob);
    }

    /**
     * Tells the host to remove items: one change per product, quantity 0, naming the product's own
     * receipt uid and item uid with its rate and price, and oldOrderUid as the original order.
     * applyHangJobOrThrow on the host removes exactly such zero-quantity items.
     */
    public static void notifyItemChanges(List<Product> splitProducts, long oldOrderUid) {
        List<SocketHangItemChange> socketHangItemChanges = new ArrayList<>(splitProducts.size());
        for (Product splitProduct : splitProducts) {
            SocketHangItemChange socketHangItemChange = new SocketHangItemChange();
            socketHangItemChange.setHangOrderUid(splitProduct.getHangReceiptUid());
            socketHangItemChange.setHangOrderItemUid(splitProduct.getHangItemUid());
            socketHangItemChange.setQuantity(BigDecimal.ZERO);
            socketHangItemChange.setDiscount(splitProduct.getManualDiscount());
            socketHangItemChange.setPrice(splitProduct.getSdkProduct().getSellPrice());
            socketHangItemChanges.add(socketHangItemChange);
        }
        HangItemChange itemChange = new HangItemChange();
        itemChange.setOriginalOrderUid(oldOrderUid);
        itemChange.setSocketHangItemChanges(socketHangItemChanges);
        itemChange.setSplitAction(true);
        HangJobSender.send(itemChange);
    }

    /**
     * Main print path for a receipt. Extra payments are appended to the ticket, then up to four
     * jobs are queued: the HangReceiptPrintJob (see shouldPrintHang), the kitchen order when
     * printKitchen and the kitchen setting are on, and, for statuses 0, 9, 10 and 14 only, the
     * receipt slip and the table slip, the latter after client-order, industry and setting checks.
     * justConfigCheck suppresses only the HangReceiptPrintJob and the kitchen order.
     */
    public static void printHangReceipt(HangReceipt tempHangReceipt, List<SdkTicketPayment> sdkTicketPayments, boolean justConfigCheck, boolean clientOrder, boolean printKitchen, boolean printTable, boolean printReceipt) {
        AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt reprint = " + justConfigCheck + "，isClientOrder = " + clientOrder + "，printKitchen = " + printKitchen + "，printTable = " + printTable);
        PrinterManager printerManager = AppConfig2.printerManager;
        Ticket ticket = buildTicketFromReceipt(tempHangReceipt);
        if (CollectionUtil.isNotEmpty(sdkTicketPayments)) {
            if (ticket.getSdkTicketpayments() == null) {
                ticket.setSdkTicketpayments(new ArrayList<SdkTicketPayment>(sdkTicketPayments.size()));
            }
            ticket.getSdkTicketpayments().addAll(sdkTicketPayments);
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (!TextUtils.isEmpty(tempHangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }
        List<Product> products = tempHangReceipt.getProducts();

        if (shouldPrintHang(tempHangReceipt, justConfigCheck, printKitchen, printTable, printReceipt)) {
            printHangItems(tempHangReceipt, ticket, products);
        }

        // The status mapping here covers fewer codes than printHangReceiptTicket: 2 and 6 give 1,
        // 3 gives 2, 4 and 5 the zero-quantity states, 15 gives 7, any other 0; statuses 4 and 5
        // then count as refund.
        if (!justConfigCheck && printKitchen && AppSettings2.isHangKitchenPrint()) {
            int orderState;
            int status = tempHangReceipt.getStatus();
            Integer flag = tempHangReceipt.getFlag();
            if (status == 1) {
                orderState = -1;
            } else if (status == 2 || status == 6) {
                orderState = 1;
            } else if (status == 3) {
                orderState = 2;
            } else if (status == 4) {
                orderState = -164131;
            } else if (status == 5) {
                orderState = -164132;
            } else if (status == 15) {
                orderState = 7;
            } else {
                orderState = 0;
            }
            if (status == 4 || status == 5) {
                status = 1;
            }
            sdkTicket.setRefund(status == 1 ? 1 : 0);

            PrintJobBuilder.printKitchenOrder(ticket, products, orderState, status, flag);
        }

        // Other statuses stop here after the kitchen job: status 9 passes on to the slips, status
        // 2 does not.
        if (tempHangReceipt.getStatus() != 0
                && tempHangReceipt.getStatus() != 9
                && tempHangReceipt.getStatus() != 10
                && tempHangReceipt.getStatus() != 14) {
            AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 此状态不打印压桌单：status = " + tempHangReceipt.getStatus());
            return;
        }

        if (printReceipt) {
            PrintJobBuilder.printReceipt(ticket, products, 0);
        }

        // On role 0, orders from clients get no table slip unless printClientHangTicket is on.
        if (AppConfig.deviceRole == 0 && !AppConfig.printClientHangTicket && clientOrder) {
            AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 总机设置不打印分机压桌单");
            return;
        }

        int industryType = AppConfig.industryType;
        // Industry types 0 and 7 print no table slip; type 5 needs the pet table switch.
        if (industryType == 0 || industryType == 7) {
            AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 零售生鲜版不打印压桌单");
            return;
        }

        if (industryType == 5 && !AppSettings2.isPetTablePrintOn()) {
            AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 宠物版开关控制 不打印压桌单");
            return;
        }

        if (!printTable) {
            return;
        }

        if (!AppSettings2.isHangTablePrint()) {
            AppLogger.getInstance().log("ManagerHangReceipt printHangReceipt 开关控制挂单不打印压卓单");
            return;
        }

        // The ticket is flagged as a hang receipt before the table slip is built from it.
        markHangPrinted(ticket);
        HangTicketPrintJob hangTicketPrintJob = new HangTicketPrintJob(ticket, products);
        printerManager.addJob(hangTicketPrintJob);
    }

    /**
     * Reduces a receipt list to one receipt per order, keeping the first seen: per sameId when
     * areas are loaded, per mark ignoring case otherwise. Table mode drops receipts without tables
     * or whose area is not loaded; numbered mode drops receipts with tables. A kept receipt with 0
     * people takes the count of a later duplicate, so A (sameId 1, 0 people), B (sameId 1, 4
     * people) and C (sameId 2) give A with 4 people, then C.
     */
    public static List<HangReceipt> filterHangReceipts(List<HangReceipt> sourceHangReceipts) {
        List<HangReceipt> filteredHangReceipts = new LinkedList<>();
        if (sourceHangReceipts == null || sourceHangReceipts.size() == 0) {
            return filteredHangReceipts;
        }

        int oldHrsSize = sourceHangReceipts.size();

        AppLog.i("XXXXX oldReceipts.size = " + oldHrsSize);
        HangReceipt hangReceipt;
        for (int i = 0; i < oldHrsSize; i++) {
            hangReceipt = sourceHangReceipts.get(i);
            AppLog.i("XXXXXXXX hangReceipt.getSdkRestaurantTables() = " + hangReceipt.getSdkRestaurantTables());
            AppLog.i("XXXXXXXX hangReceipt.getExpectPromotions() = " + hangReceipt.getExpectPromotions());

            List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
            if (!CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {
                if (CollectionUtil.isNotEmpty(sdkRestaurantTables)) {
                    continue;
                }
            } else {
                if (!CollectionUtil.isNotEmpty(sdkRestaurantTables)) {
                    continue;
                }

                long areaUid = hangReceipt.getSdkRestaurantTables().get(0).getRestaurantAreaUid();
                int targetAreaIndex = 0;
                for (; targetAreaIndex < AppState.restaurantAreas.size(); targetAreaIndex++) {
                    if (AppState.restaurantAreas.get(targetAreaIndex).getUid() == areaUid) {
                        break;
                    }
                }

                if (targetAreaIndex == AppState.restaurantAreas.size()) {
                    continue;
                }
            }

            final int tempLrsSize = filteredHangReceipts.size();
            if (tempLrsSize != 0) {
                HangReceipt hReceipt;
                int processIndex = 0;
                for (; processIndex < tempLrsSize; processIndex++) {
                    hReceipt = filteredHangReceipts.get(processIndex);
                    if (CollectionUtil.isNotEmpty(AppState.restaurantAreas)) {
                        if (hReceipt.getSameId() == hangReceipt.getSameId()) {
                            if (hReceipt.getCnt() == 0 && hangReceipt.getCnt() != 0) {
                                hReceipt.setCnt(hangReceipt.getCnt());
                            }
                            break;
                        }
                    } else {
                        if (hReceipt.getMarkNO().equalsIgnoreCase(hangReceipt.getMarkNO())) {
                            if (hReceipt.getCnt() == 0 && hangReceipt.getCnt() != 0) {
                                hReceipt.setCnt(hangReceipt.getCnt());
                            }
                            break;
                        }
                    }
                }
                // processIndex reaches the size only when no kept receipt matched, meaning this
                // receipt starts a new order.
                if (tempLrsSize != processIndex) {
                    continue;
                }

                AppLog.i("YYYYY hangReceipt.sameId = " + hangReceipt.getSameId());
                filteredHangReceipts.add(hangReceipt);
            } else {
                AppLog.i("XXXXX hangReceipt.sameId = " + hangReceipt.getSameId());
                filteredHangReceipts.add(hangReceipt);
            }
        }
        return filteredHangReceipts;
    }

    /**
     * Prints the table slip with extra payments. justConfigCheck plays the client-order role here:
     * on role 0 with printClientHangTicket off it prints nothing. Industry types 0, 5 and 7 print
     * nothing, and no status or print setting is checked.
     */
    public static void printHangWithPayments(HangReceipt hangReceipt, List<SdkTicketPayment> sdkTicketPayments, boolean justConfigCheck) {
        if (AppConfig.deviceRole == 0 && !AppConfig.printClientHangTicket && justConfigCheck) {
            return;
        }

        int industryType = AppConfig.industryType;
        if (industryType == 0 || industryType == 7 || industryType == 5) {
            return;
        }

        Ticket ticket = buildTicketFromReceipt(hangReceipt);
        if (sdkTicketPayments != null) {
            if (ticket.getSdkTicketpayments() == null) {
                ticket.setSdkTicketpayments(new ArrayList<SdkTicketPayment>(sdkTicketPayments.size()));
            }
            ticket.getSdkTicketpayments().addAll(sdkTicketPayments);
        }

        SdkTicket sdkTicket = ticket.getSdkTicket();
        if (!TextUtils.isEmpty(hangReceipt.getWebOrderNo())) {
            sdkTicket.setSdkTicketDeliveryType(SdkTicketDeliveryTypeEnum.SELF_ORDER.getSdkTicketDeliveryType());
        }
        List<Product> products = hangReceipt.getProducts();

        markHangPrinted(ticket);
        HangTicketPrintJob hangTicketPrintJob = new HangTicketPrintJob(ticket, products);
        AppConfig2.printerManager.addJob(hangTicketPrintJob);
    }

    /**
     * Merges a group into one receipt for editing or printing: uid, tables (the same list object),
     * people count, mark, date, flag, discount, guiders and payment fields come from the first
     * receipt; amount, tax, service fee and reward points are summed with nulls skipped; every
     * product is deep-copied; remarks are joined with commas. Null or empty input gives null.
     */
    public static HangReceipt mergeHangReceipts(List<HangReceipt> oldHangReceipts) {
        if (oldHangReceipts != null && oldHangReceipts.size() > 0) {
            HangReceipt resultReceipt = new HangReceipt();
            HangReceipt firstReceipt = oldHangReceipts.get(0);
            resultReceipt.setCnt(firstReceipt.getCnt());
            resultReceipt.setDatetime(firstReceipt.getDatetime());
            resultReceipt.setMarkNO(firstReceipt.getMarkNO());
            resultReceipt.setSameId(firstReceipt.getSameId());
            resultReceipt.setSdkCustomer(firstReceipt.getSdkCustomer());
            resultReceipt.setSdkRestaurantTables(firstReceipt.getSdkRestaurantTables());
            resultReceipt.setTableUids(firstReceipt.getTableUids());
            resultReceipt.setUid(firstReceipt.getUid());
            resultReceipt.setProducts(new LinkedList<Product>());

            BigDecimal resultAmount = BigDecimal.ZERO;
            StringBuilder resultRemarkSbuilder = new StringBuilder(256);
            BigDecimal resultTaxFee = BigDecimal.ZERO;
            BigDecimal resultServiceFee = BigDecimal.ZERO;
            BigDecimal resultRewardPoint = BigDecimal.ZERO;
            // selfOrderUids lists the uid of every merged receipt; selfOrderNos only the non-null
            // self order numbers.
            List<Long> selfOrderUids = new ArrayList<>();
            List<String> selfOrderNos = new ArrayList<>();
            resultReceipt.setSelfOrderUids(selfOrderUids);
            resultReceipt.setSelfOrderNos(selfOrderNos);
            for (HangReceipt oldHangReceipt : oldHangReceipts) {
                selfOrderUids.add(oldHangReceipt.getUid());
                if (oldHangReceipt.getSelfOrderNo() != null) {
                    selfOrderNos.add(oldHangReceipt.getSelfOrderNo());
                }

                resultAmount = resultAmount.add(oldHangReceipt.getAmount());
                if (resultReceipt.getSdkCustomer() == null && oldHangReceipt.getSdkCustomer() != null) {
                    resultReceipt.setSdkCustomer(oldHangReceipt.getSdkCustomer());
                }

                List<Product> products = oldHangReceipt.getProducts();
                for (Product product : products) {
                    Product copyProduct = product.deepCopy();
                    resultReceipt.getProducts().add(copyProduct);
                }

                // Blank remarks are skipped, so no ice, a blank one and spicy merge to no
                // ice,spicy.
                String remark = oldHangReceipt.getRemark();
                if (remark != null && remark.trim().length() > 0) {
                    resultRemarkSbuilder.append(remark);
                    resultRemarkSbuilder.append(",");
                }
                BigDecimal taxFee = oldHangReceipt.getTaxFee();
                BigDecimal serviceFee = oldHangReceipt.getServiceFee();
                if (taxFee != null) {
                    resultTaxFee = resultTaxFee.add(taxFee);
                }
                if (serviceFee != null) {
                    resultServiceFee = resultServiceFee.add(serviceFee);
                }
                BigDecimal customerRewardPoint = oldHangReceipt.getCustomerRewardPoint();
                if (customerRewardPoint != null) {
                    resultRewardPoint = resultRewardPoint.add(customerRewardPoint);
                }
            }
            if (resultRemarkSbuilder.length() > 0) {
                resultRemarkSbuilder.delete(resultRemarkSbuilder.length() - 1, resultRemarkSbuilder.length());
            }
            resultReceipt.setRemark(resultRemarkSbuilder.toString());

            if (resultReceipt.getCashierUid() == 0) {
                resultReceipt.setCashierUid(firstReceipt.getCashierUid());
            }
            resultReceipt.setAmount(resultAmount);
            // Expected promotions come from the selling state, not from the merged receipts.
            resultReceipt.setExpectPromotions(AppState.sellingManager.state.expectPromotions);

            resultReceipt.setSdkGuider(oldHangReceipts.get(0).getSdkGuider());
            resultReceipt.setTaxFee(resultTaxFee);
            resultReceipt.setServiceFee(resultServiceFee);
            resultReceipt.setCustomerRewardPoint(resultRewardPoint);
            resultReceipt.setFlag(firstReceipt.getFlag());
            // The first table object, shared with the first receipt, has its show name set to the
            // first receipt's.
            List<SdkRestaurantTable> sdkRestaurantTables = resultReceipt.getSdkRestaurantTables();
            if (CollectionUtil.isNotEmpty(sdkRestaurantTables)) {
                sdkRestaurantTables.get(0).setShowName(firstReceipt.getShowName());
            }
            resultReceipt.setAppointmentUid(firstReceipt.getAppointmentUid());
            resultReceipt.setDiscount(firstReceipt.getDiscount());
            resultReceipt.setSaleGuiderList(firstReceipt.getSaleGuiderList());
            resultReceipt.setPayFlag(firstReceipt.getPayFlag());
            resultReceipt.setPaymentInfo(firstReceipt.getPaymentInfo());
            resultReceipt.setSelfServiceOrderId(firstReceipt.getSelfServiceOrderId());
            resultReceipt.setSelfOrderNo(firstReceipt.getSelfOrderNo());
            return resultReceipt;
        } else {
            return null;
        }
    }

    /**
     * Takes the receipt out of its group with table updates on; see updateHangReceiptGroup.
     */
    public static void updateHangReceiptTables(HangReceipt targetHangReceipt, boolean refresh) {
        updateHangReceiptGroup(targetHangReceipt, refresh, true);
    }

    /**
     * Converts wire attributes into product tags. The original value and package uid come from the
     * stored attribute with the same uid; with no stored attribute the original value equals the
     * current one.
     */
    public static List<SdkProductAttribute> toProductAttributes(List<SdkProductAttribute4Hang> existingRemarks) {
        List<SdkProductAttribute> tags = new ArrayList<>();
        for (SdkProductAttribute4Hang localSdkProductAttribute : existingRemarks) {
            SdkProductAttribute sdkProductAttribute = new SdkProductAttribute();
            long uid = localSdkProductAttribute.getId();
            sdkProductAttribute.setUid(uid);
            sdkProductAttribute.setAttributeName(localSdkProductAttribute.getName());
            sdkProductAttribute.setAttributeGroup(localSdkProductAttribute.getGroup());
            sdkProductAttribute.setAttributeValue(localSdkProductAttribute.getPrice());

            // 尝试获取原attribute对应的原属性金额
            List<SdkProductAttribute> attributes = AttributeDao.getInstance().query("uid=?", new String[]{"" + uid});
            if (CollectionUtil.isNotEmpty(attributes)) {
                SdkProductAttribute oldSdkProductAttribute = attributes.get(0);
                sdkProductAttribute.setOriginalAttributeValue(oldSdkProductAttribute.getOriginalAttributeValue());
                sdkProductAttribute.setPackageUid(oldSdkProductAttribute.getPackageUid());
            } else {
                // 找不到对应属性时，原金额取当前金额
                sdkProductAttribute.setOriginalAttributeValue(sdkProductAttribute.getAttributeValue());
            }

            tags.add(sdkProductAttribute);
        }
        return tags;
    }

    /**
     * Prints a pre-order bill for a pending order on tables without storing anything. The first
     * table's config title, with a fixed prefix, becomes the mark (empty without config), the
     * sameId is the first pending order's uid, lines with product uid -9997 are left out, and
     * paymentInfo is replaced by the pending order's payments as JSON. state.restaurantTables and
     * state.pendingOrders must be non-empty.
     */
    public static void saveHangFromPending(PendingOrderExtend pendingOrderExtend, SellingData state, @Nullable BigDecimal setGratuity) {
        LianTaiConfig tableLianTaiConfig = state.restaurantTables.get(0).getTableStatus().getLianTaiConfig();
        String showNameFirst = "";
        if (tableLianTaiConfig != null) {
            showNameFirst = "联" + tableLianTaiConfig.getTitle();
        }

        HangReceipt hangReceipt = createHangReceipt(NumberUtil2.generateUid(), state.pendingOrders.get(0).getUid(), state, showNameFirst, false, null);

        List<Product> oldProducts = hangReceipt.getProducts();
        List<Product> products = new ArrayList<>();
        if (oldProducts != null) {
            for (Product product : oldProducts) {
                if (product.getSdkProduct().getUid() != -9997L) {
                    products.add(product);
                }
            }
        }
        hangReceipt.setProducts(products);
        String tableOpenTime = earliestOpenTime(state.pendingOrders);
        if (StringUtil.isNotEmpty(tableOpenTime)) {
            hangReceipt.setDatetime(tableOpenTime);
        }
        String paymentInfoJson = paymentsToJson(pendingOrderExtend);
        hangReceipt.setPaymentInfo(paymentInfoJson);

        printPendingReceipt(hangReceipt, state, setGratuity);
    }

    /**
     * Rebuilds a receipt from a host's answer, used by applyHangRespond and toLocalReceiptMap.
     * Items go through socketItemToProduct, and grouped items without a package are regrouped into
     * expected promotions as in socketOrderToReceipt, but products get no promotion uid. Unlike
     * socketOrderToReceipt it also copies tax, web order number, payFlag and paymentInfo, and
     * never zeroes the people count.
     */
    public static HangReceipt socketOrderToLocal(SocketHangOrder socketHangOrder) {
        boolean hasExpectPromotions = CollectionUtil.isNotEmpty(socketHangOrder.getExpectPromotions());
        List<SocketHangOrderItem> socketHangOrderItems = socketHangOrder.getItems();
        List<Product> products = new ArrayList<>();

        // 拼凑所需要的促销信息
        Map<Long, List<BasketItem>> group2BasketItems = new HashMap<>();
        for (SocketHangOrderItem socketHangOrderItem : socketHangOrderItems) {
            Product product = socketItemToProduct(socketHangOrderItem);
            products.add(product);

            if (!TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                hasExpectPromotions = false;
            }

            if (!hasExpectPromotions && socketHangOrderItem.getGroupUId() > 0 && TextUtils.isEmpty(socketHangOrderItem.getPackage())) {
                BasketItem basketItem = PromotionEngine.toBasketItem(product, socketHangOrder.getSdkCustomer());

                if (basketItem != null) {
                    long groupUid = socketHangOrderItem.getGroupUId();
                    if (group2BasketItems.containsKey(groupUid)) {
                        group2BasketItems.get(groupUid).add(basketItem);
                    } else {
                        List<BasketItem> basketItems = new ArrayList<>();
                        basketItems.add(basketItem);
                        group2BasketItems.put(groupUid, basketItems);
                    }
                }
            }
        }

        if (group2BasketItems.size() > 0) {
            List<ComboPackageGroup> expectedPromotionGroups = new ArrayList<>();
            for (Long groupUid : group2BasketItems.keySet()) {
                ComboPackageGroup comboPackageGroup = new ComboPackageGroup();
                long ruleUid = PromotionComboGroupTable.getInstance().getRuleUid(groupUid);
                if (ruleUid > 0) {
                    comboPackageGroup.setPromotionRuleUid(ruleUid);
                    comboPackageGroup.setBasketItems(group2BasketItems.get(groupUid));
                    expectedPromotionGroups.add(comboPackageGroup);
                }
            }
            socketHangOrder.setExpectPromotions(expectedPromotionGroups);
            hasExpectPromotions = true;
        }

        List<SdkRestaurantTable> sdkRestaurantTables = socketHangOrder.getSdkRestaurantTables();
        SdkRestaurantArea sdkRestaurantArea = socketHangOrder.getSdkRestaurantArea();
        if (sdkRestaurantArea != null && sdkRestaurantTables != null && sdkRestaurantTables.size() > 0) {
            for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                sdkRestaurantTable.setRestaurantAreaName(sdkRestaurantArea.getName());
                sdkRestaurantTable.setRestaurantAreaUid(sdkRestaurantArea.getUid());
                sdkRestaurantTable.setAreaSeatingFeeName(sdkRestaurantArea.getSeatingFeeName());

                // A table without a number takes its name as number.
                if (sdkRestaurantTable.getNumber() == null) {
                    sdkRestaurantTable.setNumber(sdkRestaurantTable.getName());
                }
            }
        }

        AppLog.i("YYYYYY socketHangOrder.getMarkNO() = " + socketHangOrder.getMarkNO());
        HangReceipt receipt = new HangReceipt(socketHangOrder.getUid(), socketHangOrder.getDatetime(), socketHangOrder
                .getMarkNO(), products, socketHangOrder.getSdkCustomer(), sdkRestaurantTables);
        //赋值restaurarea的uid
        SdkRestaurantArea sdkRestaurantAreaTemp = socketHangOrder.getSdkRestaurantArea();
        List<SdkRestaurantTable> tableTemp = socketHangOrder.getSdkRestaurantTables();

        // The tables' area uid is set again from the order's area, the same value as above when
        // the area is present.
        if (sdkRestaurantAreaTemp != null && tableTemp != null && tableTemp.size() > 0) {
            for (SdkRestaurantTable sdkRestaurantTable : tableTemp) {
                sdkRestaurantTable.setRestaurantAreaUid(sdkRestaurantAreaTemp.getUid());
            }
        }
        receipt.setSdkRestaurantTables(tableTemp);

        receipt.setCnt(socketHangOrder.getCount());
        receipt.setAmount(socketHangOrder.getNetAmount());
        receipt.setSameId(socketHangOrder.getSameId());
        receipt.setFlag(socketHangOrder.getFlag());
        receipt.setServingTime(socketHangOrder.getServingTime());
        receipt.setCashierUid(socketHangOrder.getCashierUid());
        receipt.setRemark(socketHangOrder.getRemark());
        receipt.setCID(socketHangOrder.getCID());
        receipt.setEdition(socketHangOrder.getEdition());
        receipt.setTaxFee(socketHangOrder.getTaxFee());
        receipt.setServiceFee(socketHangOrder.getServiceFee());
        receipt.setWebOrderNo(socketHangOrder.getWebOrderNo());
        receipt.setShowName(socketHangOrder.getShowName());

        receipt.setPayFlag(socketHangOrder.getPayFlag());
        receipt.setPaymentInfo(socketHangOrder.getPaymentInfo());
        if (hasExpectPromotions) {
            receipt.setExpectPromotions(socketHangOrder.getExpectPromotions());
        }
        receipt.setDiscount(socketHangOrder.getDiscount());

        List<SdkSaleGuider> sdkSaleGuiders = socketHangOrder.getSaleGuiderList();
        receipt.setSaleGuiderList(sdkSaleGuiders);
        // The guider is resolved as in socketOrderToReceipt.
        do {
            if (!CollectionUtil.isNotEmpty(sdkSaleGuiders)) {
                break;
            }

            long guiderUid = sdkSaleGuiders.get(0).getGuiderUid();
            if (guiderUid == 0) {
                break;
            }

            if (!CollectionUtil.isNotEmpty(AppState.guiders)) {
                break;
            }

            for (final SdkGuider guider : AppState.guiders) {
                if (guider.getUid() == guiderUid) {
                    receipt.setSdkGuider(guider);
                    break;
                }

            }
        } while (false);

        receipt.setOriginalOrderUid(socketHangOrder.getOriginalOrderUid());
        receipt.setSelfServiceOrderId(socketHangOrder.getSelfServiceOrderId());
        receipt.setSelfOrderNo(socketHangOrder.getSelfServiceOrderNo());
        return receipt;
    }

    /**
     * Prints the pending bill with no gratuity.
     */
    public static void updatePendingOrderExtend(PendingOrderExtend pendingOrderExtend, SellingData state) {
        saveHangFromPending(pendingOrderExtend, state, BigDecimal.ZERO);
    }

    /**
     * Kitchen print for the receipt, not as a just-added check.
     */
    public static void printHangReceiptDefault(HangReceipt hangReceipt) {
        printHangKitchen(hangReceipt, false);
    }

    /**
     * All three print kinds are requested; printHangReceipt still filters them by status and
     * settings.
     */
    public static void printHang(final HangReceipt hangReceipt, boolean justConfigCheck, boolean clientOrder) {
        printHangReceipt(hangReceipt, null, justConfigCheck, clientOrder, true, true, true);
    }

    /**
     * Prints the pending bill with a gratuity of zero.
     */
    public static void printPendingSimple(HangReceipt hangReceipt, @Nullable final SellingData s) {
        printPendingReceipt(hangReceipt, s, BigDecimal.ZERO);
    }

    /**
     * Shapes a discount result into ordered products. Each single product gets the next group
     * index and position 0; the members of a combo share one index, take positions 0, 1 and so on
     * and a new batch uid, and carry a standard package for PROMOTION_GROUP or a combo package
     * otherwise. Groups single X, combo (Y, Z), single W give indices 0, 1, 1, 2. The list is then
     * sorted by each product's order, stably. Empty input gives amount 0, an empty list and null
     * groups, still with tax and service fee.
     */
    public static PromotionResult buildPromotionResult(DiscountResult discountResult, List<Product> beforeProducts) {
        BigDecimal resultAmount = BigDecimal.ZERO;
        List<Product> resultProducts = new LinkedList<>();
        CopyOnWriteArrayList<GroupProduct> groups = null;
        if (beforeProducts.size() > 0) {
            // The amount is the total before pass discounts.
            resultAmount = discountResult.getTotalAmountWithoutPassDiscount();
            AppLog.i("amount = " + resultAmount);

            int groupIndexTemp = 0;

            // 创建組合商品对象并按照顺序放到集合中
            groups = SellingManager.createGroupProducts(discountResult, beforeProducts);
            int promotionGroupSize = groups.size();

            for (int i = 0; i < promotionGroupSize; i++) {
                GroupProduct groupProduct = groups.get(i);

                //这是套餐或者普通商品
                Product currentProduct = groupProduct.getMainProduct();
                if (currentProduct != null) {//普通商品
                    currentProduct.setGroupIndex(groupIndexTemp);
                    currentProduct.setGroupPosition(0);
                    groupIndexTemp++;
                    resultProducts.add(currentProduct);
                } else {//组合套餐
                    List<Product> productList = groupProduct.getGroupProducts();
                    // One batch uid and one package uid per combo, shared by all its members.
                    long packageBatchId = NumberUtil2.generateUid();
                    long packageId = NumberUtil2.generateUid();

                    for (int k = 0; k < productList.size(); k++) {
                        Product tempProduct = productList.get(k);
                        tempProduct.setGroupIndex(groupIndexTemp);
                        tempProduct.setGroupPosition(k);
                        tempProduct.setGroupUid(groupProduct.getGroupUid());
                        tempProduct.setGroupBatchUId(packageBatchId);

                        //是标准套餐
                        if (groupProduct.getGroupType().equals("PROMOTION_GROUP")) {
                            TicketItemStandardPackage p = new TicketItemStandardPackage();
                            p.setName(ManagerApp.getInstance().getString(R.string.standard_package_combo));
                            p.setQty(groupProduct.getGroupQty());
                            p.setUid(packageId);
                            p.setGroupBatchUId(packageBatchId);
                            p.setPrice(groupProduct.getGroupSubtotal());
                            p.setSellPrice(groupProduct.getGroupSubtotal());
                            tempProduct.setTicketItemStandardPackage(p);
                        } else {
                            tempProduct.setTicketItemPackage(
                                    TicketItemPackage.createTicketItemPackage(groupProduct.getPromotionComboGroup(),
                                            groupProduct.getGroupQty(),
                                            String.valueOf(packageId),
                                            groupProduct.getGroupSubtotal()));
                        }

                        resultProducts.add(tempProduct);
                    }
                    groupIndexTemp++;
                }
            }

            //按商品顺序重新排序
            Collections.sort(resultProducts, new Comparator<Product>() {
                @Override
                public int compare(Product p1, Product p2) {
                    long o1 = p1.getOrder();
                    long o2 = p2.getOrder();

                    if (o1 < o2) {
                        return -1;
                    } else if (o1 > o2) {
                        return 1;
                    }
                    return 0;
                }
            });

        }

        PromotionResult promotionResult = new PromotionResult();
        promotionResult.setAmount(resultAmount);
        promotionResult.setProducts(resultProducts);
        promotionResult.setTaxFee(discountResult.getTaxFee());
        promotionResult.setServiceFee(discountResult.getServiceFee());
        promotionResult.setGroups(groups);

        return promotionResult;
    }

    /**
     * Moves every order from storeTable to an empty exchangeTable. Returns 1 when the source is
     * empty, 2 when it is part of combined tables (state 3), 3 when it holds several groups (state
     * 2), 4 when the target is not empty, and 0 after the move.
     */
    public static int exchangeTables(SdkRestaurantTable storeTable, SdkRestaurantTable exchangeTable) {
        // storeTable：有单的桌台, exchangeTable：空的换过去
        AppLog.i("DDDDDD exchangeTables");
        if (storeTable.getShowState() == 0) {
            return 1;
        }

        if (storeTable.getShowState() == 3) {
            return 2;
        }

        if (storeTable.getShowState() == 2) {
            return 3;
        }

        if (exchangeTable.getShowState() != 0) {
            return 4;
        }

        long storeTableUid = storeTable.getUid();
        List<SdkRestaurantTable> exchangeTables = new ArrayList<>();
        exchangeTables.add(exchangeTable);

        // The source table must have a sameIds entry.
        List<Long> sameIds = AppState.tableSameIds.get(storeTableUid);
        for (long sameId : sameIds) {
            List<HangReceipt> hangReceipts = AppState.sameIdHangReceipts.get(sameId);

            if (hangReceipts != null) {
                for (HangReceipt receipt : hangReceipts) {
                    // Every receipt gets the same one-table list and a mark rebuilt from it, then
                    // is stored and uploaded.
                    receipt.setSdkRestaurantTables(exchangeTables);
                    receipt.setMarkNO(joinTableNames(exchangeTables));

                    hangReceiptDao.updateAmount(receipt);

                    HangOrderApi.uploadHangReceipt(receipt, "ManagerHangReceipt-exchangeTables");
                }
            }
        }

        // The group list moves to the target uid; the target shows a single order with the
        // source's service state, amount, people count and time, and the source is cleared. Show
        // name and the table sameId field are not carried over.
        AppState.tableSameIds.remove(storeTableUid);
        AppState.tableSameIds.put(exchangeTable.getUid(), sameIds);
        exchangeTable.setShowState(1);
        exchangeTable.setServiceState(storeTable.getServiceState());
        exchangeTable.setAmount(storeTable.getAmount());
        exchangeTable.setCnt(storeTable.getCnt());
        exchangeTable.setDatetime(storeTable.getDatetime());

        storeTable.setShowState(0);
        storeTable.setServiceState(0);
        storeTable.setAmount(BigDecimal.ZERO);
        storeTable.setCnt(0);
        storeTable.setDatetime("");

        // Runs after the map move, since moveTableProducts reads the target's groups.
        moveTableProducts(storeTable, exchangeTable);
        AppLog.i("DDDDDD exchangeTables success");

        return 0;
    }

    /**
     * Hands repriced products back to their receipts and stores each receipt's new amount. Each
     * receipt gets the products whose hangReceiptUid is its uid, their summed amount and zero tax
     * and service fee; then the first receipt gets the tax (when prices exclude tax) and service
     * fee added, rounded. Returns a copy of the product matching sendMessageProduct's receipt and
     * item uids, or null when none matches or sendMessageProduct is null.
     */
    public static Product distributeProducts(List<HangReceipt> tempHangReceipts, Product sendMessageProduct, PromotionResult promotionResult) {
        Product found = null;

        List<Product> pProducts = promotionResult.getProducts();

        for (HangReceipt hangReceipt : tempHangReceipts) {
            long hangReceiptUid = hangReceipt.getUid();
            AppLog.i("receiptUid = " + hangReceiptUid);

            List<Product> products = new ArrayList<>(10);
            BigDecimal getAmount = BigDecimal.ZERO;
            boolean hasAddtemp = false;

            for (Product product : pProducts) {
                AppLog.i("product = " + product.getSdkProduct().getName() + ", qty = " + product.getQty());
                if (product.getHangReceiptUid() == hangReceiptUid) {
                    AppLog.i("receiptUid same");
                    products.add(product);
                    getAmount = getAmount.add(product.getAmount());
                }

                if (sendMessageProduct == null) {
                    continue;
                }

                if (product.getHangReceiptUid() == sendMessageProduct.getHangReceiptUid() && product
                        .getHangItemUid() == sendMessageProduct.getHangItemUid()) {
                    if (!hasAddtemp) {
                        found = product.deepCopy();
                        hasAddtemp = true;
                    }
                }
            }
            AppLog.i("receiptAmount = " + getAmount);

            hangReceipt.setProducts(products);
            hangReceipt.setAmount(getAmount);
            hangReceipt.setTaxFee(BigDecimal.ZERO);
            hangReceipt.setServiceFee(BigDecimal.ZERO);

            DbHelper.getInstance().updateAmount(hangReceipt);
        }


        BigDecimal taxFee = promotionResult.getTaxFee();
        BigDecimal serviceFee = promotionResult.getServiceFee();
        HangReceipt oldHangReceipt = tempHangReceipts.get(0);
        BigDecimal get1stHrAmount = oldHangReceipt.getAmount();
        // First receipt 50 with tax 4 and service 5 gives 59 when tax is excluded and 55 when
        // included; its tax and service fields take the totals.
        if (!AppConfig.taxIncluded) {
            if (taxFee != null) {
                get1stHrAmount = get1stHrAmount.add(taxFee);
            }
        }
        BigDecimal sumPlus = get1stHrAmount.add(serviceFee);
        sumPlus = NumberUtil2.round(sumPlus);

        oldHangReceipt.setAmount(sumPlus);
        oldHangReceipt.setTaxFee(taxFee);
        oldHangReceipt.setServiceFee(serviceFee);
        DbHelper.getInstance().updateAmount(oldHangReceipt);

        return found;
    }

    /**
     * Returns the first product with the seat-fee uid, or null; callers use it so only one
     * seat-fee line is added.
     */
    public static Product findSeatFeeProduct(List<Product> products) {
        if (CollectionUtil.isNotEmpty(products)) {
            for (Product product : products) {
                if (product.getSdkProduct() != null && product.getSdkProduct().getUid() == 999912388869479999L) {
                    return product;
                }
            }
        }

        return null;
    }

    /**
     * Removes self-service order numbers and the hang record on the sync side for each receipt,
     * unless self ordering is off or its sync is disabled. The hang is removed per receipt by
     * sameId, so a group of several receipts asks for it more than once.
     */
    public static void clearSelfOrders(List<HangReceipt> tempHangReceipts) {
        if (!AppConfig.selfOrderEnabled) {
            return;
        }
        if (AppConfig.selfOrderSyncDisabled) {
            return;
        }

        for (HangReceipt hangReceipt : tempHangReceipts) {
            if (CollectionUtil.isNotEmpty(hangReceipt.getSelfOrderNos())) {
                HangSyncHelper.removeSelfOrders(hangReceipt.getSelfOrderNos());
            }
            HangSyncHelper.removeHang("" + hangReceipt.getSameId());
        }
    }

    /**
     * buildHangReceipt over the state's own product list, whose objects it stamps in place.
     */
    public static HangReceipt createHangReceipt(long uid, long sameId, SellingData state, String markNo, boolean keepCnt, HangReceipt oldHangReceipt) {
        return buildHangReceipt(uid, sameId, state, markNo, keepCnt, oldHangReceipt, state.products);
    }

    /**
     * Hangs on the tables under their joined names.
     */
    public static void hangTables(SellingData state, List<SdkRestaurantTable> sdkRestaurantTables, TableInputConfigVo tableInputConfig) {
        dispatchHang(joinTableNames(sdkRestaurantTables), state, sdkRestaurantTables, tableInputConfig);
    }

    /**
     * Flags the ticket as a hang receipt for the print jobs built from it.
     */
    static void markHangPrinted(Ticket ticket) {
        ticket.setIsHangReceipt(1);
    }

    /**
     * Builds a kitchen order and always queues it on printer index.
     */
    public static void printKitchenTicket(Ticket ticket, List<Product> products, List<SdkTicketItem> sdkTicketItems, long index, int orderState, String CID,
            String edition) {
        buildKitchenOrder(ticket, products, sdkTicketItems, index, orderState, CID, edition, true);
    }

    /**
     * Sends the current sale to the host with 0 people.
     */
    public static void hangHostOrderDefault() {
        hangHostOrderFromCheckout(0);
    }

    /** A copy of the receipts in HangReceipt's natural order; null gives an empty list. */
    public static List<HangReceipt> sortHangReceipts(List<HangReceipt> hangReceipts) {
        // Sorting a copy leaves the caller's list in its own order.
        List<HangReceipt> sorted = hangReceipts == null ? new ArrayList<HangReceipt>() : new ArrayList<>(hangReceipts);
        Collections.sort(sorted);
        return sorted;
    }
}
