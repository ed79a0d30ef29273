@file:JvmName("PaymentDispatcher")

package checkout2

import signal.LightSignal

/**
 * Forwards all three values to LightSignal.send unchanged, including nulls.
 */
fun dispatch(argsType: String, argsNum: String?, light: String?) {
    LightSignal.send(argsType, argsNum, light)
}
