/*
 * Feeds a list view with sync records, one row each: a type badge, a sender-to-store route, the
 * time, an order number looked up by record uid, an optional remark and a state badge. Rows are
 * reused through a ViewHolder2 kept in the view tag, which rebinds only when the record changes.
 * The state badge and the activated highlight are recomputed on every getView call.
 */
package app.flow;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkSync;

import java.util.List;
import java.util.Map;

import logging.AppLog;

import resource.ResourceHelper;

import cn.valririo.www.app.AppState;

import app.belrero.FlowOutReturnSyncer;
import app.belrero.StockFlowSyncHelper;

public class SyncListAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied; getCount and getView read it live, so callers that change it
     * must call notifyDataSetChanged.
     */
    List<SdkSync> items;
    /**
     * Maps a record uid to the order number text shown on its row; may be null, in which case no
     * number is shown.
     */
    private final Map<Long, String> names;
    /**
     * Starts at 0, so the first row is drawn activated until setSelected picks another position.
     */
    private int selectedPosition;

    public SyncListAdapter(List<SdkSync> items, Map<Long, String> names) {
        this.items = items;
        this.names = names;
    }
    /**
     * Redraws the list only when the position actually changes; repeating the current position
     * does nothing.
     */
    public void setSelected(int position) {
        if (selectedPosition != position) {
            selectedPosition = position;
            notifyDataSetChanged();
        }
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_flow_sync, null);
        }
        ViewHolder2 vhv =  (ViewHolder2)convertView.getTag();
        if (vhv == null) {
            vhv = new ViewHolder2(convertView);
        }

        SdkSync sync = items.get(position);
        // Skips rebinding when the recycled row already shows an equal record, as judged by
        // SdkSync.equals; the state badge and highlight below are set outside this check, so they
        // refresh even when bind is skipped.
        if (vhv.sync == null || !vhv.sync.equals(sync)) {
            vhv.bind(sync);
            convertView.setTag(vhv);
        }

        // Sent records show the confirmed label for confirmed 1, the rejected label for 2 and no
        // badge otherwise; unsent records always show the blue new-in badge.
        int hasSent = sync.getHasSent();
        if (hasSent == 1) {
            if (sync.getConfirmed() == 1) {
                vhv.stateView.setText(R.string.state_has_confirm);
                vhv.stateView.setBackgroundResource(R.drawable.gray04_rect_2dp_bg);
            } else if (sync.getConfirmed() == 2) {
                vhv.stateView.setText(R.string.state_rejected);
                vhv.stateView.setBackgroundResource(R.drawable.gray04_rect_2dp_bg);
            } else {
                vhv.stateView.setText("");
                // Clearing the background matters because a recycled row may still carry a badge
                // drawable from another record.
                vhv.stateView.setBackgroundResource(0);
            }
        } else {
            vhv.stateView.setText(R.string.state_new_in);
            vhv.stateView.setBackgroundResource(R.drawable.main_blue_bg);
        }

        convertView.setActivated(selectedPosition == position);
        return convertView;
    }

    class ViewHolder2 {
        TextView typeView;
        TextView datetimeView;
        TextView remarkView;
        TextView stateView;
        TextView storeView;
        TextView ordernumView;
        SdkSync sync;

        ViewHolder2(View convertView) {
            typeView = (TextView) convertView.findViewById(R.id.type_tv);
            datetimeView = (TextView) convertView.findViewById(R.id.datetime_tv);
            remarkView = (TextView) convertView.findViewById(R.id.remark_tv);
            stateView = (TextView) convertView.findViewById(R.id.state_tv);
            storeView = (TextView) convertView.findViewById(R.id.store_tv);
            ordernumView = (TextView) convertView.findViewById(R.id.ordernum_tv);
        }
        void bind(SdkSync sync) {
            this.sync = sync;
            datetimeView.setText(sync.getDatetime());
            // Sender name is the sending user's company, replaced by the our-store label when the
            // sender is the current AppState.sdkUser.
            String senderName = sync.getFromSdkUser().getCompany();
            AppLog.info("fromSdkUser = " + JsonUtil.getGson().toJson(sync.getFromSdkUser()));

            if (sync.getFromSdkUser().equals(AppState.sdkUser)) {
                senderName = ResourceHelper.getString(R.string.our_store);
            }
            String num = names == null ? null : names.get(sync.getUid());
            ordernumView.setText(TextUtils.isEmpty(num) ? "" : num);
            String storeStr = senderName;
            int syncType = sync.getSyncTypeNumber();
            // Return-notification and stock records return early, so they get no route arrow, no
            // flow type badge and always a hidden remark.
            if (FlowOutReturnSyncer.isFlowOutReturn(sync)) {
                typeView.setText(ResourceHelper.getString(R.string.flow_out_return_notify_type));
                typeView.setBackgroundResource(R.drawable.red_bg_radius2);
                storeView.setText(ResourceHelper.getString(R.string.flow_out_return_notify_from, senderName));
                remarkView.setVisibility(View.GONE);
                return;
            } else if (StockFlowSyncHelper.isStockSync(sync)) {
                // A stock-out sync gets the refused label with a red badge; any other stock sync
                // gets the plain notify label with the transfer background.
                typeView.setText(ResourceHelper.getString(StockFlowSyncHelper.isStockOutSync(sync)
                    ? R.string.stock_flow_out_notify_refused_type : R.string.stock_flow_out_notify_type));
                typeView.setBackgroundResource(StockFlowSyncHelper.isStockOutSync(sync)
                        ? R.drawable.red_bg_radius2 : R.drawable.flow_transfer_bg);
                storeView.setText(ResourceHelper.getString(R.string.flow_out_return_notify_from, storeStr));
                remarkView.setVisibility(View.GONE);
                return;
            }
            // Types 12 and 35 show the route as sender to our store, with an empty sender falling
            // back to our store; all others show our store to sender. With sender X, type 12 gives
            // "X → our store" and type 16 gives "our store → X".
            if (syncType == 12 || syncType == 35) {
                storeStr = TextUtils.isEmpty(storeStr) ? ResourceHelper.getString(R.string.our_store) : storeStr;
                storeView.setText(storeStr + " \u2192 " + ResourceHelper.getString(R.string.our_store));
            } else {
                storeView.setText(ResourceHelper.getString(R.string.our_store) + " \u2192 " + storeStr);
            }

            // Badge checks run in order: a record sent to its own user is a flow-in receipt, then
            // types 12 and 35 are flow-in, 16 is transfer, and anything else is flow-out.
            if (sync.getFromSdkUser().equals(sync.getToSdkUser())) {
                typeView.setText(ResourceHelper.getString(R.string.flow_in_receipt));
                typeView.setBackgroundResource(R.drawable.flow_in_bg);
            } else if (syncType == 12 || syncType == 35) {
                typeView.setText(ResourceHelper.getString(R.string.flow_in_receipt));
                typeView.setBackgroundResource(R.drawable.flow_in_bg);
            } else if (syncType == 16) {
                typeView.setText(ResourceHelper.getString(R.string.transfer_receipt));
                typeView.setBackgroundResource(R.drawable.flow_transfer_bg);
            } else {
                typeView.setText(ResourceHelper.getString(R.string.flow_out_receipt));
                typeView.setBackgroundResource(R.drawable.flow_out_bg);
            }

            String remarks = sync.getRemarks();
            // Remarks are hidden when empty and otherwise shown with the remark label prefix;
            // visibility is set both ways because a recycled row may still be hidden from an
            // earlier record.
            if (StringUtil.isEmpty(remarks)) {
                remarkView.setVisibility(View.GONE);
            } else {
                remarkView.setText(ResourceHelper.getString(R.string.remark) + ": " + remarks);
                remarkView.setVisibility(View.VISIBLE);
            }

        }
    }
}
