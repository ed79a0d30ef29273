/*
 * Turns product lists read from weighing scales into SdkProduct records, saves them to the local
 * product store, uploads them to the server and then queues image matching. Three input shapes are
 * handled: Toledo PLU arrays, Aclas PluType lists and DaHua data beans. The Toledo and Aclas paths
 * first load the stored units into a name-keyed map and register any missing units on the server.
 * They then build and save the products from that request's callback, whether or not it succeeded.
 * saveProductsLocally writes each product on a pool thread, logs and toasts a count, and uploads
 * in batches. Each successful upload feeds queueProductImages, whose static queue and running flag
 * are shared under the class lock.
 */
package weighing;

import android.text.TextUtils;

import cn.leapad.valririo.sync.entity.SyncProductCommonAttribute;
import cn.leapad.valririo.sync.entity.SyncProductUnit;
import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.DaHuaScaleDataBean;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ToastEvent;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk.PluType;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk.PluUnit;
import cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer.ToledoPlu;
import cn.valririo.www.util.ClickGuard;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DateUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.ProductUnitDto;
import cn.valririo.www.vo.ProductUnitDto2;
import cn.valririo.www.vo.SdkProduct;

import logging.AppLog;

import app.settings.StoragePaths;

import app.product.ProductSyncApi;

import app.weighing.WeighingSettings;

import app.db.ProductDao2;
import app.db.ProductImageManager;
import app.db.ProductImageMatchAttemptTable;
import app.db.ProductUnitDao;

import cn.valririo.www.app.AppConfig;
import cn.valririo.www.app.AppState;

import api.ApiConfig;
import api.ApiRequest;
import thread.ThreadPool;

import callback.ApiCallback;
import api.ApiRequestHelper;

import logger.AppLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import net.sourceforge.pinyin4j.PinyinHelper;

public class ProductSync {

    /**
     * Shared FIFO of products waiting for image matching. It is created lazily on the first
     * queueProductImages call and is only assigned while it is still null.
     */
    private static LinkedBlockingQueue<SdkProduct> pendingProducts;
    /**
     * True while a worker task owns the queue. It is set and cleared only while holding the class
     * lock, so one worker drains the queue at a time.
     */
    private static boolean imageWorkerRunning;

