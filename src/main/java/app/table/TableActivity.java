package app.table;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import app.hang.TableAdapter;
import app.host.HostClientManager;
import app.pendingorder.PendingOrderNotifyHandler;
import app.pendingorder2.PendingOrderDao;
import app.pendingorder2.PendingOrderItemDao;
import app.pendingorder2.TableStatusDao;
import app.settings.ManagerHangReceipt;
import app.tableorder.TableOrderHelper;
import cn.valririo.www.app.AppState;
import cn.valririo.www.hostclient.communication.entity.ActionRequestCallbackData;
import cn.valririo.www.hostclient.objects.PendingOrder;
import cn.valririo.www.hostclient.objects.PendingOrderExtend;
import cn.valririo.www.hostclient.objects.PendingOrderItem;
import cn.valririo.www.hostclient.objects.request.AddPendingOrderRequest;
import cn.valririo.www.hostclient.objects.request.HuanTaiAndModifyPendingOrderRequest;
import cn.valririo.www.hostclient.objects.request.LianTaiOrderRequest;
import cn.valririo.www.hostclient.objects.TableStatus;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.TableInputConfigVo;

/**
 * The table screen: the store's tables (TableAdapter) in the state the hung orders give them, for the bar menu's
 * table functions: open a table for ordering, combine or split the tables picked (OK), exchange a table's orders to
 * an empty table (the table, then the empty one), clear a table's orders.
 */
public class TableActivity extends BaseActivity {
    /** The TableAction (its name) the screen serves. */
    public static final String EXTRA_ACTION = "tableAction";

