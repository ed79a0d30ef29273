/*
 * Plain data holder for one product (PLU) record received from the scale, with no logic beyond
 * getters and setters. ToledoSdk's listener builds an array of these from a JSON string with Gson
 * and passes it to ProductSync.syncToledoPluProducts. Gson fills the fields directly from JSON
 * keys with matching names, not through the setters. The getters and setters store and return
 * values as given, with no checks or conversions.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

/**
 * 托利多上传的plu产品
 */
public class ToledoPlu {

    /**
     * The capitalised fields keep the exact case of their JSON keys; under Gson's default field
     * naming, keys are matched to field names case-sensitively, so renaming one leaves it unset.
     */
    private String Action;
    private String BarcodeID;
    private String CategoryID;
    private String Currency;
    private String DepartmentID;
    private String Description;
    /**
     * Boolean fields are false when their key is missing from the JSON.
     */
    private boolean DiscountFlag;
    /**
     * FixedQuantity and Quantity are strings, so their values are kept as received and never
     * parsed as numbers here.
     */
    private String FixedQuantity;
    private String ID;
    private String Index;
    private boolean IsPrintEnabled;
    private String ItemGroupID;
    private String Language;
    private boolean PriceOverrideFlag;
    private String Quantity;
    private String TareID;
    private String TaxRuleID;
    private String Type;
    private String UnitOfMeasureCode;
    private String UnitOfOffset;
    private String ValueTypeCode;
    /**
     * Each date is stored apart from its format string, and nothing in this class combines or
     * checks them.
     */
    private String bestBeforeDate;
    private String bestBeforeDateFormat;
    /**
     * Int fields are 0 when their key is missing; a non-integer JSON value makes Gson fail the
     * whole array, not just this record.
     */
    private int etNo;
    /**
     * itemKilo is a string, unlike the int price and label fields.
     */
    private String itemKilo;
    private String itemNo;
    private int labelNoA;
    private String nameTextA;
    private String packedDate;
    private String packedDateFormat;
    private String pluNo;
    /**
     * Price unit and unit price are ints, so any fractional part must already be encoded in the
     * integer value.
     */
    private int priceUnitA;
    private String sellByDate;
    private String sellByDateFormat;
    /**
     * Last field; each field has exactly one getter and one setter below.
     */
    private int unitPriceA;

    public String getAction() {
        return Action;
    }

    /**
     * Setters assign the reference as passed, null included.
     */
    public void setAction(String Action) {
        this.Action = Action;
    }

    public String getBarcodeID() {
        return BarcodeID;
    }

