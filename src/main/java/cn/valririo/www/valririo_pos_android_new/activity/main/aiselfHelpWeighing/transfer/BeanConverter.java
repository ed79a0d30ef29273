package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 实体类转换器
 *
 */

public interface BeanConverter<T extends DomainBean> {

    /**
     * 默认编码为 GBK
     */
    String DEFAULT_ENCODING = "GBK";

    String UNICODE_ENCODING = "Unicode";

    /**
     * ByteBuffer 转换为对应的实体类
     *
     * @param byteBuffer  二进制缓存
     * @return            指定类型的实体
     * @throws UnsupportedEncodingException 编码格式不支持可产生的异常
     */
    T toBean(ByteBuffer byteBuffer) throws UnsupportedEncodingException;

    /**
     * 删除的实体类
     *
     * @param byteBuffer data with the length of zero
     * @return the bean
     */
    T toDeleteBean(ByteBuffer byteBuffer);

    /**
     * 切换到 ByteBuffer
     */
    ByteBuffer fromBean(T variantBean);

    /**
     * Helpers shared by the converters. Every read advances the position of the buffer passed in.
     */
    final class CC {

        /**
         * 字节数组转字符串
         *
         * @param byteBuffer 需要转换的字节数组
         * @param length     转换的长度
         * @return 包含所有字符的字符串
         */
        public static String bytesToText(ByteBuffer byteBuffer, int length) throws UnsupportedEncodingException {
            // Reads exactly length bytes from the current position. If fewer remain, it throws
            // BufferUnderflowException.
            byte[] buffer = new byte[length];
            byteBuffer.get(buffer);

            // Every NUL is removed, including ones inside the text, not only padding at the ends.
            String text = new String(buffer, DEFAULT_ENCODING).replace("\0", "");
            return trimCharacter(text, '\0');
        }

        /**
         * 两个字节长度（2 * length）转为一个字节长度（1 * length）
         *
         * @param byteBuffer 需要转换的字节数组
         * @param length     转换的长度
         * @return 包含所有字符的字符串
         */
        public static String doubleBytesToText(ByteBuffer byteBuffer, int length) throws UnsupportedEncodingException {
            // length counts characters, not bytes, so length 3 reads six bytes. getShort follows
            // the source buffer's byte order. The copy is written big-endian, which Java's
            // "Unicode" decoder assumes when no byte-order mark is present.
            ByteBuffer newByteBuffer = ByteBuffer.allocate(length * 2).order(ByteOrder.BIG_ENDIAN);

            for (int i = 0; i < length; i++) {
                newByteBuffer.putShort(byteBuffer.getShort());
            }

            String text = new String(newByteBuffer.array(), UNICODE_ENCODING).replace("\0", "");
            return trimCharacter(text, '\0');
        }

        /**
         * 去除指定字符
         *
         * @param text     需要去除的字符
         * @param letter   去除字符
         * @return         去除后的字符
         */
        public static String trimCharacter(String text, char letter) {
            // Null or empty text is returned as is. The final trim() also removes any leading or
            // trailing character at or below U+0020, which includes \032 and \033.
            if (hasLength(text)) {
                StringBuilder stringBuilder = new StringBuilder(text);
                while (stringBuilder.length() > 0 && stringBuilder.charAt(0) == letter) {
                    stringBuilder.deleteCharAt(0);
                }
                while (stringBuilder.length() > 0 && stringBuilder.charAt(stringBuilder.length() - 1) == letter) {
                    stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                }
                return stringBuilder.toString().trim();
            } else {
                return text;
            }
        }

        public static boolean hasLength(String text) {
            return text != null && !text.isEmpty();
        }

        /**
         * 计算 CRC16
         *
         * @param buffer 需要计算的数据
         * @param start  开始位置
         * @param end    结束位置
         * @return 返回计算得到的 CRC16 校验码
         */
        public static int calcCrc16(byte[] buffer, int start, int end) {
            // Uses polynomial 0x1021 and initial value 0, and processes each byte from its most
            // significant bit.
            int i;
            int crc = 0;

            for (; start < end; ++start) {
                crc ^= buffer[start] << 8;
                for (i = 0; i < 8; ++i) {
                    if ((crc & 0x8000) != 0) {
                        crc = (crc << 1) ^ 0x1021;
                    } else {
                        crc <<= 1;
                    }
                }
            }

            return crc;
        }
    }
}
