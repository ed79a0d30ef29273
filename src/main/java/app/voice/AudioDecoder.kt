/*
 * Decodes the first audio track of a file into raw PCM bytes with MediaExtractor and MediaCodec,
 * then passes the bytes to PcmProcessor.resample and trimSilence. The bytes go with the last known
 * sample rate and channel count. One loop both feeds compressed samples into the codec and drains
 * decoded output in the same pass, until the codec flags end of stream. The caller's isCurrent
 * callback is polled on every pass, so a superseded job stops with CancellationException. A
 * 5-second deadline and an 8 MiB output cap bound the work, and the codec and extractor are
 * released on every exit path.
 */
package app.voice

import android.media.AudioFormat
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.SystemClock
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.concurrent.CancellationException

internal object AudioDecoder {
    @Throws(IOException::class)
    fun decodeToPcm(file: File, isCurrent: () -> Boolean): ByteArray {
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        return try {
            extractor.setDataSource(file.absolutePath)
            // first throws NoSuchElementException when no track has an audio/ MIME type, so a file
            // without audio fails before any codec is created.
            val trackIndex = (0 until extractor.trackCount).first {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            }
            extractor.selectTrack(trackIndex)
            val inputFormat = extractor.getTrackFormat(trackIndex)
            // Container values are only a starting point; they are replaced when the codec reports
            // its output format, so resample receives the decoded stream's rate and channels.
            var sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
            var channelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            val mime = requireNotNull(inputFormat.getString(MediaFormat.KEY_MIME))
            // Assigned to the outer var before configure and start, so the finally block releases
            // the codec even if those calls throw.
            codec = MediaCodec.createDecoderByType(mime)
            codec.configure(inputFormat, null, null, 0)
            codec.start()
            val output = ByteArrayOutputStream()
            val bufferInfo = MediaCodec.BufferInfo()
            var sawInputEos = false
            var sawOutputEos = false
            // elapsedRealtime is monotonic, so changing the wall clock cannot stretch or cut the
            // 5000 ms budget.
            val deadline = SystemClock.elapsedRealtime() + 5_000L
            while (!sawOutputEos) {
                // Checked once per pass; each dequeue waits at most 5,000 microseconds, so a stale
                // job stops within about two short waits.
                if (!isCurrent()) throw CancellationException("Obsolete voice job")
                check(SystemClock.elapsedRealtime() < deadline) { "Voice decoder timed out" }
                if (!sawInputEos) {
                    // A negative index means no input buffer freed up in time; the pass then moves
                    // straight on to draining output.
                    val inputIndex = codec.dequeueInputBuffer(5_000L)
                    if (inputIndex >= 0) {
                        val inputBuffer = requireNotNull(codec.getInputBuffer(inputIndex))
                        inputBuffer.clear()
                        val sampleSize = extractor.readSampleData(inputBuffer, 0)
                        // A negative size means the extractor has no samples left, so an empty
                        // buffer flagged END_OF_STREAM tells the codec to flush, and no more input
                        // is queued.
                        if (sampleSize < 0) {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            sawInputEos = true
                        } else {
                            // sampleTime belongs to the sample just read, so it must be taken
                            // before advance moves to the next one.
                            codec.queueInputBuffer(inputIndex, 0, sampleSize, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }
                // Other negative status codes, such as try-again-later, fall into the else branch,
                // fail the index test and simply loop again.
                when (val outputIndex = codec.dequeueOutputBuffer(bufferInfo, 5_000L)) {
                    MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        val outputFormat = codec.outputFormat
                        sampleRate = outputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                        channelCount = outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                        // Throws IllegalArgumentException if the codec declares a PCM encoding
                        // other than 16-bit; a format without the key is accepted.
                        require(
                            !outputFormat.containsKey(MediaFormat.KEY_PCM_ENCODING) ||
                                outputFormat.getInteger(MediaFormat.KEY_PCM_ENCODING) == AudioFormat.ENCODING_PCM_16BIT
                        )
                    }
                    else -> if (outputIndex >= 0) {
                        try {
                            // Codec-config and empty buffers carry no audio and are skipped but
                            // still released. The cap is summed as Long; for example, 8,388,000
                            // bytes held plus a 4,096-byte chunk gives 8,392,096, which exceeds
                            // 8,388,608 and throws before copying.
                            if (bufferInfo.size > 0 && bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG == 0) {
                                // Decoded PCM is capped at 8 MiB
                                check(output.size().toLong() + bufferInfo.size <= 8_388_608) { "Voice audio too large" }
                                val outputBuffer = requireNotNull(codec.getOutputBuffer(outputIndex))
                                // Position and limit narrow the read to the valid region that
                                // bufferInfo describes.
                                outputBuffer.position(bufferInfo.offset)
                                outputBuffer.limit(bufferInfo.offset + bufferInfo.size)
                                val chunk = ByteArray(bufferInfo.size)
                                outputBuffer.get(chunk)
                                output.write(chunk)
                            }
                            // The end-of-stream flag can ride on a buffer that also holds data, so
                            // it is read after that data is copied.
                            sawOutputEos = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
                        } finally {
                            // Returned in finally so the codec gets its buffer back even when the
                            // size check or copy throws.
                            codec.releaseOutputBuffer(outputIndex, false)
                        }
                    }
                }
            }
            PcmProcessor.trimSilence(PcmProcessor.resample(output.toByteArray(), sampleRate, channelCount))
        } finally {
            // The nested finally releases the extractor even if codec release throws.
            try {
                codec?.release()
            } finally {
                extractor.release()
            }
        }
    }
}
