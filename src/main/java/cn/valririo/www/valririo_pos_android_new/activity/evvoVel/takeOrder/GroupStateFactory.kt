/*
 * Gives the activity a factory returning a new TableOrderLockManager on each call.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder

import app.pendingorder.TableOrderLockManager

val EvvoVelTakeOrderActivity.GroupStateFactory: () -> TableOrderLockManager
    get() = { TableOrderLockManager() }
