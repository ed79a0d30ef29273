// Stand-in for the vendor driver of scale Type16Scale (device SDK not served by any registry): opens no device.
package scalekit;

import cn.valririo.www.hardware.electronic_scale.ElectronicScale;

public class Type16Scale extends ElectronicScale {
}
