/*
 * Drives the quantity picker for a scanned order item. bindViews wires the add, subtract and
 * confirm buttons to this listener and fills in the image, name, limit label and quantity. onClick
 * then steps a running quantity held in curQty and hands it to the callback on confirm. bindViews
 * must run before any button can reach onClick. The quantity starts at maxQty, so the picker opens
 * at the full allowed count.
 */
package app.scanning

import android.view.View

import resource.ResourceHelper

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.valririo_pos_android_new.databinding.LayoutScanningOrderProductInfoBinding
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.TextUtil

import java.math.BigDecimal

public class ScanningQtyClickListener : View.OnClickListener {
  private val binding: LayoutScanningOrderProductInfoBinding
  private val isCombo: Boolean
  private val productName: String
  private val imageUrl: String?
  private val maxQty: BigDecimal
  private val onResultListener: (BigDecimal) -> Unit
  /**
   * Running quantity shown in productQtyTv; only onClick changes it, and only in steps of one.
   */
  private var curQty: BigDecimal
  public constructor(
    binding: LayoutScanningOrderProductInfoBinding,
    isCombo: Boolean,
    name: String,
    image: String?,
    maxQty: BigDecimal,
    onResultListener: (BigDecimal) -> Unit
  ) {
    this.binding = binding
    this.isCombo = isCombo
    this.productName = name
    this.imageUrl = image
    this.maxQty = maxQty
    this.onResultListener = onResultListener
    curQty = maxQty
  }

  public fun bindViews() {
    binding.addIv.setOnClickListener(this)
    binding.subtractIv.setOnClickListener(this)
    binding.confirmBtn.setOnClickListener(this)
    if (isCombo) {
      TextUtil.loadImageByPath(binding.productImg, imageUrl, ResourceHelper.getDefaultComboImage(false))
    } else {
      TextUtil.loadImageByPath(binding.productImg, imageUrl, ResourceHelper.getDefaultImageRes(false))
    }
    binding.productNameTv.setText(productName)
    binding.maxConsumeCntTv.setText("最多可核销" + TextUtil.formatDecimal(maxQty) + "份")
    // When maxQty equals BigDecimal.ONE (equals compares scale too, so 1.00 does not match), the
    // plus and minus buttons are hidden and the shown quantity stays at the limit.
    if (maxQty == BigDecimal.ONE) {
      binding.subtractIv.setVisibility(View.GONE)
      binding.addIv.setVisibility(View.GONE)
      binding.productQtyTv.setText(TextUtil.formatDecimal(curQty).toString())
    } else {
      binding.productQtyTv.setText(TextUtil.formatDecimal(curQty))
    }
  }

  override fun onClick(v: View?) {
    // Taps that ClickGuard reports as too fast are dropped before any button is handled.
    if (ClickGuard.isFastClick()) {
      return
    }
    val viewId = v?.getId()
    if (viewId != null && viewId == R.id.add_iv) {
      // Stepping up stops at maxQty: with a limit of 3, a tap at 2 gives 3 and further taps do
      // nothing.
      if (curQty.compareTo(maxQty) < 0) {
        curQty = curQty.add(BigDecimal.ONE)
        binding.productQtyTv.setText(TextUtil.formatDecimal(curQty))
      }
    } else if (viewId != null && viewId == R.id.subtract_iv) {
      // Stepping down runs only while the quantity is above zero, so a whole-number limit can be
      // taken down to 0 but not below.
      if (curQty.compareTo(BigDecimal.ZERO) > 0) {
        curQty = curQty.subtract(BigDecimal.ONE)
        binding.productQtyTv.setText(TextUtil.formatDecimal(curQty))
      }
    } else if (viewId != null && viewId == R.id.confirm_btn) {
      // Confirm passes the current value, which may be 0; nothing here closes the picker or resets
      // the quantity.
      onResultListener(curQty)
    }
  }
}
