/*
 * Gives the activity a factory returning a new TableOrderLoader per call.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder

import app.pendingorder.TableOrderLoader

val EvvoVelTakeOrderActivity.DataFactory: () -> TableOrderLoader
    get() = { TableOrderLoader() }
