package clientdevice;

/**
 * The terminal as a plain POS, with no device-specific customer display of its own. A device build puts its own
 * kind in AppState.clientDevice.
 */
public class DefaultClientDevice {
}
