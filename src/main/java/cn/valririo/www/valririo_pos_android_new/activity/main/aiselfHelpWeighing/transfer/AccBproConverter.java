/*
 * Decodes a BPro-style additional-text record: a 16-bit account number, a group byte, a department
 * byte, then two-byte characters up to the buffer's capacity, split on "\032" into at most four
 * parts.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 兼容 BPro 的附加数据转换器
 *
 */
public class AccBproConverter implements BeanConverter<Acc> {

    @Override
    public Acc toBean(ByteBuffer byteBuffer) throws UnsupportedEncodingException {
        Acc acc = new Acc();

        acc.accNo = byteBuffer.getShort();
        acc.groupNo = byteBuffer.get();
        acc.depNo = byteBuffer.get();

        // Half the bytes left up to capacity; e.g. capacity 24 at position 4 gives 10 characters,
        // and an odd trailing byte stays unread.
        int length = (byteBuffer.capacity() - byteBuffer.position()) / 2;
        String content = CC.doubleBytesToText(byteBuffer, length);
        // The last character is dropped from both the stored content and the split, but only when
        // at least two characters remain.
        if (content.length() > 1) {
            content = content.substring(0, content.length() - 1);
        }

        acc.content = content;
        String[] contentArr = content.split("\032");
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
