/*
 * Records cashier and terminal operations as OperateLog rows, with optional per-product detail
 * rows, and later sends them to the server. Most public log methods build a Chinese remark and an
 * operation type code, then go through logOperation into saveOperateLog. saveOperateLog writes the
 * log as JSON to AppLogger and inserts it, plus one ClientOperateDetailLog per product, into local
 * tables. logHangReceiptOperation also queues OperateDtoRecord entries in HangReceiptSync for
 * hung-receipt changes through the private upload helpers. uploadOperateLogs reads the stored
 * logs, flattens them with toOperateLogMaps, and deletes them only after a successful response.
 */
package app.settings;

import androidx.annotation.Nullable;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.vo.ClientOperateDetailLog;
import cn.valririo.www.vo.HangOrderItemRecord;
import cn.valririo.www.vo.OperateDtoRecord;
import cn.valririo.www.vo.OperateLog;
import cn.valririo.www.vo.ReturnBackItemQuantityItem;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicket;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import cn.valririo.www.app.AppConfig;
import config.CurrencyConfig;
import cn.valririo.www.app.AppState;

import logging.AppLog;

import logger.AppLogger;

import app.display.CartDisplay;

import app.db.HangReceiptSync;
import app.db.OperateLogSync;
import app.db.HangItemStore;
import app.db.DatabaseHelper;
import app.db.ClientOperateDetailSync;

/**
 * All members are static, and the only state kept here is deviceInfo; everything else is read from
 * AppState and AppConfig at call time.
 */
public class OperateLogUtil
{
  /**
   * Read once when the class loads, so ManagerApp.deviceProfile must be set up before this class is first
   * used.
   */
  public static final String deviceInfo = ManagerApp.deviceProfile.getDeviceInfo();

  /**
   * The log is written in a fixed order: first to AppLogger as JSON, then to the OperateLogSync
   * table, then as detail rows. Each detail row carries the log's uid, so the log must be created
   * before the rows. A null or empty products list stores no detail rows.
   */
  public static void saveOperateLog(String content, String operateType, Long guiderUid, String keyContent, List<Product> products) {
    if (AppState.cashierData != null) {
      if (AppState.cashierData.getLoginCashier() != null) {
        // content is reassigned so the stored log carries the prefix; for example, cashier "A" and
        // content "清空收银列表" give "收银员[A]清空收银列表". Without a logged-in cashier the remark is stored
        // bare.
        content = "收银员[" + AppState.cashierData.getLoginCashier().getName() + "]" + content;
      }
    }

    OperateLog operateLog = createOperateLog(content, operateType, guiderUid, keyContent);

    AppLogger.getInstance().write(JsonUtil.getInstance().toJson(operateLog));

    OperateLogSync.getInstance().insert(operateLog);

    if (CollectionUtil.isNotEmpty(products)) {
      for (Product product : products) {
        ClientOperateDetailLog operateDetail = new ClientOperateDetailLog();
        operateDetail.setUid(NumberUtil2.generateUid());
        operateDetail.setClientOperateLogUid(operateLog.getUid());

        // The customer comes from the current selling state, not from the product, and
        // AppState.sellingManager.state is dereferenced here. The customer uid stays unset when no
        // customer is selected.
        if (AppState.sellingManager.state.customer != null) {
          operateDetail.setCustomerUid(AppState.sellingManager.state.customer.getUid());
        }
        operateDetail.setProductUid(product.getSdkProduct().getUid());
        operateDetail.setQuantity(product.getQty());
        // Product attribute1 is stored as the colour and attribute2 as the size.
        operateDetail.setColor(product.getSdkProduct().getAttribute1());
        operateDetail.setSize(product.getSdkProduct().getAttribute2());
        // The unit uid is set only when the product has a base unit; otherwise it stays unset.
        if (product.getSdkProduct().getBaseUnit() != null) {
          operateDetail.setUnitUid(product.getSdkProduct().getBaseUnit().getSyncProductUnit().getUid());
        }
        // Tag names are joined with ";" and the last separator is deleted, so tags A and B give
        // "A;B". The deleteCharAt call is only reached for a non-empty list, so at least one ";"
        // exists to remove.
        if (CollectionUtil.isNotEmpty(product.getTags())) {
          StringBuilder sb = new StringBuilder();
          for (SdkProductAttribute tag : product.getTags()) {
            sb.append(tag.getAttributeName()).append(";");
          }
          sb.deleteCharAt(sb.length() - 1);
          operateDetail.setFlavorName(sb.toString());
          operateDetail.setFlavorAmount(product.getTagsAmount());
        }
        operateDetail.setTotalAmount(product.getAmount());

        // Guider names are joined the same way as tags, for example "X;Y".
        if (CollectionUtil.isNotEmpty(product.getSdkGuiders())) {
          StringBuilder sb = new StringBuilder();
          for (SdkGuider guider : product.getSdkGuiders()) {
            sb.append(guider.getName()).append(";");
          }
          sb.deleteCharAt(sb.length() - 1);
          operateDetail.setGuiderName(sb.toString());
        }
        ClientOperateDetailSync.getInstance().insert(operateDetail);
      }
    }
  }

