package cn.valririo.www.hostclient.objects.request;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;

import org.junit.Test;

import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;

/** The customer-display details the host builds for a table action. */
public class ClientActionDetailTest {
    private static final Gson GSON = new Gson();

    // DEV-08
    @Test
    public void tableChangeRemovesRowsFromOldTableAndAddsThemToNewOne() {
        ActionRequestCallbackData data = GSON.fromJson("{\"pendingOrderExtend\":{\"order\":{\"tableUid\":7},"
                + "\"orderItems\":[{\"uid\":1,\"productUid\":100,\"quantity\":2}]}}", ActionRequestCallbackData.class);
        HuanTaiRequest request = GSON.fromJson("{\"tableUid\":9}", HuanTaiRequest.class);

        assertEquals("[{\"actionCode\":1003,\"tableUid\":7,\"actionItems\":[{\"actionType\":2,\"dishesStatus\":0,"
                        + "\"pendingOrderItems\":[{\"uid\":100,\"pendingOrderItemUid\":1,\"quantity\":2}]}]},"
                        + "{\"actionCode\":1003,\"tableUid\":9,\"actionItems\":[{\"actionType\":1,\"dishesStatus\":0,"
                        + "\"pendingOrderItems\":[{\"uid\":100,\"pendingOrderItemUid\":1,\"quantity\":2}]}]}]",
                GSON.toJson(ClientActionDetailBuilder.build(1003, request, data)));
        assertEquals(0, ClientActionDetailBuilder.build(9999, request, data).size());
    }

    // DEV-08: moving 2 of a row of 5 reduces the source row; moving a whole row removes it
    @Test
    public void dishTransferReducesOrRemovesTheSourceRow() {
        ZhuanCaiRequest request = GSON.fromJson("{\"fromOrder\":{\"tableUid\":3},\"toOrder\":{\"tableUid\":4},"
                + "\"fromOrderItems\":[{\"uid\":1,\"quantity\":5},{\"uid\":2,\"quantity\":1}],"
                + "\"transferItems\":[{\"uid\":1,\"productUid\":10,\"quantity\":2},{\"uid\":2,\"productUid\":20,\"quantity\":1}]}",
                ZhuanCaiRequest.class);

        assertEquals("[{\"actionCode\":2008,\"tableUid\":3,\"actionItems\":["
                        + "{\"actionType\":2,\"dishesStatus\":0,\"pendingOrderItems\":[{\"uid\":20,\"pendingOrderItemUid\":2,\"quantity\":1}]},"
                        + "{\"actionType\":3,\"dishesStatus\":0,\"pendingOrderItems\":[{\"uid\":10,\"pendingOrderItemUid\":1,\"quantity\":2}]}]},"
                        + "{\"actionCode\":2008,\"tableUid\":4,\"actionItems\":[{\"actionType\":1,\"dishesStatus\":0,\"pendingOrderItems\":["
                        + "{\"uid\":10,\"pendingOrderItemUid\":1,\"quantity\":2},{\"uid\":20,\"pendingOrderItemUid\":2,\"quantity\":1}]}]}]",
                GSON.toJson(ClientActionDetailBuilder.build(2008, request, null)));
    }
}
