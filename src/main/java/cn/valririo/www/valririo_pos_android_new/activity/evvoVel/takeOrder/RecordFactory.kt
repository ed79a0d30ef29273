package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder

import app.pendingorder.PendingItemConverter

/**
 * Each call of the returned function builds a new PendingItemConverter.
 */
val EvvoVelTakeOrderActivity.RecordFactory: () -> PendingItemConverter
    get() = { PendingItemConverter() }
