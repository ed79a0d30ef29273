/*
 * Decodes one PLU record of the BPRO layout from a ByteBuffer into a Plu, reading fixed-width
 * fields in strict order from the buffer's current position. Padding slots and an unused flag byte
 * are read and dropped so later fields stay aligned. Packed flag bytes are split into price-unit,
 * price-change, discount, date-format and traceability settings. toDeleteBean reads a shorter
 * record that carries only the PLU number.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PluBproConverter implements BeanConverter<Plu> {

    @Override
    public Plu toBean(ByteBuffer buffer) throws UnsupportedEncodingException {
        Plu plu = new Plu();
        plu.setPluNo(buffer.getInt());
        plu.setItemNo(BeanConverter.CC.bytesToText(buffer, 13));
        buffer.getShort(); // 对齐
        plu.setDeptNo(buffer.get());
        plu.setNameTextA(BeanConverter.CC.doubleBytesToText(buffer, 28));
        plu.setUnitPriceA(buffer.getInt());
        plu.setUnitPriceB(buffer.getInt());
        plu.setLabelNoA(buffer.get());
        plu.setLabelNoB(buffer.get());
        plu.setTareNoA(buffer.get());
        plu.setPriceRuleNo(buffer.get());

        buffer.getInt(); // 对齐

        // The sender and the global DataPackUtils setting must agree on this slot: it holds either
        // a weight in tenths, e.g. 1250 becomes 125.0, or a unit label copied to both A and B.
        if (DataPackUtils.getInstance().getFixedWeightUse() == FixedWeightUsageEnum.FIXED_WEIGHT) {
            plu.setFixWeight(buffer.getInt() / 10.0);
        } else {
            plu.setPriceUnitDesA(BeanConverter.CC.bytesToText(buffer, 4));
            plu.setPriceUnitDesB(plu.getPriceUnitDesA());
        }
        plu.setGroupNo(buffer.getInt());
        plu.setBarcodeNo(buffer.getShort());
        plu.setSafeHandingNo(buffer.get());
        plu.setGraphicNoA(String.valueOf(buffer.get()));

        // 标志字节1：1~2位计价单位，3位改价，4位折扣，高4位包装日期格式
        byte mark61 = buffer.get();
        // 标志字节2：低4位销售日期格式，高4位最佳食用日期格式
        byte mark62 = buffer.get();
        // 标志字节3：5位可追溯
        byte mark63 = buffer.get();
        // 标志字节4：未使用
        buffer.get();

        // Example: mark61 = 0x1D gives price unit 1, price change and discount both true (bits 2
        // and 3 set), and packed-date code 1, which maps to YYMMDD.
        plu.setPriceUnitA(mark61 & 0x3);//取第一、二位
        plu.setPriceUnitB(plu.getPriceUnitA());
        plu.setPriceChangeFlagA(((mark61 >> 2) & 0x1) == 1);//第三位
        plu.setPriceChangeFlagB(plu.isPriceChangeFlagA());//第三位
        plu.setDiscountFlagA(((mark61 >> 3) & 0x1) == 1);//第四位
        plu.setDiscountFlagB(plu.isDiscountFlagA());//第四位

        // 包装日期格式编号 0=不打印 ／ 1=YYMMDD ／ 2=MMDD ／ 3=DAYS ／ 4=DDMMYY ／ 7=MMDDYY
        int formatCode = mark61 >> 4;
        // The byte is sign-extended before the shift, so a high nibble of 8 or more gives a
        // negative code; it still marks the date as printed, but fromValue finds no match and no
        // format is set.
        plu.setPrintPackedDate(formatCode != 0);
        if (plu.isPrintPackedDate()) {
            PrintDateFormatEnum format = PrintDateFormatEnum.fromValue(formatCode);
            if (format != null) {
                plu.setPackedDateFormat(format.format());
            }
        }

        // 销售日期格式编号 0=不打印 ／ 1=YYMMDD ／ 2=MMDD ／ 3=DAYS ／ 4=DDMMYY ／ 7=MMDDYY
        formatCode = mark62 & 0xF;
        plu.setPrintSellByDate(formatCode != 0);
        if (plu.isPrintSellByDate()) {
            PrintDateFormatEnum format = PrintDateFormatEnum.fromValue(formatCode);
            if (format != null) {
                plu.setSellByDateFormat(format.format());
            }
        }

        // 最佳食用日期格式编号 0=不打印 ／ 1=YYMMDD ／ 2=MMDD ／ 3=DAYS ／ 4=DDMMYY ／ 7=MMDDYY
        formatCode = mark62 >> 4;
        plu.setPrintBestBeforeDate(formatCode != 0);
        if (plu.isPrintBestBeforeDate()) {
            PrintDateFormatEnum format = PrintDateFormatEnum.fromValue(formatCode);
            if (format != null) {
                plu.setBestBeforeDateFormat(format.format());
            }
        }

        plu.setTraceable(((mark63 >> 4) & 0x01) == 1);//第五位

        plu.setBestBeforeDate(buffer.getInt() + "");
        plu.setSellByDate(buffer.getInt() + "");

        plu.setEtNo(buffer.getInt());
        plu.setNutritionNo(buffer.getInt());
        plu.setNameTextB(BeanConverter.CC.doubleBytesToText(buffer, 150));
        return plu;
    }

    @Override
    public Plu toDeleteBean(ByteBuffer buffer) {
        // Reads twelve bytes, the PLU number and then two ints that are skipped, so the buffer
        // ends after the record.
        Plu plu = new Plu(buffer.getInt());
        buffer.getInt();
        buffer.getInt();
        return plu;
    }

    @Override
    public ByteBuffer fromBean(Plu obj) {
        return null;
    }
}
