/*
 * Holds a title row of the order detail list; bindTitle ignores its item and changes no view, so
 * the row shows only what its layout defines.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.ButterKnife;

import model.ChildItem;

import cn.valririo.www.valririo_pos_android_new.view.expandablerecyclerview.ChildViewHolder;

public class OrderDetailTitleViewHolder extends ChildViewHolder {

    public OrderDetailTitleViewHolder(@NonNull View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    public void bindTitle(@Nullable ChildItem item) {
    }
}
