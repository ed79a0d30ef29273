package checkout2

import signal.LightSignal

/**
 * Forwards payment signal arguments unchanged to LightSignal.send.
 */
object PaymentDispatcher {
    @JvmStatic
    fun dispatch(argsType: String, argsNum: String?, light: String?) {
        LightSignal.send(argsType, argsNum, light)
    }
}
