package app.voice

/** The network state that the weighing screen's status icon draws. */
object NetworkState {
    enum class ConnectionType { WIFI, ETHERNET, MOBILE, OTHER }

    enum class ConnectionStatus { CONNECTED, LIMITED, OFFLINE, UNKNOWN }

    /** signalLevel is 1..3 for Wi-Fi, or null when unknown. */
    data class NetworkStatus(
        val connectionType: ConnectionType,
        val connectionStatus: ConnectionStatus,
        val signalLevel: Int? = null,
    )
}
