/*
 * Keeps stock-count product lines in the product_ck table, one row per product within a sync,
 * storing an SdkProductCK and its SdkProduct across the columns made by createTable. Writes
 * normally go through saveProduct, which looks for a row with the same syncUid and barcode and
 * then calls updateProduct or insertProduct. Only the insert path also replaces the product's
 * stored images through ProductImageManager. queryProducts reads rows back by column position and
 * rebuilds each SdkProduct, its category and the count fields, so the column order in createTable
 * and the reads must stay in step. createTable assigns the db handle that the other methods use.
 */
package app.db;

import android.content.ContentValues;
import android.database.Cursor;

import app.config.CategoryConfig;
import logging.AppLog;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.CursorUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Singleton table helper; tableName, db, database and exists come from BaseTable and are used by
 * the methods below.
 */
public class ProductCkDao extends BaseTable {
  /**
   * Built on the first getInstance call and reused after that.
   */
  private static ProductCkDao instance = null;

  private ProductCkDao() {
    // Name the inherited helpers act on, such as exists and the update, insert and query calls
    // here; it must match the table created in createTable.
    this.tableName = "product_ck";
  }

  /**
   * Synchronized so two threads making the first call cannot each build an instance.
   */
  public static synchronized ProductCkDao getInstance() {
    if (instance == null) {
      instance = new ProductCkDao();
    }

    return instance;
  }

  @Override
  public boolean createTable() {
    // Refreshes the shared handle before creating anything; every statement uses IF NOT EXISTS, so
    // an existing table and its indexes are left as they are, even if that table's columns differ
    // from this list.
    db = DatabaseHelper.getDatabase();
    // queryProducts reads these columns by index, from id at 0 to productAreaName at 47 (for
    // example syncUid is 28 and actualQuantity is 34), so a new column must be added at the end
    // here and read at the next index there. UNIQUE(syncUid, uid) allows a product uid only once
    // per sync; a second insert with the same pair breaks the constraint.
    db.execSQL("CREATE TABLE IF NOT EXISTS product_ck ("
        + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
        + "userId INTEGER,"
        + "name TEXT,"
        + "barcode TEXT,"
        + "buyPrice decimal(10,5),"
        + "sellPrice decimal(10,5),"
        + "stock decimal(10,5),"
        + "maxStock decimal(10,5),"
        + "minStock decimal(10,5),"
        + "pinyin TEXT,"
        + "sellPrice2 decimal(10,5),"
        + "customerPrice TEXT,"
        + "productionDate TEXT,"
        + "shelfLife INTEGER,"
        + "attribute1 TEXT,"
        + "attribute2 TEXT,"
        + "attribute3 TEXT,"
        + "attribute4 TEXT,"
        + "isPoint INTEGER,"
        + "isCustomerDiscount INTEGER,"
        + "enable INTEGER,"
        + "description TEXT,"
        + "createdDatetime TEXT,"
        + "updatedDatetime TEXT,"
        + "isGift INTEGER,"
        + "uid INTEGER,"
        + "categoryUid INTEGER,"
        + "supplierUid INTEGER,"
        + "syncUid INTEGER,"
        + "updateStock TEXT,"
        + "remarks TEXT,"
        + "iscaseproduct INTEGER,"// 商品是否是箱商品
        + "updateUnitName TEXT," // 销售单位名称
        + "varianceConfirmation INTEGER DEFAULT NULL," // 是否进行盘点
        + "actualQuantity TEXT,"// 实盘数量
        + "productUnitUid INTEGER," // 销售单位uid
        + "giftQuantity TEXT,"
        + "actualGiftQuantity TEXT,"// 盘点后赠品数量
        + "attribute5 TEXT,"
        + "attribute6 TEXT,"
        + "attribute7 TEXT,"
        + "attribute8 TEXT,"
        + "attribute9 TEXT,"
        + "attribute10 TEXT,"
        + "productRequestOrderNumber TEXT," //备货单号
        + "stockFlowOrderNo TEXT," //出入库单号
        + "productAreaUid INTEGER," //商品区域uid
        + "productAreaName TEXT," //商品区域名称
        + "UNIQUE(syncUid, uid));");

    // The syncUid and barcode indexes serve the syncUid-and-barcode key used by saveProduct,
    // updateProduct and updateActualQuantity; the others speed selections on those single columns.
    db.execSQL("CREATE INDEX IF NOT EXISTS `productCkUidIdx` ON `product_ck` (`uid`);");
    db.execSQL("CREATE INDEX IF NOT EXISTS `productCkSyncUidIdx` ON `product_ck` (`syncUid`);");
    db.execSQL("CREATE INDEX IF NOT EXISTS `productCkBarcodeIdx` ON `product_ck` (`barcode`);");
    db.execSQL("CREATE INDEX IF NOT EXISTS `productCkNameIdx` ON `product_ck` (`name`);");
    db.execSQL("CREATE INDEX IF NOT EXISTS `productCkPinyinIdx` ON `product_ck` (`pinyin`);");
    db.execSQL("CREATE INDEX IF NOT EXISTS `productCkAttribute4Idx` ON `product_ck` (`attribute4`);");
    db.execSQL("CREATE INDEX IF NOT EXISTS `productCkUpdateStockIdx` ON `product_ck` (`updateStock`);");
    return true;
  }

