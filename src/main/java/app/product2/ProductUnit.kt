/*
 * Decides which units a product offers and which starts selected: when requested, a check unit
 * alone becomes the list and the selection; otherwise the full unit list is searched for the
 * stored unit uid, falling back to the base unit.
 */
package app.product2

import cn.valririo.www.mo.Product
import cn.valririo.www.vo.SdkProductUnit
import logging.AppLog

/**
 * 单位切换方案
 * @return 返回Pair :
 * first = 单位信息列表
 * second = 选中的单位
 */
fun Product.selectUnit(checkInitProductUnit: Boolean): Pair<List<SdkProductUnit>, SdkProductUnit?> {
    // 尝试查找初始单位
    val checkProductUnit = if (checkInitProductUnit)
        // Read only when checkInitProductUnit is true; a null result falls through to the full
        // unit list.
        sdkProduct.checkUnit
    else
        null

    var selectedUnit: SdkProductUnit?
    val units: List<SdkProductUnit>
    if (checkProductUnit != null) {
        val unitList = ArrayList<SdkProductUnit>(1)
        units = unitList

        unitList.add(checkProductUnit)
        selectedUnit = checkProductUnit
    } else {
        selectedUnit = null
        units = sdkProduct.sdkProductUnits
        if (units.isNotEmpty()) {
            val productUnitUid = productUnitUid

            AppLog.i("productUnitUid = $productUnitUid")
            // A uid of 0 counts as unset, like null, so the base unit is chosen.
            if (productUnitUid != null && productUnitUid != 0L) {
                for (sdk in units) {
                    if (sdk.syncProductUnit.uid == productUnitUid) {
                        selectedUnit = sdk
                        break
                    }
                }

                // The stored uid matched no unit, e.g. uid 7 against units 3 and 5.
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.baseUnit
                }
            } else {
                selectedUnit = sdkProduct.baseUnit
            }
        }
    }
    AppLog.i("selectedUnit = $selectedUnit")
    selectedUnit?.let { s ->
        AppLog.i("selectedUnit.name = ${s.syncProductUnit.name}")
    }

    // An empty unit list with no check unit leaves the selection null.
    return Pair(units, selectedUnit)
}
