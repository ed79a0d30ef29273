/*
 * Presents a dialog where the user picks which data groups (product, promotion, user) to sync,
 * then fills the shared DatabaseHelper.syncClasses list and notifies the callback. The selection
 * lives entirely in view flags: each group row's isActivated marks it as chosen, and the
 * select-all icon uses isActivated when all three are chosen and isSelected when only some are.
 * onCreateDialog inflates the layout and routes every clickable row and button to onClick. onClick
 * then toggles rows, recomputes the select-all icon through refreshSelectAllState, or builds the
 * sync list on confirm. Every handler dereferences dialog with !!, so the dialog must exist before
 * any of them runs.
 */
package cn.valririo.www.valririo_pos_android_new.activity.setting

import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.base.BaseDialogFragment
import cn.valririo.www.util.ClickGuard
import app.db.DatabaseHelper
import sync.FirstApiSync
import views.ViewIds
import java.util.HashMap

class PopManualSync : BaseDialogFragment(), View.OnClickListener {
   private var findViewCache: HashMap<Int, View>? = null

   /**
    * Counts the activated group rows and mirrors that count on the select-all icon. A count of 0
    * clears both flags, 1 or 2 sets only isSelected (partial), and 3 sets only isActivated (full).
    * Only the full case bolds the label. For example, with product and user active the count is 2,
    * so the icon shows partial and the label stays normal.
    */
   private fun refreshSelectAllState() {
      var count = if (dialog!!.findViewById<LinearLayout>(ViewIds.product_ll).isActivated) 1 else 0
      if (dialog!!.findViewById<LinearLayout>(ViewIds.promotion_ll).isActivated) {
         count++
      }

      if (dialog!!.findViewById<LinearLayout>(ViewIds.user_ll).isActivated) {
         ++count
      }

      // Only three rows are counted, so the count stays between 0 and 3, and these branches cover
      // every case.
      if (count != 0) {
         if (count == 1 || count == 2) {
            dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isActivated = false
            dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isSelected = true
            dialog!!.findViewById<TextView>(ViewIds.all_select_tv).typeface = Typeface.DEFAULT
         } else if (count == 3) {
            dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isActivated = true
            dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isSelected = false
            dialog!!.findViewById<TextView>(ViewIds.all_select_tv).typeface = Typeface.DEFAULT_BOLD
         }
      } else {
         dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isActivated = false
         dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isSelected = false
         dialog!!.findViewById<TextView>(ViewIds.all_select_tv).typeface = Typeface.DEFAULT
      }

   }

   /**
    * Sets every group row and the select-all label to the same activated state, with a matching
    * typeface. It leaves all_select_iv untouched, so callers follow it with refreshSelectAllState
    * to bring the icon in line with the rows.
    */
   fun setAllChecked(isChecked: Boolean) {
      if (isChecked) {
         dialog!!.findViewById<TextView>(ViewIds.all_select_tv).isActivated = true
         dialog!!.findViewById<LinearLayout>(ViewIds.product_ll).isActivated = true
         dialog!!.findViewById<LinearLayout>(ViewIds.promotion_ll).isActivated = true
         dialog!!.findViewById<LinearLayout>(ViewIds.user_ll).isActivated = true
         dialog!!.findViewById<TextView>(ViewIds.all_select_tv).typeface = Typeface.DEFAULT_BOLD
         dialog!!.findViewById<TextView>(ViewIds.product_tv).typeface = Typeface.DEFAULT_BOLD
         dialog!!.findViewById<TextView>(ViewIds.promotion_tv).typeface = Typeface.DEFAULT_BOLD
         dialog!!.findViewById<TextView>(ViewIds.user_tv).typeface = Typeface.DEFAULT_BOLD
      } else {
         dialog!!.findViewById<TextView>(ViewIds.all_select_tv).isActivated = false
         dialog!!.findViewById<LinearLayout>(ViewIds.product_ll).isActivated = false
         dialog!!.findViewById<LinearLayout>(ViewIds.promotion_ll).isActivated = false
         dialog!!.findViewById<LinearLayout>(ViewIds.user_ll).isActivated = false
         dialog!!.findViewById<TextView>(ViewIds.all_select_tv).typeface = Typeface.DEFAULT
         dialog!!.findViewById<TextView>(ViewIds.product_tv).typeface = Typeface.DEFAULT
         dialog!!.findViewById<TextView>(ViewIds.promotion_tv).typeface = Typeface.DEFAULT
         dialog!!.findViewById<TextView>(ViewIds.user_tv).typeface = Typeface.DEFAULT
      }

   }

