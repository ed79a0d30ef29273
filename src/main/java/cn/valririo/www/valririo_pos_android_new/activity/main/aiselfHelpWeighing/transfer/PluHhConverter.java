/*
 * Decodes one PLU record of the HH layout from a ByteBuffer into a Plu, reading each field in
 * order from the current position. Most settings sit in whole bytes or ints rather than packed
 * flags. Each of the three dates is a block of a print flag, a type byte, a day count and a
 * six-byte timestamp. Single-valued fields are copied into the B variants so both slots match, and
 * a trailing byte of bit flags fills price change, discount, special price and traceability.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PluHhConverter implements BeanConverter<Plu> {
    @Override
    public Plu toBean(ByteBuffer buffer) throws UnsupportedEncodingException {
        Plu plu = new Plu();
        // Field widths differ from the BPRO layout (16-byte item number, int department and
        // group), so the two converters cannot read each other's records.
        plu.setPluNo(buffer.getInt());
        plu.setItemNo(BeanConverter.CC.bytesToText(buffer, 16));
        plu.setDeptNo(buffer.getInt());
        plu.setGroupNo(buffer.getInt());
        plu.setNameTextA(BeanConverter.CC.doubleBytesToText(buffer, 28));
        plu.setUnitPriceA(buffer.getInt());
        plu.setUnitPriceB(buffer.getInt());
        plu.setLabelNoA(buffer.get());
        plu.setLabelNoB(buffer.get());
        plu.setLabelNoC(buffer.get());
        //图形编号
        plu.setGraphicNoA(String.valueOf(buffer.get()));
        plu.setGraphicNoB(String.valueOf(buffer.get()));
        plu.setGraphicNoC(String.valueOf(buffer.get()));
        //计价单位
        plu.setPriceUnitA(buffer.get());
        plu.setPriceUnitB(plu.getPriceUnitA());
        //对齐
        buffer.get();
        //固定重量
        plu.setFixWeight(buffer.getInt());
        //条码类型
        plu.setBarcodeNo(buffer.getInt());
        //皮重编号
        plu.setTareNoA(buffer.getInt());
        //标签单位
        plu.setPriceUnitDesA(BeanConverter.CC.doubleBytesToText(buffer, 4));
        plu.setPriceUnitDesB(plu.getPriceUnitDesA());
        //包装日期
        byte printPackedDate = buffer.get();
        byte packedDateType = buffer.get();//0=单位为天 其他=具体日期
        short packedDays = buffer.getShort();
        // All six timestamp bytes are read whatever the type, which keeps later fields aligned;
        // they become "20YY-MM-DD hh:mm:ss" with two digits each, and the first byte is the year
        // within the century.
        String date = String.format("20%1$02d-%2$02d-%3$02d %4$02d:%5$02d:%6$02d", buffer.get(), buffer.get(), buffer.get(), buffer.get(), buffer.get(), buffer.get());
        plu.setPrintPackedDate(printPackedDate != 0);
        // Type 0 stores the day count as text, e.g. 3 days gives "3" with the DAY unit; any other
        // type stores the formatted timestamp with the DATE unit.
        if (packedDateType == 0) {
            plu.setPackedDate(packedDays + "");
            plu.setPackedDateUnit(DateUnitEnum.DAY.unit());
        } else {
            plu.setPackedDate(date);
            plu.setPackedDateUnit(DateUnitEnum.DATE.unit());
        }
        //销售日期
        byte printSellByDate = buffer.get();
        byte sellByDateType = buffer.get();//0=单位为天 其他=具体日期
        short sellByDays = buffer.getShort();
        String sellByDatetime = String.format("20%1$02d-%2$02d-%3$02d %4$02d:%5$02d:%6$02d", buffer.get(), buffer.get(), buffer.get(), buffer.get(), buffer.get(), buffer.get());
        Log.e("PluHhConverter", "sellByDatetime == " + sellByDatetime);
        plu.setPrintSellByDate(printSellByDate != 0);
        if (sellByDateType == 0) {
            plu.setSellByDate(sellByDays + "");
            plu.setSellByDateUnit(DateUnitEnum.DAY.unit());
        } else {
            plu.setSellByDate(sellByDatetime);
            plu.setSellByDateUnit(DateUnitEnum.DATE.unit());
        }
        //最佳食用日期
        byte printBestBeforeDate = buffer.get();
        byte bestBeforeDateType = buffer.get();//0=单位为天 其他=具体日期
        short bestBeforeDays = buffer.getShort();
        String bestBeforeDatetime = String.format("20%1$02d-%2$02d-%3$02d %4$02d:%5$02d:%6$02d", buffer.get(), buffer.get(), buffer.get(), buffer.get(), buffer.get(), buffer.get());
        plu.setPrintBestBeforeDate(printBestBeforeDate != 0);
        if (bestBeforeDateType == 0) {
            plu.setBestBeforeDate(bestBeforeDays + "");
            plu.setBestBeforeDateUnit(DateUnitEnum.DAY.unit());
        } else {
            plu.setBestBeforeDate(bestBeforeDatetime);
            plu.setBestBeforeDateUnit(DateUnitEnum.DATE.unit());
        }
        //对齐
        buffer.getShort();

        plu.setEtNo(buffer.getInt());
        plu.setNutritionNo(buffer.getInt());

        //活动开始日期
        plu.setSpecialPriceStartDate(String.format("20%1$02d-%2$02d-%3$02d %4$02d:%5$02d:%6$02d", buffer.get(), buffer.get(), buffer.get(), buffer.get(), buffer.get(), buffer.get()));
        //活动结束日期
        plu.setSpecialPriceEndDate(String.format("20%1$02d-%2$02d-%3$02d %4$02d:%5$02d:%6$02d", buffer.get(), buffer.get(), buffer.get(), buffer.get(), buffer.get(), buffer.get()));
        //活动价
        plu.setSpecialPrice(buffer.getInt());

        // Example: addTion = 0x0A sets bits 1 and 3, so discount and traceable are true while
        // price change and special price are false.
        byte addTion = buffer.get();//附加信息
        plu.setPriceChangeFlagA(((addTion & 0x1) == 1));//第一位
        plu.setPriceChangeFlagB(plu.isPriceChangeFlagA());
        plu.setDiscountFlagA(((addTion >> 1) & 0x1) == 1);//第二位
        plu.setDiscountFlagB(plu.isDiscountFlagA());
        plu.setSpecialPrice(((addTion >> 2) & 0x01) == 1);//第三位
        plu.setTraceable(((addTion >> 3) & 0x01) == 1);//第四位

        return plu;
    }

    @Override
    public Plu toDeleteBean(ByteBuffer buffer) {
        // Reads twelve bytes: the PLU number, then two ints that are skipped.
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
