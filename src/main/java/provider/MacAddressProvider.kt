package provider

/** A device reached by its Bluetooth MAC address (the RFID Bluetooth label printer). */
interface MacAddressProvider {
    val macAddress: String
}
