/*
 * Draws a network status icon on a 32×32 design grid scaled to the drawable's bounds. It draws a
 * glyph for the connection type, plus an optional corner badge for offline, limited or unknown
 * status. setStatus stores the status and invalidates only when it changes, and draw reads it on
 * each pass. One Paint is shared and mutated by every helper, so draw resets its color, alpha and
 * style before drawing the glyph.
 */
package app.voice

import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import app.voice.NetworkState.ConnectionStatus
import app.voice.NetworkState.ConnectionType

class NetworkStatusDrawable(
    private val normalColor: Int,
    private val warningColor: Int,
    private val dangerColor: Int,
    private val badgeInkColor: Int
) : Drawable() {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 2.2f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val arcBounds = RectF()
    /**
     * Starts as OTHER/UNKNOWN, so a fresh drawable shows the fallback glyph with a "?" badge.
     */
    private var status = NetworkState.NetworkStatus(
        connectionType = NetworkState.ConnectionType.OTHER,
        connectionStatus = NetworkState.ConnectionStatus.UNKNOWN
    )
    /**
     * Kept apart from paint.alpha because the helpers overwrite the paint's alpha per arc and per
     * badge; this is the value they restore.
     */
    private var paintAlpha = 255

    override fun draw(canvas: Canvas) {
        val iconBounds = bounds
        if (iconBounds.isEmpty) return

        // Saving and restoring to this count undoes the translate and scale, leaving the caller's
        // canvas as it was.
        val checkpoint = canvas.save()
        canvas.translate(iconBounds.left.toFloat(), iconBounds.top.toFloat())
        // Scaling is non-uniform: 64×48 bounds give factors 2 and 1.5, stretching the grid.
        canvas.scale(iconBounds.width() / 32f, iconBounds.height() / 32f)

        paint.color = normalColor
        // Alpha is set after color because assigning a color also replaces the paint's alpha.
        paint.alpha = paintAlpha
        paint.style = Paint.Style.STROKE

        when (status.connectionType) {
            ConnectionType.WIFI -> drawWifiIcon(canvas)
            ConnectionType.ETHERNET -> drawEthernetIcon(canvas)
            ConnectionType.MOBILE -> drawMobileIcon(canvas)
            else -> drawOtherIcon(canvas)
        }

        when {
            status.connectionStatus == ConnectionStatus.OFFLINE -> drawBadge(canvas, dangerColor, "×")
            status.connectionStatus == ConnectionStatus.LIMITED -> drawBadge(canvas, warningColor, "!")
            status.connectionStatus == ConnectionStatus.UNKNOWN ||
                status.connectionType == ConnectionType.WIFI && status.signalLevel == null -> {
                drawBadge(canvas, normalColor, "?")
            }
        }

        canvas.restoreToCount(checkpoint)
    }

    override fun setAlpha(alpha: Int) {
        paintAlpha = alpha.coerceIn(0, 255)
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Suppress("DEPRECATION")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    fun setStatus(value: NetworkState.NetworkStatus) {
        if (status == value) return
        status = value
        invalidateSelf()
    }

    private fun drawWifiIcon(canvas: Canvas) {
        // Three arcs of radius 8, 15 and 22 around (16, 28), each sweeping 90° from 225°. An arc
        // is at full alpha when signalLevel is at least its index, otherwise at a quarter. Level 2
        // lights the two inner arcs, and null dims all three.
        val activeBars = status.signalLevel
        for (level in 1..3) {
            val radius = 7f * level + 1f
            arcBounds.set(16f - radius, 28f - radius, 16f + radius, 28f + radius)
            paint.alpha = if (activeBars != null && activeBars >= level) paintAlpha else paintAlpha / 4
            canvas.drawArc(arcBounds, 225f, 90f, false, paint)
        }
        // Restores full alpha and switches to fill for the centre dot; draw resets the style to
        // stroke on the next pass.
        paint.alpha = paintAlpha
        paint.style = Paint.Style.FILL
        canvas.drawCircle(16f, 28f, 2f, paint)
    }

    private fun drawEthernetIcon(canvas: Canvas) {
        canvas.drawRoundRect(3f, 4f, 29f, 23f, 2f, 2f, paint)
        canvas.drawLine(16f, 23f, 16f, 28f, paint)
        canvas.drawLine(11f, 28f, 21f, 28f, paint)
    }

    private fun drawMobileIcon(canvas: Canvas) {
        canvas.drawRoundRect(8f, 3f, 24f, 29f, 2f, 2f, paint)
        canvas.drawLine(13f, 7f, 19f, 7f, paint)
        canvas.drawPoint(16f, 25f, paint)
    }

    private fun drawOtherIcon(canvas: Canvas) {
        canvas.drawCircle(16f, 16f, 12f, paint)
        canvas.drawOval(10f, 4f, 22f, 28f, paint)
        canvas.drawLine(4f, 16f, 28f, 16f, paint)
    }

    private fun drawBadge(canvas: Canvas, color: Int, symbol: String) {
        paint.color = color
        paint.alpha = paintAlpha
        paint.style = Paint.Style.FILL
        canvas.drawCircle(24f, 8f, 8f, paint)
        // The symbol uses badgeInkColor on warning and normal badges and normalColor on the danger
        // badge.
        paint.color = if (color == warningColor || color == normalColor) badgeInkColor else normalColor
        paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.DEFAULT_BOLD
        // "×" is drawn larger than "!" and "?".
        paint.textSize = if (symbol == "×") 16f else 13f
        // Offsetting the baseline by half of ascent plus descent centres the glyph vertically on
        // the badge centre at y=8.
        canvas.drawText(symbol, 24f, 8f - (paint.descent() + paint.ascent()) / 2f, paint)
    }
}
