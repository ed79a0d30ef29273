/*
 * Handles the server reply to a meal-completion request for one order number. On success it marks
 * the holder flag, the in-memory order and the local database as meal complete (status 1), then
 * refreshes the button and shows a toast. On failure it shows the server's error text.
 */
package cn.valririo.www.valririo_pos_android_new.activity.web_order.adapter;

import cn.valririo.www.app.ManagerApp;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.StringUtil;

import resource.ResourceHelper;

import callback.ApiCallback;

import app.db.TakeoutOrderDao;

class FoodDeliveryCallback implements ApiCallback {
    final OrderViewHolder orderViewHolder;
    final String orderNo;

    FoodDeliveryCallback(OrderViewHolder orderViewHolder, String orderNo) {
        this.orderViewHolder = orderViewHolder;
        this.orderNo = orderNo;
    }

    @Override
    public void success(ApiRespondData apiRespondData) {
        // The holder is reused across rows, so a reply for an order it no longer shows is dropped.
        // Otherwise it would change another order's button.
        if (!orderViewHolder.isSameOrder(orderNo)) {
            return;
        }
        if (apiRespondData.isSuccess()) {
            orderViewHolder.mealCompleted = Boolean.TRUE;
            orderViewHolder.order.setMealCompleteStatus(1);
            TakeoutOrderDao.getInstance().updateMealCompleteStatus(orderNo, 1);
            orderViewHolder.refreshDeliveryButton();
            ManagerApp.getInstance().showToast(ResourceHelper.getString(R.string.str_takeout_food_delivery_success));
            return;
        }
        // An unsuccessful reply whose error text is empty ends with no feedback.
        String errorMessage = apiRespondData.getAllErrorMessage();
        if (StringUtil.isNotEmpty(errorMessage)) {
            ManagerApp.getInstance().showToast(errorMessage);
        }
    }

    @Override
    public void error(ApiRespondData apiRespondData) {
        if (!orderViewHolder.isSameOrder(orderNo)) {
            return;
        }
        String errorMessage = apiRespondData.getAllErrorMessage();
        if (StringUtil.isNotEmpty(errorMessage)) {
            ManagerApp.getInstance().showToast(errorMessage);
        }
    }
}