  /**
   * Builds the log without storing it; callers persist it themselves.
   */
  public static OperateLog createOperateLog(String content, String operateType, Long guiderUid, String keyContent) {
    OperateLog operateLog = new OperateLog();
    // uid: current time scaled by 10^6 plus a random suffix
    long uid = System.currentTimeMillis() * 1000000L + new Random().nextInt(999999);
    // nextInt(999999) yields 0 to 999998, so the suffix never reaches the range of the next
    // millisecond. At 5 ms, for example, the uid falls between 5,000,000 and 5,999,998.
    operateLog.setOperateDateTime(DateUtil.getDateTimeStr());
    operateLog.setOperateContent(content);
    operateLog.setOperateType(operateType);
    operateLog.setUid(uid);
    CashierData cashierData = AppState.cashierData;
    // cashierUid is 0 when no cashier is logged in, rather than null.
    if (cashierData != null && cashierData.getLoginCashier() != null) {
      operateLog.setCashierUid(AppState.cashierData.getLoginCashier().getUid());
    } else {
      operateLog.setCashierUid(0L);
    }
    // guiderUid and keyContent are passed through unchanged and may be null.
    operateLog.setGuiderUid(guiderUid);
    operateLog.setKeyContent(keyContent);
    return operateLog;
  }

  /**
   * The remark has the form "流水号[sn]会员[tel]单据状态：n", logged as type 3002. The member phone number
   * is used only when the customer exists and has a non-zero uid; otherwise the text "null" is
   * written. For example, sn 12, no customer and status 2 give "流水号[12]会员[null]单据状态：2".
   */
  public static void logTicketStatus(Ticket ticket, int status) {
    SdkTicket sdkTicket = ticket.getSdkTicket();
    StringBuilder remark = new StringBuilder(64);
    remark.append("流水号[");
    remark.append(sdkTicket.getSn());
    remark.append("]会员[");
    SdkCustomer sdkCustomer = sdkTicket.getSdkCustomer();
    if (sdkCustomer != null && sdkCustomer.getUid() != 0L) {
      remark.append(sdkCustomer.getTel());
    } else {
      remark.append("null");
    }
    // Status 9 replaces the status number with a note that the ticket failed to send and was
    // deleted.
    if (status != 9) {
      remark.append("]单据状态：");
      remark.append(status);
    } else {
      remark.append("]单据发送失败，删除该单据。");
    }
    logOperation(remark.toString(), "3002", null, null);
  }