    private TableAction action;
    private final List<SdkRestaurantTable> tables = new ArrayList<>();
    private final List<SdkRestaurantTable> picked = new ArrayList<>();
    private TableAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table);
        String name = getIntent().getStringExtra(EXTRA_ACTION);
        action = name == null ? TableAction.Normal : TableAction.valueOf(name);
        if (AppState.restaurantAreas == null || AppState.restaurantAreas.isEmpty()) {
            cn.valririo.www.app.SessionLoader.loadAreas();
        }
        // the tables' states are worked out in onResume, which follows
        for (SdkRestaurantArea area : AppState.restaurantAreas) {
            if (area.getSdkRestaurantTables() != null) {
                tables.addAll(area.getSdkRestaurantTables());
            }
        }
        ((TextView) findViewById(R.id.title_tv)).setText(getTitleRes(action));
        adapter = new TableAdapter(tables);
        adapter.setHighlightedTables(picked);
        GridView grid = findViewById(R.id.table_grid);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener((parent, view, position, id) -> onTable(tables.get(position)));
        Button ok = findViewById(R.id.ok_btn);
        ok.setVisibility(action == TableAction.CombineTable || action == TableAction.SplitTable ? View.VISIBLE : View.GONE);
        ok.setOnClickListener(v -> confirm());
    }

    /** Back from a table's ordering screen: the tables show their orders as they now stand. */
    @Override
    protected void onResume() {
        super.onResume();
        ManagerHangReceipt.refreshTableStates();
        showHostOrders();
        adapter.notifyDataSetChanged();
    }

    /** A table checked out on its ordering screen: its orders are in the sale, which the sale screen takes to pay. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == navigation.ActivityNavigator.REQUEST_TABLE_ORDER && resultCode == Activity.RESULT_OK
                && data != null && data.getBooleanExtra("checkout", false)) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /** Another till's change the host passed on (its 6004 is stored by PendingOrderNotifyHandler first): the map shows it. */
    @com.squareup.otto.Subscribe
    public void onPendingOrderNotifyEvent(cn.valririo.www.otto.PendingOrderNotifyEvent event) {
        if (event.getNotifyInformation() != null
                && event.getNotifyInformation().getNotifyType() == cn.valririo.www.hostclient.communication.common.NotifyType.NOTIFY_SYNC) {
            ManagerHangReceipt.refreshTableStates();
            showHostOrders();
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A table whose order the host keeps (its status stored with a pending order, as the ordering screen stores what
     * the host accepted) shows in use, with the order's people and amount, and opens on that status; tables joined at
     * the host show combined, the others naming the leading table.
     */
    private void showHostOrders() {
        for (SdkRestaurantTable table : tables) {
            if (table.getShowState() != 0) {
                continue;
            }
            if (table.getTableStatus() != null && table.getTableStatus().getPendingOrderUid() > 0) {
                // the order may have left the table (exchanged at the host): the table shows what is stored now
                table.setTableStatus(null);
            }
            for (TableStatus status : TableStatusDao.getInstance().query("tableUid=? AND (pendingOrderUid>0 OR groupUid>0)",
                    new String[]{String.valueOf(table.getUid())})) {
                // tables joined at the host share the leading status's uid (groupUid) and its order
                List<TableStatus> group = TableStatusDao.getInstance().queryGroup(status);
                PendingOrder order = null;
                for (TableStatus member : group) {
                    order = order != null ? order : PendingOrderDao.INSTANCE.queryByUid(member.getPendingOrderUid());
                }
                if (order != null) {
                    table.setTableStatus(status);
                    table.setShowState(1);
                    table.setServiceState(2);
                    table.setCnt(order.getPeopleCount());
                    table.setAmount(order.getTotalAmount() == null ? BigDecimal.ZERO : order.getTotalAmount());
                    table.setDatetime(status.getCreatedDateTime());
                    for (TableStatus member : group) {
                        if (group.size() > 1 && member.getUid() == status.getGroupUid()) {
                            table.setShowState(3);
                            table.setIsHost(member.getUid() == status.getUid());
                            table.setCombineMsg(table.isHost() ? "" : nameOf(member.getTableUid()));
                        }
                    }
                    break;
                }
            }
        }
    }

    private String nameOf(long tableUid) {
        for (SdkRestaurantTable table : tables) {
            if (table.getUid() == tableUid) {
                return table.getName();
            }
        }
        return "";
    }

    private static int getTitleRes(TableAction action) {
        switch (action) {
            case CombineTable:
                return R.string.liantai;
            case SplitTable:
                return R.string.chaitai;
            case ExchangeTable:
                return R.string.huantai;
            case Clear:
                return R.string.clear_table;
            default:
                return R.string.open_table;
        }
    }

    private void onTable(SdkRestaurantTable table) {
        switch (action) {
            case CombineTable:
            case SplitTable:
                if (!picked.remove(table)) {
                    picked.add(table);
                }
                break;
            case ExchangeTable:
                if (picked.isEmpty()) {
                    picked.add(table);
                    break;
                }
                SdkRestaurantTable from = picked.get(0);
                picked.clear();
                if (from.getTableStatus() != null && from.getTableStatus().getPendingOrderUid() > 0
                        && HostClientManager.getInstance().isConnected()) {
                    exchangeAtHost(from, table);
                    break;
                }
                int result = ManagerHangReceipt.exchangeTables(from, table);
                if (result != 0) {
                    showToast(R.string.exchange_table_fail);
                }
                break;
            case Clear:
                List<HangReceipt> receipts = ManagerHangReceipt.getTableReceipts(table);
                if (receipts != null) {
                    ManagerHangReceipt.releaseTablesOf(receipts);
                }
                break;
            default:
                // a free table opens on a new status of its own, booked (a booked table can be joined with others)
                if (table.getTableStatus() == null) {
                    TableStatus status = new TableStatus();
                    status.setTableUid(table.getUid());
                    status.setStatus(cn.valririo.www.hostclient.objects.TableInStatus.BookedUp);
                    status.setSourceType(cn.valririo.www.hostclient.objects.PendingOrderSourceType.Normal);
                    table.setTableStatus(status);
                }
                TableOrderHelper.INSTANCE.openTable(this, table, 0L, false, null);
                return;
        }
        ManagerHangReceipt.refreshTableStates();
        showHostOrders();
        adapter.notifyDataSetChanged();
    }

    /**
     * With a host, the table's order moves there (2010, its status and items to the other table); once the host moved
     * it, the order and status are kept here and the answer prints the transfer slip (PendingOrderNotifyHandler).
     */
    private void exchangeAtHost(SdkRestaurantTable from, SdkRestaurantTable to) {
        PendingOrder order = PendingOrderDao.INSTANCE.queryByUid(from.getTableStatus().getPendingOrderUid());
        if (order == null) {
            return;
        }
        List<PendingOrderItem> items = PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", new String[]{String.valueOf(order.getUid())});
        TableStatus moved = from.getTableStatus().clone();
        moved.setTableUid(to.getUid());
        app.checkout.SellingData selling = new app.checkout.SellingData();
        selling.restaurantTables = new ArrayList<>();
        try {
            selling.restaurantTables.add((SdkRestaurantTable) from.clone());
        } catch (CloneNotSupportedException e) {
            return;
        }
        selling.restaurantTables.add(to);
        ActionRequestCallbackData data = new ActionRequestCallbackData(2010, "TableActivity");
        data.setSellingData(selling);
        data.setPendingOrderExtend(new PendingOrderExtend(order, items));
        HostClientManager.getInstance().sendAction(data, new HuanTaiAndModifyPendingOrderRequest(moved, items), information -> runOnUiThread(() -> {
            if (information.getCode() != 0) {
                showToast(R.string.exchange_table_fail);
                return;
            }
            if (information.getCallbackData().getPendingOrderExtends() != null) {
                for (PendingOrderExtend extend : information.getCallbackData().getPendingOrderExtends()) {
                    PendingOrderDao.INSTANCE.insertOrUpdateExtend(extend);
                }
            }
            TableStatusDao.getInstance().insertOrUpdate(moved);
            from.setTableStatus(null);
            to.setTableStatus(moved);
            ManagerHangReceipt.refreshTableStates();
            showHostOrders();
            adapter.notifyDataSetChanged();
        }));
    }

    /**
     * With a host, the tables picked (one holds a host order) are joined there (2100, each table's status and order,
     * the first picked leading); the host answers with the grouped statuses and the orders, kept here, and the answer
     * uploads the joined orders (PendingOrderNotifyHandler). The screen closes with OK once the host joined them.
     */
    private void combineAtHost(List<SdkRestaurantTable> tables) {
        LianTaiOrderRequest request = new LianTaiOrderRequest();
        request.setModels(new ArrayList<>());
        ActionRequestCallbackData data = new ActionRequestCallbackData(2100, "TableActivity");
        for (SdkRestaurantTable table : tables) {
            if (table.getTableStatus() == null) {
                TableStatus status = new TableStatus();
                status.setUid(cn.valririo.www.util.NumberUtil2.generateUid());
                status.setTableUid(table.getUid());
                status.setStatus(cn.valririo.www.hostclient.objects.TableInStatus.BookedUp);
                status.setSourceType(cn.valririo.www.hostclient.objects.PendingOrderSourceType.Normal);
                table.setTableStatus(status);
            }
            AddPendingOrderRequest model = new AddPendingOrderRequest();
            model.setTableStatus(table.getTableStatus());
            PendingOrder order = PendingOrderDao.INSTANCE.queryByUid(table.getTableStatus().getPendingOrderUid());
            if (order != null) {
                model.setOrder(order);
                model.setOrderItems(PendingOrderItemDao.getInstance().queryItems("pendingOrderUid=?", new String[]{String.valueOf(order.getUid())}));
                if (data.getPendingOrderExtend() == null) {
                    data.setPendingOrderExtend(new PendingOrderExtend(order, model.getOrderItems()));
                }
            }
            request.getModels().add(model);
        }
        app.checkout.SellingData selling = new app.checkout.SellingData();
        selling.restaurantTables = tables;
        data.setSellingData(selling);
        HostClientManager.getInstance().sendAction(data, request, information -> runOnUiThread(() -> {
            if (information.getCode() != 0 || information.getActionItem() == null) {
                showToast(information.getMsg());
                return;
            }
            PendingOrderNotifyHandler.getInstance().storeHostChange(information.getActionItem().getActionData());
            setResult(Activity.RESULT_OK, new Intent());
            finish();
        }));
    }

    /** Combines (or splits) the tables picked with the sale's state; the screen closes with OK. */
    private void confirm() {
        if (picked.isEmpty()) {
            return;
        }
        TableInputConfigVo config = new TableInputConfigVo.Builder().peopleCnt(AppState.sellingManager.state.peopleCnt).build();
        if (action == TableAction.CombineTable) {
            for (SdkRestaurantTable table : picked) {
                if (table.getTableStatus() != null && table.getTableStatus().getPendingOrderUid() > 0
                        && HostClientManager.getInstance().isConnected()) {
                    combineAtHost(new ArrayList<>(picked));
                    return;
                }
            }
            ManagerHangReceipt.combineTables(AppState.sellingManager.state, new ArrayList<>(picked), config);
        } else {
            ManagerHangReceipt.splitTables(AppState.sellingManager.state, new ArrayList<>(picked), config);
        }
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }
}
