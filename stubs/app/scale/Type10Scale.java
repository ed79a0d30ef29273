// Stand-in for the vendor driver of scale Type10Scale (device SDK not served by any registry): opens no device.
package app.scale;

import cn.valririo.www.hardware.electronic_scale.ElectronicScale;

public class Type10Scale extends ElectronicScale {
}
