/*
 * Decodes an RL00 additional-text record: a 16-bit account number, a department byte, three
 * skipped bytes, then GBK text up to the buffer's capacity. groupNo is never read here and stays
 * 0.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * RL00 的附加转换器
 *
 */
public class AccRl00Converter implements BeanConverter<Acc> {

    @Override
    public Acc toBean(ByteBuffer byteBuffer) throws UnsupportedEncodingException {
        Acc acc = new Acc();
        acc.accNo = byteBuffer.getShort();
        acc.depNo = byteBuffer.get();
        // 跳过后面三位
        byteBuffer.get();
        byteBuffer.get();
        byteBuffer.get();

        String content = CC.bytesToText(byteBuffer, byteBuffer.capacity() - byteBuffer.position());
        // Drops the last two characters only when more than two remain, then splits on the
        // two-character pair "\032\033" rather than on a single separator.
        if (content.length() > 2) {
            content = content.substring(0, content.length() - 2);
        }
        acc.content = content;
        String[] contentArr = content.split("\032\033");
        acc.setAccContent(contentArr);
        return acc;
    }

    @Override
    public Acc toDeleteBean(ByteBuffer byteBuffer) {
        return new Acc();
    }

    @Override
    public ByteBuffer fromBean(Acc variantBean) {
        return null;
    }
}
