/*
 * Checks and decodes frames received from a scale and then builds the reply bytes, all through one
 * lazily created shared instance. parse verifies the trailing CRC, copies the frame into a
 * little-endian buffer and reads a command header. For write and delete commands it then decodes
 * each data page into a DataPackWrapper, using a converter chosen by scale type and data type.
 * setOut runs afterwards on that wrapper: non-read RL00 commands get one byte, and all others get
 * the frame echoed behind a 0x66 prefix, with an error code patched in when parsing failed.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * @Title: DataPackUtils
 * @Description: 所有的接收到的数据都经过该工具类解析
 */
public class DataPackUtils {
    private static DataPackUtils instance;
    // 命令请求头转换器
    private CommandHeaderConverter commandHeaderConverter = null;
    private FixedWeightUsageEnum fixedWeightUse = FixedWeightUsageEnum.FIXED_WEIGHT;

    private DataPackUtils() {
        commandHeaderConverter = new CommandHeaderConverter();
    }

    public static final int MAX_PAGE_NUM = 8;
    public static final int REC_BUF_SIZE = 1600;  // 接收缓冲区长度
    public static final int DECOMPRESS_BUF_SIZE = 1500; // 解压缩缓冲区大小

    public static synchronized DataPackUtils getInstance() {
        if (instance == null) {
            instance = new DataPackUtils();
        }

        return instance;
    }

    // 命令解析入口
    public DataPackWrapper parse(byte[] tmpInData, int length) throws IOException {
        // A frame needs at least its two CRC bytes and may not run past the array; such input gets
        // a failed wrapper with no buffer or header.
        if (tmpInData == null || length < 2 || length > tmpInData.length) {
            return new DataPackWrapper(false);
        }
        // 计算用于CRC校验的字节长度
        int crcLength = length - 2;
        // The checksum's high byte must match byte length-2 and its low byte must match byte
        // length-1: a checksum of 0x1234 needs a frame ending 0x12, 0x34.
        int crc = BeanConverter.CC.calcCrc16(tmpInData, 1, crcLength);
        // CRC 校验不通过则返回
        if (tmpInData[length - 2] != (byte) ((crc >> 8) & 0xff) ||
                tmpInData[length - 1] != (byte) (crc & 0xff)) {
            return new DataPackWrapper(false);
        }

        // Sized to the frame, so after flip the limit equals length and array() later returns
        // exactly the received bytes.
        ByteBuffer inBuffer = ByteBuffer.allocate(length);
        inBuffer.put(tmpInData, 0, length);
        ((Buffer) inBuffer.order(ByteOrder.LITTLE_ENDIAN)).flip();

        // 解析头
        CommandHeader header = commandHeaderConverter.toBean(inBuffer);
        // Like the early returns above, this failed wrapper carries no buffer or header.
        if (header == null) {
            return new DataPackWrapper(false);
        }

        // 数据包是否压缩
        if (header.isCompressed()) {
            int decompressLength = header.getPageNum();
            // TODO - 解压缩
            header = commandHeaderConverter.toBean(inBuffer);
        }

        DataPackWrapper result = new DataPackWrapper(inBuffer, header);

        // 新增或删除包解析
        if (result.isWrite() || result.isDelete()) {
            DataBean bean = null;
            // With no converter for this scale and data type, the pages are skipped and the result
            // stays successful with no beans.
            BeanConverter beanConverter = ConverterFactory.create(header.getScaleType(), header.getDataType());
            // 有对应的转换器
            if (beanConverter != null) {
                //  转换
                for (int i = 0; i < header.getPageNum(); i++) {
                    long pageLength = header.getPageLength();
                    // 数据页从第 15 字节（命令头之后）开始
                    long pagePosition = 15L + (long) i * pageLength;
                    // Failure here stops decoding but keeps beans from earlier pages; an offset
                    // equal to the limit passes this check and fails on the read instead.
                    if (pageLength < 0 || pagePosition > ((Buffer) inBuffer).limit()) {
                        result.setResultOk(false);
                        break;
                    }
                    try {
                        ((Buffer) inBuffer).position((int) pagePosition);
                        if (result.isWrite()) {
                            bean = (DataBean) beanConverter.toBean(inBuffer);
                        } else {
                            bean = (DataBean) beanConverter.toDeleteBean(inBuffer);
                        }
                        result.addBean(bean);
                    } catch (UnsupportedEncodingException e) {
                        result.setResultOk(false);
                        throw new RuntimeException(e);
                    } catch (BufferUnderflowException e) {
                        result.setResultOk(false);
                        break;
                    }
                }
            }
        }

        return result;
    }

    // 设置返回的输出数据
    public void setOut(DataPackWrapper result) {
        // RL00 的写入或删除命令只回复 ACK
        if (result.getInHeader() != null && ScaleTypeEnum.RL00 == result.getInHeader().getScaleType()
                && !result.isRead()) {
            result.setOutBytes(new byte[]{6});
            return;
        }

        ByteBuffer outBuffer = ByteBuffer.allocate(result.getInBuffer().capacity() + 1).order(ByteOrder.LITTLE_ENDIAN);
        // 错误响应对应的code
        int errorCode;
        if (!result.isResultOk()) {
            // Keeps the control bits under MASK_SCALE_TYPE_CTRL and adds GENERAL_ERROR, then
            // writes the code low byte first at offsets 10 and 11 of the input buffer itself.
            errorCode = (result.getInHeader().getControl() & ControlResponseEnum.MASK_SCALE_TYPE_CTRL.value()) |
                    ControlResponseEnum.GENERAL_ERROR.value();
            ((Buffer) result.getInBuffer()).position(10);
            result.getInBuffer().put((byte) (errorCode & 0xff)).put((byte) ((errorCode >> 8) & 0xff));
        }

        // The echoed array is the received frame, including any error code patched in above.
        outBuffer.put((byte) 0x66).put(result.getInBuffer().array());

        result.setOutBytes(outBuffer.array());
    }

    public FixedWeightUsageEnum getFixedWeightUse() {
        return fixedWeightUse;
    }

    public void setFixedWeightUse(FixedWeightUsageEnum fixedWeightUse) {
        this.fixedWeightUse = fixedWeightUse;
    }

}