  /**
   * Produces one raw map per non-null log, so the result can be shorter than the input. Each map
   * has fixed fields, the detail rows and the keys parsed from keyContent.
   */
  public static List toOperateLogMaps(List<OperateLog> logs) { List operateLogMaps = new ArrayList(logs.size());
    for (OperateLog operateLog : logs) {
      if (operateLog == null) {
        continue;
      }
      Map operateLogMap = new HashMap();
      operateLogMap.put("uid", operateLog.getUid());
      operateLogMap.put("operateType", operateLog.getOperateType());
      operateLogMap.put("operateDateTime", operateLog.getOperateDateTime());
      // When deviceInfo is non-null, operateContent is prefixed with "设备信息[deviceInfo]"; when it
      // is null, nothing is added.
      operateLogMap.put("operateContent", new StringBuilder().append(deviceInfo == null ? "" : "设备信息[" + deviceInfo + "]").append(operateLog.getOperateContent()).toString());

      operateLogMap.put("cashierUid", operateLog.getCashierUid());
      operateLogMap.put("guiderUid", operateLog.getGuiderUid());
      operateLogMap.put("clientOperateDetailLogs", operateLog.getClientOperateDetailLogs());

      // keyContent must be a JSON object text. Each key is copied as a string to the top level of
      // the map after the fixed fields, so a key with the same name replaces that field.
      String keyContent = operateLog.getKeyContent();
      if ((keyContent != null) && (keyContent.length() > 0)) {
        try
        {
          JSONObject jsonObject = new JSONObject(keyContent);
          Iterator keys = jsonObject.keys();
          while (keys.hasNext()) {
            String k = (String)keys.next();
            String v = jsonObject.optString(k);
            AppLog.i("keyContent....." + k + "...." + v);

            operateLogMap.put(k, v);
          }
        } catch (JSONException e) {
          e.printStackTrace();
        }
      }
      operateLogMaps.add(operateLogMap);
    }

    return operateLogMaps;
  }

  /**
   * Sends the stored operation logs, each with its detail rows, as toOperateLogMaps lays them out;
   * the logs the server took are removed from the local tables.
   */
  public static void uploadOperateLogs() {
    final List<OperateLog> logs = OperateLogSync.getInstance().query(null, null);
    // An empty table returns without sending any request.
    if (logs.isEmpty()) {
      return;
    }
    for (OperateLog log : logs) {
      // Attaches each log's detail rows, matched by clientOperateLogUid, so they travel inside the
      // same map.
      log.setClientOperateDetailLogs(ClientOperateDetailSync.getInstance().query("clientOperateLogUid=?", new String[]{"" + log.getUid()}));
    }
    // The defaults are copied into a new map so the shared ApiConfig.DefaultParams is not
    // modified.
    Map<String, Object> params = new HashMap<>(api.ApiConfig.DefaultParams);
    params.put("clientOperateLogs", toOperateLogMaps(logs));
    api.ApiRequestHelper.request(api.ApiConfig.buildUrl("pos/v1/clientOperateLog/add"), ManagerApp.m(), params, null, null, respondData -> {
      // On failure nothing is deleted, so the same logs are sent again on the next upload.
      if (!respondData.isSuccess()) {
        return;
      }
      // Only the logs read into this snapshot are deleted. Logs saved while the request was in
      // flight stay for the next upload. Detail rows are deleted before their parent log.
      for (OperateLog log : logs) {
        ClientOperateDetailSync.getInstance().delete("clientOperateLogUid=?", new String[]{"" + log.getUid()});
        OperateLogSync.getInstance().delete("uid=?", new String[]{"" + log.getUid()});
      }
    });
  }

  public static void logDebugMessage(String remark)
  {
    // Debug messages use type 4001 and have no detail rows.
    logOperation(remark, "4001", null, null);
  }

  /**
   * Shared path for plain remarks: no products are passed, so no detail rows are stored.
   */
  public static void logOperation(String remark, String clientOperateLogType, Long guiderUid, String keyContent) {
    saveOperateLog(remark, clientOperateLogType, guiderUid, keyContent, null);
  }

  public static void logDebugIfEnabled(String remark) {
    // Nothing is logged unless AppConfig.debugLogEnabled is true.
    if (AppConfig.debugLogEnabled) {
      logDebugMessage(remark);
    }
  }

  public static void logDeleteReceipt(HangReceipt hangReceipt) {
    logDeleteReceiptWithReason(hangReceipt, null);
  }