  /**
   * Overwrites every column of the row whose syncUid and barcode match productCk, with the same
   * mapping insertProduct uses. If no row matches, the update touches zero rows and nothing is
   * written. Product images are not changed here.
   */
  public synchronized void updateProduct(SdkProductCK productCk) {
    ContentValues cv = new ContentValues();
    SdkProduct product = productCk.getSdkProduct();
    // Both writers store 0 for userId.
    cv.put("userId", 0);
    cv.put("name", product.getName());
    cv.put("barcode", product.getBarcode());
    // buyPrice, actualQuantity and actualGiftQuantity go through toDbString, while the other
    // decimals use formatDecimal; queryProducts reads buyPrice back by name through CursorUtil
    // rather than with new BigDecimal.
    cv.put("buyPrice", NumberUtil2.toDbString(product.getBuyPrice()));
    cv.put("sellPrice", NumberUtil2.formatDecimal(product.getSellPrice()));
    cv.put("stock", NumberUtil2.formatDecimal(product.getStock()));
    cv.put("maxStock", NumberUtil2.formatDecimal(product.getMaxStock()));
    cv.put("minStock", NumberUtil2.formatDecimal(product.getMinStock()));
    cv.put("pinyin", product.getPinyin());
    cv.put("sellPrice2", NumberUtil2.formatDecimal(product.getSellPrice2()));
    cv.put("customerPrice", NumberUtil2.formatDecimal(product.getCustomerPrice()));
    cv.put("productionDate", product.getProductionDate());
    cv.put("shelfLife", product.getShelfLife());
    cv.put("attribute1", product.getAttribute1());
    cv.put("attribute2", product.getAttribute2());
    cv.put("attribute3", product.getAttribute3());
    cv.put("attribute4", product.getAttribute4());
    cv.put("isPoint", (product.getIsPoint()));
    cv.put("isCustomerDiscount", product.getIsCustomerDiscount());
    cv.put("enable", product.getEnable());
    cv.put("description", product.getDescription());
    cv.put("createdDatetime", product.getCreatedDatetime());
    cv.put("updatedDatetime", product.getUpdatedDatetime());
    cv.put("isGift", product.getIsGift());
    cv.put("uid", product.getUid());
    // 商品的分类
    SdkCategory sdkCategory = product.getSdkCategory();
    // A category object takes precedence over the plain categoryUid field: with a category of uid
    // 7 and a field of 3, 7 is stored.
    cv.put("categoryUid", sdkCategory == null ? product.getCategoryUid() : sdkCategory.getUid());
    // A product without a supplier object stores 0.
    cv.put("supplierUid", product.getSdkSupplier() == null ? 0 : product.getSdkSupplier().getUid());
    cv.put("syncUid", productCk.getSyncUid());
    cv.put("updateStock", NumberUtil2.formatDecimal(productCk.getUpdateStock()));
    cv.put("remarks", productCk.getRemarks());
    cv.put("iscaseproduct", product.getIsCaseProduct());
    cv.put("updateUnitName", productCk.getUpdateUnitName());
    cv.put("varianceConfirmation", productCk.getVarianceConfirmation());
    cv.put("actualQuantity", NumberUtil2.toDbString(productCk.getActualQuantity()));
    cv.put("productUnitUid", productCk.getProductUnitUid());
    cv.put("giftQuantity", NumberUtil2.formatDecimal(productCk.getGiftQuantity()));
    cv.put("actualGiftQuantity", NumberUtil2.toDbString(productCk.getActualGiftQuantity()));
    cv.put("attribute5", product.getAttribute5());
    cv.put("attribute6", product.getAttribute6());
    cv.put("attribute7", product.getAttribute7());
    cv.put("attribute8", product.getAttribute8());
    cv.put("attribute9", product.getAttribute9());
    cv.put("attribute10", product.getAttribute10());
    cv.put("productRequestOrderNumber", productCk.getProductRequestOrderNumber());
    cv.put("stockFlowOrderNo", productCk.getStockFlowOrderNo());
    cv.put("productAreaUid", productCk.getProductAreaUid());
    cv.put("productAreaName", productCk.getProductAreaName());
    // The key is the pair saveProduct checks; syncUid becomes a string through + "", and the
    // barcode comes from the product itself.
    db.update(tableName, cv, "syncUid=? AND barcode=?", new String[]{productCk.getSyncUid() + "", productCk.getSdkProduct().getBarcode()});
  }

