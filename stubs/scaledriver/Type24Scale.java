// Stand-in for the vendor driver of scale Type24Scale (device SDK not served by any registry): opens no device.
package scaledriver;

import cn.valririo.www.hardware.electronic_scale.ElectronicScale;

public class Type24Scale extends ElectronicScale {
}
