/*
 * Decodes one BLS item record: the constructor reads every field in sequence from a packed byte
 * array, and the getters turn the raw bytes into numbers, text and flags for ConverToPluType. The
 * numeric getters render their bytes as hex text and parse that text as a decimal, so they only
 * succeed when every hex digit is 0–9.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

class BlsPluType {
    private byte lfcode[] = new byte[3];
    private byte ItemNum[] = new byte[16];
    private byte ItemBarcode[] = new byte[20];
    private byte department;
    private byte group;
    private byte name[] = new byte[60];
    private byte name1[] = new byte[60];
    private byte unit_price[] = new byte[6];
    private byte cost_price[] = new byte[6];
    private byte packagetype;
    private byte package_date_adjust[] = new byte[2];
    private byte vaild_day[] = new byte[2];
    private byte suggust_day[] = new byte[2];
    private byte label1;
    private byte label2;
    private byte flag;
    private byte is_pcs_sale_flag;
    private byte flag2;
    private byte barcode_string_type0;
    private byte barcode_string_type1;
    private byte tare_weight[] = new byte[6];
    private byte tare_id;
    private byte limit_max_price[] = new byte[6];
    private byte fix_weight[] = new byte[6];
    private byte fix_price[] = new byte[6];
    private byte ice_content[] = new byte[2];
    private byte nouse[] = new byte[36];
    private byte ctrl_bit2;
    private byte ctrl_bit3;
    private byte tax1;
    private byte tax2;
    private byte tax3;
    private byte tax4;

    /**
     * Reads fields back to back with no padding; an spdata shorter than the layout throws
     * BufferUnderflowException, and any bytes past the last field are ignored.
     */
    public BlsPluType(byte[] spdata) {
        ByteBuffer buf = ByteBuffer.wrap(spdata);
        buf.get(lfcode, 0, 3);
        buf.get(ItemNum, 0, 16);
        buf.get(ItemBarcode, 0, 20);
        department = buf.get();
        group = buf.get();
        buf.get(name, 0, 60);
        buf.get(name1, 0, 60);
        buf.get(unit_price, 0, 6);
        buf.get(cost_price, 0, 6);
        packagetype = buf.get();
        buf.get(2);
        buf.get(package_date_adjust, 0, 2);
        buf.get(vaild_day, 0, 2);
        buf.get(suggust_day, 0, 2);
        label1 = buf.get();
        label2 = buf.get();
        // In the data, is_pcs_sale_flag comes before flag, unlike the order of the field
        // declarations.
        is_pcs_sale_flag = buf.get();
        flag = buf.get();
        flag2 = buf.get();
        barcode_string_type0 = buf.get();
        barcode_string_type1 = buf.get();
        buf.get(tare_weight, 0, 6);
        buf.get(8 - 2);
        buf.get(limit_max_price, 0, 6);
        buf.get(fix_weight, 0, 6);
        tare_id = buf.get();
        buf.get(fix_price, 0, 6);
        buf.get(nouse, 0, 36);
    }

    /**
     * Bit 0 of flag; isDiscount reads bit 7 of the same byte.
     */
    public Boolean isChangePrice() {
        return (flag & 0x01) != 0;
    }

    /**
     * Throws NumberFormatException when the hex text contains a letter or exceeds
     * Integer.MAX_VALUE; getConstPrice, getLfcode, getPrice and getVailDate parse the same way.
     */
    public int getBarcodeItem() throws Exception {
        return Integer.parseInt(ToolClass.bytesToHex(ItemBarcode));
    }

    /**
     * Returns the signed byte widened to int, so codes 0x80–0xFF come out negative; the same holds
     * for the other single-byte getters.
     */
    public int getBarcodeType1() {
        return barcode_string_type0;
    }

    public int getBarcodeType2() {
        return barcode_string_type1;
    }

    public int getConstPrice() throws Exception {
        return Integer.parseInt(ToolClass.bytesToHex(cost_price));
    }

    public int getDepartment() {
        return department;
    }

    public int getGroup() {
        return group;
    }

    public int getLfcode() throws Exception {
        return Integer.parseInt(ToolClass.bytesToHex(lfcode));
    }

    public int getMainLabel() {
        return label1;
    }




    /**
     * Decodes the name field as GB18030; zero padding in its 60 bytes stays in the string as
     * U+0000 characters.
     */
    public String getName1() throws UnsupportedEncodingException {
        return new String(name, "gb18030");
    }

    /**
     * Decodes name1, not name.
     */
    public String getName2() throws UnsupportedEncodingException {
        return new String(name1, "gb18030");
    }

    public int getPackageMode() {
        return packagetype;
    }

    /**
     * Left as hex text rather than parsed, so leading zeros and any letters are kept.
     */
    public String getPluItemNum() {
        return ToolClass.bytesToHex(ItemNum);
    }

    public int getPrice() throws Exception {
        return Integer.parseInt(ToolClass.bytesToHex(unit_price));
    }

    public int getSubLabel() {
        return label2;
    }

    public int getVailDate() throws Exception {
        return Integer.parseInt(ToolClass.bytesToHex(vaild_day));
    }

    /**
     * Any positive flag means sold by piece; zero, and values 0x80–0xFF (negative as a byte), mean
     * kilograms.
     */
    public String getWeiUnit() {
        return is_pcs_sale_flag > 0 ? PluUnit.E_UNIT_PCS : PluUnit.E_UNIT_KG;
    }

    public Boolean isDiscount() {
        return (flag & 0x80) != 0;
    }

}
