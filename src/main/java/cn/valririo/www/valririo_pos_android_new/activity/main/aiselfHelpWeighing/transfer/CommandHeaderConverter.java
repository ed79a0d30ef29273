/*
 * Parses a 15-byte command header from a ByteBuffer in the buffer's current byte order. It reads a
 * start byte, the total length and the page number; unless the top bit of the total length marks
 * the packet as compressed, it then reads the page length, command, control, department and device
 * fields. The control type comes from the control word, and the scale type comes from the control
 * word's middle bits, with device, page length and command separating BPro from RL00 in the shared
 * range. The data type is then derived from the command and the scale type.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.transfer;

import java.nio.ByteBuffer;

public class CommandHeaderConverter implements BeanConverter<CommandHeader> {


    @Override
    public CommandHeader toBean(ByteBuffer buffer) {
        // 15 is the full uncompressed header (1+2+2+2+1+2+2+2+1 bytes); a null or shorter buffer
        // gives null.
        if (buffer == null || buffer.limit() < 15){
            return null;
        }
        CommandHeader commandHeader = new CommandHeader();
        commandHeader.setStart(buffer.get());
        commandHeader.setTotalLength(buffer.getShort());
        commandHeader.setPageNum(buffer.getShort());
        // 如果最高位等于 1 ，说明是压缩包，直接返回
        commandHeader.setCompressed((commandHeader.getTotalLength() & 0x8000) != 0);
        if (commandHeader.isCompressed()) {
            return commandHeader;
        }

        commandHeader.setPageLength(buffer.getShort());
        commandHeader.setCmdrsp(buffer.get());
        commandHeader.setCommand(buffer.getShort());
        commandHeader.setControl(buffer.getShort());
        commandHeader.setDepartno(buffer.getShort());
        commandHeader.setDeviceno(buffer.get());

        short control = commandHeader.getControl();

        // 首先取出低四位保存控制类型，再取出其上 8 位来区分电子秤的类型
        commandHeader.setControlType(ControlTypeEnum.fromValue(control&0x000F));
        // e.g. control 0x0782 gives control-type value 2 (READ) and scale bits 0x78, which selects
        // BCOM.
        int scaleTypeValue = (control >> 4) & 0xFF;

        if (scaleTypeValue == 0x78 || scaleTypeValue == 0x82) {
            commandHeader.setScaleType(ScaleTypeEnum.BCOM);
        }
        else if (scaleTypeValue >= 0x64 && scaleTypeValue <= 0x6E) {
            commandHeader.setScaleType(ScaleTypeEnum.BPRO);
        }
        else if (scaleTypeValue == 0x00 || (scaleTypeValue >= 0x3C && scaleTypeValue <= 0x44) || scaleTypeValue == 0xFF
                || scaleTypeValue == 0x0F) {
            // 根据设备号、页长度和命令区分 BPro 与 RL00
            if (commandHeader.getDeviceno() == 0x01 && commandHeader.getPageLength() > 68 && commandHeader.getCommand() == 0xCF) {
                commandHeader.setScaleType(ScaleTypeEnum.BPRO);
            } else if(commandHeader.getDeviceno() == 0x01 && commandHeader.getPageLength() > 604 && commandHeader.getCommand() == 0xD1) {
                commandHeader.setScaleType(ScaleTypeEnum.BPRO);
            } else if(commandHeader.getDeviceno() == 0x01 && commandHeader.getCommand() == 0xF3 &&commandHeader.getPageLength() == 32) {
                commandHeader.setScaleType(ScaleTypeEnum.BPRO);
            } else {
                // Any value in this range that fails all three BPro checks is taken as RL00.
                commandHeader.setScaleType(ScaleTypeEnum.RL00);
            }
        }
        else if (scaleTypeValue == 0xDE) {
            commandHeader.setScaleType(ScaleTypeEnum.HH00);
        }


        commandHeader.setDataType(DataTypeEnum.fromValue(commandHeader.getCommand(), commandHeader.getScaleType()));
        return commandHeader;
    }

    @Override
    public CommandHeader toDeleteBean(ByteBuffer buffer) {
        throw new UnsupportedOperationException("Not implemented.");
    }

    @Override
    public ByteBuffer fromBean(CommandHeader variantBean) {
        return null;
    }

}
