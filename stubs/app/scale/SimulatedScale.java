// Stand-in for the vendor's simulated scale driver (types 11 and 13): opens no device.
package app.scale;

import cn.valririo.www.hardware.electronic_scale.ElectronicScale;

public class SimulatedScale extends ElectronicScale {

    public SimulatedScale(boolean variant) {
    }
}
