/*
 * Gson TypeToken for SelfserviceExtData; its constructor is internal to this module.
 */
package cn.valririo.www.hardware.printer.oject

import cn.valririo.www.vo.SelfserviceExtData
import com.google.gson.reflect.TypeToken

class SelfserviceExtDataTypeToken internal constructor() : TypeToken<SelfserviceExtData>()
