/*
 * Holds one item's settings as public mutable fields with no validation. Numeric fields start at 0
 * and text fields at empty. The weight unit starts at the kg label from PluUnit, and both flags
 * start at true.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

public class PluType {
    public int barcodeType1; // 条码类型 *
    public int barcodeType2;  // 条码类型 **
    public int department; // 部门
    public int group;      // 组别
    public int lfCode;
    public int mainLabel;     // 主标签格式
    public int message;       // 信息*
    public int message2;      // 信息**
    public int packageMode;   // 包装模式
    public int packagePrice;  // 包装价格
    public int packageRange;  // 包裹范围
    public int packageWeight; // 包装重量
    public int price;            // 价格
    public int subLabel;         // 副标签格式
    public int vaildDate;        // 有效日期
    public String pluNum = "";   // 商品编号
    public String name1 = "";    // Plu 名称 1
    public String name2 = "";    // Plu 名称 2
    public String name3 = "";    // Plu 名称 3
    public String unitTxt = "";  // 单位文本
    /**
     * Reads PluUnit.E_UNIT_KG when the object is built, so reassigning that static field changes
     * only objects created afterwards.
     */
    public String weiUnit = PluUnit.E_UNIT_KG;   // 重量单位
    public String produceDate = ""; // 生产日期
    /**
     * These are boxed Booleans, so they can also be set to null and need a null check before
     * unboxing.
     */
    public Boolean isChangePrice = true;     // 是否上称改价
    public Boolean isDiscount = true;    // 是否计算打折

    @Override
    public String toString() {
        // Prints every field and quotes the text fields, except weiUnit, which is printed bare.
        return "PluType{" +
                "barcodeType1=" + barcodeType1 +
                ", barcodeType2=" + barcodeType2 +
                ", department=" + department +
                ", group=" + group +
                ", lfCode=" + lfCode +
                ", mainLabel=" + mainLabel +
                ", message=" + message +
                ", message2=" + message2 +
                ", packageMode=" + packageMode +
                ", packagePrice=" + packagePrice +
                ", packageRange=" + packageRange +
                ", packageWeight=" + packageWeight +
                ", price=" + price +
                ", subLabel=" + subLabel +
                ", vaildDate=" + vaildDate +
                ", pluNum='" + pluNum + '\'' +
                ", name1='" + name1 + '\'' +
                ", name2='" + name2 + '\'' +
                ", name3='" + name3 + '\'' +
                ", unitTxt='" + unitTxt + '\'' +
                ", weiUnit=" + weiUnit +
                ", produceDate='" + produceDate + '\'' +
                ", isChangePrice=" + isChangePrice +
                ", isDiscount=" + isDiscount +
                '}';
    }
}