  /**
   * Writes only actualQuantity, to the row with the same syncUid and barcode key; every other
   * column keeps its stored value.
   */
  public void updateActualQuantity(SdkProductCK productCk) {
    ContentValues cv = new ContentValues();
    cv.put("actualQuantity", NumberUtil2.toDbString(productCk.getActualQuantity()));
    db.update(tableName, cv, "syncUid=? AND barcode=?", new String[]{productCk.getSyncUid() + "", productCk.getSdkProduct().getBarcode()});
  }

  /**
   * Adds a new row for productCk, then replaces the product's images. Images stored under this
   * product uid are deleted first, then each image carried by the product is linked back to it and
   * saved.
   */
  public synchronized void insertProduct(SdkProductCK productCk) {
    ContentValues cv = new ContentValues();
    SdkProduct product = productCk.getSdkProduct();
    cv.put("userId", 0);
    cv.put("name", product.getName());
    cv.put("barcode", product.getBarcode());
    cv.put("buyPrice", NumberUtil2.toDbString(product.getBuyPrice()));
    cv.put("sellPrice", NumberUtil2.formatDecimal(product.getSellPrice()));
    cv.put("stock", NumberUtil2.formatDecimal(product.getStock()));
    cv.put("maxStock", NumberUtil2.formatDecimal(product.getMaxStock()));
    cv.put("minStock", NumberUtil2.formatDecimal(product.getMinStock()));
    cv.put("pinyin", product.getPinyin());
    cv.put("sellPrice2", NumberUtil2.formatDecimal(product.getSellPrice2()));
    cv.put("customerPrice", NumberUtil2.formatDecimal(product.getCustomerPrice()));
    cv.put("productionDate", product.getProductionDate());
    cv.put("shelfLife", product.getShelfLife());
    cv.put("attribute1", product.getAttribute1());
    cv.put("attribute2", product.getAttribute2());
    cv.put("attribute3", product.getAttribute3());
    cv.put("attribute4", product.getAttribute4());
    cv.put("isPoint", (product.getIsPoint()));
    cv.put("isCustomerDiscount", product.getIsCustomerDiscount());
    cv.put("enable", product.getEnable());
    cv.put("description", product.getDescription());
    cv.put("createdDatetime", product.getCreatedDatetime());
    cv.put("updatedDatetime", product.getUpdatedDatetime());
    cv.put("isGift", product.getIsGift());
    cv.put("uid", product.getUid());
    // 商品的分类
    SdkCategory sdkCategory = product.getSdkCategory();
    // As in updateProduct, a missing category object stores
    // product.getCategoryUid().
    cv.put("categoryUid", sdkCategory == null ? product.getCategoryUid() : sdkCategory.getUid());
    // 供应商信息
    cv.put("supplierUid", product.getSdkSupplier() != null ? product.getSdkSupplier().getUid() : 0);
    cv.put("syncUid", productCk.getSyncUid());
    cv.put("updateStock", NumberUtil2.formatDecimal(productCk.getUpdateStock()));
    cv.put("remarks", productCk.getRemarks());
    cv.put("iscaseproduct", product.getIsCaseProduct());
    cv.put("updateUnitName", productCk.getUpdateUnitName());
    cv.put("varianceConfirmation", productCk.getVarianceConfirmation());
    cv.put("actualQuantity", NumberUtil2.toDbString(productCk.getActualQuantity()));
    cv.put("productUnitUid", productCk.getProductUnitUid());
    cv.put("giftQuantity", NumberUtil2.formatDecimal(productCk.getGiftQuantity()));
    cv.put("actualGiftQuantity", NumberUtil2.toDbString(productCk.getActualGiftQuantity()));
    cv.put("attribute5", product.getAttribute5());
    cv.put("attribute6", product.getAttribute6());
    cv.put("attribute7", product.getAttribute7());
    cv.put("attribute8", product.getAttribute8());
    cv.put("attribute9", product.getAttribute9());
    cv.put("attribute10", product.getAttribute10());
    cv.put("productRequestOrderNumber", productCk.getProductRequestOrderNumber());
    cv.put("stockFlowOrderNo", productCk.getStockFlowOrderNo());
    cv.put("productAreaUid", productCk.getProductAreaUid());
    cv.put("productAreaName", productCk.getProductAreaName());
    // The image work below depends only on the product uid, not on the row just added.
    db.insert(tableName, null, cv);

    ProductImageManager productImageManager = ProductImageManager.getInstance();

    // Stored images for the uid are cleared even when the product carries none, so a product with
    // a null or empty image list ends with no stored images.
    List<SdkProductImage> sdkProductImageList = productImageManager.query("productUid=?", new String[]{product.getUid() + ""});

    //  先删除数据库中的商品图片
    for (SdkProductImage sdkProductImage : sdkProductImageList) {
      productImageManager.deleteImage(sdkProductImage);
    }


    List<SdkProductImage> sdkProductImages = product.getSdkProductImages();

    AppLog.log("QQQQQQQ sdkProductImages = " + sdkProductImages);

    if (sdkProductImages != null && sdkProductImages.size() > 0) {
      for (SdkProductImage sdkProductImage : sdkProductImages) {
        // Each image is pointed at this product before saving, so the saved record refers to it.
        sdkProductImage.setSdkProduct(product);
        productImageManager.saveImage(sdkProductImage);
      }
    }

  }

