/*
 * Decodes one PLU record of the RL00 layout, a shorter record with a single price, single-byte
 * label and tare numbers, and one 16-bit flag word. As in the BPRO decoder, one slot is read as
 * fixed weight or as unit label depending on the DataPackUtils setting, and padding reads keep the
 * fields aligned.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class PluRl00Converter implements BeanConverter<Plu> {

    @Override
    public Plu toBean(ByteBuffer buffer) throws UnsupportedEncodingException {
        Log.e("PluRl00Converter", "buffer 长度 == " + buffer.limit());
        Plu plu = new Plu();
        plu.setPluNo(buffer.getInt());
        plu.setItemNo(BeanConverter.CC.bytesToText(buffer, 13));
        plu.setNameTextA(BeanConverter.CC.bytesToText(buffer, 28));
        buffer.get(); // 对齐
        plu.setUnitPriceA(buffer.getInt());
        plu.setLabelNoA(buffer.get());
        plu.setTareNoA(buffer.get());
        buffer.getShort(); // 对齐
        if (DataPackUtils.getInstance().getFixedWeightUse() == FixedWeightUsageEnum.FIXED_WEIGHT) {
            plu.setFixWeight(buffer.getInt());
        } else {
            plu.setPriceUnitDesA(BeanConverter.CC.bytesToText(buffer, 4));
            plu.setPriceUnitDesB(plu.getPriceUnitDesA());
        }
        plu.setGroupNo(buffer.getShort());
        //标志位：第1位计价单位，第2位改价，第6位折扣，第14位可追溯
        short mark9and10 = buffer.getShort();
        // Example: mark9and10 = 0x2023 sets bits 0, 1, 5 and 13, giving price unit 1 with price
        // change, discount and traceable all true.
        plu.setPriceUnitA(mark9and10 & 0x1);
        plu.setPriceChangeFlagA(((mark9and10 >> 1) & 1) == 1);//第二位
        plu.setDiscountFlagA(((mark9and10 >> 5) & 1) == 1);//第六位
        plu.setTraceable(((mark9and10 >> 13) & 0x01) == 1);//第十四位
        // Best-before and sell-by are stored as the decimal text of signed shorts, e.g. 7 becomes
        // "7".
        plu.setBestBeforeDate(buffer.getShort() + "");
        plu.setSellByDate(buffer.getShort() + "");
        plu.setEtNo(buffer.getShort());
        Log.e("PluRl00Converter", "sellByDatetime == " + plu.getSellByDate());
        return plu;
    }

    @Override
    public Plu toDeleteBean(ByteBuffer buffer) {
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
