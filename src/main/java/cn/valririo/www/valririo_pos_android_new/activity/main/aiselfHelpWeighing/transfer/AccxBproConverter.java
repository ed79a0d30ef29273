/*
 * Reads a BPro extended record into a BaseConfig: a 16-bit value into depNoX, two skipped bytes,
 * then one byte into accNoX. Only these five bytes are consumed, and every other field keeps its
 * default.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * BPro 扩展附加属性转换器
 *
 */
public class AccxBproConverter implements BeanConverter<BaseConfig> {

    @Override
    public BaseConfig toBean(ByteBuffer byteBuffer) throws UnsupportedEncodingException {
        BaseConfig baseConfig = new BaseConfig();
        baseConfig.depNoX = byteBuffer.getShort();
        // 跳过两个字节
        byteBuffer.getShort();
        baseConfig.accNoX = byteBuffer.get();
        return baseConfig;
    }

    @Override
    public BaseConfig toDeleteBean(ByteBuffer byteBuffer) {
        return new BaseConfig();
    }

    @Override
    public ByteBuffer fromBean(BaseConfig variantBean) {
        return null;
    }
}