  /**
   * Type 0 of logHangReceiptOperation; an empty or null reason leaves the reason text out.
   */
  public static void logDeleteReceiptWithReason(HangReceipt hangReceipt, String reason) {
    logHangReceiptOperation(0, hangReceipt, null, null, null, null, null, reason);
  }

  public static void logAddCartToReceipt(HangReceipt hangReceipt) {
    // Treats the whole current cart as the products added to the receipt. Type 3 also queues an
    // add record in HangReceiptSync.
    logHangReceiptOperation(3, hangReceipt, AppState.sellingManager.state.products, null, null, null, null, null);
  }

  public static void logSystemNotice(String remark)
  {
    logOperation(remark, "1003", null, null);
  }

  public static void logTerminalInfo(String terminalType) {
    // terminalRole 0 gives the prefix 主机; any other value gives 分机. The remark is also passed as
    // keyContent.
    String remark = AppConfig.terminalRole == 0 ? "主机" + terminalType : new StringBuilder().append("分机").append(terminalType).toString();
    AppLog.i("keyContent...." + remark);
    logOperation(remark, "3001", null, remark);
  }

  public static void logDeleteItems(HangReceipt hangReceipt, List<Product> removedProducts, String reason) {
    // Type 1 both logs the removed products and queues cancel or return-back records for them.
    logHangReceiptOperation(1, hangReceipt, removedProducts, null, null, null, null, reason);
  }

  public static void logEditSellPrice(String barCode, String oldPrice, String newPrice) {
    AppLog.i("editSellPriceLog: barCode = " + barCode + ", originalPrice = " + oldPrice + ", currentPrice = " + newPrice);

    // Prices are passed as strings, so they are logged as given with 元 appended; this method uses
    // type 9004.
    String remark = "修改商品系统售价 商品：" + barCode + "  修改前" + oldPrice + "元   --> 修改后" + newPrice + "元";
    logOperation(remark, "9004", null, null);
  }

  public static void logEditBuyPrice(String barCode, String oldBuyPrice, String newBuyPrice) {
    AppLog.i("editBuyPriceLog: barCode = " + barCode + ", originalPrice = " + oldBuyPrice + ", currentPrice = " + newBuyPrice);

    // Same layout as the sell-price log, but with type 9005.
    String remark = "修改商品进价 商品：" + barCode + "  修改前" + oldBuyPrice + "元   --> 修改后" + newBuyPrice + "元";
    logOperation(remark, "9005", null, null);
  }

  public static void logEditStock(String barCode, String oldStock, String newStock) {
    AppLog.i("editStockLog: barCode = " + barCode + ", originalStock = " + oldStock + ", currentStock = " + newStock);

    // Stock values get no 元 suffix; this method uses type 9006.
    String remark = "修改商品库存 商品：" + barCode + "  修改前" + oldStock + "   --> 修改后" + newStock;
    logOperation(remark, "9006", null, null);
  }

  public static void logAddDishes(HangReceipt hangReceipt, List<Product> addedProducts) {
    logHangReceiptOperation(3, hangReceipt, addedProducts, null, null, null, null, null);
  }

  public static void logForcePayment(long hangReceiptUid, int paymentId, BigDecimal amount, String tradeNo) {
    // The amount is formatted by NumberUtil2 and prefixed with CurrencyConfig.symbol, then logged
    // as type 3002.
    String remark = "强制完成支付，ticketUid是" + hangReceiptUid + "，payCode是" + paymentId + "，金额" + CurrencyConfig.symbol + NumberUtil2.formatDecimal(amount) + "，交易号是" + tradeNo;
    logOperation(remark, "3002", null, null);
  }

  public static void log(String remark) {
    // Generic remarks use type 2001.
    logOperation(remark, "2001", null, null);
  }

  /** Notes the device the app runs on (maker, model, system), as logTerminalInfo does for the terminal role. */
  public static void logDevice(String deviceInfo) {
    logOperation("设备信息：" + deviceInfo, "3001", null, deviceInfo);
  }

