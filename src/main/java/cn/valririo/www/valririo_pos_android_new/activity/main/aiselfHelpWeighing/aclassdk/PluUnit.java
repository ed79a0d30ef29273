/*
 * Unit label strings held as public static fields. They are not final, so any code can reassign
 * them, and PluType reads E_UNIT_KG into each new object.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

public class PluUnit {
    public static String E_UNIT_PCS = "pcs";
    public static String E_UNIT_PCS_KG = "pcs(kg)";
    public static String E_UNIT_PCS_G = "pcs(g)";
    public static String E_UNIT_PCS_LB = "pcs(lb)";
    public static String E_UNIT_PCS_OZ = "pcs(oz)";
    public static String E_UNIT_LB = "lb";
    public static String E_UNIT_KG = "kg";
    public static String E_UNIT_OZ = "oz";
    public static String E_UNIT_G = "g";
    public static String E_UNIT_500G = "500g";
    public static String E_UNIT_600G = "600g";
    public static String E_UNIT_50G = "50g";
    public static String E_UNIT_100G = "100g";
    public static String E_UNIT_10G = "10g";

    //Toledo
    public static String E_UNIT_JIN_TOLEDO = "斤";
    /**
     * The Toledo group uses its own codes, such as KGM under the KG name, separate from the plain
     * kg label above.
     */
    public static String E_UNIT_KG_TOLEDO = "KGM";
    public static String E_UNIT_LBR_TOLEDO = "LBR";
    public static String E_UNIT_LBS_TOLEDO = "lbs";
    public static String E_UNIT_G_TOLEDO = "GRM";
}
