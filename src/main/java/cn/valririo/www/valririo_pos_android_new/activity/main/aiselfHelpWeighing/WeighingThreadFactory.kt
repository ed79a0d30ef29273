/*
 * Names every thread it creates weighing-recognition and applies no other settings.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import java.util.concurrent.ThreadFactory

internal object WeighingThreadFactory : ThreadFactory {
    override fun newThread(r: Runnable): Thread {
        return Thread(r, "weighing-recognition")
    }
}
