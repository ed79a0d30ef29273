/*
 * Processes 16-bit little-endian PCM held in byte arrays: resample brings any supported rate and
 * channel count to 16 kHz mono, trimSilence cuts quiet edges, normalize raises the level in place,
 * and concatenate joins clips with a short crossfade. trimSilence and concatenate treat magnitudes
 * of 184 or less as quiet, and the 1,920,000-byte limits match resample's largest output of
 * 960,000 samples.
 */
package app.voice

import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.max

/** Utility functions for mono little-endian PCM sample rate conversion and concatenation. */
object PcmProcessor {
    fun normalize(bytes: ByteArray) {
        require(bytes.isNotEmpty() && bytes.size % 2 == 0 && bytes.size <= 1_920_000)
        val samples = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val peak = (0 until samples.limit()).maxOf { abs(samples[it].toInt()) }
        // Silent input and input already reaching full scale are returned unchanged, which also
        // keeps peak from being zero in the division below.
        if (peak == 0 || peak >= Short.MAX_VALUE) return
        // The level at most doubles: peak 10,000 scales by 20,000/10,000 and peak 20,000 by
        // 32,767/20,000, so no result exceeds 32,767.
        val gain = minOf(peak * 2, Short.MAX_VALUE.toInt())
        for (index in 0 until samples.limit()) {
            samples.put(index, (samples[index].toInt() * gain / peak).toShort())
        }
    }

    fun concatenate(parts: List<ByteArray>): ByteArray {
        require(parts.isNotEmpty() && parts.all { it.isNotEmpty() && it.size % 2 == 0 })
        val totalBytes = parts.sumOf { it.size.toLong() }.also { require(it <= 1_920_000L) { "Voice announcement too long" } }.toInt()
        val result = ByteArray(totalBytes)
        var writtenBytes = 0
        val output = ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        for (part in parts) {
            val nextOutput = ByteBuffer.wrap(part).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
            var lead = 0
            // lead counts quiet samples, up to 64, at the end of what is already written; it is 0
            // for the first part, which is copied whole.
            while (lead < minOf(64, writtenBytes / 2) && abs(output[writtenBytes / 2 - lead - 1].toInt()) <= 184) lead++
            var tail = 0
            while (tail < minOf(64, nextOutput.limit() / 2) && abs(nextOutput[tail].toInt()) <= 184) tail++
            val overlap = minOf(lead, tail)
            repeat(overlap) { index ->
                val sampleIndex = writtenBytes / 2 - overlap + index
                // Linear crossfade over the overlap: with overlap 10, the last 10 written samples
                // are blended with the next part's first 10, and only the rest of that part is
                // copied.
                val mixed = (output[sampleIndex].toInt() * (overlap - index) + nextOutput[index].toInt() * index) / overlap
                output.put(sampleIndex, mixed.toShort())
            }
            System.arraycopy(part, overlap * 2, result, writtenBytes, part.size - overlap * 2)
            writtenBytes += part.size - overlap * 2
        }
        // Overlaps shorten the result, so the buffer sized from the summed parts is cut to the
        // written length.
        return if (writtenBytes == result.size) result else result.copyOf(writtenBytes)
    }

    fun resample(bytes: ByteArray, sourceRate: Int, channelCount: Int): ByteArray {
        require(sourceRate in 8_000..96_000 && channelCount in 1..2 && bytes.size % (2 * channelCount) == 0)
        if (sourceRate == 16_000 && channelCount == 1) return bytes
        val source = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val frames = source.remaining() / channelCount
        require(frames > 0)
        val targetFrames = (frames.toLong() * 16_000 / sourceRate).toInt()
        require(targetFrames > 0 && targetFrames <= 960_000)
        val result = ByteBuffer.allocate(targetFrames * 2).order(ByteOrder.LITTLE_ENDIAN)

        fun sample(frame: Int): Int =
            if (channelCount == 1) source[frame].toInt() else (source[frame * 2] + source[frame * 2 + 1]) / 2

        for (index in 0 until targetFrames) {
            // Source position is index*sourceRate/16,000 frames, with the remainder as the
            // fraction: at 44,100 Hz, index 1 lands at frame 2 plus 12,100/16,000, and the right
            // neighbour is clamped to the last frame.
            val sourcePosition = index.toLong() * sourceRate
            val lower = (sourcePosition / 16_000).toInt()
            val ratio = (sourcePosition % 16_000).toInt()
            val first = sample(lower)
            val second = sample(minOf(lower + 1, frames - 1))
            result.putShort((first + (second - first) * ratio / 16_000).toShort())
        }
        return result.array()
    }

    fun trimSilence(bytes: ByteArray): ByteArray {
        require(bytes.isNotEmpty() && bytes.size % 2 == 0 && bytes.size <= 1_920_000)
        val samples = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
        val last = samples.limit() - 1
        var first = 0
        while (first <= last && abs(samples[first].toInt()) <= 184) first++
        require(first <= last) { "Silent voice audio" }
        var end = last
        while (end > first && abs(samples[end].toInt()) <= 184) end--
        val start = max(0, first - 96)
        val trimmedEnd = minOf(samples.limit(), end + 97)
        return bytes.copyOfRange(start * 2, trimmedEnd * 2)
    }
}