   /**
    * One handler for every listener registered in onCreateDialog, dispatched by the clicked view's
    * id; a null view or an unmatched id does nothing.
    */
   override fun onClick(v: View?) {
      val id = v?.id
      // Close and cancel behave the same way: dismiss, then call onCancel on the callback if one
      // is set. DatabaseHelper.syncClasses is left as it was.
      if (id != null && id == R.id.close_ib) {
         dismiss()
         callback?.onCancel()
      } else if (id != null && id == R.id.cancel_btn) {
         dismiss()
         callback?.onCancel()
      } else if (id != null && id == R.id.ok_btn) {
         // Returns without doing anything when ClickGuard.isFastClick() returns true, so the list
         // is not rebuilt and onConfirm is not fired for that click.
         if (ClickGuard.isFastClick()) {
            return
         }

         // The shared list is emptied before every rebuild, so earlier choices never carry over.
         // If no group is chosen, the method returns below with the list left empty.
         DatabaseHelper.syncClasses.clear()
         // A full selection takes the combined list from FirstApiSync.getAllLoadClasses() instead
         // of adding the three group lists one by one.
         if (dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isActivated) {
            DatabaseHelper.syncClasses.clear()
            DatabaseHelper.syncClasses.addAll(FirstApiSync.getAllLoadClasses())
            dismiss()
            callback?.onConfirm(null)
         } else {
            var noneSelected = true
            if (dialog!!.findViewById<LinearLayout>(ViewIds.product_ll).isActivated
               || dialog!!.findViewById<LinearLayout>(ViewIds.promotion_ll).isActivated
               || dialog!!.findViewById<LinearLayout>(ViewIds.user_ll).isActivated) {
               noneSelected = false
            }

            // With nothing chosen, a warning toast is shown and the dialog stays open for another
            // attempt.
            if (noneSelected) {
               showToast(getString(R.string.select_sync_data_warning))
               return
            }

            // Each chosen group's classes are appended in product, promotion, user order.
            if (dialog!!.findViewById<LinearLayout>(ViewIds.product_ll).isActivated) {
               DatabaseHelper.syncClasses.addAll(FirstApiSync.getProductClasses())
            }

            if (dialog!!.findViewById<LinearLayout>(ViewIds.promotion_ll).isActivated) {
               DatabaseHelper.syncClasses.addAll(FirstApiSync.getPromotionClasses())
            }

            if (dialog!!.findViewById<LinearLayout>(ViewIds.user_ll).isActivated) {
               DatabaseHelper.syncClasses.addAll(FirstApiSync.getUserClasses())
            }

            // The dialog is dismissed before onConfirm is called. onConfirm gets null, so the
            // selection reaches the receiver only through DatabaseHelper.syncClasses.
            dismiss()
            callback?.onConfirm(null)
         }
      } else if (id != null && id == R.id.product_ll) {
         // Flips this row's activated flag, bolds its label when chosen, then recomputes the
         // select-all icon. The promotion and user branches below repeat the same steps for their
         // own rows.
         val productView = dialog!!.findViewById<LinearLayout>(ViewIds.product_ll)
         productView.isActivated = !dialog!!.findViewById<LinearLayout>(ViewIds.product_ll).isActivated
         if (dialog!!.findViewById<LinearLayout>(ViewIds.product_ll).isActivated) {
            dialog!!.findViewById<TextView>(ViewIds.product_tv).typeface = Typeface.DEFAULT_BOLD
         } else {
            dialog!!.findViewById<TextView>(ViewIds.product_tv).typeface = Typeface.DEFAULT
         }

         refreshSelectAllState()
      } else if (id != null && id == R.id.promotion_ll) {
         val promotionView = dialog!!.findViewById<LinearLayout>(ViewIds.promotion_ll)
         promotionView.isActivated = !dialog!!.findViewById<LinearLayout>(ViewIds.promotion_ll).isActivated
         if (dialog!!.findViewById<LinearLayout>(ViewIds.promotion_ll).isActivated) {
            dialog!!.findViewById<TextView>(ViewIds.promotion_tv).typeface = Typeface.DEFAULT_BOLD
         } else {
            dialog!!.findViewById<TextView>(ViewIds.promotion_tv).typeface = Typeface.DEFAULT
         }

         refreshSelectAllState()
      } else if (id != null && id == R.id.user_ll) {
         val userView = dialog!!.findViewById<LinearLayout>(ViewIds.user_ll)
         userView.isActivated = !dialog!!.findViewById<LinearLayout>(ViewIds.user_ll).isActivated
         if (dialog!!.findViewById<LinearLayout>(ViewIds.user_ll).isActivated) {
            dialog!!.findViewById<TextView>(ViewIds.user_tv).typeface = Typeface.DEFAULT_BOLD
         } else {
            dialog!!.findViewById<TextView>(ViewIds.user_tv).typeface = Typeface.DEFAULT
         }

         refreshSelectAllState()
      } else if (id != null && id == R.id.all_choose_ll) {
         // Neither partially nor fully selected: select all; otherwise clear the selection
         if (!dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isSelected
            && !dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isActivated) {
            dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isActivated = true
         } else {
            dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isSelected = false
            dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isActivated = false
         }

         // setAllChecked applies the icon's new state to the rows and label, then
         // refreshSelectAllState recomputes the icon from the rows. For example, from partial
         // (isSelected true), the else branch clears both flags, all rows turn off, and a count of
         // 0 leaves the icon empty.
         setAllChecked(dialog!!.findViewById<ImageView>(ViewIds.all_select_iv).isActivated)
         refreshSelectAllState()
      }

   }

