/*
 * Gson type token that keeps the List<ItemAttribute> element type for deserialization.
 */
package app.db

import cn.valririo.www.vo.ItemAttribute
import com.google.gson.reflect.TypeToken

class ItemAttributeListType internal constructor() : TypeToken<List<ItemAttribute>>()
