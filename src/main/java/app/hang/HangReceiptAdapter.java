/*
 * Fills a list of held receipts with one row each, showing a number label, the time and the total
 * amount of the receipt's whole group, and activates the selected row. Groups come from AppState.
 * When the sameId map has entries they are taken from it; otherwise they are all held receipts
 * whose markNO matches this one, ignoring case. ReceiptViewHolder.bind picks the label, and
 * setSelectedReceipt stores the receipt whose row is activated on the next getView.
 */
package app.hang;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

import config.CurrencyConfig;
import cn.valririo.www.app.AppState;
import logging.AppLog;
import resource.ResourceHelper;

public class HangReceiptAdapter extends BaseAdapter {

    /**
     * The constructor stores the caller's list itself, so getCount and getItem read its current
     * contents on every redraw.
     */
    private List<HangReceipt> receipts;

    /**
     * 选中的小票项
     */
    private HangReceipt selectedReceipt;

    public HangReceiptAdapter(List<HangReceipt> receipts) {
        this.receipts = receipts;
    }

    @Override
    public int getCount() {
        return receipts.size();
    }

    @Override
    public Object getItem(int i) {
        return receipts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_hang_order, null);
        }

        ReceiptViewHolder receiptViewHolder = (ReceiptViewHolder) convertView.getTag();
        if (receiptViewHolder == null) {
            receiptViewHolder = new ReceiptViewHolder(convertView);
        }

        HangReceipt receipt = receipts.get(position);
        if (receiptViewHolder.receipt == null || !receiptViewHolder.receipt.equals(receipt)) {
            receiptViewHolder.bind(receipt);
        }

        //同一批次的挂单
        List<HangReceipt> tempReceipts;
        // A non-empty sameId map decides the grouping. When get finds no entry for this sameId it
        // returns null, and the isNotEmpty check below turns that into a zero subtotal.
        if (CollectionUtil.isNotEmpty(AppState.sameIdHangReceipts)) {
            AppLog.i("ManagerComm.sameIdMap = " + AppState.sameIdHangReceipts);
            tempReceipts = AppState.sameIdHangReceipts.get(receipt.getSameId());
        } else {
            // Fallback grouping takes every held receipt whose markNO equals this one, ignoring
            // case. This receipt is included when it is itself in AppState.hangReceipts.
            tempReceipts = new LinkedList<>();
            for (HangReceipt hangReceipt : AppState.hangReceipts) {
                if (receipt.getMarkNO().equalsIgnoreCase(hangReceipt.getMarkNO())) {
                    tempReceipts.add(hangReceipt);
                }
            }
        }

        //该组挂单的合计金额
        BigDecimal subtotal = BigDecimal.ZERO;
        if (CollectionUtil.isNotEmpty(tempReceipts)) {
            for (HangReceipt tempReceipt : tempReceipts) {
                subtotal = subtotal.add(tempReceipt.getAmount());
            }
        }
        AppLog.i("subtotal = " + subtotal);

        receiptViewHolder.amountTv.setText(CurrencyConfig.symbol + NumberUtil2.formatAmount(subtotal));

        //设置选中效果
        if (selectedReceipt != null && selectedReceipt.equals(receipt)) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        return convertView;
    }

    class ReceiptViewHolder {
        TextView datetimeTv;
        TextView amountTv;
        TextView numberTv;

        HangReceipt receipt;

        ReceiptViewHolder(View view) {
            this.numberTv = view.findViewById(R.id.number_tv);
            this.datetimeTv = view.findViewById(R.id.datetime_tv);
            this.amountTv = view.findViewById(R.id.amount_tv);
        }

        void bind(HangReceipt receipt) {
            String markNO = receipt.getMarkNO();
            // The pick-up number shows only while the sameId map is empty. When receipts are
            // grouped by sameId, or the markNO is empty or "0", the branches below choose the
            // label instead.
            if (!StringUtil.isEmpty(markNO) && !markNO.equals("0") && CollectionUtil.isEmpty(AppState.sameIdHangReceipts)) {
                // 显示取餐号
                numberTv.setText(markNO);
            } else if (!TextUtils.isEmpty(receipt.getWebOrderNo())) {
                // 自助点餐显示自提单
                numberTv.setText("[" + ResourceHelper.getString(R.string.delivery_self) + "]");
            } else {
                // Table label example: area "Hall" with tables "1" and "2" and show name "VIP"
                // gives "Hall -- 1,2(VIP)". The area is read from the first table only.
                List<SdkRestaurantTable> sdkRestaurantTables = receipt.getSdkRestaurantTables();
                //餐桌号
                if (CollectionUtil.isNotEmpty(sdkRestaurantTables)) {

                    StringBuilder table = new StringBuilder(32);

                    // 餐桌区域号
                    table.append(sdkRestaurantTables.get(0).getRestaurantAreaName());
                    table.append(" -- ");
                    //餐桌号
                    for (SdkRestaurantTable sdkRestaurantTable : sdkRestaurantTables) {
                        table.append(sdkRestaurantTable.getName());
                        table.append(",");
                    }
                    //删除末尾的","
                    if (table.length() > 0) {
                        table.deleteCharAt(table.length() - 1);
                    }
                    //显示号
                    if (!TextUtils.isEmpty(receipt.getShowName())) {
                        table.append("(");
                        table.append(receipt.getShowName());
                        table.append(")");
                    }
                    numberTv.setText(table.toString());

                } else {
                    // With no web order and no tables, the label falls back to "0".
                    numberTv.setText("0");
                }
            }

            datetimeTv.setText(receipt.getDatetime());
            // Kept so that getView can compare it with the receipt at the current position.
            this.receipt = receipt;
        }
    }

    /**
     * The new value takes effect on the next getView, and null clears the highlight.
     */
    public void setSelectedReceipt(HangReceipt selectedReceipt) {
        this.selectedReceipt = selectedReceipt;
    }
}