   /**
    * Inflates pop_manual_sync into the dialog from the base class and registers this fragment as
    * click listener for close, cancel, ok and the four selectable rows. Any clickable view added
    * to the layout needs both a listener here and a branch in onClick.
    */
   override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
      val dialog = super.onCreateDialog(savedInstanceState)
      // The inflater is looked up by its literal service name through activity!!, so the fragment
      // must be attached when the dialog is created.
      val inflater = activity!!.getSystemService("layout_inflater") as LayoutInflater
      dialog.setContentView(inflater.inflate(R.layout.pop_manual_sync, null, false))
      dialog.findViewById<ImageView>(ViewIds.close_ib).setOnClickListener(this)
      dialog.findViewById<Button>(ViewIds.cancel_btn).setOnClickListener(this)
      dialog.findViewById<Button>(ViewIds.ok_btn).setOnClickListener(this)
      dialog.findViewById<LinearLayout>(ViewIds.product_ll).setOnClickListener(this)
      dialog.findViewById<LinearLayout>(ViewIds.promotion_ll).setOnClickListener(this)
      dialog.findViewById<LinearLayout>(ViewIds.user_ll).setOnClickListener(this)
      dialog.findViewById<LinearLayout>(ViewIds.all_choose_ll).setOnClickListener(this)
      return dialog
   }

   /**
    * The safe call makes this do nothing while findViewCache is null.
    */
   fun clearViewCache() {
      findViewCache?.clear()
   }

   /**
    * The cache is cleared after the base class has torn down the view.
    */
   override fun onDestroyView() {
      super.onDestroyView()
      clearViewCache()
   }
}
