/*
 * Gives the activity a factory returning a new TableOrderActions per call.
 */
package cn.valririo.www.valririo_pos_android_new.activity.evvoVel.takeOrder

import app.pendingorder.TableOrderActions

val EvvoVelTakeOrderActivity.ConfigFactory: () -> TableOrderActions
    get() = { TableOrderActions() }
