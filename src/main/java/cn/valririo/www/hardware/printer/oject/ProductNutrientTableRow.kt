/*
 * One row of the nutrient table as Gson writes it, under the JSON keys Name, Quantity and
 * NrvValue.
 */
package cn.valririo.www.hardware.printer.oject

import com.google.gson.annotations.SerializedName

data class ProductNutrientTableRow(
    @SerializedName("Name")
    val name: String,
    @SerializedName("Quantity")
    val quantity: String,
    @SerializedName("NrvValue")
    val nrvValue: String
)