  /**
   * Upsert keyed on syncUid and barcode: an existing row is updated, otherwise a new one is
   * inserted. For example, saving the same barcode twice in sync 5 inserts once and updates the
   * second time. Because it is synchronized like both writers, the check and the write cannot
   * interleave with another synchronized call on this instance.
   */
  public synchronized void saveProduct(SdkProductCK productCk) {
    if (exists("syncUid=? AND barcode=?", new String[]{productCk.getSyncUid() + "", productCk.getSdkProduct().getBarcode()})) {
      updateProduct(productCk);
    } else {
      insertProduct(productCk);
    }
  }

  /**
   * 按条件查询商品
   */
  /** Deletes the stock-count lines the where clause picks (e.g. those of one sync document). */
  public synchronized void delete(String where, String[] args) {
    database.delete(tableName, where, args);
  }

  /**
   * Returns matching rows ordered by id, which under AUTOINCREMENT is insertion order, each
   * rebuilt as an SdkProductCK; no match gives an empty list. Every column parsed with new
   * BigDecimal must hold numeric text, or the constructor throws and the whole call fails.
   */
  public List<SdkProductCK> queryProducts(String selection, String[] selectionArgs) {
    List<SdkProductCK> products = new ArrayList<>();
    // A null column list selects every column, which the loop then reads by position.
    Cursor cursor = db.query(tableName, null, selection, selectionArgs, null, null, "id");
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        SdkProduct product;
        SdkCategory sdkCategory;
        CategoryRepository categoryRepository = CategoryRepository.getInstance();
        while (!cursor.isAfterLast()) {
          long id = cursor.getLong(0);
          long userId = cursor.getLong(1);
          String name = cursor.getString(2);
          String barcode = cursor.getString(3);
          // buyPrice is the only column read by name through CursorUtil.
          BigDecimal buyPrice = CursorUtil.getBigDecimal(cursor, "buyPrice");
          BigDecimal sellPrice = new BigDecimal(cursor.getString(5));
          BigDecimal stock = new BigDecimal(cursor.getString(6));
          BigDecimal maxStock = new BigDecimal(cursor.getString(7));
          BigDecimal minStock = new BigDecimal(cursor.getString(8));
          String pinyin = cursor.getString(9);
          BigDecimal sellPrice2 = new BigDecimal(cursor.getString(10));
          BigDecimal customerPrice = new BigDecimal(cursor.getString(11));
          String productionDate = cursor.getString(12);
          int shelfLife = cursor.getInt(13);
          String attribute1 = cursor.getString(14);
          String attribute2 = cursor.getString(15);
          String attribute3 = cursor.getString(16);
          String attribute4 = cursor.getString(17);
          int pointInt = cursor.getInt(18);
          int customerDiscountInt = cursor.getInt(19);
          int enableInt = cursor.getInt(20);
          String description = cursor.getString(21);
          String createdDatetime = cursor.getString(22);
          String updatedDatetime = cursor.getString(23);
          int isGift = cursor.getInt(24);
          long uid = cursor.getLong(25);
          long categoryUid = cursor.getLong(26);
          long supplierUid = cursor.getLong(27);
          long syncUid = cursor.getLong(28);
          String updateStockStr = cursor.getString(29);
          BigDecimal updateStock = new BigDecimal(updateStockStr);
          String remarks = cursor.getString(30);
          int iscaseproduct = cursor.getInt(31);
          String updateUnitName = cursor.getString(32);
          // isNull keeps an unset confirmation as null instead of letting getInt turn it into 0;
          // the column defaults to NULL.
          Integer varianceConfirmation = cursor.isNull(33) ? null : cursor.getInt(33);
          String actualQuantity = cursor.getString(34);
          long productUnitUid = cursor.getLong(35);
          BigDecimal giftQuantity = new BigDecimal(cursor.getString(36));
          BigDecimal actualGiftQuantity = new BigDecimal(cursor.getString(37));
          BigDecimal actualQuantityBigDecimal = new BigDecimal(actualQuantity);
          String attribute5 = cursor.getString(38);
          String attribute6 = cursor.getString(39);
          String attribute7 = cursor.getString(40);
          String attribute8 = cursor.getString(41);
          String attribute9 = cursor.getString(42);
          String attribute10 = cursor.getString(43);
          String productRequestOrderNumber = cursor.getString(44);
          String stockFlowOrderNo = cursor.getString(45);
          long productAreaUid = cursor.getLong(46);
          String productAreaName = cursor.getString(47);


          // One category lookup per row; when no category has the stored uid, a placeholder from
          // CategoryConfig gets that uid, so the product still carries it.
          List<SdkCategory> categories = categoryRepository.query("uid=?", new String[]{categoryUid + ""});
          if (categories.size() > 0) {
            sdkCategory = categories.get(0);
          } else {
            sdkCategory = CategoryConfig.createCategory();
            sdkCategory.setUid(categoryUid);
          }
          // Builds the product from the columns; fields the constructor does not take are set
          // right after.
          product = new SdkProduct(uid, sdkCategory, null, null, name, barcode, buyPrice, sellPrice, stock, maxStock, minStock, pinyin, sellPrice2, customerPrice, productionDate, shelfLife, attribute1, attribute2, attribute3, attribute4, Integer.valueOf(pointInt), customerDiscountInt, isGift, description, enableInt, createdDatetime, updatedDatetime);
          product.getProductCommonAttribute();
          product.setCategoryUid(categoryUid);
          product.setIsCaseProduct(iscaseproduct);
          product.setAttribute5(attribute5);
          product.setAttribute6(attribute6);
          product.setAttribute7(attribute7);
          product.setAttribute8(attribute8);
          product.setAttribute9(attribute9);
          product.setAttribute10(attribute10);
          // Wraps the product with its syncUid, then restores the per-count fields read above.
          SdkProductCK sdkProductCK = new SdkProductCK(product, syncUid);
          sdkProductCK.setUpdateStock(updateStock);
          sdkProductCK.setRemarks(remarks);
          sdkProductCK.setUpdateUnitName(updateUnitName);
          sdkProductCK.setVarianceConfirmation(varianceConfirmation);
          sdkProductCK.setActualQuantity(actualQuantityBigDecimal);
          sdkProductCK.setGiftQuantity(giftQuantity);
          sdkProductCK.setActualGiftQuantity(actualGiftQuantity);
          sdkProductCK.setProductUnitUid(productUnitUid);
          sdkProductCK.setProductRequestOrderNumber(productRequestOrderNumber);
          sdkProductCK.setStockFlowOrderNo(stockFlowOrderNo);
          sdkProductCK.setProductAreaUid(productAreaUid);
          sdkProductCK.setProductAreaName(productAreaName);
          products.add(sdkProductCK);
          cursor.moveToNext();
        }
      }
      // The cursor is closed after the loop; an empty cursor is closed too and the list stays
      // empty.
      cursor.close();
    }
    return products;
  }

  /** Deletes the rows of a stock-check sync (the callers pass "syncUid=?"). */
  public synchronized int deleteBySyncUid(String whereClause, String[] whereArgs) {
    // Returns how many rows were removed; the clause is used as given, so any where clause works.
    return db.delete(tableName, whereClause, whereArgs);
  }
}
