/*
 * Turns the loaded cancel reasons into a titled text picker and shows it over the fragment of the
 * holder reached through the callback. Picking a line packs that reason's id and text into an
 * Intent and passes it to a CancelReasonListener built around this poster.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import cn.valririo.www.valririo_pos_android_new.activity.setting.PopTextSelector;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.vo.DeliverOrderCancelReason;

/** On the main thread, once the platform's cancel reasons have loaded: lists them; the picked one goes to CancelReasonListener. */
class CancelReasonPoster implements Runnable {
    final CancelDeliverCallback callback;
    final ArrayList<DeliverOrderCancelReason> reasons;

    CancelReasonPoster(CancelDeliverCallback callback, ArrayList<DeliverOrderCancelReason> reasons) {
        this.callback = callback;
        this.reasons = reasons;
    }

    @Override
    public void run() {
        // The texts keep the reasons' order, so a picker position is also an index into reasons;
        // an empty list gives an empty picker.
        String[] items = new String[reasons.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = reasons.get(i).getReason();
        }
        // Built once, before the picker, so every selection goes through the same listener.
        final CancelReasonListener listener = new CancelReasonListener(this);
        PopTextSelector selector = PopTextSelector.Companion.newInstance(-1, items);
        selector.setTitleRes(R.string.cancel_deliver_reason);
        selector.setOnSelectListener(new PopTextSelector.OnSelectListener() {
            @Override
            public void onSelect(int position, @NonNull String selectedItem) {
                Intent data = new Intent();
                // Picking the third text gives position 2, so reasons.get(2) supplies the id that
                // travels with that text.
                data.putExtra("reason_id", reasons.get(position).getReasonId());
                data.putExtra("reason", selectedItem);
                listener.onResult(data);
            }
        });
        // Needs callback.holder.fragment to be set when this runs.
        selector.show(callback.holder.fragment);
    }
}
