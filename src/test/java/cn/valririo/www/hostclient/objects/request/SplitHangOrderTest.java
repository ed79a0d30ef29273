/*
 * Tests SplitHangOrderOnlineRequestFactory.create, which turns the paid and unpaid halves of a
 * split bill into one request. The request holds a new hang order for the unpaid half and an
 * update for the original order. The halves are parsed from JSON by the half helper, and malformed
 * pairs must be refused with IllegalArgumentException.
 */
package cn.valririo.www.hostclient.objects.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.gson.Gson;

import org.junit.Test;

import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.mo.SelfHangOrderTemp;

/** Splitting a table bill online: the new hang order of the unpaid half points back at the paid original. */
public class SplitHangOrderTest {
    private static final Gson GSON = new Gson();

    private static PendingOrderExtend half(String json) {
        return GSON.fromJson(json, PendingOrderExtend.class);
    }

    @Test
    public void unpaidHalfBecomesAHangOrderGroupedWithThePaidOne() {
        PendingOrderExtend paid = half("{\"order\":{\"uid\":11,\"tableUid\":7,\"sourceType\":\"SelfServiceOrder\",\"sourceNumber\":\"A,B,C\"},"
                + "\"orderItems\":[{\"uid\":1}],\"payments\":[{\"uid\":2}]}");
        PendingOrderExtend unpaid = half("{\"order\":{\"uid\":12,\"tableUid\":7},\"orderItems\":[{\"uid\":3}],\"payments\":[]}");

        SplitHangOrderOnlineRequest request = SplitHangOrderOnlineRequestFactory.create(paid, unpaid, "2026-12-16 09:00:00");
        SelfHangOrderTemp temp = request.getHangOrderTemp();
        // The new hang order takes its uid from the unpaid half (12) and its group uid from the
        // paid half (11), which ties the two together.
        assertEquals(12, temp.getUid());
        // The order number is the last entry of the paid half's comma-separated source number:
        // A,B,C gives C.
        assertEquals("C", temp.getOrderNo());
        // The table number is the table uid followed by a semicolon.
        assertEquals("7;", temp.getTableNo());
        assertEquals(11, temp.getGroupUid());
        // The payments key appears only in the original's update details; the unpaid half brought
        // an empty payments list.
        assertFalse(temp.getDetails().contains("\"pendingOrderPayments\""));
        assertTrue(request.getOriginalHangOrderUpdateField().getDetails().contains("\"pendingOrderPayments\""));

        // Two pairs are refused: the same half passed twice, and an unpaid half with no items and
        // no payments key.
        for (PendingOrderExtend[] bad : new PendingOrderExtend[][]{{paid, paid}, {paid, half("{\"order\":{\"uid\":12},\"orderItems\":[]}")}}) {
            try {
                SplitHangOrderOnlineRequestFactory.create(bad[0], bad[1], "");
                fail();
            } catch (IllegalArgumentException expected) {
            }
        }
    }
}
