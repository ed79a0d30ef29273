/*
 * Renders stocktaking template rows from a Cursor as a horizontal table whose columns follow
 * displayColumns. For each row, the inner Holder reads the cursor by fixed positions and by column
 * names. It derives unit names, the before and after quantities, the difference and its value. It
 * then rebuilds the row's LinearLayout from scratch: an index cell, then a divider and a cell for
 * each configured column. Two authority flags read at construction decide which quantity and price
 * texts are hidden, and templateType decides where the price comes from and whether price hiding
 * applies.
 */
package app.stocktaking

import android.app.Activity
import android.content.Context
import android.database.Cursor
import android.graphics.Typeface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CursorAdapter
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView

import app.checkout.SellingManager
import resource.ResourceHelper
import cn.valririo.www.app.AppState

import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.util.FeatureSwitch
import cn.valririo.www.util.NumberUtil2
import cn.valririo.www.util.TextUtil
import cn.valririo.www.vo.stocktaking.StocktakingListColumn
import cn.valririo.www.vo.stocktaking.StocktakingListColumn.ColumnItemType

import java.math.BigDecimal

public class StocktakingTemplateProductAdapter(
  val activity: Activity,
  private val initialCursor: Cursor?,
  autoRequery: Boolean,
  val templateType: Int,
  val displayColumns: List<StocktakingListColumn>
) : CursorAdapter(activity, initialCursor, autoRequery) {
  private final var inflater: LayoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
  // Permission flags: without them quantities or prices are masked as "***"
  private final var quantityVisible: Boolean = AppState.hasAuthority(1369619075620456481L)
  /**
   * Both flags are read once when the adapter is built, so authority changes only show up in a new
   * adapter.
   */
  private final var priceVisible: Boolean = AppState.hasAuthority(1376879633495704861L)
  /**
   * Row position drawn as activated; -1 matches no cursor position.
   */
  private final var selectedPosition: Int = -1

  public fun isQuantityVisible(): Boolean {
    return quantityVisible
  }

  public fun isPriceVisible(): Boolean {
    return priceVisible
  }

  override fun bindView(
    view: View,
    context: Context,
    cursor: Cursor
  ) {
    (view.getTag() as Holder).bind(cursor)
    // Activation is set on every bind because a recycled view would otherwise keep the state of
    // the row it showed before.
    view.setActivated(selectedPosition == cursor.getPosition())
  }

  override fun newView(
    context: Context,
    cursor: Cursor?,
    parent: ViewGroup?
  ): View {
    val view = inflater.inflate(R.layout.adapter_stocktaking_template_product, parent, false)
    // The Holder is stored as the tag because bindView casts the tag back to Holder, so every row
    // view must come from newView.
    view.setTag(Holder(view))
    return view
  }

  /**
   * The inflated root must be a LinearLayout, since bind casts it and refills its children each
   * time.
   */
  inner class Holder(rootView: View) {
    private final var rootView: View = rootView

    public fun bind(cursor: Cursor) {
      val sourceLabel = SellingManager.formatSourceLabel(
          getStringByName(cursor, "attribute6"),
          getStringByName(cursor, "attribute1"),
          getStringByName(cursor, "attribute2")
      )
      // Fixed cursor positions are 0 barcode, 1 name, 2 category, 3 price for non-type-1
      // templates, 4 stock before check, 5 stock after check, 6 base unit name; the source label
      // built from the attribute columns is appended to the name.
      val productName = getStringAt(cursor, 1) + sourceLabel
      val barcode = getStringAt(cursor, 0)
      val categoryName = getStringAt(cursor, 2)
      val goodsNo = getStringByName(cursor, "_attribute4")
      val rawPrice = getBuyPrice(cursor)
      // A NULL before or after quantity stays null rather than zero, so the formatters can leave
      // the cell empty instead of showing 0.
      val beforeQty = if (cursor.isNull(4)) null else TextUtil.parseDecimal(getStringAt(cursor, 4))
      val unitName = getUnitName(cursor)
      val beforeQtyText = formatBeforeQty(cursor, beforeQty, unitName)
      val baseUnitName = getStringAt(cursor, 6)
      val afterQty = if (cursor.isNull(5)) null else TextUtil.parseDecimal(getStringAt(cursor, 5))
      // The after-check text uses the base unit name from position 6, while the before and
      // difference texts use the unit looked up from pue2.productUnitUid.
      val afterQtyText = formatQtyWithUnit(afterQty, baseUnitName)
      val diffQty = computeDiffQty(cursor, afterQty, beforeQty)
      val diffQtyText = formatDiffQty(diffQty, unitName)
      val diffAmountText = formatDiffAmount(diffQty, rawPrice)
      val container = rootView as LinearLayout
      // Children are cleared first because a recycled row would otherwise keep the previous row's
      // cells and grow on each bind.
      container.removeAllViews()
      // The index column shows the 1-based cursor position, so position 0 shows 1.
      container.addView(createIndexView(cursor.getPosition() + 1))
      // Each configured column adds a divider and then its cell, so N columns give 1 + 2N
      // children.
      for (column in displayColumns) {
        container.addView(createDivider())
        val displayPrice = formatPrice(rawPrice)
        container.addView(
            createCell(
                column.getHeaderItemCode(),
                productName,
                barcode,
                categoryName,
                goodsNo,
                displayPrice,
                beforeQtyText,
                afterQtyText,
                diffQtyText,
                diffAmountText
            )
        )
      }
    }

    private fun createIndexView(index: Int): View {
      val view = TextView(activity)
      view.setLayoutParams(LinearLayout.LayoutParams(dpToPx(48), ViewGroup.LayoutParams.MATCH_PARENT))
      view.setGravity(Gravity.CENTER)
      view.setText(index.toString())
      view.setTextColor(ResourceHelper.getAttrColor(activity, R.attr.gray01))
      view.setTextSize(14.0f)
      view.setTypeface(Typeface.DEFAULT_BOLD)
      return view
    }

    private fun createDivider(): View {
      val divider = View(activity)
      divider.setLayoutParams(LinearLayout.LayoutParams(dpToPx(1), ViewGroup.LayoutParams.MATCH_PARENT))
      divider.setBackgroundColor(ResourceHelper.getAttrColor(activity, R.attr.gray06))
      return divider
    }

    private fun createCell(
      code: Int,
      productName: String,
      barcode: String,
      categoryName: String,
      goodsNo: String,
      priceText: String,
      beforeQtyText: String,
      afterQtyText: String,
      diffQtyText: String,
      diffAmountText: String
    ): View {
      // Unrecognised header codes still get an empty text cell, so every divider is followed by a
      // cell.
      if (code == ColumnItemType.PRODUCT.getCode()) {
        return createProductCell(productName, barcode)
      } else if (code == ColumnItemType.CATEGORY_NAME.getCode()) {
        return createTextCell(code, categoryName)
      } else if (code == ColumnItemType.GOODS_NO.getCode()) {
        return createTextCell(code, goodsNo)
      } else if (code == ColumnItemType.PRICE.getCode()) {
        return createTextCell(code, priceText)
      } else if (code == ColumnItemType.STOCK_BEFORE_CHECK.getCode()) {
        return createTextCell(code, beforeQtyText)
      } else if (code == ColumnItemType.STOCK_AFTER_CHECK.getCode()) {
        return createStockAfterCheckCell(afterQtyText)
      } else if (code == ColumnItemType.DIFF_QTY.getCode()) {
        return createTextCell(code, diffQtyText)
      } else if (code == ColumnItemType.DIFF_AMOUNT.getCode()) {
        return createTextCell(code, diffAmountText)
      } else {
        return createTextCell(code, "")
      }
    }

    private fun createProductCell(
      productName: String,
      barcode: String
    ): View {
      val container = LinearLayout(activity)
      // The product cell stacks the name at 16sp over the barcode at 14sp inside the weighted
      // column.
      container.setLayoutParams(createLayoutParams(ColumnItemType.PRODUCT.getCode()))
      container.setOrientation(LinearLayout.VERTICAL)
      container.setGravity(Gravity.CENTER_VERTICAL)
      container.addView(createTextView(productName, 16.0f))
      container.addView(createTextView(barcode, 14.0f))
      return container
    }

    private fun createTextCell(
      code: Int,
      textStr: String
    ): View {
      val textView = TextView(activity)
      textView.setLayoutParams(createLayoutParams(code))
      textView.setGravity(getGravity(code))
      textView.setPadding(getPaddingStart(code), 0, getPaddingEnd(code), 0)
      textView.setEllipsize(TextUtils.TruncateAt.END)
      textView.setSingleLine(true)
      textView.setText(textStr)
      textView.setTextColor(ResourceHelper.getAttrColor(activity, R.attr.gray01))
      textView.setTextSize(16.0f)
      return textView
    }

    private fun createStockAfterCheckCell(textStr: String): View {
      val container = LinearLayout(activity)
      container.setLayoutParams(createLayoutParams(ColumnItemType.STOCK_AFTER_CHECK.getCode()))
      container.setOrientation(LinearLayout.HORIZONTAL)
      container.setGravity(Gravity.CENTER_VERTICAL)
      container.setPadding(dpToPx(4), 0, dpToPx(4), 0)
      val textView = AppCompatTextView(activity)
      // The after-check value sits in a 36dp-high boxed field with a background drawable, unlike
      // the plain text cells.
      textView.setLayoutParams(LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(36)))
      textView.setGravity(Gravity.CENTER_VERTICAL or Gravity.RIGHT)
      textView.setPadding(0, 0, dpToPx(9), 0)
      textView.setBackgroundResource(R.drawable.valririo_white_rect_gray05)
      textView.setText(textStr)
      textView.setTextColor(ResourceHelper.getAttrColor(activity, R.attr.gray01))
      textView.setTextSize(16.0f)
      textView.setTypeface(Typeface.DEFAULT_BOLD)
      container.addView(textView)
      return container
    }

    private fun createTextView(
      textStr: String,
      textSizeSp: Float
    ): TextView {
      val textView = TextView(activity)
      textView.setLayoutParams(
          LinearLayout.LayoutParams(
              ViewGroup.LayoutParams.MATCH_PARENT,
              ViewGroup.LayoutParams.WRAP_CONTENT
          )
      )
      textView.setGravity(Gravity.CENTER_VERTICAL)
      textView.setPadding(dpToPx(12), 0, 0, 0)
      textView.setEllipsize(TextUtils.TruncateAt.END)
      textView.setSingleLine(true)
      textView.setText(textStr)
      textView.setTextColor(ResourceHelper.getAttrColor(activity, R.attr.gray01))
      textView.setTextSize(textSizeSp)
      return textView
    }

    // A width of 0 makes the column take the remaining space
    private fun createLayoutParams(code: Int): LinearLayout.LayoutParams {
      val widthDp = getColumnWidthDp(code)
      if (widthDp == 0) {
        return LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f)
      }
      // Every other column gets a fixed width converted to pixels; for example, GOODS_NO becomes
      // 140dp.
      return LinearLayout.LayoutParams(dpToPx(widthDp), ViewGroup.LayoutParams.MATCH_PARENT)
    }

    /**
     * PRODUCT returns 0 and so takes the leftover width. CATEGORY_NAME is 132dp, GOODS_NO 140dp
     * and STOCK_AFTER_CHECK 110dp. Every other code, unknown ones included, is 88dp.
     */
    private fun getColumnWidthDp(code: Int): Int {
      if (code == ColumnItemType.PRODUCT.getCode()) {
        return 0
      } else if (code == ColumnItemType.CATEGORY_NAME.getCode()) {
        return 132
      } else if (code == ColumnItemType.GOODS_NO.getCode()) {
        return 140
      } else if (code == ColumnItemType.PRICE.getCode() || code == ColumnItemType.STOCK_BEFORE_CHECK.getCode()) {
        return 88
      } else if (code == ColumnItemType.STOCK_AFTER_CHECK.getCode()) {
        return 110
      } else if (code == ColumnItemType.DIFF_QTY.getCode() || code == ColumnItemType.DIFF_AMOUNT.getCode()) {
        return 88
      } else {
        return 88
      }
    }

    /**
     * Goods number and the numeric columns are right-aligned; product, category and unknown codes
     * align to the start.
     */
    private fun getGravity(code: Int): Int {
      return if (
          code == ColumnItemType.GOODS_NO.getCode() ||
              code == ColumnItemType.PRICE.getCode() ||
              code == ColumnItemType.STOCK_BEFORE_CHECK.getCode() ||
              code == ColumnItemType.STOCK_AFTER_CHECK.getCode() ||
              code == ColumnItemType.DIFF_QTY.getCode() ||
              code == ColumnItemType.DIFF_AMOUNT.getCode()
      ) {
        Gravity.CENTER_VERTICAL or Gravity.RIGHT
      } else {
        Gravity.CENTER_VERTICAL
      }
    }

    /**
     * Right-aligned columns drop the 12dp start padding that start-aligned text gets.
     */
    private fun getPaddingStart(code: Int): Int {
      return if (
          code == ColumnItemType.GOODS_NO.getCode() ||
              code == ColumnItemType.PRICE.getCode() ||
              code == ColumnItemType.STOCK_BEFORE_CHECK.getCode() ||
              code == ColumnItemType.STOCK_AFTER_CHECK.getCode() ||
              code == ColumnItemType.DIFF_QTY.getCode() ||
              code == ColumnItemType.DIFF_AMOUNT.getCode()
      ) {
        0
      } else {
        dpToPx(12)
      }
    }

    /**
     * Listed codes get 12dp end padding. Because createCell sends STOCK_AFTER_CHECK to its own
     * cell, only unrecognised codes reach the 10dp branch here.
     */
    private fun getPaddingEnd(code: Int): Int {
      return if (
          code == ColumnItemType.PRODUCT.getCode() ||
              code == ColumnItemType.CATEGORY_NAME.getCode() ||
              code == ColumnItemType.GOODS_NO.getCode() ||
              code == ColumnItemType.PRICE.getCode() ||
              code == ColumnItemType.STOCK_BEFORE_CHECK.getCode() ||
              code == ColumnItemType.DIFF_QTY.getCode() ||
              code == ColumnItemType.DIFF_AMOUNT.getCode()
      ) {
        dpToPx(12)
      } else {
        dpToPx(10)
      }
    }

    private fun dpToPx(value: Int): Int {
      return ResourceHelper.dpToPx(value.toFloat())
    }

    private fun getStringAt(cursor: Cursor, index: Int): String {
      // A missing column (getColumnIndex returns -1) and a SQL NULL both read as an empty string,
      // so callers never receive null.
      if (index <= -1 || cursor.isNull(index)) {
        return ""
      }
      return cursor.getString(index) ?: ""
    }

    private fun getIntOrNull(
      cursor: Cursor,
      columnName: String
    ): Int? {
      val index = cursor.getColumnIndex(columnName)
      // Returns null for an absent column or a NULL value so each caller can choose its own
      // default.
      if (index <= -1 || cursor.isNull(index)) {
        return null
      }
      return cursor.getInt(index)
    }

    private fun getStringByName(
      cursor: Cursor,
      columnName: String
    ): String {
      return getStringAt(cursor, cursor.getColumnIndex(columnName))
    }

    private fun findColumnIndex(
      cursor: Cursor,
      vararg columnNames: String
    ): Int {
      // Names are tried in order and the first present column wins, so tp.buyPrice is preferred
      // over buyPrice when both exist.
      for (columnName in columnNames) {
        val index = cursor.getColumnIndex(columnName)
        if (index > -1) {
          return index
        }
      }
      return -1
    }

    private fun getBuyPrice(cursor: Cursor): BigDecimal {
      // Template type 1 reads the buy price by name and falls back to zero when neither column
      // exists; other types read position 3.
      if (templateType == 1) {
        val buyPriceIndex = findColumnIndex(cursor, "tp.buyPrice", "buyPrice")
        return if (buyPriceIndex > -1) TextUtil.parseDecimal(getStringAt(cursor, buyPriceIndex)) else BigDecimal.ZERO
      }
      return TextUtil.parseDecimal(getStringAt(cursor, 3))
    }

    private fun formatPrice(rawPrice: BigDecimal): String {
      // Price hiding applies only to template type 1; other types always show the price.
      if (templateType == 1) {
        return if (isPriceVisible()) TextUtil.formatDecimal(rawPrice) else "***"
      }
      return TextUtil.formatDecimal(rawPrice)
    }

    private fun formatBeforeQty(
      cursor: Cursor,
      beforeQty: BigDecimal?,
      unitName: String
    ): String {
      // Without quantity authority, the before-check stock is hidden regardless of the weighing
      // flag.
      if (!isQuantityVisible()) {
        return "***"
      }
      // A missing or NULL isWeighing counts as 0. When the weight-format switch is on and the flag
      // is 1, NumberUtil2.formatQty is used, and that branch also receives a null quantity.
      val weighing = getIntOrNull(cursor, "isWeighing") ?: 0
      if (FeatureSwitch.useWeightFormat() && weighing == 1) {
        return NumberUtil2.formatQty(beforeQty) + unitName
      }
      return if (beforeQty != null) TextUtil.formatDecimal(beforeQty) + unitName else ""
    }

    private fun getUnitName(cursor: Cursor): String {
      // The unit is looked up in AppState.productUnitMap by uid; a missing column, NULL, uid 0 or
      // an unknown uid all give an empty name.
      val unitUidIndex = cursor.getColumnIndex("pue2.productUnitUid")
      if (unitUidIndex > -1 && !cursor.isNull(unitUidIndex)) {
        val unitUid = cursor.getLong(unitUidIndex)
        if (unitUid != 0L) {
          return AppState.productUnitMap.get(unitUid)?.getName() ?: ""
        }
      }
      return ""
    }

    private fun formatQtyWithUnit(
      qty: BigDecimal?,
      unitName: String
    ): String {
      // The unit is appended only when there is number text, so a null quantity gives an empty
      // cell rather than a bare unit name.
      val text = if (qty != null) TextUtil.formatDecimal(qty) ?: "" else ""
      if (text.length > 0) {
        return text + unitName
      }
      return text
    }

    private fun computeDiffQty(
      cursor: Cursor,
      afterQty: BigDecimal?,
      beforeQty: BigDecimal?
    ): BigDecimal? {
      // The exchange factor defaults to 1 when pue.exchangeQuantity is missing or NULL.
      var exchangeQuantity: BigDecimal = BigDecimal.ONE
      val exchangeIndex = cursor.getColumnIndex("pue.exchangeQuantity")
      if (exchangeIndex > -1 && !cursor.isNull(exchangeIndex)) {
        exchangeQuantity = TextUtil.parseDecimal(getStringAt(cursor, exchangeIndex))
      }
      // The counted quantity is multiplied by the exchange factor before the book stock is
      // subtracted, and a null before-quantity counts as zero. For example, after 3 with factor 12
      // and before 30 gives 3 × 12 − 30 = 6. With no after-quantity there is no difference.
      if (afterQty != null) {
        return afterQty.multiply(exchangeQuantity).subtract(if (beforeQty != null) beforeQty else BigDecimal.ZERO)
      }
      return null
    }

    private fun formatDiffQty(
      diffQty: BigDecimal?,
      unitName: String
    ): String {
      // A null difference gives an empty cell. Authority is checked before the value, so without
      // it even a zero difference is shown as "***".
      if (diffQty != null) {
        if (!isQuantityVisible()) {
          return "***"
        } else if (diffQty.compareTo(BigDecimal.ZERO) != 0) {
          return TextUtil.formatDecimal(diffQty) + unitName
        } else {
          // A zero difference prints "0" without the unit name.
          return "0"
        }
      }
      return ""
    }

    private fun formatDiffAmount(
      diffQty: BigDecimal?,
      rawPrice: BigDecimal
    ): String {
      // The amount is the difference times the raw price, e.g. 6 × 2.5 = 15. It always needs
      // quantity authority, and needs price authority only for template type 1.
      if (diffQty != null) {
        if (!isQuantityVisible()) {
          return "***"
        } else if (templateType == 1) {
          if (isPriceVisible()) {
            return TextUtil.formatDecimal(diffQty.multiply(rawPrice))
          }
          return "***"
        } else {
          return TextUtil.formatDecimal(diffQty.multiply(rawPrice))
        }
      }
      return ""
    }
  }
}
