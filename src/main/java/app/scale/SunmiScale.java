// Stand-in for the Sunmi built-in scale driver (Sunmi scale SDK not served by any registry): opens no device.
package app.scale;

public class SunmiScale extends ScaleSelector {
}
