/*
 * Reads a 16-byte RL00 extended record into a BaseConfig: department and account numbers, then
 * single-byte alignment, font-size, shop-name, ad and date settings. One byte is skipped after
 * accNoX, one after nameTextAlign and three at the end.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

/**
 * RL00 扩展附加数据转换器
 *
 */
public class AccxRl00Converter implements BeanConverter<BaseConfig> {

    @Override
    public BaseConfig toBean(ByteBuffer byteBuffer) throws UnsupportedEncodingException {
        BaseConfig baseConfig = new BaseConfig();
        baseConfig.depNoX = byteBuffer.getShort();
        baseConfig.accNoX = byteBuffer.get();
        //跳过重要标志位
        byteBuffer.get();
        // Each single byte is read signed, so a stored value from 128 to 255 ends up negative in
        // the int field.
        baseConfig.nameTextAlign = byteBuffer.get();
        byteBuffer.get();
        baseConfig.nameTextSize1 = byteBuffer.get();
        baseConfig.etTextSize = byteBuffer.get();
        baseConfig.printShopName = byteBuffer.get();
        baseConfig.adNo = byteBuffer.get();
        baseConfig.packingDate = byteBuffer.get();
        baseConfig.recommDate = byteBuffer.get();
        baseConfig.baozhiqi = byteBuffer.get();
        //跳过后面3个字节
        byteBuffer.get();
        byteBuffer.get();
        byteBuffer.get();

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
