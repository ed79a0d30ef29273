/*
 * Holds one PLU record: names, prices and price units, label, tare and graphic numbers, flags, and
 * packed, sell-by and best-before dates, each with a unit and a format string. Both constructors
 * set every date unit to the DAY unit string and every date format to the YYMMDD format. The three
 * print flags start true, so a freshly built record prints all dates. Apart from construction it
 * is plain state, and getJSONObject exports a fixed subset of the fields, which
 * DataPackWrapper.getList collects.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import org.json.JSONObject;

/**
 * Implements DataBean, so a record can sit in a DataPackWrapper bean list and be turned into JSON
 * there.
 */
public class Plu implements DataBean {
    // 默认日期单位与日期格式
    public final static String DEFAULT_DATE_UNIT = DateUnitEnum.DAY.unit();
    public final static String DEFAULT_DATE_FORMAT = PrintDateFormatEnum.YYMMDD.format();
    private int pluNo;  // 商品编号
    private int barcodeNo; // 条码编号
    private boolean isTraceable;
    private String nameTextA; // 第一品名
    private String nameTextB; // 第二品名
    private int deptNo;
    private int groupNo;
    private String itemNo; // 产品代码
    private int priceUnitA; // 第一价格单位
    private int priceUnitB; // 第二价格单位
    private String priceUnitDesA; // 第一价格单位描述
    private String priceUnitDesB; // 第二价格单位描述
    /**
     * Unit prices are ints, while fixWeight and specialPrice are doubles.
     */
    private int unitPriceA; // 第一单位价格
    private int unitPriceB; // 第二单位价格
    private double fixWeight; // 固定重量

    // 是否特价商品
    private boolean isSpecialPrice;
    // 特价
    private double specialPrice;
    // 特价开始日期
    private String specialPriceStartDate;
    // 特价结束日期
    private String specialPriceEndDate;
    private int etNo;
    private int tareNoA;
    private int labelNoA;
    /**
     * Only labelNoA reaches getJSONObject; labels B and C are kept on the object alone.
     */
    private int labelNoB;
    private int labelNoC;
    private int safeHandingNo;
    private String bestBeforeDate; // 保质期
    private boolean discountFlagA;
    private boolean discountFlagB;
    private boolean priceChangeFlagA;
    private boolean priceChangeFlagB;
    private int priceRuleNo; // 售价规则编号
    private int nutritionNo; // 营养成分编号
    /**
     * Graphic numbers are strings, unlike the int label and tare numbers.
     */
    private String graphicNoA;
    private String graphicNoB;
    private String graphicNoC;

    /**
     * The three print flags start true, and only their setters clear them.
     */
    private boolean isPrintPackedDate = true; // 是否打印包装日期
    private boolean isPrintSellByDate = true; // 是否打印到期日期
    private boolean isPrintBestBeforeDate = true; // 是否打印保质期
    /**
     * Dates and their unit and format settings are kept as strings and are neither parsed nor
     * checked here.
     */
    private String packedDate; // 包装日期
    private String packedDateUnit;
    private String sellByDate; // 到期日期
    private String sellByDateUnit;
    private String bestBeforeDateUnit;
    private String packedDateFormat;
    private String sellByDateFormat;
    private String bestBeforeDateFormat;

    /**
     * Leaves pluNo at 0 until setPluNo is called.
     */
    public Plu() {
        packedDateUnit = DEFAULT_DATE_UNIT;
        sellByDateUnit = DEFAULT_DATE_UNIT;
        bestBeforeDateUnit = DEFAULT_DATE_UNIT;

        packedDateFormat = DEFAULT_DATE_FORMAT;
        sellByDateFormat = DEFAULT_DATE_FORMAT;
        bestBeforeDateFormat = DEFAULT_DATE_FORMAT;
    }

    /**
     * The overloads share a name but set different fields: setSpecialPrice(5) widens the int to
     * double and sets the price, while setSpecialPrice(true) sets the flag.
     */
    public void setSpecialPrice(double specialPrice) {
        this.specialPrice = specialPrice;
    }

    public void setSpecialPrice(boolean specialPrice) {
        isSpecialPrice = specialPrice;
    }

    /**
     * Does the same date setup as the no-argument constructor, then sets the PLU number.
     */
    public Plu(int pluNo) {
        packedDateUnit = DEFAULT_DATE_UNIT;
        sellByDateUnit = DEFAULT_DATE_UNIT;
        bestBeforeDateUnit = DEFAULT_DATE_UNIT;

        packedDateFormat = DEFAULT_DATE_FORMAT;
        sellByDateFormat = DEFAULT_DATE_FORMAT;
        bestBeforeDateFormat = DEFAULT_DATE_FORMAT;
        this.pluNo = pluNo;
    }

    public int getBarcodeNo() {
        return barcodeNo;
    }

    public String getBestBeforeDate() {
        return bestBeforeDate;
    }

    public String getBestBeforeDateFormat() {
        return bestBeforeDateFormat;
    }

    public String getBestBeforeDateUnit() {
        return bestBeforeDateUnit;
    }

