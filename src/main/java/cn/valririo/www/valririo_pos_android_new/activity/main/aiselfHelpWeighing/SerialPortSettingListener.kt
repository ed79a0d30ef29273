/*
 * Saves a serial port change from the scale settings screen by storing the chosen scale type first
 * and then the port in AppSettings2.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import app.settings.AppSettings2
import cn.valririo.www.valririo_pos_android_new.activity.setting.ScaleStepSettingFragment

object SerialPortSettingListener : ScaleStepSettingFragment.SerialPortChangeListener {
    override fun onSerialPortChanged(scaleType: Int, serialPort: String) {
        AppSettings2.setScaleType(scaleType)
        AppSettings2.setSerialScalePort(serialPort)
    }
}
