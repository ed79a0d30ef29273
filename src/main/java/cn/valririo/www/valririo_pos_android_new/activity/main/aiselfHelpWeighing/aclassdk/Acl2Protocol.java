package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The enveloped ACL frame: head byte 0x7E, the inner frame's length (2 bytes, low byte first), the
 * inner ACL frame, then its CRC16-XMODEM (low byte first). The inner frame is handled by
 * AclProtocol and its reply goes back in the same envelope.
 */
public class Acl2Protocol {

    private static final int HEAD = 0x7E;
    /** The address of this host when the frame came in. */
    public static String _ip = "";
    public static ETLASDK.OnProcessCallBack onProcess;

    /** A frame of this form: the head, a length that matches and a CRC that matches. */
    public static Boolean IsAclProtocol(byte[] spData, int len) {
        if (len < 5 || (spData[0] & 0xFF) != HEAD) {
            return false;
        }
        int bodyLen = (spData[1] & 0xFF) | ((spData[2] & 0xFF) << 8);
        if (len != bodyLen + 5) {
            return false;
        }
        byte[] crc = ToolClass.intToBytes(ToolClass.CRC16_XMODEM(Arrays.copyOfRange(spData, 3, 3 + bodyLen)));
        return crc[0] == spData[len - 2] && crc[1] == spData[len - 1];
    }

    public static void AclProtocolHandler(byte[] spData, int len, ByteArrayOutputStream OutDataStream, String mXtid) throws Exception {
        byte[] body = Arrays.copyOfRange(spData, 3, len - 2);
        AclProtocol.onProcess = onProcess;
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        AclProtocol.AclDataHandler(body, body.length, reply, mXtid);
        byte[] answer = reply.toByteArray();
        if (answer.length == 0) {
            return;
        }
        OutDataStream.write(HEAD);
        OutDataStream.write(ToolClass.intToBytes(answer.length));
        OutDataStream.write(answer);
        OutDataStream.write(ToolClass.intToBytes(ToolClass.CRC16_XMODEM(answer)));
    }
}
