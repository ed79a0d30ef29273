/*
 * Lets the user choose how temporary-price items are printed, either as a discount code (mode 1)
 * or a barcode (mode 2), and saves the choice. The starting mode and the barcode type come from
 * the arguments set in newInstance. selectedMode holds the choice, and refresh copies it into both
 * radios and into the visibility of the matching detail views. The updating flag makes the radio
 * listeners ignore the changes refresh makes itself, so the two radios behave as one exclusive
 * choice. Confirming saves the mode to WeighingPreferences and then notifies the optional
 * listener. Picking a discount code template returns through onActivityResult, which refreshes the
 * template name shown.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import app.weighing.WeighingPreferences
import cn.valririo.www.valririo_pos_android_new.activity.main.discountcode.DiscountCodeTemplateActivity
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.valririo_pos_android_new.databinding.DialogWeighingPrintModeBinding

class WeighingPrintModeDialogFragment : BaseDialogFragment() {
    private var binding: DialogWeighingPrintModeBinding? = null
    /**
     * True only while refresh is setting the radios, so their change listeners ignore the events
     * it causes.
     */
    private var updating = false
    /**
     * Optional callback that receives the confirmed mode. If it is not set, confirming only saves
     * the preference.
     */
    private var modeListener: ((Int) -> Unit)? = null

    // 1: discount code, 2: barcode
    private var selectedMode = 2

    fun setModeListener(listener: (Int) -> Unit) {
        modeListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Read from the arguments each time the dialog is created, replacing any earlier value
        // held in memory.
        selectedMode = requireArguments().getInt(KEY_SELECTED_MODE)
        val dialogBinding = DialogWeighingPrintModeBinding.inflate(layoutInflater)
        binding = dialogBinding
        dialogBinding.titleLayout.root.setOnClickListener {
            dismissAllowingStateLoss()
        }
        dialogBinding.discountCodeTemplateNameTv.text =
            DiscountCodeTemplateActivity.getTemplateName(requireContext())
        dialogBinding.discountCodeTemplateLl.setOnClickListener {
            startActivityForResult(
                DiscountCodeTemplateActivity.createIntent(requireContext()),
                REQ_DISCOUNT_TEMPLATE,
            )
        }
        dialogBinding.barcodeDescriptionTv.text = getBarcodeDescription(
            requireArguments().getString(KEY_BARCODE_TYPE).orEmpty()
        )
        dialogBinding.confirmBtn.setOnClickListener {
            // The mode is saved before the listener runs, so the listener sees the preference
            // already updated.
            WeighingPreferences.setTemporaryPriceMode(selectedMode)
            modeListener?.invoke(selectedMode)
            dismissAllowingStateLoss()
        }
        // Checking this radio selects mode 1. An uncheck that refresh did not cause just
        // re-applies selectedMode, so the user cannot leave both radios off.
        dialogBinding.discountRadio.setOnCheckedChangeListener { _, checked ->
            when {
                checked && !updating -> setMode(1)
                !checked && !updating -> refresh()
            }
        }
        dialogBinding.barcodeRadio.setOnCheckedChangeListener { _, checked ->
            when {
                checked && !updating -> setMode(2)
                !checked && !updating -> refresh()
            }
        }
        refresh()
        dialog.setContentView(dialogBinding.root)
        return dialog
    }

    override fun onDestroyView() {
        binding = null
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        dialog?.window?.setLayout(getDimensionPx(R.dimen.dialog_weighing_warning), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful return from the template screen updates the name; a cancelled pick
        // keeps the old text.
        if (requestCode == REQ_DISCOUNT_TEMPLATE && resultCode == android.app.Activity.RESULT_OK) {
            inflatedBinding().discountCodeTemplateNameTv.text =
                DiscountCodeTemplateActivity.getTemplateName(requireContext())
        }
    }

    private fun setMode(mode: Int) {
        selectedMode = mode
        refresh()
    }

    /**
     * The two recognised layout strings each get their own weight or amount description with the
     * layout inserted. Any other value gets the generic text, and a blank value is replaced by the
     * unknown label.
     */
    private fun getBarcodeDescription(barcodeType: String): String {
        return when (barcodeType) {
            "FFWWWWWNNNNNC" ->
                getString(
                    R.string.weighing_temporary_price_barcode_description_weight,
                    barcodeType,
                )

            "FFWWWWWEEEEEC" ->
                getString(
                    R.string.weighing_temporary_price_barcode_description_amount,
                    barcodeType,
                )

            else ->
                getString(
                    R.string.weighing_temporary_price_barcode_description_generic,
                    barcodeType.ifBlank { getString(R.string.weighing_temporary_price_barcode_unknown) },
                )
        }
    }

    private fun refresh() {
        updating = true
        val dialogBinding = inflatedBinding()
        // For example, with selectedMode 2 the discount radio is unchecked and the barcode radio
        // checked. The template row and discount description are hidden and the barcode
        // description is shown.
        dialogBinding.discountRadio.setIsChecked(selectedMode == 1)
        dialogBinding.barcodeRadio.setIsChecked(selectedMode == 2)
        dialogBinding.discountCodeTemplateLl.visibility =
            if (selectedMode == 1) View.VISIBLE else View.GONE
        dialogBinding.discountCodeDescriptionTv.visibility =
            if (selectedMode == 1) View.VISIBLE else View.GONE
        dialogBinding.barcodeDescriptionTv.visibility =
            if (selectedMode == 2) View.VISIBLE else View.GONE
        updating = false
    }

    /**
     * Valid only between onCreateDialog and onDestroyView; outside that span it throws.
     */
    private fun inflatedBinding(): DialogWeighingPrintModeBinding = binding!!

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the result from the template
         * screen.
         */
        private const val REQ_DISCOUNT_TEMPLATE = 7401
        private const val KEY_SELECTED_MODE = "selectedMode"
        private const val KEY_BARCODE_TYPE = "barcodeType"
        fun newInstance(selectedMode: Int, barcodeType: String): WeighingPrintModeDialogFragment {
            return WeighingPrintModeDialogFragment().apply {
                arguments = Bundle().apply {
                    putInt(KEY_SELECTED_MODE, selectedMode)
                    putString(KEY_BARCODE_TYPE, barcodeType)
                }
            }
        }
    }
}
