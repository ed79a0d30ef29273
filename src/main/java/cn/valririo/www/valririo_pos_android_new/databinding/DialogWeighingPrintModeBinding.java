/*
 * Binds the print-mode dialog. It holds a shared title layout, two ValririoCheckBox options each
 * with a description text, a discount-code template row with its name label, and a confirm button.
 * inflate builds dialog_weighing_print_mode without a parent. bind looks up eight ids in a fixed
 * order, wraps the title view in LayoutWeighingDialogTitleBinding and passes everything to the
 * constructor, which only stores it.
 */
package cn.valririo.www.valririo_pos_android_new.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R;
import cn.valririo.www.valririo_pos_android_new.view.ValririoCheckBox;

/** Typed handles to the views of dialog_weighing_print_mode. */
public final class DialogWeighingPrintModeBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A nested binding built from the view under title_layout, not a single view. The same binding
   * class wraps title_layout in the network-status dialog.
   */
  @NonNull
  public final LayoutWeighingDialogTitleBinding titleLayout;

  /**
   * discountRadio and barcodeRadio share a type, so the constructor's positional order is what
   * keeps each field tied to its own id.
   */
  @NonNull
  public final ValririoCheckBox discountRadio;

  @NonNull
  public final TextView discountCodeDescriptionTv;

  @NonNull
  public final LinearLayout discountCodeTemplateLl;

  @NonNull
  public final TextView discountCodeTemplateNameTv;

  @NonNull
  public final ValririoCheckBox barcodeRadio;

  @NonNull
  public final TextView barcodeDescriptionTv;

  @NonNull
  public final Button confirmBtn;

  private DialogWeighingPrintModeBinding(@NonNull LinearLayout rootView, @NonNull LayoutWeighingDialogTitleBinding titleLayout, @NonNull ValririoCheckBox discountRadio, @NonNull TextView discountCodeDescriptionTv, @NonNull LinearLayout discountCodeTemplateLl, @NonNull TextView discountCodeTemplateNameTv, @NonNull ValririoCheckBox barcodeRadio, @NonNull TextView barcodeDescriptionTv, @NonNull Button confirmBtn) {
    this.rootView = rootView;
    this.titleLayout = titleLayout;
    this.discountRadio = discountRadio;
    this.discountCodeDescriptionTv = discountCodeDescriptionTv;
    this.discountCodeTemplateLl = discountCodeTemplateLl;
    this.discountCodeTemplateNameTv = discountCodeTemplateNameTv;
    this.barcodeRadio = barcodeRadio;
    this.barcodeDescriptionTv = barcodeDescriptionTv;
    this.confirmBtn = confirmBtn;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogWeighingPrintModeBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent at inflate time, the root's layout_ attributes are not turned into
    // LayoutParams. Sizing falls to whatever container the caller places it in.
    return bind(inflater.inflate(R.layout.dialog_weighing_print_mode, null, false));
  }

  @NonNull
  public static DialogWeighingPrintModeBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.title_layout;
      // R.id.title_layout is the same constant the network-status binding uses. The search is
      // confined to this dialog's rootView, so the two dialogs do not interfere.
      View titleLayout = ViewBindings.findChildViewById(rootView, id);
      if (titleLayout == null) {
        break missingId;
      }

      id = R.id.discount_radio;
      ValririoCheckBox discountRadio = ViewBindings.findChildViewById(rootView, id);
      if (discountRadio == null) {
        break missingId;
      }

      id = R.id.discount_code_description_tv;
      TextView discountCodeDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (discountCodeDescriptionTv == null) {
        break missingId;
      }

      id = R.id.discount_code_template_ll;
      LinearLayout discountCodeTemplateLl = ViewBindings.findChildViewById(rootView, id);
      if (discountCodeTemplateLl == null) {
        break missingId;
      }

      id = R.id.discount_code_template_name_tv;
      TextView discountCodeTemplateNameTv = ViewBindings.findChildViewById(rootView, id);
      if (discountCodeTemplateNameTv == null) {
        break missingId;
      }

      id = R.id.barcode_radio;
      ValririoCheckBox barcodeRadio = ViewBindings.findChildViewById(rootView, id);
      if (barcodeRadio == null) {
        break missingId;
      }

      id = R.id.barcode_description_tv;
      TextView barcodeDescriptionTv = ViewBindings.findChildViewById(rootView, id);
      if (barcodeDescriptionTv == null) {
        break missingId;
      }

      id = R.id.confirm_btn;
      Button confirmBtn = ViewBindings.findChildViewById(rootView, id);
      if (confirmBtn == null) {
        break missingId;
      }

      // The title binding is created inside this call, after all eight lookups have succeeded. A
      // missing outer id is therefore reported before the nested bind runs.
      return new DialogWeighingPrintModeBinding((LinearLayout) rootView, LayoutWeighingDialogTitleBinding.bind(titleLayout), discountRadio, discountCodeDescriptionTv, discountCodeTemplateLl, discountCodeTemplateNameTv, barcodeRadio, barcodeDescriptionTv, confirmBtn);
    }
    // id still holds the lookup that failed. For example, if everything through
    // discount_code_template_ll is found but discount_code_template_name_tv is not, the message
    // names that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
