/*
 * Recognises and answers BLS frames: a 17-byte header framed by the bytes 3 and 4 and checked with
 * ToolClass.sum8, optionally followed by a body. IsBlsProtocol screens a buffer, and
 * BlsProtocolHandler parses the header with BlsHead. The handler replies to known commands with a
 * 17-byte acknowledgement from RespondCommon. For an item download it also decodes the body
 * through BlsPluType into a PluType passed to the shared onProcessCbk, which must be set
 * beforehand or the acknowledged items are dropped.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

import logging.AppLog;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

class BlsProtocol {

    public static ETLASDK.OnProcessCallBack onProcessCbk = null;

    //判断是否是LS协议函数
    public static Boolean IsBlsProtocol(byte[] spData, int len){
        // Fewer than 17 bytes cannot hold a header, and this guard keeps the indexing below in
        // range.
        if(len<17) return false;

        if((spData[0]==3)&&(spData[16]==4)){
            // Sums bytes 1–14 (index, command, argument and length) and compares the result with
            // byte 15, so a corrupted header fails here.
            int sum = ToolClass.sum8(Arrays.copyOfRange(spData, 1, 15), 14);
            if(sum==spData[15]){
                return true;
            }
        }

        return false;
    }

    //协议处理函数
    public static Boolean BlsProtocolHandler(byte[] spData,
                                             int len,
                                             ByteArrayOutputStream outDataStream)
            throws Exception {
        int pkg_data_len;
        int pkg_cmd;
        int pkg_index;

        Object pkg_recv_data = new Object();
        EtlaEventEnum pkg_event = EtlaEventEnum.EVENT_NONE;
        OutputStream tmpStream = outDataStream;

        // Only the first 17 bytes go to BlsHead; the body, if any, starts at byte 17.
        BlsHead pkg = new BlsHead(Arrays.copyOfRange(spData, 0, 17));

        pkg_cmd = (int)pkg.getCmd();
        Log.e("BlsProtocol",""+pkg_cmd);
        pkg_index = (int)pkg.getIndex();

        pkg_data_len = pkg.getLength();

        // Only E_CM_DOWN_PLU raises an event. The other listed commands just build the common reply,
        // and unlisted commands build nothing.
        switch (pkg_cmd) {
            case BlsCmdClass.E_CM_DOWN_PLU:

                // The body is bytes 17 to 17+length, zero-padded by copyOfRange if the buffer is
                // shorter. A decode failure throws out of the handler before the reply is written,
                // so such a frame gets no acknowledgement.
                PluType plu = ConverToPluType(new BlsPluType(Arrays.copyOfRange(spData, 17, 17+pkg_data_len)));
                pkg_recv_data = plu;
                pkg_event = EtlaEventEnum.EVENT_PLU;
                AppLog.i("dev---->顶尖接收数量55555 :"+plu.toString()) ;
                // Replies with error code 0 and the request's own index and command, so the sender
                // can match the reply to its request.
                byte[] ack_data1 = RespondCommon((int)pkg.getCmd()&0xffffffff, 0, pkg_index, 0);
                tmpStream.write(ack_data1);
                tmpStream.flush();
                break;
            case BlsCmdClass.E_CM_PLU_DEL:
                // These commands are acknowledged without any other action.
                byte[] substr_down3 = RespondCommon((int)pkg.getCmd()&0xffffffff, 0, pkg_index, 0);
                tmpStream.write(substr_down3);
                break;
            case BlsCmdClass.E_CM_TRACEBACK_DOWN:
                byte[] substr_down4 = RespondCommon((int)pkg.getCmd()&0xffffffff, 0, pkg_index, 0);
                tmpStream.write(substr_down4);
                break;
            case BlsCmdClass.E_CM_BARCODE_DOWN:
                byte[] substr_down5 = RespondCommon((int)pkg.getCmd()&0xffffffff, 0, pkg_index, 0);
                tmpStream.write(substr_down5);
                break;
            case BlsCmdClass.E_CM_PLU_LITE:
                byte[] substr_down6 = RespondCommon((int)pkg.getCmd()&0xffffffff, 0, pkg_index, 0);
                tmpStream.write(substr_down6);
                break;
        }
        if((pkg_event!=EtlaEventEnum.EVENT_NONE)&&(onProcessCbk!=null)){
            onProcessCbk.Process(pkg_recv_data, pkg_event);
        }
        // Returns true for any frame that gets this far, including unlisted commands.
        return true;
    }

    /**
     * Copies each BlsPluType getter into the matching PluType field; a getter that throws aborts
     * the whole conversion.
     */
    private static PluType ConverToPluType(BlsPluType blsPludata)
            throws UnsupportedEncodingException, Exception {
        PluType plu=new PluType();
        plu.lfCode = blsPludata.getLfcode();
        plu.barcodeType1 = blsPludata.getBarcodeType1();
        plu.barcodeType2 = blsPludata.getBarcodeType2();

        plu.department = blsPludata.getDepartment();
        plu.mainLabel = blsPludata.getMainLabel();
        plu.subLabel = blsPludata.getSubLabel();
        plu.name1 = blsPludata.getName1();
        plu.name2 = blsPludata.getName2();

        plu.isChangePrice = blsPludata.isChangePrice();
        plu.isDiscount = blsPludata.isDiscount();

        plu.weiUnit = blsPludata.getWeiUnit();
        plu.vaildDate = blsPludata.getVailDate();
        plu.price = blsPludata.getPrice();
        plu.group = blsPludata.getGroup();
        plu.pluNum = blsPludata.getPluItemNum();
        return plu;
    }

    /**
     * Lays out the reply the way BlsHead reads a header: the byte 3, then index, cmd and erc as
     * big-endian 4-byte values, len as 2 bytes with the high byte first, the checksum over bytes
     * 1–14, and the byte 4. E.g. index 5 puts 00 00 00 05 in bytes 1–4; the result passes
     * IsBlsProtocol.
     */
    private static byte[] RespondCommon(int cmd, int erc, int index, int len){
        byte[] ret = new byte[17];
        ret[0] = 3;
        ret[1] = (byte)((index&0xff000000)>>24);
        ret[2] = (byte)((index&0x00ff0000)>>16);
        ret[3] = (byte)((index&0x0000ff00)>>8);
        ret[4] = (byte)(index&0x000000ff);

        ret[5] = (byte)((cmd&0xff000000)>>24);
        ret[6] = (byte)((cmd&0x00ff0000)>>16);
        ret[7] = (byte)((cmd&0x0000ff00)>>8);
        ret[8] = (byte)(cmd&0x000000ff);

        ret[9] = (byte)((erc&0xff000000)>>24);
        ret[10] = (byte)((erc&0x00ff0000)>>16);
        ret[11] = (byte)((erc&0x0000ff00)>>8);
        ret[12] = (byte)(erc&0x000000ff);

        ret[13] = (byte)((len&0x0000ff00)>>8);
        ret[14] = (byte)(len&0x000000ff);

        ret[15] = ToolClass.sum8(Arrays.copyOfRange(ret, 1, 15), 14);
        ret[16] = 4;
        return ret;
    }
}
