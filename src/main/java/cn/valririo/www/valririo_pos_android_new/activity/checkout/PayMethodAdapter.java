/*
 * Shows the offered payment methods as RecyclerView rows and tracks the chosen ones in
 * selectedItems. Each entry there is a PaymentItem holding a method and the adapter position it
 * was drawn at. A tap runs through onPayMethodClick: PayMethodListener.onItemClick may veto it,
 * then the selection is either replaced (single mode) or extended or swapped (combine mode), and
 * canSelect is called. onBindViewHolder derives each row's selected and enabled look from
 * selectedItems, combinePay, filterEnabled, allEnabled, the preselect flags and the shared
 * AppState.sellingManager. Most setters change state without refreshing rows, so callers must
 * notify or rebind afterwards. Decoration adds horizontal spacing between rows.
 */
package cn.valririo.www.valririo_pos_android_new.activity.checkout;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.DecimalUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import checkout2.PaymentItem;

import cn.valririo.www.app.AppState;
import config.CurrencyConfig;

import coupon.CouponState;

import cn.valririo.www.util.DeviceConfig;

import logging.AppLog;

import app.checkout.SellingManager;

import resource.ResourceHelper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PayMethodAdapter extends RecyclerView.Adapter<PayMethodAdapter.ViewHolder> {

    private List<SdkCustomerPayMethod> payMethods;
    /**
     * Indices in payMethods of the methods whose isOnlinePay is true, computed once in the
     * constructor.
     */
    private List<Integer> onlinePayPositions;
    /**
     * The showPosition of each item is used to refresh the row it was drawn on once the item is
     * removed or reassigned; setSelectedItems replaces this list object outright.
     */
    private List<PaymentItem> selectedItems = new ArrayList<>(4);
    private PayMethodListener clickListener;
    private boolean combinePay;
    private CombinePayListener combinePayListener;
    /**
     * When true, the row with code 48 is drawn selected even though it is not in selectedItems.
     */
    boolean cashPreselected = false;
    private boolean specialSelected = false;
    /**
     * Kept non-negative by setBadgeCount; it is only drawn on the row with code 48, and values
     * above 99 show as "99+".
     */
    private int badgeCount = 0;              // 角标数量
    /**
     * Enabled state given to rows that no mode-specific rule disables; setAllEnabled rebinds every
     * row when it changes.
     */
    private boolean allEnabled = true;

    /**
     * Handles a row tap. Every path that changes the selection refreshes both the old and the new
     * rows via notifyItemChanged, so onBindViewHolder can redraw them from selectedItems.
     */
    public void onPayMethodClick(int position) {
        SdkCustomerPayMethod payMethod = payMethods.get(position);

        // In combine mode the MeiTuan maidan method is ignored entirely, before the listener is
        // even asked.
        if (combinePay && payMethod.isMeiTuanMaiDanPayMethod()) {
            return;
        }

        // A false return from the listener leaves selection and rows untouched and skips
        // canSelect.
        if (!clickListener.onItemClick(position)) {
            return;
        }

        AppLog.i("combinePay = " + combinePay);
        AppLog.i("position = " + position);

        PaymentItem item = null;
        if (combinePay) {
            // 判断是否选中了当前 position，并作 item 引用保存。
            int selectedSize = selectedItems.size();

            // Tapping an already selected method deselects it only when at least two are selected;
            // with a single selection the equals check below returns instead, so combine mode
            // never empties the selection by a tap.
            if (selectedSize > 1) {
                int selectedIndex = indexOfMethod(payMethod);

                if (selectedIndex > -1) {
                    PaymentItem paymentItem = selectedItems.remove(selectedIndex);
                    notifyItemChanged(paymentItem.getShowPosition());

                    selectedItems.remove(paymentItem);
                    clickListener.canSelect(position);
                    return;
                }
            }

            // With two selected, one is swapped rather than a third added; e.g. [online A, B] plus
            // tap on C: findDeleteIndex returns 0, A's row is refreshed, and the same PaymentItem
            // object is reassigned to C and appended, giving [B, C].
            if (selectedSize == 2) {
                AppLog.i("code = " + payMethod.getCode());
                // 删除一个已选项，再添加本次
                int deleteIndex = findDeleteIndex();

                PaymentItem paymentItem = selectedItems.remove(deleteIndex);
                notifyItemChanged(paymentItem.getShowPosition());

                paymentItem.setPayMethod(payMethod);
                paymentItem.setShowPosition(position);
                selectedItems.add(paymentItem);
                notifyItemChanged(position);
            } else if (selectedSize > 0) {
                SdkCustomerPayMethod payMethodSelected = selectedItems.get(0).getPayMethod();

                if (payMethodSelected.equals(payMethod)) {
                    return;
                }

                // 原来选中的是在线支付，则删除原有，添加本次
                if (payMethodSelected.isOnlinePay()
                        && payMethod.isOnlinePay()
                        && !payMethodSelected.isRuiyanPay()
                        && !payMethod.isRuiyanPay()) {
                    item = selectedItems.remove(0);
                    notifyItemChanged(item.getShowPosition());
                }

                // A placeholder selection equal to SdkCustomerPayMethod.NULL() is dropped without
                // a row refresh, and its item is reused.
                if (payMethodSelected.equals(SdkCustomerPayMethod.NULL())) {
                    item = selectedItems.remove(0);
                }

                // Reuses a removed item if one was taken out above, otherwise creates one with a
                // zero amount.
                item = createOrReuseItem(position, payMethod, item);

                selectedItems.add(item);
                notifyItemChanged(position);
            } else {
                item = createOrReuseItem(position, payMethod, item);

                selectedItems.add(item);
                notifyItemChanged(position);
            }
        } else {
            // Single mode: the first selected item is replaced by the tapped method and its object
            // reused.
            if (selectedItems.size() > 0) {
                item = selectedItems.remove(0);
                if (item != null) {
                    notifyItemChanged(item.getShowPosition());
                }
            }

            item = createOrReuseItem(position, payMethod, item);

            selectedItems.add(item);
            notifyItemChanged(position);

            // Tells the combine listener whether the tapped method may join a combined payment;
            // which one is called decides whether combine mode is turned off or offered.
            if (payMethod.notSupportCombinePay() || payMethod.isMeiTuanMaiDanPayMethod()) {
                // 点击了不可组合的支付方式
                if (combinePayListener != null) {
                    combinePayListener.onCombinePayChanged(false);
                }
            } else {
                // 点击了可组合的支付方式
                if (combinePayListener != null) {
                    combinePayListener.onCombinePayRequested();
                }
            }
        }

        // The boolean returned by canSelect is not used here.
        clickListener.canSelect(position);
    }

    /**
     * Keeps the given list reference, so rows reflect later changes to it only after a notify
     * call.
     */
    public PayMethodAdapter(List<SdkCustomerPayMethod> payMethods, PayMethodListener clickListener) {
        this.payMethods = payMethods;
        onlinePayPositions = new ArrayList<>(4);

        this.clickListener = clickListener;

        for (int i = 0; i < payMethods.size(); i++) {
            SdkCustomerPayMethod method = payMethods.get(i);
            if (method.isOnlinePay()) {
                onlinePayPositions.add(i);
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_pay_method, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        SdkCustomerPayMethod payMethod = payMethods.get(position);
        holder.nameView.setText(payMethod.getDisplayName());

        // 角标
        if (holder.badgeView != null) {
            // The badge view may be absent from the layout, hence the null check above.
            if (payMethod.getCode() == 48 && badgeCount > 0) {
                holder.badgeView.setVisibility(View.VISIBLE);
                holder.badgeView.setText(badgeCount > 99 ? "99+" : String.valueOf(badgeCount));
            } else {
                holder.badgeView.setVisibility(View.GONE);
            }
        }

        // The promotion line shows the surcharge rule name first; only without a rule does the row
        // with code -701 show the customer's balance, and only when balance display is on and a
        // customer is attached.
        if (payMethod.getSurchargePromotionRule() != null) {
            holder.promotionView.setVisibility(View.VISIBLE);
            holder.promotionView.setText(payMethod.getSurchargePromotionRule().getName());
        } else if (AppState.sellingManager.showCustomerBalance
                && payMethod.getCode() == -701
                && AppState.sellingManager.state.customer != null) {
            holder.promotionView.setVisibility(View.VISIBLE);
            String text = CurrencyConfig.symbol + DecimalUtils.formatMoney(AppState.sellingManager.state.customer.getMoney());
            holder.promotionView.setText(text);
        } else {
            holder.promotionView.setVisibility(View.GONE);
        }

        // The listener captures the position at bind time, so the row must be rebound after the
        // list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPayMethodClick(position);
            }
        });

        // Selected state is decided in priority order: a real selection, then the cash preselect
        // flag, then the special flag for code -1296.
        if (indexOfMethod(payMethod) > -1) {
            holder.paymentLayout.setSelected(true);
        } else if (cashPreselected && payMethod.getCode() == 48) {
            holder.paymentLayout.setSelected(true);
        } else if (specialSelected && payMethod.getCode() == -1296) {
            holder.paymentLayout.setSelected(true);
        } else {
            holder.paymentLayout.setSelected(false);
        }

        AppLog.i("combinePay allEnabled = " + allEnabled);

        // 可选支付方式
        if (combinePay) {
            // In combine mode, rows that cannot be combined are always disabled: no-combine
            // methods, MeiTuan, a Sunmi conflict with the current selection, codes -600 and
            // -999999998, surcharge rules and debt pay. The other rows follow allEnabled.
            if (payMethod.notSupportCombinePay()
                    || payMethod.isMeiTuanMaiDanPayMethod()
                    || hasConflictingSunmi(payMethod)
                    || payMethod.getCode() == -600
                    || payMethod.getCode() == -999999998
                    || payMethod.getSurchargePromotionRule() != null
                    || payMethod.isDebtPay()) {
                holder.nameView.setEnabled(false);
                holder.paymentLayout.setEnabled(false);
                holder.itemView.setEnabled(false);
            } else {
                holder.paymentLayout.setEnabled(allEnabled);
                holder.itemView.setEnabled(allEnabled);
            }
        } else if (filterEnabled) {
            // 筛选模式下部分支付方式置灰
            if (payMethod.getCode() == -600
                    || payMethod.getCode() == -999999998
                    || AppState.excludedPayCodes.contains(payMethod.getCode())) {
                holder.paymentLayout.setEnabled(false);
                holder.itemView.setEnabled(false);
            } else {
                holder.paymentLayout.setEnabled(allEnabled);
                holder.itemView.setEnabled(allEnabled);
            }
        } else {
            holder.paymentLayout.setEnabled(allEnabled);
            holder.itemView.setEnabled(allEnabled);
        }

        SellingManager sellingManager = AppState.sellingManager;
        // Applied after the mode rules, so it overrides allEnabled. When surcharges are restricted
        // and the sale amount equals zero by compareTo (0.00 counts), rows with a surcharge rule
        // are disabled.
        if (sellingManager.restrictSurcharge && sellingManager.state.amount.compareTo(BigDecimal.ZERO) == 0 && payMethod.getSurchargePromotionRule() != null) {
            holder.paymentLayout.setEnabled(false);
            holder.itemView.setEnabled(false);
        }
    }

    @Override
    public int getItemCount() {
        AppLog.i("size = " + payMethods.size());
        return payMethods.size();
    }

    /**
     * Chooses which of two selected items to drop, scanning in order. The first coupon item (only
     * while CouponState.coupons is non-empty) or MeiTuan item is kept, and 1 - i points at the
     * other one. The first online item is itself dropped. With no match it returns 0. The 1 - i
     * form assumes exactly two entries. Example: [X, coupon] with coupons loaded, where X is
     * neither coupon, MeiTuan nor online, gives 0 and drops X.
     */
    private int findDeleteIndex() {
        int selectedSize = selectedItems.size();
        int deleteIndex = 0;

        for (int i = 0; i < selectedSize; i++) {
            SdkCustomerPayMethod smp = selectedItems.get(i).getPayMethod();
            if (smp.isCouponPay() && !CouponState.coupons.isEmpty()) {
                deleteIndex = 1 - i;
                break;
            }

            if (smp.isMeiTuanMaiDanPayMethod()) {
                deleteIndex = 1 - i;
                break;
            }

            if (smp.isOnlinePay()) {
                deleteIndex = i;
                break;
            }
        }
        AppLog.log("chl", "deleteIndex ::: " + deleteIndex);
        return deleteIndex;
    }

    @Override
    public void onViewAttachedToWindow(ViewHolder holder) {
        AppLog.i("onViewAttachedToWindow holder = " + holder);
        super.onViewAttachedToWindow(holder);
    }

    @Override
    public void onViewDetachedFromWindow(ViewHolder holder) {
        AppLog.i("onViewDetachedFromWindow holder = " + holder);
        super.onViewDetachedFromWindow(holder);
    }

    /**
     * badge_tv may be missing from the inflated layout, so badgeView can be null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View paymentLayout;
        TextView nameView;
        TextView promotionView;
        TextView badgeView;  // 角标

        public ViewHolder(View itemView) {
            super(itemView);
            paymentLayout = itemView.findViewById(R.id.payment_ll);
            nameView = (TextView) itemView.findViewById(R.id.name_tv);
            promotionView = (TextView) itemView.findViewById(R.id.promotion_tv);
            badgeView = (TextView) itemView.findViewById(R.id.badge_tv);
        }
    }

    /**
     * Gives every row a 10dp right gap except the last; it compares against the list size at
     * layout time.
     */
    public static class Decoration extends RecyclerView.ItemDecoration {
        private List<SdkCustomerPayMethod> payMethods;

        public Decoration(List<SdkCustomerPayMethod> payMethods) {
            this.payMethods = payMethods;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int pos = parent.getChildAdapterPosition(view);

            if (pos == payMethods.size() - 1) {
                outRect.right = 0;
            } else {
                outRect.right = ResourceHelper.dpToPx(10);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }

    /**
     * onItemClick gates a tap before any state changes; canSelect is called after the selection
     * changed.
     */
    public interface PayMethodListener {
        boolean onItemClick(int position);

        boolean canSelect(int position);
    }

    public void setAllEnabled(boolean enabled) {
        allEnabled = enabled;
        notifyItemRangeChanged(0, getItemCount());
    }

    /**
     * Leaving combine mode with several selections drops items chosen by findDeleteIndex, at most
     * two, then rebinds every row. Example: [online A, B] leaves [B].
     */
    public void setCombinePay(boolean combinePay) {
        this.combinePay = combinePay;
        if (!combinePay && selectedItems.size() > 1) {
            int deleteIndex = findDeleteIndex();
            selectedItems.remove(deleteIndex);

            if (selectedItems.size() > 1) {
                deleteIndex = findDeleteIndex();
                selectedItems.remove(deleteIndex);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 找到已选支付方式对应的索引
     *
     * @param payMethod 支付方式
     * @return 支付方式索引， -1 为没找到
     */
    private int indexOfMethod(SdkCustomerPayMethod payMethod) {
        for (int i = 0; i < selectedItems.size(); i++) {
            PaymentItem item = selectedItems.get(i);
            SdkCustomerPayMethod smp = item.getPayMethod();
            if (smp != null) {
                if (smp.equals(payMethod)) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * 检查选择这个支付方式会不会与已经选中的支付方式互斥
     *
     * @param payMethod 支付方式
     * @return true 为会与已经选中的支付方式互斥
     */
    private boolean hasConflictingSunmi(SdkCustomerPayMethod payMethod) {
        // Only checked on Sunmi devices with something already selected; the method with code 2
        // and Sunmi-pay methods exclude each other in both directions.
        if (DeviceConfig.isSunmi && CollectionUtil.isNotEmpty(selectedItems)) {
            if (payMethod.getCode() == 2) {
                for (PaymentItem item : selectedItems) {
                    SdkCustomerPayMethod smp = item.getPayMethod();
                    if (smp.isSunmiPay()) {
                        return true;
                    }
                }
            } else if (payMethod.isSunmiPay()) {
                for (PaymentItem item : selectedItems) {
                    SdkCustomerPayMethod smp = item.getPayMethod();
                    if (smp.getCode() == 2) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Reassigning an existing item keeps the same object, so nothing else in it is reset here.
     */
    private PaymentItem createOrReuseItem(int showPosition, SdkCustomerPayMethod payMethod, PaymentItem item) {
        PaymentItem ret = item;
        if (ret == null) {
            ret = new PaymentItem(payMethod, BigDecimal.ZERO, showPosition);
        } else {
            ret.setPayMethod(payMethod);
            ret.setShowPosition(showPosition);
        }
        return ret;
    }

    public void setCombinePayListener(CombinePayListener combinePayListener) {
        this.combinePayListener = combinePayListener;
    }

    /**
     * Selects a method from code without calling either listener. It does nothing if the method is
     * already selected; otherwise it replaces only the first selected item, so any further
     * selections stay.
     */
    public void selectSingle(SdkCustomerPayMethod method, int position) {
        PaymentItem item = null;

        // 首次不需要移除
        if (!selectedItems.isEmpty()) {
            // 不需要重复选择
            for (PaymentItem selectedItem : selectedItems) {
                if (selectedItem.getPayMethod().equals(method)) {
                    return;
                }
            }

            item = selectedItems.remove(0);
            if (item != null) {
                notifyItemChanged(item.getShowPosition());
            }
        }

        item = createOrReuseItem(position, method, item);

        selectedItems.add(item);
        notifyItemChanged(position);
    }

    public boolean isCashPreselected() {
        return cashPreselected;
    }

    public boolean isSpecialSelected() {
        return specialSelected;
    }

    /**
     * Neither preselect setter refreshes rows; the flag shows on the next bind.
     */
    public void setSpecialSelected(boolean specialSelected) {
        this.specialSelected = specialSelected;
    }

    public void setCashPreselected(boolean cashPreselected) {
        this.cashPreselected = cashPreselected;
    }

    /**
     * No refresh happens here, and later taps add to and remove from the caller's list object.
     */
    public void setSelectedItems(List<PaymentItem> selectedItems) {
        this.selectedItems = selectedItems;
    }

    public interface CombinePayListener {
        /**
         * 点击可组合的支付方式时触发
         */
        void onCombinePayRequested();

        /**
         * 组合支付状态发生变化
         *
         * @param combinePay 新的组合支付状态
         */
        void onCombinePayChanged(boolean combinePay);
    }

    /**
     * 角标数量
     */
    public void setBadgeCount(int count) {
        // Negative counts become 0; the badge updates only when the row with code 48 is rebound.
        this.badgeCount = Math.max(0, count);
    }

    /**
     * Read only when combinePay is false; setting it does not rebind rows.
     */
    private boolean filterEnabled = false;

    /**
     * 启用筛选模式：部分支付方式置灰
     */
    public void setFilterEnabled(boolean enabled) {
        this.filterEnabled = enabled;
    }

    /** An online (scan or QR) method is among those offered. */
    public boolean hasOnlinePay() {
        // Scans the current list each call, so it sees changes made after construction.
        for (SdkCustomerPayMethod payMethod : payMethods) {
            if (payMethod.isOnlinePay()) {
                return true;
            }
        }
        return false;
    }
}