  /**
   * Stores the receipt in hangOrderRecord unless a row with its uid already exists, so repeated
   * calls insert no duplicates.
   */
  public static void saveHangReceiptRecords(HangReceipt hangReceipt) {
    HangItemStore store = HangItemStore.getInstance();

    long sameId = hangReceipt.getSameId();
    // Only the first hung receipt sharing sameId is considered, and the loop stops there either
    // way. If that first match is a different receipt not yet recorded, it is stored first. If the
    // first match is the receipt itself, no sibling is stored.
    for (HangReceipt tmp : AppState.hangReceipts) {
      if (tmp.getSameId() == sameId) {
        if ((tmp.getUid() != hangReceipt.getUid()) && (DatabaseHelper.count("hangOrderRecord", "uid=?", new String[] { "" + tmp.getUid() }) == 0L))
        {
          store.insert(tmp);
          break;
        }
        break;
      }
    }
    if (DatabaseHelper.count("hangOrderRecord", "uid=?", new String[] { "" + hangReceipt.getUid() }) == 0L)
    {
      store.insert(hangReceipt);
    }
  }

  /**
   * orderNo takes precedence over paymentId. With both null, the remark is just "取消支付".
   */
  public static void logPaymentCancel(String orderNo, Long paymentId) {
    StringBuilder remark = new StringBuilder();
    remark.append("取消支付");
    if (orderNo != null) {
      remark.append("，localOrderNo是");
      remark.append(orderNo);
    } else if (paymentId != null) {
      remark.append("，paymentId是");
      remark.append(paymentId.longValue());
    }
    logOperation(remark.toString(), "3002", null, null);
  }

  public static void logCameraException(int count) {
    // The remark is brace-delimited key:value text with unquoted values, logged as type 91111.
    logOperation("{company:" + AppConfig.company + ",recognitionMode:" + AppConfig.recognitionMode + ",cameraExceptionCnt:" + count + "}", "91111", null, null);
  }

  public static void logReservationAction(String action, String orderNo) {
    StringBuilder remark = new StringBuilder();
    // action must be non-null because equals is called on it. It also serves as the log type: 3101
    // adds the new-order prefix, 3102 the void prefix, and any other code gets no prefix.
    if (action.equals("3101")) {
      remark.append("新增预订单，");
    } else if (action.equals("3102")) {
      remark.append("作废预订单，");
    }

    if (orderNo == null) {
      // A null order number is logged as the text "NULL".
      orderNo = "NULL";
    }
    remark.append("单号为").append(orderNo);
    logOperation(remark.toString(), action, null, null);
  }

