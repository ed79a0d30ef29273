// Stand-in for the vendor driver of scale Type26Scale (device SDK not served by any registry): opens no device.
package app.scale;

import cn.valririo.www.hardware.electronic_scale.ElectronicScale;

public class Type26Scale extends ElectronicScale {
}
