/*
 * Gives typed, final references to the order-settings screen in fragment_setting_order, whose root
 * is a ScrollView holding many option rows. Most options appear as a LinearLayout row field, a
 * CheckBox or TextView field, or both, each named after its layout id. inflate builds the tree
 * against an optional parent and hands the root to bind. bind looks up every id in one fixed
 * sequence inside a labeled block. It either passes all views positionally to the constructor or
 * throws NullPointerException naming the first id not found. No field changes after construction.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;

/** Typed handles to the views of fragment_setting_order. */
public final class FragmentSettingOrderBinding implements ViewBinding {
  /**
   * The ScrollView that bind receives and casts. getRoot returns this same object, and every other
   * field is a view found somewhere below it.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Field names are the layout ids in camel case, so kuying_payway_cb becomes kuyingPaywayCb.
   * Renaming an id means changing the field, the constructor parameter and the lookup in bind
   * together.
   */
  @NonNull
  public final CheckBox kuyingPaywayCb;

  /**
   * The Ll field is the row container and the Cb field is the checkbox, each found by its own id.
   * Both are required, so dropping either from the layout makes bind throw.
   */
  @NonNull
  public final LinearLayout useWxLl;

  @NonNull
  public final CheckBox useWxCb;

  @NonNull
  public final CheckBox cameraDianCb;

  @NonNull
  public final CheckBox whichMemberCb;

  @NonNull
  public final CheckBox extraOptionCb;

  /**
   * The dual-screen group is a row with its checkbox, then a sub-option row with its checkbox,
   * plus a further checkbox. All five are separate required ids.
   */
  @NonNull
  public final LinearLayout dualScreenLl;

  @NonNull
  public final CheckBox dualScreenOpenCb;

  @NonNull
  public final LinearLayout dualScreenSubOptionLl;

  @NonNull
  public final CheckBox dualScreenSubOptionCb;

  @NonNull
  public final CheckBox dualScreenThroughoutTheWholeCb;

  /**
   * Not the same view as dualScreenThroughoutTheWholeCb above. The two CheckBoxes differ only by
   * prefix, so crossing their ids or constructor slots would compile and bind each field to the
   * other's box.
   */
  @NonNull
  public final CheckBox throughoutTheWholeCb;

  /**
   * open_number, industry_option and open_queue each come as a LinearLayout row field followed by
   * its CheckBox field.
   */
  @NonNull
  public final LinearLayout openNumberLl;

  @NonNull
  public final CheckBox openNumberCb;

  @NonNull
  public final LinearLayout industryOptionLl;

  @NonNull
  public final CheckBox industryOptionCb;

  @NonNull
  public final LinearLayout openQueueLl;

  @NonNull
  public final CheckBox openQueueCb;

  /**
   * From printAfterPayCb to showKitchenCb, the CheckBoxes stand alone, with no LinearLayout field
   * of their own in this binding.
   */
  @NonNull
  public final CheckBox printAfterPayCb;

  @NonNull
  public final CheckBox notOpenOtherCb;

  @NonNull
  public final CheckBox whatStartCb;

  @NonNull
  public final CheckBox seatCb;

  @NonNull
  public final CheckBox mergeSameProductItemCb;

  @NonNull
  public final CheckBox showKitchenCb;

  /**
   * print_receipt is again an Ll/Cb pair; its row and box are looked up independently, in that
   * order.
   */
  @NonNull
  public final LinearLayout printReceiptLl;

  @NonNull
  public final CheckBox printReceiptCb;

  /**
   * fjInvoiceLl through optionalSettingLl are LinearLayouts with no CheckBox or TextView field
   * sharing their prefix. bind still requires each of their ids to exist.
   */
  @NonNull
  public final LinearLayout fjInvoiceLl;

  @NonNull
  public final LinearLayout twInvoiceLl;

  @NonNull
  public final LinearLayout myrInvoiceLl;

  @NonNull
  public final LinearLayout weeboPayLl;

  @NonNull
  public final LinearLayout paymentConfigLl;

  @NonNull
  public final LinearLayout optionalSettingLl;

  /**
   * From unique_barcode to pay_voice, each setting is an Ll/Tv pair: a LinearLayout row and a
   * TextView with the same prefix.
   */
  @NonNull
  public final LinearLayout uniqueBarcodeLl;