    /**
     * 一次一个商品的任务，不要一次同时进行太多新增商品图片匹配任务且要保证线程不能重叠
     */
    public synchronized
    static void queueProductImages(final List<SdkProduct> sdkProducts) {
        if (CollectionUtil.isNotEmpty(sdkProducts)) {
            if (pendingProducts == null) {
                pendingProducts = new LinkedBlockingQueue<>();
            }
            for (SdkProduct product : sdkProducts) {
                // Only products with a created timestamp are queued. Products without one are
                // logged and skipped.
                if (StringUtil.isEmpty(product.getCreatedDatetime())) {
                    AppLog.i("ktx----->旧商品不再自动匹配图片");
                } else {
                    // contains relies on SdkProduct equality, so a product already waiting is not
                    // added again. It scans the whole queue, so its cost grows with the queue
                    // length.
                    if (!pendingProducts.contains(product)) {
                        pendingProducts.offer(product);
                    } else {
                        AppLog.i("ktx----->队列中已包含不加入");
                    }
                }
            }
        }

        // Because this check runs under the class lock, a second caller sees the flag already set
        // and only adds products for the running worker to pick up.
        if (!imageWorkerRunning) {
            imageWorkerRunning = true;
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Products are handled one at a time, so this worker has only one image
                    // request in flight.
                    while (!pendingProducts.isEmpty()) {
                        SdkProduct sdkProduct = pendingProducts.poll();
                        if (sdkProduct != null) {
                            AppLog.i("ktx---->开始新增商品：" + sdkProduct.getBarcode() + "_" + sdkProduct.getName());
                            // Products that already have an image, or whose uid already has a
                            // recorded match attempt, are skipped without calling the server.
                            if (ProductImageManager.getInstance().hasImage(sdkProduct)) {
                                continue;
                            }
                            if (ProductImageMatchAttemptTable.getInstance().hasAttempt(sdkProduct.getUid())) {
                                continue;
                            }
                            //立即生成图片
                            ApiRespondData apiRespondData = null;
                            // The search runs on this worker thread. Any exception is printed and
                            // treated like a null response, and the loop moves on to the next
                            // product.
                            try {
                                apiRespondData = ProductSyncApi.INSTANCE.searchProductByInitSync(sdkProduct);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (apiRespondData != null) {
                                AppLog.i("ktx----->图片新增返回：" + apiRespondData.getRaw());
                                AppLog.i("ktx----->图片新增：" + apiRespondData.isSuccess() + "   " + "sdkProduct = " + sdkProduct.getBarcode() + "_" + sdkProduct.getName());
                            } else {
                                AppLog.i("ktx----->图片新增失败");
                            }
                        }
                    }
                    //任务全部结束
                    synchronized (ProductSync.class) {
                        if (pendingProducts.isEmpty()) {
                            imageWorkerRunning = false;
                        } else {
                            // The same Runnable is resubmitted with the flag still true, so no
                            // second worker can start in between.
                            ThreadPool.getInstance().execute(this);
                        }
                    }
                }
            });
        }


    }

    /**
     * Posts the whole list to the insert-or-update endpoint. The same list goes to
     * queueProductImages only when the response reports success; failures and errors are only
     * logged.
     */
    public synchronized static void insertOrUpdateProducts(final List<SdkProduct> products) {
        AppLogger.getInstance().log("批量新增或更新商品:" + products.size());
        String url = ApiConfig.buildUrl("auth/pad/products/insertorupdate/");
        // Copies the default parameters so that putting sdkProducts does not alter the shared map.
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("sdkProducts", products);
        ApiRequestHelper.request(url, ManagerApp.getInstance(), params, null, 12001, new ApiCallback() {
            @Override
            public void success(ApiRespondData apiRespondData) {
                if (apiRespondData.isSuccess()) {
                    AppLogger.getInstance().log("批量新增或更新商品 接口成功");
                    queueProductImages(products);
                } else {
                    AppLogger.getInstance().log("批量新增或更新商品 接口失败:" + apiRespondData.getAllErrorMessage());
                }
            }

            @Override
            public void error(ApiRespondData apiRespondData) {
                AppLogger.getInstance().log("批量新增或更新商品 接口失败:" + apiRespondData.getAllErrorMessage());
            }
        }, ApiRequest.getRequestTag());
    }

    /**
     * Builds one SdkProduct per Toledo PLU. Unit lookup goes through mapToledoUnit, so the map
     * keys must be the mapped unit names.
     */
    private static List<SdkProduct> toledoPluToProducts(ToledoPlu[] plus, Map<String, Object> unitUidMap) {
        List<SdkProduct> result = new ArrayList<>(plus.length);
        for (ToledoPlu toledoPlu : plus) {
            toledoPlu.getDepartmentID();
            String plu = toledoPlu.getItemNo();
            // An empty item number gets a generated barcode, using the alternate form when
            // AppConfig asks for it.
            if (TextUtils.isEmpty(plu)) {
                if (AppConfig.useAlternateBarcode()) {
                    plu = NumberUtil2.generateAlternateBarcode();
                } else {
                    plu = NumberUtil2.generateBarcode();
                }
            }
            // The uid comes from the plu. A stored product with that uid is updated in place, so
            // fields not set below keep their stored values.
            long uid = NumberUtil2.toUid(plu);
            SdkProduct sdkProduct = ProductDao2.getInstance().findById(uid);
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(uid);
            }
            sdkProduct.setBarcode(plu);
            AppLog.i("breeze---->" + "barcode = " + plu);
            sdkProduct.setName(toledoPlu.getNameTextA());
            int unitPriceA = toledoPlu.getUnitPriceA();
            // The unit price arrives in hundredths and is kept at nine decimals with half-even
            // rounding. For example, 1250 becomes 12.500000000.
            sdkProduct.setSellPrice(new BigDecimal(unitPriceA).divide(new BigDecimal(100), 9, BigDecimal.ROUND_HALF_EVEN));
            sdkProduct.setEnable(1);
            // The description is used as the pinyin when present. Otherwise the pinyin is computed
            // from name A.
            String pinyin = toledoPlu.getDescription();
            if (TextUtils.isEmpty(pinyin)) {
                pinyin = ProductSyncApi.INSTANCE.toPinyin(toledoPlu.getNameTextA());
            }
            sdkProduct.setPinyin(pinyin);
            String shelfLife = toledoPlu.getSellByDate();
            if (!TextUtils.isEmpty(shelfLife)) {
                // A non-numeric sell-by date is printed and ignored, leaving any shelf life
                // already on the product.
                try {
                    sdkProduct.setShelfLife(Integer.parseInt(shelfLife));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            SdkProduct.ProductSetting productSetting = new SdkProduct.ProductSetting();
            String unitType = toledoPlu.getItemKilo();
            // Only the pieces unit, compared case-insensitively, marks the product as counted.
            // Every other value, including empty, marks it as weighed.
            boolean isCount = PluUnit.E_UNIT_PCS.equalsIgnoreCase(unitType);
            productSetting.setIsWeighing(isCount ? 0 : 1);
            productSetting.setIsCounting(isCount ? 1 : 0);
            sdkProduct.setPrintProductSetting(productSetting);
            SyncProductCommonAttribute syncProductCommonAttribute = new SyncProductCommonAttribute();
            // The PLU number goes into the common attribute while the barcode comes from the item
            // number, so the two can differ.
            syncProductCommonAttribute.setPluCode(toledoPlu.getPluNo());
            syncProductCommonAttribute.setIsBarcodeScale(1);
            sdkProduct.setProductCommonAttribute(syncProductCommonAttribute);

            // The category is copied from the product stored under this barcode, so a category
            // assigned earlier survives the sync.
            SdkProduct storedProduct = ProductDao2.getInstance().findByBarcode(plu);
            if (storedProduct != null && storedProduct.getSdkCategory() != null) {
                sdkProduct.setSdkCategory(storedProduct.getSdkCategory());
            }
            // A unit that maps to "" finds no entry, so the product's units are left as they were.
            SyncProductUnit productUnit = (SyncProductUnit) unitUidMap.get(mapToledoUnit(unitType));
            if (productUnit != null) {
                AppLog.i("breeze---->" + "商品单位名称：" + productUnit.getName());
                List<ProductUnitDto2> productUnitDto2List = new ProductUnitDto().getBaseProductUnitDtoList(sdkProduct, productUnit);
                sdkProduct.setProductUnits(productUnitDto2List);
            }
            result.add(sdkProduct);
        }
        return result;
    }

    /**
     * Same conversion for Aclas PLU records. Here the unit map is keyed by the upper-cased unit
     * name.
     */
    private static List<SdkProduct> pluTypesToProducts(List<PluType> pluTypes, Map<String, Object> uidMap) {
        List<SdkProduct> result = new ArrayList<>(pluTypes.size());
        for (PluType pluType : pluTypes) {
            String plu;
            if (StringUtil.isEmpty(pluType.pluNum)) {
                if (AppConfig.useAlternateBarcode()) {
                    plu = NumberUtil2.generateAlternateBarcode();
                } else {
                    plu = NumberUtil2.generateBarcode();
                }
            } else {
                // Longer pluNum values keep their last five characters, e.g. "0012345" gives "12345".
                plu = pluType.pluNum.length() > 5 ? pluType.pluNum.substring(pluType.pluNum.length() - 5) : pluType.pluNum;
            }
            AppLog.i("ktx---->" + "barcode = " + plu);
            long uid = NumberUtil2.toUid(plu);
            SdkProduct sdkProduct = ProductDao2.getInstance().findById(uid);
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(uid);
            }
            sdkProduct.setBarcode(plu);
            sdkProduct.setName(pluType.name1);
            sdkProduct.setSellPrice(new BigDecimal(pluType.price).divide(NumberUtil2.PRICE_DIVISOR));
            sdkProduct.setEnable(1);
            // Pinyin is recomputed only when name1 is non-empty. Otherwise any pinyin already on
            // the product is kept.
            if (StringUtil.isNotEmpty(pluType.name1)) {
                String pinyin = ProductSyncApi.INSTANCE.toPinyin(pluType.name1);
                sdkProduct.setPinyin(pinyin);
            }
            // A validity of zero or less leaves the current shelf life.
            if (pluType.vaildDate > 0) {
                sdkProduct.setShelfLife(pluType.vaildDate);
            }
            //设置打印标签
            SdkProduct.ProductSetting productSetting = new SdkProduct.ProductSetting();
            // An exact, case-sensitive match with the pieces unit selects counting, and anything
            // else is weighed. The Toledo path, by contrast, ignores case.
            productSetting.setIsWeighing(!PluUnit.E_UNIT_PCS.equals(pluType.weiUnit) ? 1 : 0);
            productSetting.setIsCounting(PluUnit.E_UNIT_PCS.equals(pluType.weiUnit) ? 1 : 0);
            sdkProduct.setPrintProductSetting(productSetting);
            SyncProductCommonAttribute syncProductCommonAttribute = new SyncProductCommonAttribute();
            // The PLU code here is the shortened plu itself, the same value used as the barcode.
            syncProductCommonAttribute.setPluCode(plu);
            syncProductCommonAttribute.setIsBarcodeScale(1);
            sdkProduct.setProductCommonAttribute(syncProductCommonAttribute);


            //此处根据plu判断是否重复，用barcode判断可能没法查出来，另外商品需要设置categoryuid
            SdkProduct storedProduct = ProductDao2.getInstance().findByBarcode(plu);
            if (storedProduct != null && storedProduct.getSdkCategory() != null) {
                sdkProduct.setSdkCategory(storedProduct.getSdkCategory());
            }

            // weiUnit is upper-cased to match the keys built in syncAclasPluProducts and in its
            // unit callback.
            SyncProductUnit productUnit = (SyncProductUnit) uidMap.get(pluType.weiUnit.toUpperCase());
            if (productUnit != null) {
                AppLog.i("ktx---->" + "商品单位名称：" + productUnit.getName());
                List<ProductUnitDto2> productUnitDto2List = new ProductUnitDto().getBaseProductUnitDtoList(sdkProduct, productUnit);
                sdkProduct.setProductUnits(productUnitDto2List);
            }
            result.add(sdkProduct);
        }
        return result;
    }

    /**
     * Entry point for Aclas data; empty input does nothing. Products are built and saved after the
     * unit request reports back, or directly when no unit is missing.
     */
    public synchronized static void syncAclasPluProducts(final List<PluType> pluTypes) {
        if (!CollectionUtil.isNotEmpty(pluTypes)) {
            return;
        }
        AppLog.i("ktx---->" + "dealAclasScale 发起更新商品接口:" + pluTypes.size());
        //1、查询所有商品单位
        ArrayList<SyncProductUnit> syncProductUnits = ProductUnitDao.getInstance().query(null, null);
        final Map<String, Object> uidMap = new HashMap<>();
        if (CollectionUtil.isNotEmpty(syncProductUnits)) {
            for (SyncProductUnit syncProductUnit : syncProductUnits) {
                uidMap.put(syncProductUnit.getName().toUpperCase(), syncProductUnit);
            }
        }
        //2、判断商品单位是否允许 没有的话就需要新增了
        final List<String> newProductUnits = new ArrayList<>();
        for (PluType pluType : pluTypes) {
            //key全大写比对
            SyncProductUnit productUnit = (SyncProductUnit) uidMap.get(pluType.weiUnit.toUpperCase());
            if (productUnit == null) {
                String uid = pluType.weiUnit;
                // Units containing the pieces token are not created. Each missing unit name is
                // requested once, even when several PLUs use it.
                if (uid != null && !uid.contains(PluUnit.E_UNIT_PCS) && !newProductUnits.contains(uid)) {
                    newProductUnits.add(pluType.weiUnit);
                }
            }
        }
        //3、需要新增商品单位
        if (CollectionUtil.isNotEmpty(newProductUnits)) {
            // Each new unit gets a locally generated uid, so the same uid can be written to the
            // local table once the server accepts it.
            final List<ProductUnitDto2> productUnitDto2s = new ArrayList<>(newProductUnits.size());
            for (String unitType : newProductUnits) {
                ProductUnitDto2 temp = new ProductUnitDto2();
                temp.setEnable(1);
                temp.setName(unitType);
                temp.setSaveType(1);
                temp.setUid(NumberUtil2.generateUid());

                productUnitDto2s.add(temp);
            }
            saveProductUnits(productUnitDto2s, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    AppLog.i("ktx---->新增商品单位 接口成功 " + apiRespondData.getRaw());
                    // Units are added to the map and the local table only on a success response.
                    // On failure or error the products are still saved, but without units for the
                    // missing names.
                    if (apiRespondData.isSuccess()) {
                        for (ProductUnitDto2 dto2 : productUnitDto2s) {
                            SyncProductUnit temp = new SyncProductUnit();
                            temp.setName(dto2.getName());
                            temp.setUid(dto2.getUid());
                            temp.setUserId(AppState.valririoAccount.getUserId());
                            temp.setEnable(1);
                            // The key is upper-cased to match the map built above.
                            uidMap.put(dto2.getName().toUpperCase(), temp);
                            ProductUnitDao.getInstance().insert(temp);
                        }
                    }
                    //结束 并且保存商品
                    saveProductsLocally(pluTypesToProducts(pluTypes, uidMap));
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    AppLog.i("ktx---->新增商品单位 接口失败");
                    //结束 并且保存商品
                    saveProductsLocally(pluTypesToProducts(pluTypes, uidMap));
                }
            });
        } else {
            //结束 并且保存商品
            saveProductsLocally(pluTypesToProducts(pluTypes, uidMap));
        }
    }

    /**
     * Converts DaHua records on the calling thread without creating or setting any units, then
     * hands the list to saveProductsLocally. Empty input does nothing.
     */
    public static void importDahuaScaleProducts(List<DaHuaScaleDataBean> daHuaScaleDataBeans) {
        if (!CollectionUtil.isNotEmpty(daHuaScaleDataBeans)) {
            return;
        }
        List<SdkProduct> result = new ArrayList<>(daHuaScaleDataBeans.size());
        for (DaHuaScaleDataBean daHuaScaleDataBean : daHuaScaleDataBeans) {
            String plu = daHuaScaleDataBean.getPlu();
            if (TextUtils.isEmpty(plu)) {
                if (AppConfig.useAlternateBarcode()) {
                    plu = NumberUtil2.generateAlternateBarcode();
                } else {
                    plu = NumberUtil2.generateBarcode();
                }
            }
            long uid = NumberUtil2.toUid(plu);
            SdkProduct sdkProduct = ProductDao2.getInstance().findById(uid);
            if (sdkProduct == null) {
                sdkProduct = new SdkProduct(uid);
            }
            sdkProduct.setBarcode(plu);
            sdkProduct.setName(daHuaScaleDataBean.getItemName());
            //设置 默认单价单位为元，如果设置有误可修改函数
            BigDecimal sellPrice = new BigDecimal(daHuaScaleDataBean.getPrice()).divide(NumberUtil2.PRICE_DIVISOR);
            if (WeighingSettings.scaleUnit == 1) {
                if ("0".equals(daHuaScaleDataBean.getPriceUnit())) {
                    sellPrice = sellPrice.divide(NumberUtil2.WEIGHT_DIVISOR);
                }
            }
            sdkProduct.setSellPrice(sellPrice);
            sdkProduct.setEnable(1);
            // pinyin
            char[] inputArray = daHuaScaleDataBean.getItemName().toCharArray();
            StringBuilder sb = new StringBuilder(daHuaScaleDataBean.getItemName().length());
            for (char c : inputArray) {
                String[] str = PinyinHelper.toHanyuPinyinStringArray(c);
                boolean isPinyinExist = false;
                if (str != null && str.length > 0) {
                    for (String temp : str) {
                        AppLog.i("str = " + temp);
                        if (!StringUtil.isEmpty(temp)) {
                            sb.append(temp.charAt(0));
                            isPinyinExist = true;
                            break;
                        }
                    }
                }
                if (!isPinyinExist) {
                    sb.append(c);
                }
            }
            String pinyin = sb.toString();
            sdkProduct.setPinyin(pinyin);
            // A non-numeric saveDay is ignored, leaving any earlier shelf life in place.
            int shelfLife = 0;
            try {
                shelfLife = Integer.valueOf(daHuaScaleDataBean.getSaveDay());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (shelfLife > 0) {
                sdkProduct.setShelfLife(shelfLife);
            }
            //设置打印标签
            SdkProduct.ProductSetting productSetting = new SdkProduct.ProductSetting();
            // priceUnit "0" means weighed and "1" means counted. Any other value leaves both flags
            // at 0.
            productSetting.setIsWeighing("0".equals(daHuaScaleDataBean.getPriceUnit()) ? 1 : 0);
            productSetting.setIsCounting("1".equals(daHuaScaleDataBean.getPriceUnit()) ? 1 : 0);
            sdkProduct.setPrintProductSetting(productSetting);
            //设置物料编号
            SyncProductCommonAttribute syncProductCommonAttribute = new SyncProductCommonAttribute();
            // The raw plu from the bean is used here, so it is empty when a barcode was generated
            // above.
            syncProductCommonAttribute.setPluCode(daHuaScaleDataBean.getPlu());
            syncProductCommonAttribute.setIsBarcodeScale(1);
            sdkProduct.setProductCommonAttribute(syncProductCommonAttribute);

            //此处根据plu判断是否重复，用barcode判断可能没法查出来，另外商品需要设置categoryuid
            SdkProduct storedProduct = ProductDao2.getInstance().findByBarcode(plu);
            if (storedProduct != null && storedProduct.getSdkCategory() != null) {
                sdkProduct.setSdkCategory(storedProduct.getSdkCategory());
            }
            result.add(sdkProduct);
        }
        if (CollectionUtil.isNotEmpty(result)) {
            saveProductsLocally(result);
        }
    }

    /**
     * Toledo entry point with the same flow as syncAclasPluProducts. Here the unit map uses exact
     * names, and both the check and the creation use the name returned by mapToledoUnit.
     */
    public synchronized static void syncToledoPluProducts(final ToledoPlu[] plus) {
        //1、查询所有商品单位
        ArrayList<SyncProductUnit> syncProductUnits = ProductUnitDao.getInstance().query(null, null);
        final Map<String, Object> uidMap = new HashMap<>();
        if (CollectionUtil.isNotEmpty(syncProductUnits)) {
            for (SyncProductUnit syncProductUnit : syncProductUnits) {
                uidMap.put(syncProductUnit.getName(), syncProductUnit);
            }
        }
        //2、判断商品单位是否允许 没有的话就需要新增了
        final List<String> newProductUnits = new ArrayList<>();
        for (ToledoPlu toledoPlu : plus) {
            String unitType = mapToledoUnit(toledoPlu.getItemKilo());
            // PLUs whose unit maps to "" need no unit and are skipped.
            if (!TextUtils.isEmpty(unitType)) {
                SyncProductUnit productUnit = (SyncProductUnit) uidMap.get(unitType);
                if (productUnit == null && !newProductUnits.contains(unitType)) {
                    newProductUnits.add(unitType);
                }
            }
        }
        //3、需要新增商品单位
        if (CollectionUtil.isNotEmpty(newProductUnits)) {
            final List<ProductUnitDto2> productUnitDto2s = new ArrayList<>(newProductUnits.size());
            for (String unitType : newProductUnits) {
                ProductUnitDto2 temp = new ProductUnitDto2();
                temp.setEnable(1);
                temp.setName(unitType);
                temp.setSaveType(1);
                temp.setUid(NumberUtil2.generateUid());

                productUnitDto2s.add(temp);
            }
            saveProductUnits(productUnitDto2s, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    AppLog.i("ktx---->新增商品单位 接口成功 " + apiRespondData.getRaw());
                    if (apiRespondData.isSuccess()) {
                        for (ProductUnitDto2 dto2 : productUnitDto2s) {
                            SyncProductUnit temp = new SyncProductUnit();
                            temp.setName(dto2.getName());
                            temp.setUid(dto2.getUid());
                            temp.setUserId(AppState.valririoAccount.getUserId());
                            temp.setEnable(1);
                            // The Toledo map keeps exact names, matching the keys built at the
                            // start of this method.
                            uidMap.put(dto2.getName(), temp);
                            ProductUnitDao.getInstance().insert(temp);
                        }
                    }
                    //结束 并且保存商品
                    saveProductsLocally(toledoPluToProducts(plus, uidMap));
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    AppLog.i("breeze---->新增商品单位 接口失败");
                    //结束 并且保存商品
                    saveProductsLocally(toledoPluToProducts(plus, uidMap));
                }
            });

        } else {
            //结束 并且保存商品
            saveProductsLocally(toledoPluToProducts(plus, uidMap));
        }
    }

    /**
     * Translates a Toledo unit code, ignoring case, into the unit name used locally. The 500 g
     * code gives the jin name, and unknown codes give "".
     */
    private static String mapToledoUnit(String toledo) {
        if (PluUnit.E_UNIT_G_TOLEDO.equalsIgnoreCase(toledo)) {
            return PluUnit.E_UNIT_G;
        } else if (PluUnit.E_UNIT_KG_TOLEDO.equalsIgnoreCase(toledo)) {
            return PluUnit.E_UNIT_KG;
        } else if (PluUnit.E_UNIT_500G.equalsIgnoreCase(toledo)) {
            //托利多 斤没有500g 是name名字改下就行了
            return PluUnit.E_UNIT_JIN_TOLEDO;
        } else if (PluUnit.E_UNIT_LBR_TOLEDO.equalsIgnoreCase(toledo)) {
            return PluUnit.E_UNIT_LBS_TOLEDO;
        } else if (PluUnit.E_UNIT_100G.equalsIgnoreCase(toledo)) {
            return PluUnit.E_UNIT_100G;
        } else {
            return "";
        }
    }

    /**
     * 写传秤日志
     */
    public static void writeSyncLog(String text) {
        AppLogger.getInstance().log(text);
        // Each entry is prefixed with the log time and ends with CRLF.
        text = DateUtil.getLogTime() + ":  " + text + "\r\n";
        File file = new File(StoragePaths.logDir + File.separator + WeighingSettings.logTag);
        RandomAccessFile f = null;
        try {
            // Parent directories are created first because the log directory may not exist yet.
            file.getParentFile().mkdirs();
            // Once the file reaches 532,480 bytes (1024 × 520), it is deleted and this line starts
            // a new file.
            if (file.exists() && file.length() >= 1024 * 520) {
                file.delete();
            }
            f = new RandomAccessFile(file, "rw");
            // Seeking to the current length makes "rw" mode append rather than overwrite.
            f.seek(f.length());
            f.write(text.getBytes());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the file even when the write fails.
            if (f != null) {
                try {
                    f.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the new units under "list" to the unit-save endpoint. The caller's callback decides
     * what happens on success and on error.
     */
    public synchronized static void saveProductUnits(List<ProductUnitDto2> units, ApiCallback apiCallback) {
        AppLog.i("ktx---->新增商品单位：" + units.size());
        String url = ApiConfig.buildUrl(ApiConfig.baseUrl, "pos/v1/product/saveProductUnits");
        Map<String, Object> params = new HashMap<>(ApiConfig.DefaultParams);
        params.put("list", units);
        ApiRequestHelper.request(url, ManagerApp.getInstance(), params, null, 1010, apiCallback, ApiRequest.getRequestTag());
    }

    /**
     * Lists longer than 100 go to ClickGuard.split with a size of 100, and each returned sublist
     * is sent as its own request. Lists of 100 or fewer go in one request.
     */
    public synchronized static void insertOrUpdateInBatches(final List<SdkProduct> sdkProducts) {
        if (sdkProducts.size() > 100) {
            List<List<SdkProduct>> list = ClickGuard.split(sdkProducts, 100);
            for (List<SdkProduct> temp : list) {
                insertOrUpdateProducts(temp);
            }
        } else {
            insertOrUpdateProducts(sdkProducts);
        }
    }

    /**
     * A null or empty list does nothing. Otherwise the local save and the upload both run on one
     * pool task.
     */
    public static void saveProductsLocally(final List<SdkProduct> products) {
        if (CollectionUtil.isNotEmpty(products)) {
            //保存到本地
            ThreadPool.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // One timestamp is shared by every product in this batch.
                    String now = DateUtil.getDateTimeStr();
                    for (SdkProduct product : products) {
                        // Products with uid 0 are not saved locally but stay in the list, so they
                        // still count in the tip and are still uploaded.
                        if (product.getUid() == 0) {
                            continue;
                        }
                        // Existence by uid decides between update and insert. Only inserted rows
                        // get a created time, which is what lets queueProductImages accept them
                        // later.
                        if (ProductDao2.getInstance().exists("uid=?", new String[]{product.getUid() + ""})) {
                            product.setUpdatedDatetime(now);
                            ProductDao2.getInstance().updateProduct(product, 0, false);
                        } else {
                            product.setCreatedDatetime(now);
                            product.setUpdatedDatetime(now);
                            ProductDao2.getInstance().insertProductDefault(product, 0);
                        }
                    }
                    String tip = "收到传秤数据" + products.size() + "条";
                    writeSyncLog(tip);
                    BusProvider.getInstance().post(new ToastEvent(tip));

                    //以下写成分批次上传
                    insertOrUpdateInBatches(products);
                }
            });
        }
    }
}
