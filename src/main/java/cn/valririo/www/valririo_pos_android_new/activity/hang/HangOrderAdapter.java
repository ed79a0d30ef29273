/*
 * Feeds an expandable list in which each group is a HangReceipt and each child is one of that
 * receipt's products. getGroupView and getChildView reuse a recycled row, keep a holder in the
 * view's tag and rebind it on every call. The group row shows part of the receipt timestamp, a
 * label that differs for position 0, the summed item count and an optional remark. The product row
 * shows a numbered line with badges, prices and attribute or remark chips, and a kitchen badge
 * when the feature switch is on. Highlighting comes from the list passed to setSelectedItems.
 */
package cn.valririo.www.valririo_pos_android_new.activity.hang;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import cn.leapad.valririo.checkout.vo.DiscountType;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.util.CollectionUtil;
import cn.valririo.www.util.FeatureSwitch;
import cn.valririo.www.util.NumberUtil2;
import cn.valririo.www.util.StringUtil;
import cn.valririo.www.util.TextUtil;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.List;

import logging.AppLog;
import resource.ResourceHelper;

public class HangOrderAdapter extends BaseExpandableListAdapter {
    /**
     * Pixel size of 2dp, computed once when the class is initialized.
     */
    public static final int DEFAULT_SCALE = ResourceHelper.dpToPx(2);

    /**
     * The caller's list is stored as given and indexed directly by group position, so changes to
     * it must be followed by notifyDataSetChanged to keep counts and views in step.
     */
    private List<HangReceipt> receipts;
    /**
     * May be null; null means no child row is drawn activated.
     */
    private List<HangGetFragment.SelectedItem> selectedItems;
    /**
     * -1 means nothing is selected; both positions are set and cleared together by
     * toggleSelection.
     */
    private int selectedGroupPosition = -1;
    private int selectedChildPosition = -1;

    public HangOrderAdapter(List<HangReceipt> receipts) {
        this.receipts = receipts;
    }

