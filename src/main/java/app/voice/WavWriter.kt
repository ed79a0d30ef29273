/*
 * Writes a 44-byte WAV header for 16 kHz mono 16-bit PCM, then writes each chunk in order straight
 * to the stream.
 */
package app.voice

import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder

/** Writes a canonical 16 kHz mono 16-bit WAV stream from one or more PCM chunks. */
object WavWriter {
    fun writeWav(output: java.io.OutputStream, parts: List<ByteArray>) {
        require(parts.isNotEmpty() && parts.all { it.isNotEmpty() && it.size % 2 == 0 })
        val dataSize = parts.sumOf { it.size.toLong() }.also { require(it <= Int.MAX_VALUE - 44L) { "Number audio too long" } }.toInt()
        // The RIFF size is dataSize plus the 36 header bytes after that field, and the byte rate
        // of 32,000 is 16,000 samples times the 2-byte block.
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .putInt(0x46464952).putInt(dataSize + 36).putInt(0x45564157)
            .putInt(0x20746D66).putInt(16).putShort(1).putShort(1)
            .putInt(16_000).putInt(32_000).putShort(2).putShort(16)
            .putInt(0x61746164).putInt(dataSize)
        output.write(header.array())
        parts.forEach(output::write)
    }
}