    public void setBarcodeID(String BarcodeID) {
        this.BarcodeID = BarcodeID;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(String CategoryID) {
        this.CategoryID = CategoryID;
    }

    public String getCurrency() {
        return Currency;
    }

    public void setCurrency(String Currency) {
        this.Currency = Currency;
    }

    public String getDepartmentID() {
        return DepartmentID;
    }

    public void setDepartmentID(String DepartmentID) {
        this.DepartmentID = DepartmentID;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    /**
     * Boolean getters use the get prefix rather than is; Gson reads the fields, so this naming
     * does not affect parsing.
     */
    public boolean getDiscountFlag() {
        return DiscountFlag;
    }

    public void setDiscountFlag(boolean DiscountFlag) {
        this.DiscountFlag = DiscountFlag;
    }

    public String getFixedQuantity() {
        return FixedQuantity;
    }

    public void setFixedQuantity(String FixedQuantity) {
        this.FixedQuantity = FixedQuantity;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getIndex() {
        return Index;
    }

    public void setIndex(String Index) {
        this.Index = Index;
    }

    /**
     * The getter keeps the field's Is prefix, which gives getIsPrintEnabled.
     */
    public boolean getIsPrintEnabled() {
        return IsPrintEnabled;
    }

    public void setIsPrintEnabled(boolean IsPrintEnabled) {
        this.IsPrintEnabled = IsPrintEnabled;
    }

    public String getItemGroupID() {
        return ItemGroupID;
    }

    public void setItemGroupID(String ItemGroupID) {
        this.ItemGroupID = ItemGroupID;
    }

    public String getLanguage() {
        return Language;
    }

    public void setLanguage(String Language) {
        this.Language = Language;
    }

    public boolean getPriceOverrideFlag() {
        return PriceOverrideFlag;
    }

    public void setPriceOverrideFlag(boolean PriceOverrideFlag) {
        this.PriceOverrideFlag = PriceOverrideFlag;
    }

    public String getQuantity() {
        return Quantity;
    }

    public void setQuantity(String Quantity) {
        this.Quantity = Quantity;
    }

    public String getTareID() {
        return TareID;
    }

    public void setTareID(String TareID) {
        this.TareID = TareID;
    }

    public String getTaxRuleID() {
        return TaxRuleID;
    }

    public void setTaxRuleID(String TaxRuleID) {
        this.TaxRuleID = TaxRuleID;
    }

    public String getType() {
        return Type;
    }

    public void setType(String Type) {
        this.Type = Type;
    }

    public String getUnitOfMeasureCode() {
        return UnitOfMeasureCode;
    }

    public void setUnitOfMeasureCode(String UnitOfMeasureCode) {
        this.UnitOfMeasureCode = UnitOfMeasureCode;
    }

    public String getUnitOfOffset() {
        return UnitOfOffset;
    }

    public void setUnitOfOffset(String UnitOfOffset) {
        this.UnitOfOffset = UnitOfOffset;
    }

    public String getValueTypeCode() {
        return ValueTypeCode;
    }

    public void setValueTypeCode(String ValueTypeCode) {
        this.ValueTypeCode = ValueTypeCode;
    }

    public String getBestBeforeDate() {
        return bestBeforeDate;
    }

    public void setBestBeforeDate(String bestBeforeDate) {
        this.bestBeforeDate = bestBeforeDate;
    }

    public String getBestBeforeDateFormat() {
        return bestBeforeDateFormat;
    }

    public void setBestBeforeDateFormat(String bestBeforeDateFormat) {
        this.bestBeforeDateFormat = bestBeforeDateFormat;
    }

    /**
     * Returns 0 when the record carried no etNo.
     */
    public int getEtNo() {
        return etNo;
    }

    public void setEtNo(int etNo) {
        this.etNo = etNo;
    }

    public String getItemKilo() {
        return itemKilo;
    }

    public void setItemKilo(String itemKilo) {
        this.itemKilo = itemKilo;
    }

    public String getItemNo() {
        return itemNo;
    }

    public void setItemNo(String itemNo) {
        this.itemNo = itemNo;
    }

    /**
     * Returns 0 when the record carried no labelNoA.
     */
    public int getLabelNoA() {
        return labelNoA;
    }

    public void setLabelNoA(int labelNoA) {
        this.labelNoA = labelNoA;
    }

    public String getNameTextA() {
        return nameTextA;
    }

    public void setNameTextA(String nameTextA) {
        this.nameTextA = nameTextA;
    }

    public String getPackedDate() {
        return packedDate;
    }

    public void setPackedDate(String packedDate) {
        this.packedDate = packedDate;
    }

    public String getPackedDateFormat() {
        return packedDateFormat;
    }

    public void setPackedDateFormat(String packedDateFormat) {
        this.packedDateFormat = packedDateFormat;
    }

    public String getPluNo() {
        return pluNo;
    }

    public void setPluNo(String pluNo) {
        this.pluNo = pluNo;
    }

    public int getPriceUnitA() {
        return priceUnitA;
    }

    public void setPriceUnitA(int priceUnitA) {
        this.priceUnitA = priceUnitA;
    }

    public String getSellByDate() {
        return sellByDate;
    }

    public void setSellByDate(String sellByDate) {
        this.sellByDate = sellByDate;
    }

    public String getSellByDateFormat() {
        return sellByDateFormat;
    }

    public void setSellByDateFormat(String sellByDateFormat) {
        this.sellByDateFormat = sellByDateFormat;
    }

    /**
     * Returns 0 when the record carried no unitPriceA.
     */
    public int getUnitPriceA() {
        return unitPriceA;
    }

    public void setUnitPriceA(int unitPriceA) {
        this.unitPriceA = unitPriceA;
    }
}