  @NonNull
  public final TextView uniqueBarcodeTv;

  @NonNull
  public final LinearLayout mixPaymentPercentageLl;

  @NonNull
  public final TextView mixPaymentPercentageTv;

  @NonNull
  public final LinearLayout scannerTypeLl;

  @NonNull
  public final TextView scannerTypeTv;

  @NonNull
  public final LinearLayout scanNoProductHandleTypeLl;

  @NonNull
  public final TextView scanNoProductHandleTypeTv;

  @NonNull
  public final LinearLayout payVoiceLl;

  @NonNull
  public final TextView payVoiceTv;

  @NonNull
  public final CheckBox sellWithoutCashCb;

  /**
   * pay_with_cash_ll and pay_with_cash_cb open the pay-with-cash group. Its label, description and
   * three further CheckBoxes follow after aggregate_pay_ll in the lookup order.
   */
  @NonNull
  public final LinearLayout payWithCashLl;

  @NonNull
  public final CheckBox payWithCashCb;

  @NonNull
  public final LinearLayout aggregatePayLl;

  @NonNull
  public final TextView payWithCashLabelTv;

  @NonNull
  public final TextView payWithCashDescTv;

  /**
   * Three CheckBoxes with near-identical names, bound to pay_with_cash_default_cb,
   * pay_with_cash_option_cb and pay_with_cash_extra_cb and passed to the constructor in that
   * order.
   */
  @NonNull
  public final CheckBox payWithCashDefaultCb;

  @NonNull
  public final CheckBox payWithCashOptionCb;

  @NonNull
  public final CheckBox payWithCashExtraCb;

  /**
   * sell_option and no_cash_option are further Ll/Cb pairs.
   */
  @NonNull
  public final LinearLayout sellOptionLl;

  @NonNull
  public final CheckBox sellOptionCb;

  @NonNull
  public final LinearLayout noCashOptionLl;

  @NonNull
  public final CheckBox noCashOptionCb;

  /**
   * qrPayCb has no row field, while its sub-option checkbox is paired with qrPaySubOptionLl.
   * qrPayHintTv and qrPayExtraCb complete the group.
   */
  @NonNull
  public final CheckBox qrPayCb;

  @NonNull
  public final LinearLayout qrPaySubOptionLl;

  @NonNull
  public final CheckBox qrPaySubOptionCb;

  @NonNull
  public final TextView qrPayHintTv;

  @NonNull
  public final CheckBox qrPayExtraCb;

  /**
   * The last id bind looks up, so the exception names it only when every other id in the layout
   * was found.
   */
  @NonNull
  public final CheckBox onlinePayUseScannerCb;

