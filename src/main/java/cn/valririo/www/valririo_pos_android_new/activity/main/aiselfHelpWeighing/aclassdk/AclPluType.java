package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * One 64-byte PLU record of an ACL download. Numbers are BCD: lfcode bytes 0-2, unit price 3-5,
 * weight unit 6, barcode type 7, main label 8, department 9, quality days 10-11, the name in
 * GB18030 bytes 12-35 (zero padded), the PLU number 36-38.
 */
class AclPluType {
    private final byte[] data;

    AclPluType(byte[] data) {
        this.data = data;
    }

    private int bcd(int from, int to) {
        String digits = ToolClass.bytesToHex(Arrays.copyOfRange(data, from, to));
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    public int getLfcoede() {
        return bcd(0, 3);
    }

    public int getPrice() {
        return bcd(3, 6);
    }

    public int getWeightUnit() {
        return ToolClass.byteBcdToInt32(data[6]);
    }

    public int getBarcodeType() {
        return ToolClass.byteBcdToInt32(data[7]);
    }

    public int getMainLabel() {
        return ToolClass.byteBcdToInt32(data[8]);
    }

    public int getDepartment() {
        return ToolClass.byteBcdToInt32(data[9]);
    }

    public int getQualityDate() {
        return bcd(10, 12);
    }

    public String getPluName1() throws UnsupportedEncodingException {
        int end = 12;
        while (end < 36 && data[end] != 0) {
            end++;
        }
        return new String(data, 12, end - 12, "gb18030");
    }

    /** The PLU number's six BCD digits as text, leading zeros kept (PLU 7 is "000007"), as BLS records give theirs. */
    public String getPluId() {
        return ToolClass.bytesToHex(Arrays.copyOfRange(data, 36, 39));
    }
}