  /**
   * type selects the case: 0 deletes the receipt, 1 deletes items, 2 edits quantity or price, 3
   * adds items, 4 gifts an item, and any other value logs "tag=type". Types 1 to 4 read products,
   * so they need a non-null list. Type 2 also needs all four BigDecimal values.
   */
  public static void logHangReceiptOperation(int type, HangReceipt operatedReceipt, List<Product> products, BigDecimal oldQty, BigDecimal newQty, BigDecimal oldPrice, BigDecimal newPrice, String reason)
  {
    // A null receipt logs nothing and queues nothing.
    if (operatedReceipt == null) {
      return;
    }
    String remark = null;
    List removedProducts = null;
    String tableName = null;

    // Only the first table is used, and a trailing comma is kept; for example, area "大厅" and table
    // "3" give "大厅(3),".
    if ((operatedReceipt.getSdkRestaurantTables() != null) && (operatedReceipt.getSdkRestaurantTables().size() > 0))
      tableName = operatedReceipt.getSdkRestaurantTables().get(0).getRestaurantAreaName() + "(" + operatedReceipt.getSdkRestaurantTables().get(0).getName() + "),";
    else {
      tableName = null;
    }
    // The card number is used in the remark only when the receipt has no table.
    String tableCardNo = operatedReceipt.getMarkNO();
    switch (type) {
    case 0: {
      if (StringUtil.isNotNullOrEmpty(reason))
        remark = "删除挂单[" + operatedReceipt.getUid() + "]，原因：" + reason + "。";
      else {
        remark = "删除挂单[" + operatedReceipt.getUid() + "]。";
      }

      // Every product of the receipt becomes a detail row, and a delete record is queued for the
      // receipt.
      removedProducts = new ArrayList();
      removedProducts.addAll(operatedReceipt.getProducts());

      uploadDeleteReceipt(operatedReceipt, reason);
      break;
    }
    case 1: {
      // Names are joined with ","; the trailing comma is removed only when the builder is
      // non-empty, so an empty list yields "()".
      StringBuilder productNames = new StringBuilder(512);
      for (Product product : products) {
        productNames.append(product.getSdkProduct().getName()).append(",");
      }
      if (productNames.length() > 0) {
        productNames.deleteCharAt(productNames.length() - 1);
      }
      if (StringUtil.isNotNullOrEmpty(reason))
        remark = "删除挂单商品(" + productNames + ")，原因：" + reason + "。";
      else {
        remark = "删除挂单商品(" + productNames + ")。";
      }

      removedProducts = new ArrayList(products.size());
      removedProducts.addAll(products);
      uploadCancelItems(operatedReceipt, products, reason);
      break;
    }
    case 2: {
      // Only the first product is logged. compareTo is used, so 1.0 and 1.00 count as unchanged;
      // for example, quantities 1 and 2 with equal prices log only the quantity change.
      Product product = products.get(0);
      if ((newQty.compareTo(oldQty) != 0) && (newPrice.compareTo(oldPrice) != 0))
        remark = "修改挂单商品(" + product.getSdkProduct().getName() + ")数量由" + oldQty + "改为" + newQty + ",价格由" + oldPrice + "改为" + newPrice + "。";
      else if (newQty.compareTo(oldQty) != 0)
        remark = "修改挂单商品(" + product.getSdkProduct().getName() + ")数量由" + oldQty + "改为" + newQty + "。";
      else if (newPrice.compareTo(oldPrice) != 0) {
        remark = "修改挂单商品(" + product.getSdkProduct().getName() + ")价格由" + oldPrice + "改为" + newPrice + "。";
      }

      removedProducts = new ArrayList();
      removedProducts.add(product);
      break;
    }
    // Added items produce no detail rows, because removedProducts stays null, but an add record is
    // queued.
    case 3: {
      String productNames = "";
      for (int i = 0; i < products.size(); i++) {
        productNames = productNames + products.get(i).getSdkProduct().getName();
        if (i < products.size() - 1) {
          productNames = productNames + ",";
        }
      }
      remark = "追加菜品(" + productNames + ")到挂单。";
      uploadAddedItems(operatedReceipt, products);
      break;
    }
    // A gift only builds the remark: no detail rows are stored and no record is queued.
    case 4: {
      Product product = products.get(0);
      remark = "赠送挂单商品(" + product.getSdkProduct().getName() + " X " + NumberUtil2.formatDecimal(product.getQty()) + ")";
      if (StringUtil.isNotNullOrEmpty(reason))
        remark = remark + "，原因：" + reason + "。";
      else {
        remark = remark + "。";
      }
      break;
    }
    default:
      remark = "tag=" + type;
    }

    String tableInfo = null;
    if (AppConfig.terminalRole == 0) {
      tableInfo = "主机" + remark;
    } else {
      tableInfo = "分机" + remark;
    }

    // keyContent holds either tableName or tableCardNo. org.json's put with a null value drops the
    // key, so a receipt without a table or card gives "{}".
    JSONObject jsonKeyContent = new JSONObject();
    try
    {
      if (tableName != null) {
        jsonKeyContent.put("tableName", tableName);
        tableInfo = tableInfo + "桌号:" + tableName;
      }
      else {
        jsonKeyContent.put("tableCardNo", tableCardNo);
        tableInfo = tableInfo + "牌号:" + tableCardNo;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

    AppLog.i("keyContent...." + jsonKeyContent.toString());
    // All hung-receipt operations share type 3001; an example remark is "主机追加菜品(鱼)到挂单。桌号:大厅(3),".
    saveOperateLog(tableInfo, "3001", null, jsonKeyContent.toString(), removedProducts);
  }

  public static void logClearCart() {
    // An empty cart logs nothing and leaves CartDisplay untouched.
    if (CollectionUtil.isNotEmpty(AppState.sellingManager.state.products))
    {
      CartDisplay.clear();
      StringBuilder remark = new StringBuilder();
      remark.append("清空收银列表");
      for (Product product : AppState.sellingManager.state.products) {
        // Each product adds its name, quantity and amount in brackets, and the trailing comma is
        // kept. Every cart product also becomes a detail row.
        remark.append("[商品：" + product.getSdkProduct().getName() + ",数量：" + product.getQty() + ",小计：" + product.getAmount() + "],");
      }

      saveOperateLog(remark.toString(), "9003", null, null, AppState.sellingManager.state.products);
    }
  }

  public static void logProductRemoved(String remark) {
    logOperation(remark, "9001", null, null);
  }

  public static void logAddProduct(String barCode, String productName, String initialStock) {
    StringBuilder remark = new StringBuilder();
    AppLog.i("addProductLog: barCode = " + barCode + ", name = " + productName + ", stock = " + initialStock);
    remark.append("新增商品，条码：").append(barCode);
    remark.append("，名称：").append(productName);
    remark.append("，初始库存为：").append(initialStock);
    // New products are logged as type 9009 with the barcode, name and initial stock.
    logOperation(remark.toString(), "9009", null, null);
  }

  public static void logProductRemoval(String productName, BigDecimal quantity, boolean isRemoved, Product product) {
    StringBuilder remark = new StringBuilder();
    String operateType;
    // true means the product was removed entirely (type 9001); false means only its quantity was
    // reduced (type 9002).
    if (isRemoved) {
      remark.append("从收银列表中删除商品");
      operateType = "9001";
    } else {
      remark.append("减少收银列表中的商品数量");
      operateType = "9002";
    }
    remark.append("[" + "商品：" + productName + "，数量：" + NumberUtil2.formatDecimal(quantity) + "]");
    // With a product, a detail row is stored and CartDisplay is updated. Without one, only the
    // plain remark is logged.
    if (product != null) {
      List removedProductList = new ArrayList();
      removedProductList.add(product);
      saveOperateLog(remark.toString(), operateType, null, null, removedProductList);

      CartDisplay.removeProduct(product, isRemoved);
    } else {
      logOperation(remark.toString(), operateType, null, null);
    }
  }

  private static void uploadAddedItems(HangReceipt hangReceipt, List<Product> addedProducts) {
    String now = DateUtil.getDateTimeStr();
    // A logged-in cashier is required, since AppState.cashierData and its login cashier are
    // dereferenced.
    long cashierUid = AppState.cashierData.getLoginCashier().getUid();

    OperateDtoRecord record = new OperateDtoRecord();
    record.setHangOrderUid(hangReceipt.getUid());
    record.setUpdateCashierUid(cashierUid);
    // The record time reads the clock again, while the items share one timestamp taken at the
    // start.
    record.setUpdateDateTime(DateUtil.getDateTimeStr());
    ArrayList<HangOrderItemRecord> items = new ArrayList<>(addedProducts.size());
    for (int i = 0; i < addedProducts.size(); i++) {
      Product product = addedProducts.get(i);
      // Each item receives its position in the list as its index, starting at 0.
      HangOrderItemRecord item = new HangOrderItemRecord(product, i, now);
      item.setHangOrderUid(hangReceipt.getUid());
      item.setUpdateDateTime(now);
      items.add(item);
    }
    record.setAddItems(items);
    record.setType(2);
    record.setOperateRemark("加菜");

    HangReceiptSync.getInstance().insert(record);
  }

  private static void uploadDeleteReceipt(HangReceipt hangReceipt, @Nullable String reason) {
    long cashierUid = AppState.cashierData.getLoginCashier().getUid();

    OperateDtoRecord record = new OperateDtoRecord();
    record.setHangOrderUid(hangReceipt.getUid());
    record.setUpdateCashierUid(cashierUid);
    record.setUpdateDateTime(DateUtil.getDateTimeStr());
    // An empty or null reason is stored as "--".
    record.setOperateRemark(StringUtil.isEmpty(reason) ? "--" : reason);

    Set<Long> cancelUids = new HashSet<>(1);
    // The cancel set holds the receipt's own uid, marking the whole receipt as cancelled.
    cancelUids.add(hangReceipt.getUid());
    record.setCancelItemUidSet(cancelUids);
    record.setAddItems(new ArrayList<>(0));

    record.setType(0);

    HangReceiptSync.getInstance().insert(record);
  }

  private static void uploadCancelItems(HangReceipt hangReceipt, List<Product> products, @Nullable String reason) {
    long cashierUid = AppState.cashierData.getLoginCashier().getUid();

    Set<Long> cancelUids = new HashSet<>(products.size());
    List<ReturnBackItemQuantityItem> returnBackItems = new ArrayList<>();
    for (Product product : products) {
      // A product whose oldQty exceeds its qty was only reduced, so it is queued as a return-back
      // item with the remaining qty. For example, oldQty 3 and qty 1 give a return-back item of 1.
      // Any other product, including one with a null oldQty, is cancelled by its hang item uid.
      if ((product.getOldQty() != null) && (product.getOldQty().compareTo(product.getQty()) > 0))
      {
        ReturnBackItemQuantityItem item = new ReturnBackItemQuantityItem(product.getHangItemUid(), product.getQty());

        returnBackItems.add(item);
      }
      else {
        cancelUids.add(product.getHangItemUid());
      }
    }

    // Up to two records are queued: type 1 for cancellations and type 3 for reductions. An empty
    // products list queues neither.
    if (!cancelUids.isEmpty()) {
      OperateDtoRecord record = new OperateDtoRecord();
      record.setHangOrderUid(hangReceipt.getUid());
      record.setUpdateCashierUid(cashierUid);
      record.setUpdateDateTime(DateUtil.getDateTimeStr());
      record.setOperateRemark(StringUtil.isEmpty(reason) ? "--" : reason);

      record.setCancelItemUidSet(cancelUids);
      record.setAddItems(new ArrayList<>(0));

      record.setType(1);

      HangReceiptSync.getInstance().insert(record);
    }

    if (!returnBackItems.isEmpty()) {
      OperateDtoRecord record = new OperateDtoRecord();
      record.setHangOrderUid(hangReceipt.getUid());
      record.setUpdateCashierUid(cashierUid);
      record.setUpdateDateTime(DateUtil.getDateTimeStr());
      record.setOperateRemark(StringUtil.isEmpty(reason) ? "--" : reason);

      record.setAddItems(new ArrayList<>(0));
      record.setType(3);
      record.setItems(returnBackItems);

      HangReceiptSync.getInstance().insert(record);
    }
  }

  /**
   * The table name has no trailing comma and is also passed as keyContent. An example remark is
   * "将大厅(3)挂单商品 [鱼,汤] 拆单", logged as type 3001.
   */
  public static void logSplitOrder(HangReceipt ticketReceipt, List<Product> products) {
    String tableName = null;
    // With no tables, tableName stays null and is appended as the text "null".
    if (CollectionUtil.isNotEmpty(ticketReceipt.getSdkRestaurantTables())) {
      tableName = ticketReceipt.getSdkRestaurantTables().get(0).getRestaurantAreaName() + "(" + ticketReceipt.getSdkRestaurantTables().get(0).getName() + ")";
    }
    StringBuilder remark = new StringBuilder();
    remark.append("将").append(tableName).append("挂单商品 [");
    for (int i = 0; i < products.size(); i++) {
      if (i != products.size() - 1) {
        remark.append(products.get(i).getSdkProduct().getName()).append(",");
      } else {
        remark.append(products.get(i).getSdkProduct().getName());
      }
    }
    remark.append("] 拆单");

    AppLog.logWithTag("chl", "拆单====" + remark.toString());
    logOperation(remark.toString(), "3001", null, tableName);
  }

  /** A newly hung receipt: its products are logged as added to it. */
  public static void logHang(HangReceipt hangReceipt) {
    logHangReceiptOperation(3, hangReceipt, hangReceipt.getProducts(), null, null, null, null, null);
  }
}