  /**
   * Stores each argument in the field of the same name and does nothing else. The parameter order
   * must match the argument order in bind, because long runs of neighbours share CheckBox,
   * LinearLayout or TextView types and a swap would compile unnoticed.
   */
  private FragmentSettingOrderBinding(@NonNull ScrollView rootView, @NonNull CheckBox kuyingPaywayCb, @NonNull LinearLayout useWxLl, @NonNull CheckBox useWxCb, @NonNull CheckBox cameraDianCb, @NonNull CheckBox whichMemberCb, @NonNull CheckBox extraOptionCb, @NonNull LinearLayout dualScreenLl, @NonNull CheckBox dualScreenOpenCb, @NonNull LinearLayout dualScreenSubOptionLl, @NonNull CheckBox dualScreenSubOptionCb, @NonNull CheckBox dualScreenThroughoutTheWholeCb, @NonNull CheckBox throughoutTheWholeCb, @NonNull LinearLayout openNumberLl, @NonNull CheckBox openNumberCb, @NonNull LinearLayout industryOptionLl, @NonNull CheckBox industryOptionCb, @NonNull LinearLayout openQueueLl, @NonNull CheckBox openQueueCb, @NonNull CheckBox printAfterPayCb, @NonNull CheckBox notOpenOtherCb, @NonNull CheckBox whatStartCb, @NonNull CheckBox seatCb, @NonNull CheckBox mergeSameProductItemCb, @NonNull CheckBox showKitchenCb, @NonNull LinearLayout printReceiptLl, @NonNull CheckBox printReceiptCb, @NonNull LinearLayout fjInvoiceLl, @NonNull LinearLayout twInvoiceLl, @NonNull LinearLayout myrInvoiceLl, @NonNull LinearLayout weeboPayLl, @NonNull LinearLayout paymentConfigLl, @NonNull LinearLayout optionalSettingLl, @NonNull LinearLayout uniqueBarcodeLl, @NonNull TextView uniqueBarcodeTv, @NonNull LinearLayout mixPaymentPercentageLl, @NonNull TextView mixPaymentPercentageTv, @NonNull LinearLayout scannerTypeLl, @NonNull TextView scannerTypeTv, @NonNull LinearLayout scanNoProductHandleTypeLl, @NonNull TextView scanNoProductHandleTypeTv, @NonNull LinearLayout payVoiceLl, @NonNull TextView payVoiceTv, @NonNull CheckBox sellWithoutCashCb, @NonNull LinearLayout payWithCashLl, @NonNull CheckBox payWithCashCb, @NonNull LinearLayout aggregatePayLl, @NonNull TextView payWithCashLabelTv, @NonNull TextView payWithCashDescTv, @NonNull CheckBox payWithCashDefaultCb, @NonNull CheckBox payWithCashOptionCb, @NonNull CheckBox payWithCashExtraCb, @NonNull LinearLayout sellOptionLl, @NonNull CheckBox sellOptionCb, @NonNull LinearLayout noCashOptionLl, @NonNull CheckBox noCashOptionCb, @NonNull CheckBox qrPayCb, @NonNull LinearLayout qrPaySubOptionLl, @NonNull CheckBox qrPaySubOptionCb, @NonNull TextView qrPayHintTv, @NonNull CheckBox qrPayExtraCb, @NonNull CheckBox onlinePayUseScannerCb) {
    this.rootView = rootView;
    this.kuyingPaywayCb = kuyingPaywayCb;
    this.useWxLl = useWxLl;
    this.useWxCb = useWxCb;
    this.cameraDianCb = cameraDianCb;
    this.whichMemberCb = whichMemberCb;
    this.extraOptionCb = extraOptionCb;
    this.dualScreenLl = dualScreenLl;
    this.dualScreenOpenCb = dualScreenOpenCb;
    this.dualScreenSubOptionLl = dualScreenSubOptionLl;
    this.dualScreenSubOptionCb = dualScreenSubOptionCb;
    this.dualScreenThroughoutTheWholeCb = dualScreenThroughoutTheWholeCb;
    this.throughoutTheWholeCb = throughoutTheWholeCb;
    this.openNumberLl = openNumberLl;
    this.openNumberCb = openNumberCb;
    this.industryOptionLl = industryOptionLl;
    this.industryOptionCb = industryOptionCb;
    this.openQueueLl = openQueueLl;
    this.openQueueCb = openQueueCb;
    this.printAfterPayCb = printAfterPayCb;
    this.notOpenOtherCb = notOpenOtherCb;
    this.whatStartCb = whatStartCb;
    this.seatCb = seatCb;
    this.mergeSameProductItemCb = mergeSameProductItemCb;
    this.showKitchenCb = showKitchenCb;
    this.printReceiptLl = printReceiptLl;
    this.printReceiptCb = printReceiptCb;
    this.fjInvoiceLl = fjInvoiceLl;
    this.twInvoiceLl = twInvoiceLl;
    this.myrInvoiceLl = myrInvoiceLl;
    this.weeboPayLl = weeboPayLl;
    this.paymentConfigLl = paymentConfigLl;
    this.optionalSettingLl = optionalSettingLl;
    this.uniqueBarcodeLl = uniqueBarcodeLl;
    this.uniqueBarcodeTv = uniqueBarcodeTv;
    this.mixPaymentPercentageLl = mixPaymentPercentageLl;
    this.mixPaymentPercentageTv = mixPaymentPercentageTv;
    this.scannerTypeLl = scannerTypeLl;
    this.scannerTypeTv = scannerTypeTv;
    this.scanNoProductHandleTypeLl = scanNoProductHandleTypeLl;
    this.scanNoProductHandleTypeTv = scanNoProductHandleTypeTv;
    this.payVoiceLl = payVoiceLl;
    this.payVoiceTv = payVoiceTv;
    this.sellWithoutCashCb = sellWithoutCashCb;
    this.payWithCashLl = payWithCashLl;
    this.payWithCashCb = payWithCashCb;
    this.aggregatePayLl = aggregatePayLl;
    this.payWithCashLabelTv = payWithCashLabelTv;
    this.payWithCashDescTv = payWithCashDescTv;
    this.payWithCashDefaultCb = payWithCashDefaultCb;
    this.payWithCashOptionCb = payWithCashOptionCb;
    this.payWithCashExtraCb = payWithCashExtraCb;
    this.sellOptionLl = sellOptionLl;
    this.sellOptionCb = sellOptionCb;
    this.noCashOptionLl = noCashOptionLl;
    this.noCashOptionCb = noCashOptionCb;
    this.qrPayCb = qrPayCb;
    this.qrPaySubOptionLl = qrPaySubOptionLl;
    this.qrPaySubOptionCb = qrPaySubOptionCb;
    this.qrPayHintTv = qrPayHintTv;
    this.qrPayExtraCb = qrPayExtraCb;
    this.onlinePayUseScannerCb = onlinePayUseScannerCb;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  /**
   * Inflates against parent so the ScrollView root gets LayoutParams built from its layout_
   * attributes. attachToRoot is false, so the inflater itself never attaches the root.
   */
  @NonNull
  public static FragmentSettingOrderBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_setting_order, parent, false);
    if (attachToParent) {
      // Attaching happens here only on request. A true attachToParent with a null parent throws
      // NullPointerException at addView.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSettingOrderBinding bind(@NonNull View rootView) {
    // id is assigned before every lookup. When the labeled block is left by break, id holds the id
    // whose view was null, and the code below can name it.
    int id;
    missingId: {
      // Lookups run in a fixed order and stop at the first null, so a layout lacking several ids
      // reports only one. After that one is restored, the next run may report another.
      id = R.id.kuying_payway_cb;
      CheckBox kuyingPaywayCb = ViewBindings.findChildViewById(rootView, id);
      if (kuyingPaywayCb == null) {
        break missingId;
      }

      id = R.id.use_wx_ll;
      LinearLayout useWxLl = ViewBindings.findChildViewById(rootView, id);
      if (useWxLl == null) {
        break missingId;
      }

      id = R.id.use_wx_cb;
      CheckBox useWxCb = ViewBindings.findChildViewById(rootView, id);
      if (useWxCb == null) {
        break missingId;
      }

      id = R.id.camera_dian_cb;
      CheckBox cameraDianCb = ViewBindings.findChildViewById(rootView, id);
      if (cameraDianCb == null) {
        break missingId;
      }

      id = R.id.which_member_cb;
      CheckBox whichMemberCb = ViewBindings.findChildViewById(rootView, id);
      if (whichMemberCb == null) {
        break missingId;
      }

      id = R.id.extra_option_cb;
      CheckBox extraOptionCb = ViewBindings.findChildViewById(rootView, id);
      if (extraOptionCb == null) {
        break missingId;
      }

      // findChildViewById searches every descendant of rootView, so dual_screen_ll is found
      // whether or not the checkboxes of its group are nested inside it in the XML.
      id = R.id.dual_screen_ll;
      LinearLayout dualScreenLl = ViewBindings.findChildViewById(rootView, id);
      if (dualScreenLl == null) {
        break missingId;
      }

      id = R.id.dual_screen_open_cb;
      CheckBox dualScreenOpenCb = ViewBindings.findChildViewById(rootView, id);
      if (dualScreenOpenCb == null) {
        break missingId;
      }

      id = R.id.dual_screen_sub_option_ll;
      LinearLayout dualScreenSubOptionLl = ViewBindings.findChildViewById(rootView, id);
      if (dualScreenSubOptionLl == null) {
        break missingId;
      }

      id = R.id.dual_screen_sub_option_cb;
      CheckBox dualScreenSubOptionCb = ViewBindings.findChildViewById(rootView, id);
      if (dualScreenSubOptionCb == null) {
        break missingId;
      }

      // Looked up before throughout_the_whole_cb, so if both are absent the message names this
      // one.
      id = R.id.dual_screen_throughout_the_whole_cb;
      CheckBox dualScreenThroughoutTheWholeCb = ViewBindings.findChildViewById(rootView, id);
      if (dualScreenThroughoutTheWholeCb == null) {
        break missingId;
      }

      id = R.id.throughout_the_whole_cb;
      CheckBox throughoutTheWholeCb = ViewBindings.findChildViewById(rootView, id);
      if (throughoutTheWholeCb == null) {
        break missingId;
      }

      id = R.id.open_number_ll;
      LinearLayout openNumberLl = ViewBindings.findChildViewById(rootView, id);
      if (openNumberLl == null) {
        break missingId;
      }

      id = R.id.open_number_cb;
      CheckBox openNumberCb = ViewBindings.findChildViewById(rootView, id);
      if (openNumberCb == null) {
        break missingId;
      }

      id = R.id.industry_option_ll;
      LinearLayout industryOptionLl = ViewBindings.findChildViewById(rootView, id);
      if (industryOptionLl == null) {
        break missingId;
      }

      id = R.id.industry_option_cb;
      CheckBox industryOptionCb = ViewBindings.findChildViewById(rootView, id);
      if (industryOptionCb == null) {
        break missingId;
      }

      id = R.id.open_queue_ll;
      LinearLayout openQueueLl = ViewBindings.findChildViewById(rootView, id);
      if (openQueueLl == null) {
        break missingId;
      }

      id = R.id.open_queue_cb;
      CheckBox openQueueCb = ViewBindings.findChildViewById(rootView, id);
      if (openQueueCb == null) {
        break missingId;
      }

      id = R.id.print_after_pay_cb;
      CheckBox printAfterPayCb = ViewBindings.findChildViewById(rootView, id);
      if (printAfterPayCb == null) {
        break missingId;
      }

      id = R.id.not_open_other_cb;
      CheckBox notOpenOtherCb = ViewBindings.findChildViewById(rootView, id);
      if (notOpenOtherCb == null) {
        break missingId;
      }

      id = R.id.what_start_cb;
      CheckBox whatStartCb = ViewBindings.findChildViewById(rootView, id);
      if (whatStartCb == null) {
        break missingId;
      }

      id = R.id.seat_cb;
      // The assignment to a CheckBox variable casts the found view. A view under seat_cb that is
      // not a CheckBox throws ClassCastException here instead of the missing-view exception.
      CheckBox seatCb = ViewBindings.findChildViewById(rootView, id);
      if (seatCb == null) {
        break missingId;
      }

      id = R.id.merge_same_product_item_cb;
      CheckBox mergeSameProductItemCb = ViewBindings.findChildViewById(rootView, id);
      if (mergeSameProductItemCb == null) {
        break missingId;
      }

      id = R.id.show_kitchen_cb;
      CheckBox showKitchenCb = ViewBindings.findChildViewById(rootView, id);
      if (showKitchenCb == null) {
        break missingId;
      }

      id = R.id.print_receipt_ll;
      LinearLayout printReceiptLl = ViewBindings.findChildViewById(rootView, id);
      if (printReceiptLl == null) {
        break missingId;
      }

      id = R.id.print_receipt_cb;
      CheckBox printReceiptCb = ViewBindings.findChildViewById(rootView, id);
      if (printReceiptCb == null) {
        break missingId;
      }

      // The LinearLayouts from fj_invoice_ll to weebo_pay_ll, then payment_config_ll and
      // optional_setting_ll, are required like every other id, though none has a paired field
      // stored with it.
      id = R.id.fj_invoice_ll;
      LinearLayout fjInvoiceLl = ViewBindings.findChildViewById(rootView, id);
      if (fjInvoiceLl == null) {
        break missingId;
      }

      id = R.id.tw_invoice_ll;
      LinearLayout twInvoiceLl = ViewBindings.findChildViewById(rootView, id);
      if (twInvoiceLl == null) {
        break missingId;
      }

      id = R.id.myr_invoice_ll;
      LinearLayout myrInvoiceLl = ViewBindings.findChildViewById(rootView, id);
      if (myrInvoiceLl == null) {
        break missingId;
      }

      id = R.id.weebo_pay_ll;
      LinearLayout weeboPayLl = ViewBindings.findChildViewById(rootView, id);
      if (weeboPayLl == null) {
        break missingId;
      }

      id = R.id.payment_config_ll;
      LinearLayout paymentConfigLl = ViewBindings.findChildViewById(rootView, id);
      if (paymentConfigLl == null) {
        break missingId;
      }

      id = R.id.optional_setting_ll;
      LinearLayout optionalSettingLl = ViewBindings.findChildViewById(rootView, id);
      if (optionalSettingLl == null) {
        break missingId;
      }

      id = R.id.unique_barcode_ll;
      LinearLayout uniqueBarcodeLl = ViewBindings.findChildViewById(rootView, id);
      if (uniqueBarcodeLl == null) {
        break missingId;
      }

      // unique_barcode_tv is a TextView. Like each Tv in these pairs, it is fetched directly from
      // rootView rather than from inside its Ll row.
      id = R.id.unique_barcode_tv;
      TextView uniqueBarcodeTv = ViewBindings.findChildViewById(rootView, id);
      if (uniqueBarcodeTv == null) {
        break missingId;
      }

      id = R.id.mix_payment_percentage_ll;
      LinearLayout mixPaymentPercentageLl = ViewBindings.findChildViewById(rootView, id);
      if (mixPaymentPercentageLl == null) {
        break missingId;
      }

      id = R.id.mix_payment_percentage_tv;
      TextView mixPaymentPercentageTv = ViewBindings.findChildViewById(rootView, id);
      if (mixPaymentPercentageTv == null) {
        break missingId;
      }

      id = R.id.scanner_type_ll;
      LinearLayout scannerTypeLl = ViewBindings.findChildViewById(rootView, id);
      if (scannerTypeLl == null) {
        break missingId;
      }

      id = R.id.scanner_type_tv;
      TextView scannerTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (scannerTypeTv == null) {
        break missingId;
      }

      id = R.id.scan_no_product_handle_type_ll;
      LinearLayout scanNoProductHandleTypeLl = ViewBindings.findChildViewById(rootView, id);
      if (scanNoProductHandleTypeLl == null) {
        break missingId;
      }

      id = R.id.scan_no_product_handle_type_tv;
      TextView scanNoProductHandleTypeTv = ViewBindings.findChildViewById(rootView, id);
      if (scanNoProductHandleTypeTv == null) {
        break missingId;
      }

      id = R.id.pay_voice_ll;
      LinearLayout payVoiceLl = ViewBindings.findChildViewById(rootView, id);
      if (payVoiceLl == null) {
        break missingId;
      }

      id = R.id.pay_voice_tv;
      TextView payVoiceTv = ViewBindings.findChildViewById(rootView, id);
      if (payVoiceTv == null) {
        break missingId;
      }

      id = R.id.sell_without_cash_cb;
      CheckBox sellWithoutCashCb = ViewBindings.findChildViewById(rootView, id);
      if (sellWithoutCashCb == null) {
        break missingId;
      }

      id = R.id.pay_with_cash_ll;
      LinearLayout payWithCashLl = ViewBindings.findChildViewById(rootView, id);
      if (payWithCashLl == null) {
        break missingId;
      }

      id = R.id.pay_with_cash_cb;
      CheckBox payWithCashCb = ViewBindings.findChildViewById(rootView, id);
      if (payWithCashCb == null) {
        break missingId;
      }

      // aggregate_pay_ll is checked between pay_with_cash_cb and the pay-with-cash label. A
      // missing aggregate row is therefore reported before any later pay-with-cash view is
      // examined.
      id = R.id.aggregate_pay_ll;
      LinearLayout aggregatePayLl = ViewBindings.findChildViewById(rootView, id);
      if (aggregatePayLl == null) {
        break missingId;
      }

      id = R.id.pay_with_cash_label_tv;
      TextView payWithCashLabelTv = ViewBindings.findChildViewById(rootView, id);
      if (payWithCashLabelTv == null) {
        break missingId;
      }

      id = R.id.pay_with_cash_desc_tv;
      TextView payWithCashDescTv = ViewBindings.findChildViewById(rootView, id);
      if (payWithCashDescTv == null) {
        break missingId;
      }

      id = R.id.pay_with_cash_default_cb;
      CheckBox payWithCashDefaultCb = ViewBindings.findChildViewById(rootView, id);
      if (payWithCashDefaultCb == null) {
        break missingId;
      }

      id = R.id.pay_with_cash_option_cb;
      CheckBox payWithCashOptionCb = ViewBindings.findChildViewById(rootView, id);
      if (payWithCashOptionCb == null) {
        break missingId;
      }

      id = R.id.pay_with_cash_extra_cb;
      CheckBox payWithCashExtraCb = ViewBindings.findChildViewById(rootView, id);
      if (payWithCashExtraCb == null) {
        break missingId;
      }

      id = R.id.sell_option_ll;
      LinearLayout sellOptionLl = ViewBindings.findChildViewById(rootView, id);
      if (sellOptionLl == null) {
        break missingId;
      }

      id = R.id.sell_option_cb;
      CheckBox sellOptionCb = ViewBindings.findChildViewById(rootView, id);
      if (sellOptionCb == null) {
        break missingId;
      }

      id = R.id.no_cash_option_ll;
      LinearLayout noCashOptionLl = ViewBindings.findChildViewById(rootView, id);
      if (noCashOptionLl == null) {
        break missingId;
      }

      id = R.id.no_cash_option_cb;
      CheckBox noCashOptionCb = ViewBindings.findChildViewById(rootView, id);
      if (noCashOptionCb == null) {
        break missingId;
      }

      // qr_pay_cb is the first of the QR group, so a missing qr_pay_cb is reported even if the
      // sub-option, hint and extra views are also absent.
      id = R.id.qr_pay_cb;
      CheckBox qrPayCb = ViewBindings.findChildViewById(rootView, id);
      if (qrPayCb == null) {
        break missingId;
      }

      id = R.id.qr_pay_sub_option_ll;
      LinearLayout qrPaySubOptionLl = ViewBindings.findChildViewById(rootView, id);
      if (qrPaySubOptionLl == null) {
        break missingId;
      }

      id = R.id.qr_pay_sub_option_cb;
      CheckBox qrPaySubOptionCb = ViewBindings.findChildViewById(rootView, id);
      if (qrPaySubOptionCb == null) {
        break missingId;
      }

      id = R.id.qr_pay_hint_tv;
      TextView qrPayHintTv = ViewBindings.findChildViewById(rootView, id);
      if (qrPayHintTv == null) {
        break missingId;
      }

      id = R.id.qr_pay_extra_cb;
      CheckBox qrPayExtraCb = ViewBindings.findChildViewById(rootView, id);
      if (qrPayExtraCb == null) {
        break missingId;
      }

      // online_pay_use_scanner_cb is checked last; the constructor call below runs only after it
      // too is found.
      id = R.id.online_pay_use_scanner_cb;
      CheckBox onlinePayUseScannerCb = ViewBindings.findChildViewById(rootView, id);
      if (onlinePayUseScannerCb == null) {
        break missingId;
      }

      // The ScrollView cast comes after all child lookups. A root of another type therefore fails
      // with ClassCastException only once every id has been found.
      return new FragmentSettingOrderBinding((ScrollView) rootView, kuyingPaywayCb, useWxLl, useWxCb, cameraDianCb, whichMemberCb, extraOptionCb, dualScreenLl, dualScreenOpenCb, dualScreenSubOptionLl, dualScreenSubOptionCb, dualScreenThroughoutTheWholeCb, throughoutTheWholeCb, openNumberLl, openNumberCb, industryOptionLl, industryOptionCb, openQueueLl, openQueueCb, printAfterPayCb, notOpenOtherCb, whatStartCb, seatCb, mergeSameProductItemCb, showKitchenCb, printReceiptLl, printReceiptCb, fjInvoiceLl, twInvoiceLl, myrInvoiceLl, weeboPayLl, paymentConfigLl, optionalSettingLl, uniqueBarcodeLl, uniqueBarcodeTv, mixPaymentPercentageLl, mixPaymentPercentageTv, scannerTypeLl, scannerTypeTv, scanNoProductHandleTypeLl, scanNoProductHandleTypeTv, payVoiceLl, payVoiceTv, sellWithoutCashCb, payWithCashLl, payWithCashCb, aggregatePayLl, payWithCashLabelTv, payWithCashDescTv, payWithCashDefaultCb, payWithCashOptionCb, payWithCashExtraCb, sellOptionLl, sellOptionCb, noCashOptionLl, noCashOptionCb, qrPayCb, qrPaySubOptionLl, qrPaySubOptionCb, qrPayHintTv, qrPayExtraCb, onlinePayUseScannerCb);
    }
    // getResourceName gives the package-qualified entry. A layout lacking seat_cb but holding
    // every id checked before it yields a message ending in id/seat_cb.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