    /**
     * Three visibility outcomes: GONE when the kitchen-state switch is off, so the badge takes no
     * space; INVISIBLE for one fixed uid, so the column keeps its width; otherwise VISIBLE with a
     * badge chosen by product type and flag.
     */
    private void bindProductState(Product product, ProductViewHolder holder) {
        if (!FeatureSwitch.isKitchenStateEnabled()) {
            holder.stateTv.setVisibility(View.GONE);
        } else {
            if (product.getSdkProduct().getUid() == 999912388869479999L) {
                holder.stateTv.setVisibility(View.INVISIBLE);
            } else {
                // Time products get an empty, disabled, non-activated badge instead of a
                // flag-based one.
                if (product.getSdkProduct().isTimeProduct()) {
                    holder.stateTv.setText("");
                    holder.stateTv.setEnabled(false);
                    holder.stateTv.setActivated(false);
                } else {
                    Integer state = product.getFlag();
                    // A null flag and any value other than 1 or 2 both show the waiting style;
                    // getChildView replaces null with 0 before calling here, so such rows reach
                    // the final branch.
                    if (state == null) {
                        holder.stateTv.setText(R.string.kitchenNotServing);
                        holder.stateTv.setTextColor(ResourceHelper.getColor(R.color.hang_waiting));
                        holder.stateTv.setBackgroundResource(R.drawable.hang_product_state_wait);
                    } else if (state == 1) {
                        holder.stateTv.setText(R.string.kitchenServed);
                        holder.stateTv.setTextColor(ResourceHelper.getColor(R.color.hang_on_table));
                        holder.stateTv.setBackgroundResource(R.drawable.hang_product_state_on_table);
                    } else if (state == 2) {
                        holder.stateTv.setText(R.string.kitchenQuick);
                        holder.stateTv.setTextColor(ResourceHelper.getColor(R.color.hang_quickly));
                        holder.stateTv.setBackgroundResource(R.drawable.hang_product_state_quickly);
                    } else {
                        holder.stateTv.setText(R.string.kitchenNotServing);
                        holder.stateTv.setTextColor(ResourceHelper.getColor(R.color.hang_waiting));
                        holder.stateTv.setBackgroundResource(R.drawable.hang_product_state_wait);
                    }
                }
                holder.stateTv.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Stores the reference and redraws. getChildView matches each row by building a new
     * SelectedItem and calling contains, so a match depends on SelectedItem's equals.
     */
    public void setSelectedItems(List<HangGetFragment.SelectedItem> selectedItems) {
        this.selectedItems = selectedItems;
        notifyDataSetChanged();
    }

    /**
     * Either position at -1 clears the selection. Calling again with the current pair also clears
     * it, so the same row toggles off. Any other pair replaces it. Example: (0,2) selects, (0,2)
     * again clears, then (1,0) selects that row.
     */
    public void toggleSelection(int groupPosition, int childPosition) {
        AppLog.i("showDelProduct.groupPos = " + groupPosition + ", childPos = " + childPosition);
        if (groupPosition == -1 || childPosition == -1) {
            selectedGroupPosition = -1;
            selectedChildPosition = -1;
        } else if (groupPosition != selectedGroupPosition || childPosition != selectedChildPosition) {
            selectedGroupPosition = groupPosition;
            selectedChildPosition = childPosition;
        } else {
            selectedGroupPosition = -1;
            selectedChildPosition = -1;
        }
        notifyDataSetChanged();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            // Inflated without a parent; the list attaches the returned view itself.
            convertView = View.inflate(context, R.layout.adapter_hang_order_product, null);
        }
        Product product = receipts.get(groupPosition).getProducts().get(childPosition);
        // Writes 0 back into the model's product, so a null flag is replaced for good, not just
        // for display.
        if (product.getFlag() == null) {
            product.setFlag(0);
        }
        AppLog.i("getChildView product = " + product.getSdkProduct().getName() + ", flag = " + product.getFlag());
        // The holder is found through the tag, so findViewById runs only once per inflated row.
        ProductViewHolder holder = (ProductViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new ProductViewHolder(convertView);
        }
        // Bound on every call: an equal product may have another quantity, amount or row number.
        holder.bindProduct(product, receipts.get(groupPosition).getDatetime(), childPosition);
        convertView.setTag(holder);
        bindProductState(product, holder);
        HangGetFragment.SelectedItem selectedItem = new HangGetFragment.SelectedItem(groupPosition, childPosition);

        // The activated state is set on both branches, so a recycled view never keeps the
        // highlight of the row it showed before.
        if (selectedItems != null && selectedItems.contains(selectedItem)) {
            convertView.setActivated(true);
        } else {
            convertView.setActivated(false);
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Logged on every call, which the list may make many times per layout pass.
        AppLog.i("groupPosition = " + groupPosition + ", getChildrenCount = "
                + receipts.get(groupPosition).getProducts().size());
        return receipts.get(groupPosition).getProducts().size();
    }

    @Override
    public int getGroupCount() {
        AppLog.i("getGroupCount = " + receipts.size());
        return receipts.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_hang_order_title, null);
        }
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new GroupViewHolder(convertView);
        }
        // Bound on every call, since the receipt at a position can change its products or remark.
        holder.bindPosition(groupPosition);
        convertView.setTag(holder);
        // Disabled, so the group header is not drawn in a pressed or focused state.
        convertView.setEnabled(false);
        return convertView;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    /**
     * Ids are plain positions; hasStableIds returns false, so the list does not keep them across
     * data changes.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        TextView infoTv;
        TextView remarkTv;

        GroupViewHolder(View view) {
            infoTv = view.findViewById(R.id.info_tv);
            remarkTv = view.findViewById(R.id.remark_tv);
        }

        /**
         * Position 0 gets a different label from later receipts. The count adds each product's
         * qty, except products with a time attribute, which add getHangItemTimeQty for the
         * receipt's datetime. Example: quantities 1 and 2.5 give 3.5, passed to formatQty.
         */
        void bindPosition(int position) {
            HangReceipt receipt = receipts.get(position);
            String stateStr = ResourceHelper.getString(R.string.hang_list_add);
            if (position == 0) {
                stateStr = ResourceHelper.getString(R.string.hang_list_commit);
            }
            BigDecimal productQty = BigDecimal.ZERO;
            for (Product product : receipt.getProducts()) {
                if (product.getSdkProduct().getTimeAttribute() == null) {
                    productQty = productQty.add(product.getQty());
                } else {
                    productQty = productQty.add(product.getHangItemTimeQty(receipt.getDatetime()));
                }
            }
            // Takes characters at indexes 5 through 15 of the datetime, so the string must be at
            // least 16 characters long, or substring throws.
            String info = receipt.getDatetime().substring(5, 16) + stateStr
                    + NumberUtil2.formatQty(productQty) + ResourceHelper.getString(R.string.cnt_jian);
            String remark = receipt.getRemark();
            infoTv.setText(info);
            // A blank remark hides the view with GONE, so recycled headers do not show an old
            // remark.
            if (!StringUtil.isEmpty(remark)) {
                remarkTv.setText(ResourceHelper.getString(R.string.remark) + ": " + remark);
                remarkTv.setVisibility(View.VISIBLE);
            } else {
                remarkTv.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Child views are looked up once in the constructor and reused on each bind.
     */
    private class ProductViewHolder {
        View itemView;
        TextView discountTv;
        TextView numTv;
        TextView nameTv;
        TextView qtyTv;
        TextView priceTv;
        TextView subtotalTv;
        AppCompatTextView stateTv;
        PredicateLayout tagLayout;

        ProductViewHolder(View view) {
            itemView = view;
            discountTv = view.findViewById(R.id.discount_tv);
            numTv = view.findViewById(R.id.num_tv);
            nameTv = view.findViewById(R.id.name_tv);
            qtyTv = view.findViewById(R.id.qty_tv);
            priceTv = view.findViewById(R.id.price_tv);
            subtotalTv = view.findViewById(R.id.subtotal_tv);
            stateTv = view.findViewById(R.id.state_tv);
            tagLayout = view.findViewById(R.id.tag_pl);
        }

        /**
         * A nonzero gift parent uid marks a gift and shows the free label. Otherwise the promotion
         * badge is hidden when the discount list is empty or holds only NONE; [NONE] hides it,
         * [NONE, another type] shows it. The list must not be null.
         */
        void bindProduct(Product product, String hangTime, int pos) {
            // 是否赠品
            if (product.getGiftParentProductUid() != 0) {// 赠品
                discountTv.setText(R.string.product_print_free);
                discountTv.setVisibility(View.VISIBLE);
            } else {
                List<DiscountType> discountTyps = product.getDiscountTypes();

                if (discountTyps.isEmpty()
                        || (discountTyps.size() == 1 && discountTyps.contains(DiscountType.NONE))) {
                    discountTv.setVisibility(View.GONE);
                } else {
                    discountTv.setText(R.string.for_sale);
                    discountTv.setVisibility(View.VISIBLE);
                }
            }

            SdkProduct sdkProduct = product.getSdkProduct();
            String pGroupTags = sdkProduct.getAttribute6();
            // The attribute6 text, when not empty, is joined with a hyphen, for example "Tea" and
            // "Large" give "Tea-Large", and the whole string is then sanitized.
            StringBuilder productDesc = new StringBuilder(sdkProduct.getName());
            if (!TextUtils.isEmpty(pGroupTags)) {
                productDesc.append("-");
                productDesc.append(pGroupTags);
            }
            productDesc = new StringBuilder(TextUtil.sanitize(productDesc.toString()));
            // Row numbers are one-based: child 0 shows 1.
            numTv.setText(NumberUtil2.formatInt(pos + 1));
            nameTv.setText(productDesc.toString());
            // Time products show the elapsed-time text from getHangItemPassTime for the receipt's
            // datetime instead of a quantity.
            if (sdkProduct.isTimeProduct()) {
                qtyTv.setText(product.getHangItemPassTime(hangTime));
            } else {
                qtyTv.setText(NumberUtil2.formatQty(product.getQty()));
            }
            BigDecimal price = sdkProduct.getSellPrice();
            // For time products the shown price is the time attribute's at-least amount, so that
            // attribute must be non-null here.
            if (product.getSdkProduct().isTimeProduct()) {
                price = product.getSdkProduct().getTimeAttribute().getAtLeastAmount();
            }
            priceTv.setText(NumberUtil2.formatAmount(price));
            subtotalTv.setText(NumberUtil2.formatAmount(product.getAmount()));

            // Cleared first because a recycled row still holds the previous product's chips;
            // without this they would pile up.
            tagLayout.removeAllViews();
            String remark = product.getRemarks();
            List<SdkProductAttribute> tags = product.getTags();
            if (!StringUtil.isEmpty(remark) || CollectionUtil.isNotEmpty(tags)) {
                if (CollectionUtil.isNotEmpty(tags)) {
                    int size = product.getTags().size();
                    for (int i = 0; i < size; i++) {
                        SdkProductAttribute sdkProductAttribute = tags.get(i);
                        // The attribute value must be a numeric string, or the BigDecimal
                        // constructor throws. Positive values get "(+amount)", negative values get
                        // the amount in parentheses and zero gets no suffix.
                        BigDecimal bd = new BigDecimal(sdkProductAttribute.getAttributeValue());
                        String value = "";
                        if (bd.signum() == 1) {
                            value = "(+" + NumberUtil2.formatAmount(bd) + ")";
                        } else if (bd.signum() == -1) {
                            value = "(" + NumberUtil2.formatAmount(bd) + ")";
                        }

                        //是否有选择份数
                        if (sdkProductAttribute.getSelectedQty() > 1) {
                            value = "X" + sdkProductAttribute.getSelectedQty();
                        }

                        // A new chip view is inflated for each tag on every bind.
                        View phraseTv = View.inflate(itemView.getContext(), R.layout.remark_phrase_tv, null);
                        TextView phraseTextTv = phraseTv.findViewById(R.id.tag_tv);
                        phraseTextTv.setText(TextUtil.sanitize(sdkProductAttribute.getAttributeName()) + value);
                        tagLayout.addView(phraseTv);
                    }
                }
                // The remark chip is added after all tag chips, so it always comes last.
                if (StringUtil.isNotNullOrEmpty(remark)) {
                    View phraseTv = View.inflate(itemView.getContext(), R.layout.remark_phrase_tv, null);
                    TextView phraseTextTv = phraseTv.findViewById(R.id.tag_tv);
                    phraseTextTv.setText(ResourceHelper.getString(R.string.remark) + ": " + remark);
                    tagLayout.addView(phraseTv);
                }
                // The container is shown when there is a remark, tags or both; otherwise GONE
                // removes its space.
                tagLayout.setVisibility(View.VISIBLE);
            } else {
                tagLayout.setVisibility(View.GONE);
            }
        }
    }
}
