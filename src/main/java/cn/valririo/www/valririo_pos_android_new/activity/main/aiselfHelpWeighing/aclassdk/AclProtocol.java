/*
 * Answers one 259-byte ACL frame by appending a reply to the caller's output stream. For item
 * downloads it also turns each 64-byte record into a PluType and hands it to the shared onProcess
 * callback. IsAclProto screens a frame by its first byte and its length. AclDataHandler then
 * builds a command code from the first three bytes and dispatches it to a reply builder: most
 * commands get the one-byte 0x02 reply, two get 259-byte replies, and unmatched ones get nothing.
 * The static onProcess and isTrans fields are shared by every call, so onProcess must be set
 * before frames arrive.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

import logging.AppLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Vector;

public class AclProtocol {

    /**
     * Upper bound on a record's number for get_acals_valid_plu_num to count that record.
     */
    private final static int PLU_NUM_MAX = 99999999;
    /**
     * Receives each converted item and, after every AclDataHandler call, the transfer notice; when
     * null, items are still converted and answered but not reported.
     */
    public static ETLASDK.OnProcessCallBack onProcess;
    /**
     * Passed to onReceiveTransMessage after each frame; this class only ever sets it to true, once
     * an item reaches onProcess.
     */
    public static Boolean isTrans = false;

    //没有校验的
    public static void AclDataHandler(byte[] spData, int len, ByteArrayOutputStream OutDataStream, String mXtid) throws IOException, Exception {
        int cmd = 0;
        cmd += ((spData[0] & 0x00FF) << 16) + 0;
        //0x01和0x62指令只按首字节区分
        if (cmd != 0x010000 && cmd != 0x620000) {
            // Adds bytes 1 and 2 as the low 16 bits, so frame 0E 03 00 yields 0x0E0300; 0x0B0000
            // is only reached when both of those bytes are zero.
            cmd += ((spData[1] & 0x00FF) << 8) + (spData[2] & 0x00FF);
        }
        // The payload after the three command bytes; for a 259-byte frame this is 256 bytes, room
        // for four 64-byte item records.
        byte[] arg = Arrays.copyOfRange(spData, 3, len);
        switch (cmd) {
            case 0x010000:
            case 0x0B0000:
            {
                // Item download: count, convert and report the records, then reply 0x02.
                acla_plu_data_handle(arg, OutDataStream);
            }
            break;
            case 0x0E0100:
            {
                acla_common_handle(OutDataStream);
            }
            break;
            case 0x0E0200:
            {
                acla_common_handle(OutDataStream);
            }
            break;
            case 0x0E0300:
            {
                // Gets the whole frame rather than arg, because it tests bytes 3 and 4 itself.
                acla_unknown_data_handle(spData, OutDataStream);
            }
            break;
            case 0x0E0400:
            {
                acla_common_handle(OutDataStream);
            }
            break;
            case 0x0E1000:
            {
                acla_unknown3_data_handle(OutDataStream);
            }
            break;
            case 0x620000:
            {
                acla_common_handle(OutDataStream);
            }
            break;
            // Codes not matched in full fall back to the first byte alone, so any 0x92, 0x93,
            // 0x77, 0x02 or 0x0E frame not listed above still gets the 0x02 reply; a first byte of
            // 0x0A is answered only for 0x0AF800, and any other frame writes nothing.
            default:
                switch (spData[0] & 0x00FF) {
                    case 0x92://0x92和0x93指令，直接返回
                        acla_common_handle(OutDataStream);
                        break;
                    case 0x93:
                        acla_common_handle(OutDataStream);
                        break;
                    case 0x77:
                        acla_common_handle(OutDataStream);
                        break;
                    case 0x02:
                        acla_common_handle(OutDataStream);
                        break;
                    case 0x0E://0x0e
                        acla_common_handle(OutDataStream);
                        break;
                    default:
                        if (cmd == 0x0AF800) {
                            acla_common_handle(OutDataStream);
                        }
                        break;
                }
                break;
        }

        // Runs after every frame, answered or not, reporting whether any item has been delivered
        // so far.
        if (onProcess != null) {
            onProcess.onReceiveTransMessage(isTrans, mXtid);
        }
    }

    //判断是否ACL协议
    public static Boolean IsAclProto(byte[] spData, int len) {
        // A frame counts as ACL only when its first byte is one of the nine listed command bytes
        // and len is exactly 0x103 (259); spData must hold at least one byte, or indexing throws.
        if (((spData[0] & 0xFF) == 0x0E) || ((spData[0] & 0xFF) == 0x0b) || ((spData[0] & 0xFF) == 0x01) || ((spData[0] & 0xFF) == 0x02) ||
                ((spData[0] & 0xFF) == 0x0A) || ((spData[0] & 0xFF) == 0x62) || ((spData[0] & 0xFF) == 0x92) ||
                ((spData[0] & 0xFF) == 0x93) || ((spData[0] & 0xFF) == 0x77)) {
            if (len == 0x103) {
                return true;
            }
        }
        return false;
    }

    /**
     * Copies one decoded record into a PluType, marks it price-changeable and discountable, and
     * maps the weight-unit code; code 8, or any code outside 0–12, matches no case and leaves
     * weiUnit at PluType's default.
     */
    private static PluType aclPluConvertPluType(AclPluType aclPluType) throws Exception {
        PluType pluType = new PluType();

        pluType.lfCode = aclPluType.getLfcoede();
        pluType.name1 = aclPluType.getPluName1();
        pluType.pluNum = aclPluType.getPluId();
        pluType.barcodeType1 = aclPluType.getBarcodeType();
        pluType.mainLabel = aclPluType.getMainLabel();
        pluType.department = aclPluType.getDepartment();
        pluType.price = aclPluType.getPrice();
        pluType.vaildDate = aclPluType.getQualityDate();
        pluType.isChangePrice = true;
        pluType.isDiscount = true;
        switch (aclPluType.getWeightUnit()) {
            case 0: {//50g
                pluType.weiUnit = PluUnit.E_UNIT_50G;
            }
            break;
            case 1: {//g
                pluType.weiUnit = PluUnit.E_UNIT_G;
            }
            break;
            case 2: {//10g
                pluType.weiUnit = PluUnit.E_UNIT_10G;
            }
            break;
            case 3: {//100g
                pluType.weiUnit = PluUnit.E_UNIT_100G;
            }
            break;
            case 4: {//kg
                pluType.weiUnit = PluUnit.E_UNIT_KG;
            }
            break;
            case 5: {//oz
                pluType.weiUnit = PluUnit.E_UNIT_OZ;
            }
            break;
            case 6: {//lb
                pluType.weiUnit = PluUnit.E_UNIT_LB;
            }
            break;
            case 7: {
                pluType.weiUnit = PluUnit.E_UNIT_500G;
            }
            break;
            case 9:
            case 10:
            case 11:
            case 12: {//pcs
                pluType.weiUnit = PluUnit.E_UNIT_PCS;
            }
            break;
        }
        return pluType;
    }


    /**
     * The common acknowledgement: a single 0x02 byte appended to the reply; it always returns
     * true.
     */
    private static Boolean acla_common_handle(ByteArrayOutputStream OutDataStream) throws IOException {
        byte Ans[] = {0x02};
        OutDataStream.write(Ans);
        System.out.flush();
        return true;
    }

    /**
     * Returns true only when at least one record in data is counted as valid; a failure while
     * counting leaves the count at 0, so nothing is converted or answered.
     */
    private static Boolean acla_plu_data_handle(byte[] data, ByteArrayOutputStream OutDataStream) throws Exception {
        int len = 0;
        Vector<PluType> pluList = new Vector<>();
        Boolean IsGetPlu = false;
        try {
            len = get_acals_valid_plu_num(data);//先获取有多少条商品数据传过来
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (len != 0) {
            for (int i = 0; i < len; i++) {
                if (data == null)
                    return false;
                try {
                    // Record i occupies bytes 64*i to 64*i+63; e.g. a count of 2 converts the
                    // first two slots, bytes 0–63 and 64–127.
                    AclPluType aclPluType = new AclPluType(Arrays.copyOfRange(data, 0 + 64 * i, 64 * (i + 1)));
                    pluList.add(aclPluConvertPluType(aclPluType));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                // The reply is written once, after all records are converted and before any
                // callback runs; a failure while writing it is ignored.
                acla_common_handle(OutDataStream);//收到完整的商品数据后，进行应答
            } catch (Exception e) {
            }
            AppLog.i("dev---->顶尖接收数量66666 :"+pluList.size());
            for (int i = 0; i < pluList.size(); i++) {
                PluType pluType = pluList.get(i);
                if (pluType != null) {
                    if (onProcess != null) {
                        // isTrans is set only when a callback exists to receive the item.
                        isTrans = true;
                        onProcess.Process(pluType, EtlaEventEnum.EVENT_PLU);
                    }
                }

            }
            pluList.clear();
            IsGetPlu = true;
        }
        return IsGetPlu;
    }

    /**
     * Builds a 259-byte reply with bytes 0 and 1 set and the other 257 left zero.
     */
    private static Boolean acla_unknown3_data_handle(ByteArrayOutputStream OutDataStream) throws IOException {
        byte[] TestData = new byte[259];
        TestData[0] = 14;//ack确认
        TestData[1] = 16;//超时
        OutDataStream.write(TestData);
        OutDataStream.flush();
        return true;
    }

    /**
     * Replies with 259 bytes: when argument bytes 3 and 4 are 0xFF and 0x0F the reply carries the
     * fixed block below, otherwise only bytes 0–2 are set and the rest stay zero.
     */
    private static Boolean acla_unknown_data_handle(byte[] spData, ByteArrayOutputStream OutDataStream) throws IOException {
        byte[] TestData = new byte[259];

        if (((spData[3] & 0xff) == 0xff) && ((spData[4] & 0xff) == 0x0f)) {
            TestData[0] = 14;//ack确认
            TestData[1] = 3;//nck
            TestData[2] = 0;//探头状态  FORMAT=1,NEW_MAX=10,号称要返回探头组号
            TestData[3] = (byte) 0xaa;
            TestData[4] = (byte) 0x4c;
            TestData[5] = 0x42;
            TestData[6] = 0x31;
            TestData[7] = 0x2e;
            TestData[8] = 0x30;
            TestData[9] = 0x30;
            TestData[10] = (byte) 0xaa;
            TestData[11] = 0x12;
            TestData[12] = (byte) 0xab;
            TestData[13] = 0x27;
            TestData[14] = 0x10;
            TestData[15] = (byte) 0xbb;
            TestData[16] = 0x40;
            TestData[17] = 0x00;
            TestData[18] = 0x00;
            TestData[19] = 0x62;
            TestData[20] = 0x48;
            TestData[21] = 0x20;
            TestData[22] = 0x18;
            TestData[23] = 0x11;
            TestData[24] = 0x22;
            TestData[25] = (byte) 0x80;
            TestData[26] = 0x01;
            TestData[27] = (byte) 0xac;
            TestData[28] = 0x1e;
            TestData[29] = 0x1c;
            TestData[30] = 0x00;
            TestData[31] = 0x00;
            TestData[32] = 0x02;
            TestData[33] = 0x00;
            TestData[34] = 0x00;
            TestData[35] = (byte) 0xe0;
            TestData[36] = 0x00;
            TestData[37] = (byte) 0x80;
            TestData[38] = 0x05;
            TestData[39] = 0x00;
            TestData[40] = 0x00;
            TestData[41] = 0x00;
            TestData[42] = 0x41;
            TestData[43] = 0x43;
            TestData[44] = 0x4c;
            TestData[45] = 0x41;
            TestData[46] = 0x53;
            TestData[47] = (byte) 0xae;
            TestData[50] = 0x10;
            TestData[51] = 0x1;
            TestData[54] = 0x25;
            TestData[55] = 0x4c;
            TestData[56] = 0x53;
            TestData[57] = 0x32;
            TestData[58] = 0x43;
            TestData[59] = 0x5a;
            TestData[60] = 0x58;
            TestData[63] = 0x4c;
            TestData[64] = 0x53;
            TestData[65] = 0x32;
            TestData[66] = 0x5a;
            TestData[67] = 0x37;
            TestData[68] = 0x31;
            TestData[69] = 0x38;
            TestData[70] = 0x35;
            TestData[71] = 0x30;
            TestData[72] = 0x30;
            TestData[73] = 0x31;
            TestData[74] = 0x34;
            TestData[75] = 0x39;
            //net version
            TestData[84] = 0x1;
            TestData[85] = 0x1a;
            //for wifi
            TestData[86] = 0x4a;
            TestData[87] = 0x35;
            TestData[89] = (byte) 0xc8;
            TestData[98] = 1;
            TestData[99] = '0';



        } else {
            TestData[0] = 14;//ack确认
            TestData[1] = 3;//nck
            TestData[2] = 0;//探头状态  FORMAT=1,NEW_MAX=10,号称要返回探头组号
        }
        // Both branches send the same length, matching the 0x103 frame size that IsAclProto
        // accepts.
        OutDataStream.write(TestData);
        OutDataStream.flush();
        return true;
    }

    /**
     * Scans at most four 64-byte slots and counts those whose bytes 36–38, rendered as hex text
     * and parsed as a decimal, give a value from 1 to PLU_NUM_MAX.
     */
    private static int get_acals_valid_plu_num(byte[] plu_list_buff) {
        int total_plu_num = 0;
        byte[] plu_single = new byte[64];
        ByteBuffer inbuf = ByteBuffer.wrap(plu_list_buff);
        for (int i = 0; i < 4; ++i) {
            try {
                // Throws once fewer than 64 bytes remain, which ends the scan; a 256-byte payload
                // always yields four full slots.
                inbuf.get(plu_single, 0, 64);
                // Text that is not all digits throws and ends the scan, so later slots are not
                // counted, while a zero or out-of-range value only skips that slot.
                int tmp_plu = Integer.parseInt(ToolClass.bytesToHex(Arrays.copyOfRange(plu_single, 36, 39)));
                if ((tmp_plu > 0) && (tmp_plu <= PLU_NUM_MAX)) {
                    ++total_plu_num;
                }
            } catch (Exception e) {
                break;
            }
        }
        return total_plu_num;
    }

    AclProtocol() {
    }

}
