package camera

import android.graphics.Bitmap

/**
 * The AI camera in use. The weighing screen sets [camera] once its preview runs; until then no
 * frame and no resolution list is available.
 */
object SettingsManager {
    interface Camera {
        /** The latest preview frame, or null when there is none. */
        fun captureBitmap(): Bitmap?

        /** The preview sizes as "WxH". */
        fun supportedResolutions(): Array<String>?
    }

    interface ResolutionCallback {
        fun onResolutions(resolutions: Array<String>?)
    }

    private object NoCamera : Camera {
        override fun captureBitmap(): Bitmap? = null
        override fun supportedResolutions(): Array<String>? = null
    }

    @JvmStatic
    var camera: Camera = NoCamera

    private var cachedResolutions: Array<String>? = null

    /** Answers from the last list unless refresh is asked for or there is none yet. */
    fun getSupportedResolutions(refresh: Boolean, callback: ResolutionCallback) {
        if (refresh || cachedResolutions == null) {
            cachedResolutions = camera.supportedResolutions()
        }
        callback.onResolutions(cachedResolutions)
    }
}
