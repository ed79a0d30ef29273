/*
 * Decodes a record in the same layout as the BPro additional-text converter, except that the
 * department byte comes before the group byte and the stored content keeps its final character.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * 汉衡的附加转换器
 *
 */
public class AccHhConverter implements BeanConverter<Acc> {

    @Override
    public Acc toBean(ByteBuffer byteBuffer) throws UnsupportedEncodingException {
        Acc acc = new Acc();
        acc.accNo = byteBuffer.getShort();
        acc.depNo = byteBuffer.get();
        acc.groupNo = byteBuffer.get();

        // Half the bytes left up to capacity, with each byte pair read as one character.
        int length = (byteBuffer.capacity() - byteBuffer.position()) / 2;
        String content = CC.doubleBytesToText(byteBuffer, length);
        acc.content = content;
        // 拆分前去掉末尾一个字符，content 保留原文
        String[] contentArr = (content.length() > 1 ? content.substring(0, content.length() - 1) : content).split("\032");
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
