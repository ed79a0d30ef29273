/*
 * Builds a BLS PLU download frame by hand, feeds it to BlsProtocol, and checks the reported event,
 * the parsed PLU and the reply frame. The callback is a static field shared by all callers, so
 * clearCallback sets it back to null after the test.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing.aclassdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A BLS frame: a 17-byte header (start byte 3, index, command, argument, data length, checksum, end byte 4) and,
 * for a PLU download, the 248-byte PLU record.
 */
@RunWith(RobolectricTestRunner.class)
public class BlsProtocolTest {

    @After
    public void clearCallback() {
        BlsProtocol.onProcessCbk = null;
    }

    @Test
    public void aPluDownloadIsParsedReportedAndAnswered() throws Exception {
        // Only the code, name and price bytes are filled in, and the rest of the record is left
        // zero.
        byte[] record = new byte[248];
        record[2] = 0x12; // lfcode 000012
        byte[] name = "Apple".getBytes(Charset.forName("gb18030"));
        System.arraycopy(name, 0, record, 41, name.length);
        record[165] = 0x12; // unit price 000000001250
        record[166] = 0x50;

        // The start byte is followed by index 5, the command and argument 0 as little-endian ints,
        // then the data length as a big-endian short. Together these fill bytes 0 through 14.
        ByteBuffer head = ByteBuffer.allocate(17).order(ByteOrder.LITTLE_ENDIAN);
        head.put((byte) 3).putInt(5).putInt(BlsCmdClass.E_CM_DOWN_PLU).putInt(0);
        head.order(ByteOrder.BIG_ENDIAN).putShort((short) record.length);
        byte[] frame = new byte[17 + record.length];
        System.arraycopy(head.array(), 0, frame, 0, 15);
        // The checksum is sum8 over the 14 bytes from index 1 to 14 and is stored at index 15,
        // with end byte 4 at index 16.
        frame[15] = ToolClass.sum8(Arrays.copyOfRange(frame, 1, 15), 14);
        frame[16] = 4;
        System.arraycopy(record, 0, frame, 17, record.length);

        List<Object> received = new ArrayList<>();
        BlsProtocol.onProcessCbk = new ETLASDK.OnProcessCallBack() {
            @Override
            public void Process(Object data, EtlaEventEnum event) {
                received.add(event);
                received.add(data);
            }

            @Override
            public void onReceiveTransMessage(boolean isHasData, String message) {
            }
        };
        ByteArrayOutputStream reply = new ByteArrayOutputStream();

        assertTrue(BlsProtocol.IsBlsProtocol(frame, frame.length));
        // The handler writes its answer to the stream: a 17-byte header only, starting with 3 and
        // ending with 4.
        BlsProtocol.BlsProtocolHandler(frame, frame.length, reply);

        assertEquals(2, received.size());
        assertEquals(EtlaEventEnum.EVENT_PLU, received.get(0));
        PluType plu = (PluType) received.get(1);
        assertEquals(12, plu.lfCode);
        assertEquals(1250, plu.price);
        assertTrue(plu.name1, plu.name1.startsWith("Apple"));
        byte[] answer = reply.toByteArray();
        assertEquals(17, answer.length);
        assertEquals(3, answer[0]);
        assertEquals(4, answer[16]);
    }
}