    public int getDeptNo() {
        return deptNo;
    }

    public int getEtNo() {
        return etNo;
    }

    public double getFixWeight() {
        return fixWeight;
    }

    public String getGraphicNoA() {
        return graphicNoA;
    }

    public String getGraphicNoB() {
        return graphicNoB;
    }

    public String getGraphicNoC() {
        return graphicNoC;
    }

    public int getGroupNo() {
        return groupNo;
    }

    public String getItemNo() {
        return itemNo;
    }

    public int getLabelNoA() {
        return labelNoA;
    }

    public int getLabelNoB() {
        return labelNoB;
    }

    public int getLabelNoC() {
        return labelNoC;
    }

    public String getNameTextA() {
        return nameTextA;
    }

    public String getNameTextB() {
        return nameTextB;
    }

    public int getNutritionNo() {
        return nutritionNo;
    }

    public String getPackedDate() {
        return packedDate;
    }

    public String getPackedDateFormat() {
        return packedDateFormat;
    }

    public String getPackedDateUnit() {
        return packedDateUnit;
    }

    public int getPluNo() {
        return pluNo;
    }

    /**
     * Builds a new JSONObject on every call, so later setter calls do not change objects already
     * returned.
     */
    @Override
    public JSONObject getJSONObject() {
        try {
            JSONObject jb = new JSONObject();
            // pluNo and groupNo go out as strings, while the prices, priceUnitA, etNo and labelNoA
            // go out as numbers.
            jb.put("pluNo", "" + this.pluNo);
            // org.json removes a key whose value is null, so unset string fields such as nameTextA
            // or itemNo are absent rather than present as null.
            jb.put("nameTextA", this.nameTextA);
            jb.put("unitPriceA", this.unitPriceA);
            jb.put("unitPriceB", this.unitPriceB);
            jb.put("itemNo", this.itemNo);
            jb.put("priceUnitA", priceUnitA);
            // A priceUnitA of 0 gives "KGM"; any other value gives an empty string, so the key is
            // always present.
            jb.put("itemKilo", this.priceUnitA == 0 ? "KGM" : "");
            jb.put("etNo", this.etNo);
            jb.put("labelNoA", this.labelNoA);
            jb.put("groupNo", "" + this.groupNo);
            jb.put("packedDate", this.packedDate);
            // Packed and sell-by dates go out with their formats; best-before goes out without its
            // format, and no date unit is exported.
            jb.put("packedDateFormat", this.packedDateFormat);
            jb.put("sellByDate", this.sellByDate);
            jb.put("sellByDateFormat", this.sellByDateFormat);
            jb.put("bestBeforeDate", this.bestBeforeDate);

            return jb;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public int getPriceRuleNo() {
        return priceRuleNo;
    }

    public int getPriceUnitA() {
        return priceUnitA;
    }

    public int getPriceUnitB() {
        return priceUnitB;
    }

    public String getPriceUnitDesA() {
        return priceUnitDesA;
    }

    public String getPriceUnitDesB() {
        return priceUnitDesB;
    }

    public int getSafeHandingNo() {
        return safeHandingNo;
    }

    public String getSellByDate() {
        return sellByDate;
    }

    public String getSellByDateFormat() {
        return sellByDateFormat;
    }

    public String getSellByDateUnit() {
        return sellByDateUnit;
    }

    public double getSpecialPrice() {
        return specialPrice;
    }

    public String getSpecialPriceEndDate() {
        return specialPriceEndDate;
    }

    public String getSpecialPriceStartDate() {
        return specialPriceStartDate;
    }

    public int getTareNoA() {
        return tareNoA;
    }

    public int getUnitPriceA() {
        return unitPriceA;
    }

    public int getUnitPriceB() {
        return unitPriceB;
    }

    public boolean isDiscountFlagA() {
        return discountFlagA;
    }

    public boolean isDiscountFlagB() {
        return discountFlagB;
    }

    public boolean isPriceChangeFlagA() {
        return priceChangeFlagA;
    }

    public boolean isPriceChangeFlagB() {
        return priceChangeFlagB;
    }

    public boolean isPrintBestBeforeDate() {
        return isPrintBestBeforeDate;
    }

    public boolean isPrintPackedDate() {
        return isPrintPackedDate;
    }

    public boolean isPrintSellByDate() {
        return isPrintSellByDate;
    }

    public boolean isSpecialPrice() {
        return isSpecialPrice;
    }

    public boolean isTraceable() {
        return isTraceable;
    }

    public void setBarcodeNo(int barcodeNo) {
        this.barcodeNo = barcodeNo;
    }

    public void setBestBeforeDate(String bestBeforeDate) {
        this.bestBeforeDate = bestBeforeDate;
    }

    /**
     * Replaces the YYMMDD default set by the constructors; getJSONObject does not export this
     * format.
     */
    public void setBestBeforeDateFormat(String bestBeforeDateFormat) {
        this.bestBeforeDateFormat = bestBeforeDateFormat;
    }

    public void setBestBeforeDateUnit(String bestBeforeDateUnit) {
        this.bestBeforeDateUnit = bestBeforeDateUnit;
    }

    public void setDeptNo(int deptNo) {
        this.deptNo = deptNo;
    }

    public void setDiscountFlagA(boolean discountFlagA) {
        this.discountFlagA = discountFlagA;
    }

    public void setDiscountFlagB(boolean discountFlagB) {
        this.discountFlagB = discountFlagB;
    }

    public void setEtNo(int etNo) {
        this.etNo = etNo;
    }

    /**
     * fixWeight stays on the object; getJSONObject leaves it out.
     */
    public void setFixWeight(double fixWeight) {
        this.fixWeight = fixWeight;
    }

    public void setGraphicNoA(String graphicNoA) {
        this.graphicNoA = graphicNoA;
    }

    public void setGraphicNoB(String graphicNoB) {
        this.graphicNoB = graphicNoB;
    }

    public void setGraphicNoC(String graphicNoC) {
        this.graphicNoC = graphicNoC;
    }

    public void setGroupNo(int groupNo) {
        this.groupNo = groupNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    public void setLabelNoA(int labelNoA) {
        this.labelNoA = labelNoA;
    }

    public void setLabelNoB(int labelNoB) {
        this.labelNoB = labelNoB;
    }

    public void setLabelNoC(int labelNoC) {
        this.labelNoC = labelNoC;
    }

    public void setNameTextA(String nameTextA) {
        this.nameTextA = nameTextA;
    }

    public void setNameTextB(String nameTextB) {
        this.nameTextB = nameTextB;
    }

    public void setNutritionNo(int nutritionNo) {
        this.nutritionNo = nutritionNo;
    }

    public void setPackedDate(String packedDate) {
        this.packedDate = packedDate;
    }

    /**
     * Replaces the YYMMDD default; exported beside packedDate by getJSONObject.
     */
    public void setPackedDateFormat(String packedDateFormat) {
        this.packedDateFormat = packedDateFormat;
    }

    public void setPackedDateUnit(String packedDateUnit) {
        this.packedDateUnit = packedDateUnit;
    }

    public void setPluNo(int pluNo) {
        this.pluNo = pluNo;
    }

    public void setPriceChangeFlagA(boolean priceChangeFlagA) {
        this.priceChangeFlagA = priceChangeFlagA;
    }

    public void setPriceChangeFlagB(boolean priceChangeFlagB) {
        this.priceChangeFlagB = priceChangeFlagB;
    }

    public void setPriceRuleNo(int priceRuleNo) {
        this.priceRuleNo = priceRuleNo;
    }

    /**
     * Also decides the itemKilo entry in getJSONObject: 0 gives "KGM".
     */
    public void setPriceUnitA(int priceUnitA) {
        this.priceUnitA = priceUnitA;
    }

    public void setPriceUnitB(int priceUnitB) {
        this.priceUnitB = priceUnitB;
    }

    public void setPriceUnitDesA(String priceUnitDesA) {
        this.priceUnitDesA = priceUnitDesA;
    }

    public void setPriceUnitDesB(String priceUnitDesB) {
        this.priceUnitDesB = priceUnitDesB;
    }

    public void setPrintBestBeforeDate(boolean printBestBeforeDate) {
        isPrintBestBeforeDate = printBestBeforeDate;
    }

    public void setPrintPackedDate(boolean printPackedDate) {
        isPrintPackedDate = printPackedDate;
    }

    public void setPrintSellByDate(boolean printSellByDate) {
        isPrintSellByDate = printSellByDate;
    }

    public void setSafeHandingNo(int safeHandingNo) {
        this.safeHandingNo = safeHandingNo;
    }

    public void setSellByDate(String sellByDate) {
        this.sellByDate = sellByDate;
    }

    /**
     * Replaces the YYMMDD default; exported beside sellByDate by getJSONObject.
     */
    public void setSellByDateFormat(String sellByDateFormat) {
        this.sellByDateFormat = sellByDateFormat;
    }

    /**
     * Units start as the DAY string, and getJSONObject exports none of them.
     */
    public void setSellByDateUnit(String sellByDateUnit) {
        this.sellByDateUnit = sellByDateUnit;
    }

    public void setSpecialPriceEndDate(String specialPriceEndDate) {
        this.specialPriceEndDate = specialPriceEndDate;
    }

    public void setSpecialPriceStartDate(String specialPriceStartDate) {
        this.specialPriceStartDate = specialPriceStartDate;
    }

    public void setTareNoA(int tareNoA) {
        this.tareNoA = tareNoA;
    }

    /**
     * Stores into isTraceable; getJSONObject does not export it.
     */
    public void setTraceable(boolean traceable) {
        isTraceable = traceable;
    }

    /**
     * Exported unchanged as a number under unitPriceA.
     */
    public void setUnitPriceA(int unitPriceA) {
        this.unitPriceA = unitPriceA;
    }

    public void setUnitPriceB(int unitPriceB) {
        this.unitPriceB = unitPriceB;
    }
}
