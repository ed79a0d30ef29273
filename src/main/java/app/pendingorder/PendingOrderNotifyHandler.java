/*
 * Routes the host's notifications to the print manager. start() builds the one handler and
 * registers it on the Otto bus, and the bus then calls onPendingOrderNotifyEvent for each
 * notification. A successful 6004 sync is stored through storeHostChange. A successful action
 * answer that carries a pending order goes to the selling print or to one of the table actions.
 * Every path runs through the single printManager, which is built with the handler.
 */
package app.pendingorder;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.hostclient.communication.common.NotifyType;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.communication.entity.NotifyInformation;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.hostclient.objects.dtos.ChangeTableStatusAndPendingOrderSimpleDto;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PendingOrderNotifyEvent;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkRestaurantTable;

/**
 * The host's answers applied app-wide (started with the session): an accepted order prints its kitchen and hang
 * receipts, an accepted table change (1003, 2010) or dish transfer (2008) prints its slip, accepted linked tables
 * (2100) upload their orders; the host's change of tables and orders (sync 6004) is stored. The screens still handle
 * their own answers by tag.
 */
public class PendingOrderNotifyHandler {
    /**
     * Action codes compared with the callback data's action type; 6004 is compared with the sync's
     * action item instead.
     */
    private static final int ACTION_HUAN_TAI = 1003;
    private static final int ACTION_HUAN_TAI_AND_MODIFY_PENDING_ORDER = 2010;
    private static final int ACTION_ZHUAN_CAI = 2008;
    private static final int ACTION_LIAN_TAI = 2100;
    private static final int ACTION_CHANGE_TABLE_STATUS_AND_PENDING_ORDER = 6004;

    /**
     * Stays null until start() runs, so getInstance() gives null before then.
     */
    private static PendingOrderNotifyHandler instance;

    public final PendingOrderPrintManager printManager = new PendingOrderPrintManager(new TableOrderActions(), new PendingItemConverter());

    /** Registers the one handler on the bus (once). */
    public static synchronized void start() {
        // The guard makes repeated start() calls create and register only one handler.
        if (instance == null) {
            instance = new PendingOrderNotifyHandler();
            BusProvider.getInstance().register(instance);
        }
    }

    public static PendingOrderNotifyHandler getInstance() {
        return instance;
    }

    /** Stores the host's change of tables and orders (a 6004 sync, or the host's answer to linked tables). */
    public void storeHostChange(String actionData) {
        // Gson reads the JSON straight into the simple DTO; a malformed string makes fromJson
        // throw before anything is stored.
        printManager.insertOrUpdateBySimple(JsonUtil.getGson().fromJson(actionData, ChangeTableStatusAndPendingOrderSimpleDto.class));
    }

    @Subscribe
    public void onPendingOrderNotifyEvent(PendingOrderNotifyEvent event) {
        NotifyInformation information = event.getNotifyInformation();
        // The sync case is checked first and returns, so a 6004 sync never reaches the action
        // handling below.
        if (information != null && information.getNotifyType() == NotifyType.NOTIFY_SYNC && information.getCode() == 0
                && information.getActionItem() != null && information.getActionItem().getActionType() == ACTION_CHANGE_TABLE_STATUS_AND_PENDING_ORDER) {
            storeHostChange(information.getActionItem().getActionData());
            return;
        }
        // Only action answers with code 0 go on; failed answers and other notify types are
        // ignored.
        if (information == null || information.getNotifyType() != NotifyType.NOTIFY_ACTION || information.getCode() != 0) {
            return;
        }
        ActionRequestCallbackData data = information.getCallbackData();
        PendingOrderExtend extend = data == null ? null : data.getPendingOrderExtend();
        if (extend == null) {
            return;
        }
        // A kitchen-receipt sale returns here, so an answer with selling data and this flag never
        // reaches the switch, whatever its action type.
        if (data.isPrintKitchenReceipt() && data.getSellingData() != null) {
            printManager.handleSellingSuccess(extend, data);
            return;
        }
        // Tables are passed in list order: the first one, then the second.
        List<SdkRestaurantTable> tables = data.getSellingData() == null ? null : data.getSellingData().restaurantTables;
        switch (data.getActionType()) {
            case ACTION_HUAN_TAI:
            case ACTION_HUAN_TAI_AND_MODIFY_PENDING_ORDER:
                // A table change needs at least two tables; with fewer, nothing is printed.
                if (tables != null && tables.size() > 1) {
                    printManager.switchTable(tables.get(0), tables.get(1), extend, data.getPendingOrderExtend2());
                }
                break;
            case ACTION_ZHUAN_CAI:
                // A dish transfer also needs the second order and the items; if any is missing,
                // nothing prints.
                if (tables != null && tables.size() > 1 && data.getPendingOrderExtend2() != null && data.getOrderItems() != null) {
                    printManager.printTransferItems(extend, data.getPendingOrderExtend2(), data.getOrderItems(), tables.get(0), tables.get(1));
                }
                break;
            case ACTION_LIAN_TAI:
                if (tables != null) {
                    List<TableStatus> statuses = new ArrayList<>();
                    for (SdkRestaurantTable table : tables) {
                        // Tables without a status are skipped; doLianTaiAction still runs, even
                        // with an empty list.
                        if (table.getTableStatus() != null) {
                            statuses.add(table.getTableStatus());
                        }
                    }
                    printManager.doLianTaiAction(statuses);
                }
                break;
            default:
                break;
        }
    }
}
