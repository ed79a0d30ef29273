package cn.valririo.www.hardware.printer.oject

import com.google.gson.annotations.SerializedName

/** A nutrient table as the printer's table JSON: the three column captions, then one row a nutrient. */
data class ProductNutrientTable(
    @SerializedName("NameTitle")
    val nameTitle: String,
    @SerializedName("QuantityTitle")
    val quantityTitle: String,
    @SerializedName("NrvValueTitle")
    val nrvValueTitle: String,
    @SerializedName("Rows")
    val rows: List<ProductNutrientTableRow>
)
