/*
 * Splits the 17-byte BLS frame header into, in order: start byte, 4-byte package index, command
 * and argument, 2-byte data length, checksum and end byte. The getters convert the multi-byte
 * fields through ToolClass, and the data length also goes through NetTOHost before it is used as
 * the body size.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

import java.nio.ByteBuffer;

final class BlsHead {
    private byte stx;

    private byte package_index[] = new byte[4];
    private byte command[] = new byte[4];
    private byte arg[] = new byte[4];
    private byte data_length[] = new byte[2];
    private byte check_sum;
    private byte etx;

    /**
     * spdata must hold at least 17 bytes, or ByteBuffer throws BufferUnderflowException.
     */
    public BlsHead(byte[] spdata)
    {
        ByteBuffer pkg = ByteBuffer.wrap(spdata);

        stx = pkg.get();

        pkg.get(package_index, 0, 4);

        pkg.get(command, 0, 4);

        pkg.get(arg, 0, 4);

        pkg.get(data_length, 0, 2);

        check_sum = pkg.get();

        etx = pkg.get();
    }
    public long getArg()
    {
        return ToolClass.bytesToInt(arg);
    }

    public long getCmd()
    {
        return ToolClass.bytesToInt(command);
    }

    public long getIndex()
    {
        return ToolClass.bytesToInt(package_index);
    }

    public int getLength()
    {
        return ToolClass.NetTOHost((short)ToolClass.bytesToUnsignedShort(data_length));
    }
}
