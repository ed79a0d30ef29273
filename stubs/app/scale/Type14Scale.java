// Stand-in for the vendor driver of scale Type14Scale (device SDK not served by any registry): opens no device.
package app.scale;

import cn.valririo.www.hardware.electronic_scale.ElectronicScale;

public class Type14Scale extends ElectronicScale {
}
