/*
 * Serves 16-bit mono PCM phrase clips from a bundled zip and decodes other audio files into PCM,
 * then joins clips into one temporary WAV file. The zip is copied from a raw resource into the
 * cache directory once per app install or update, and its manifest is checked. The open ZipFile
 * and the parsed entries stay in fields until release. Phrase clips and decoded files share one
 * in-memory LRU cache. Decoded files also get an on-disk cache. Long steps call throwIfObsolete,
 * so a job whose isCurrent turns false stops with CancellationException.
 */
package app.voice

import android.content.Context
import android.os.SystemClock
import android.util.LruCache
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.CancellationException
import java.util.zip.ZipFile
import org.json.JSONObject

/**
 * v2 语音：流式解压 zip 进 memory + 只写一次 WAV 文件。零逐块临时文件。
 */
internal class VoicePackManager {
    /**
     * Where a phrase's PCM lives inside the zip, and the byte count the manifest declares for it.
     */
    private data class Entry(val path: String, val size: Int)
    /**
     * The WAV file stays in the cache directory after return. Nothing here deletes it once it has
     * been handed back.
     */
    data class PreparedUtterance(
        val file: File,
        val joinMs: Long,
        val writeMs: Long,
    )

    // 按字节数计量的 PCM 缓存
    private class PcmLruCache(maxBytes: Int) : LruCache<String, ByteArray>(maxBytes) {
        /**
         * Counts bytes, so the 2 MiB limit is 2,097,152 bytes of PCM. For example, a one-second
         * clip (16,000 samples × 2 bytes = 32,000 bytes) uses 32,000 of it.
         */
        override fun sizeOf(key: String, value: ByteArray): Int = value.size
    }

    /**
     * A non-null value means the pack is loaded, and ensurePackLoaded then returns early.
     */
    private var zipFile: ZipFile? = null
    private val entries = HashMap<String, Entry>()

    // LRU: 总PCM ≤ 2MB，超出淘汰最久未访问
    private val pcmCache = PcmLruCache(2 * 1024 * 1024)

    /**
     * Loads the pack lazily. It is called by hasPhrase, getPhrasePcm and preloadCommonPhrases
     * before they read entries or zipFile.
     */
    private fun ensurePackLoaded(context: Context, isCurrent: () -> Boolean) {
        throwIfObsolete(isCurrent)
        if (zipFile != null) return
        // 版本感知文件名
        val appVer = context.packageManager.getPackageInfo(context.packageName, 0).lastUpdateTime
        val cacheDir = File(context.cacheDir, "weighing-voice-pack")
        check(cacheDir.isDirectory || cacheDir.mkdirs())
        val zipFile = File(cacheDir, "zh-v2-compact2-$appVer.zip")
        // Allows two attempts. A non-cancellation failure deletes the cached zip so the next
        // attempt copies it again. A failure on the second attempt (it == 1) is rethrown.
        repeat(2) {
            var zip: ZipFile? = null
            try {
                if (!zipFile.isFile) {
                    // Copies to a temporary name and renames afterwards, so a half-written copy
                    // never carries the final zip name.
                    val tmp = File.createTempFile("pack-", ".partial", cacheDir)
                    try {
                        context.resources.openRawResource(R.raw.weighing_voice_zh_v2).use { input ->
                            tmp.outputStream().buffered().use { output ->
                                val buffer = ByteArray(32 * 1024)
                                while (true) {
                                    throwIfObsolete(isCurrent)
                                    val read = input.read(buffer)
                                    if (read < 0) break
                                    output.write(buffer, 0, read)
                                }
                            }
                        }
                        throwIfObsolete(isCurrent)
                        check(tmp.renameTo(zipFile)) { "Cannot save voice pack" }
                    } finally {
                        // After a successful rename the temporary file no longer exists. Otherwise
                        // this removes the partial copy.
                        tmp.delete()
                    }
                }
                zip = ZipFile(zipFile)
                val manifestEntry = requireNotNull(zip.getEntry("manifest.json"))
                val manifest = zip.getInputStream(manifestEntry)
                    .use { JSONObject(it.bufferedReader().readText()) }
                val profile = manifest.getJSONObject("profile")
                // A mismatch throws IllegalArgumentException. It is caught below, so the zip is
                // deleted and copied again once.
                require(
                    manifest.getInt("version") == 2 &&
                        manifest.getString("phraseSet") == "compact-integers-v2" &&
                        manifest.getString("encoding") == "pcm_s16le" &&
                        manifest.getInt("sampleRate") == 16_000 &&
                        manifest.getInt("channels") == 1 &&
                        manifest.getInt("bits") == 16 &&
                        profile.getInt("per") == 0 &&
                        profile.getInt("spd") == 5 &&
                        profile.getInt("pit") == 7 &&
                        profile.getInt("vol") == 9
                ) { "Unexpected voice pack profile" }
                val parsedEntries = manifest.getJSONObject("entries")
                val parsed = HashMap<String, Entry>()
                val keys = parsedEntries.keys()
                while (keys.hasNext()) {
                    throwIfObsolete(isCurrent)
                    val key = keys.next()
                    val item = parsedEntries.getJSONObject(key)
                    val size = item.getInt("bytes")
                    // Samples are 2 bytes each, so the size must be even. The upper bound is 60 s
                    // of audio: 1,920,000 / (16,000 samples/s × 2 bytes).
                    require(size in 2..1_920_000 && size % 2 == 0) { "Invalid voice PCM size" }
                    parsed[key] = Entry(
                        path = item.getString("file"),
                        size = size,
                    )
                }
                // Entries are merged only after the whole manifest parses, so a cancelled or
                // failed parse leaves the fields untouched.
                throwIfObsolete(isCurrent)
                entries.putAll(parsed)
                this.zipFile = zip
                // Removes every other .zip file, such as packs saved under an earlier
                // lastUpdateTime.
                cacheDir.listFiles()?.forEach { file ->
                    if (file.name.endsWith(".zip") && file != zipFile) {
                        file.delete()
                    }
                }
                return
            } catch (error: CancellationException) {
                zip?.close()
                throw error
            } catch (error: Exception) {
                zip?.close()
                zipFile.delete()
                if (it == 1) throw error
            }
        }
    }

    /**
     * Deletes the oldest .pcm files by lastModified until the total is at most 8 MiB. For example,
     * with 9 MiB in total and a 2 MiB oldest file, one deletion brings the total to 7 MiB and the
     * loop stops.
     */
    private fun trimCache(dir: File) {
        val files = dir.listFiles() ?: return
        var total = files.filter { it.name.endsWith(".pcm") }.sumOf { it.length() }
        files.filter { it.name.endsWith(".pcm") }.sortedBy { it.lastModified() }.forEach { file ->
            if (total <= MAX_TTS_CACHE_BYTES) return
            val size = file.length()
            if (file.delete()) total -= size
        }
    }

    /**
     * The next phrase call loads the pack again, because zipFile becomes null.
     */
    fun release() {
        try {
            zipFile?.close()
        } finally {
            zipFile = null
            entries.clear()
            pcmCache.evictAll()
        }
    }

    fun hasPhrase(context: Context, text: String, isCurrent: () -> Boolean): Boolean {
        ensurePackLoaded(context, isCurrent)
        return text in entries
    }

    /**
     * Looks up each word from ChineseNumberFormatter.toVoiceWords in order. A word absent from the
     * manifest throws IllegalArgumentException.
     */
    fun synthesizeParts(context: Context, value: String, isCurrent: () -> Boolean): List<ByteArray> {
        return ChineseNumberFormatter.toVoiceWords(value).map { getPhrasePcm(context, it, isCurrent) }
    }

    fun getPhrasePcm(context: Context, word: String, isCurrent: () -> Boolean): ByteArray {
        throwIfObsolete(isCurrent)
        // The "pack:" prefix keeps phrase keys apart from the "text-v2:" keys that synthesizeText
        // uses in the same cache.
        pcmCache.get("pack:$word")?.let { return it }
        ensurePackLoaded(context, isCurrent)
        val info = entries[word] ?: throw IllegalArgumentException("Missing voice phrase")
        val zip = zipFile ?: throw IllegalArgumentException("Required value was null.")
        val entry = zip.getEntry(info.path) ?: throw IllegalArgumentException("Missing voice pack entry")
        // Rejects a zip entry whose stored size disagrees with the manifest.
        require(entry.size == info.size.toLong()) { "Invalid voice entry size" }
        val pcm = ByteArray(info.size)
        zip.getInputStream(entry).use { input ->
            var offset = 0
            // read may return fewer bytes than asked, so the loop runs until the buffer is full.
            while (offset < pcm.size) {
                throwIfObsolete(isCurrent)
                val read = input.read(pcm, offset, pcm.size - offset)
                if (read <= 0) throw IllegalArgumentException("Truncated voice PCM")
                offset += read
            }
            // Any byte past the declared size means the entry holds more data than the manifest
            // says.
            require(input.read() < 0) { "Oversized voice PCM" }
        }
        throwIfObsolete(isCurrent)
        pcmCache.put("pack:$word", pcm)
        return pcm
    }

    fun preloadCommonPhrases(context: Context, isCurrent: () -> Boolean) {
        ensurePackLoaded(context, isCurrent)
        listOf("总价", "单价", "重量", "元", "千克").forEach { getPhrasePcm(context, it, isCurrent) }
    }

    /**
     * Builds the key from path, modification time and length, so a file that changes gets a new
     * cache entry.
     */
    fun synthesizeText(context: Context, file: File, isCurrent: () -> Boolean): ByteArray {
        throwIfObsolete(isCurrent)
        val normalizedText = file.absolutePath + ":" + file.lastModified() + ":" + file.length()
        val cacheKey = "text-v2:$normalizedText"
        pcmCache.get(cacheKey)?.let { return it }
        val diskDir = File(context.cacheDir, "weighing-voice-text-pcm-v2")
        // The hex SHA-256 of the key gives a fixed 64-character file name.
        val digest = MessageDigest.getInstance("SHA-256")
            .digest(cacheKey.toByteArray(Charsets.UTF_8))
            .joinToString("") { "%02x".format(it) }
        val diskFile = File(diskDir, "$digest.pcm")
        if (diskFile.isFile) try {
            val cachedSize = diskFile.length()
            // Any invalid size or read error falls to the generic catch, which deletes the file
            // and decodes again.
            require(cachedSize in 2..1_920_000 && cachedSize % 2L == 0L)
            val cached = diskFile.readBytes()
            throwIfObsolete(isCurrent)
            // Updating the time marks this file as recently used for trimCache.
            diskFile.setLastModified(System.currentTimeMillis())
            pcmCache.put(cacheKey, cached)
            return cached
        } catch (error: CancellationException) {
            throw error
        } catch (_: Exception) {
            diskFile.delete()
        }
        val pcm = AudioDecoder.decodeToPcm(file, isCurrent)
        throwIfObsolete(isCurrent)
        // The memory cache is filled before the disk write. Disk errors other than cancellation
        // are ignored and the PCM is still returned.
        pcmCache.put(cacheKey, pcm)
        var tmp: File? = null
        try {
            check(diskDir.isDirectory || diskDir.mkdirs())
            tmp = File.createTempFile("text-", ".partial", diskDir)
            tmp.outputStream().buffered().use { it.write(pcm) }
            throwIfObsolete(isCurrent)
            // Trimming runs only after a new file has been stored.
            if (tmp.renameTo(diskFile)) trimCache(diskDir)
        } catch (error: CancellationException) {
            tmp?.delete()
            throw error
        } catch (_: Exception) {
            tmp?.delete()
        } finally {
            // After a successful rename this does nothing. Otherwise it clears the partial file.
            tmp?.delete()
        }
        return pcm
    }

    //  v2 核心：收集所有 parts → 一次写 WAV 文件 → 返回 File
    fun prepareUtterance(
        context: Context, parts: List<ByteArray>, isCurrent: () -> Boolean,
    ): PreparedUtterance {
        throwIfObsolete(isCurrent)
        val joinStarted = SystemClock.elapsedRealtime()
        val joined = PcmProcessor.concatenate(parts)
        throwIfObsolete(isCurrent)
        PcmProcessor.normalize(joined)
        val writeStarted = SystemClock.elapsedRealtime()
        // joinMs covers both concatenation and normalization.
        val joinMs = writeStarted - joinStarted
        throwIfObsolete(isCurrent)
        val output = File.createTempFile("weighing-utterance-", ".wav", context.cacheDir)
        try {
            output.outputStream().buffered()
                .use { WavWriter.writeWav(it, listOf(joined)) }
            throwIfObsolete(isCurrent)
            return PreparedUtterance(output, joinMs, SystemClock.elapsedRealtime() - writeStarted)
        } catch (error: Exception) {
            // Deletes the file on any failure, including cancellation, so only a returned file is
            // left behind.
            output.delete()
            throw error
        }
    }

    private fun throwIfObsolete(isCurrent: () -> Boolean) {
        if (!isCurrent()) throw CancellationException("Obsolete voice job")
    }

    companion object {
        /**
         * The disk limit for decoded text PCM: 8 × 1024 × 1024 = 8,388,608 bytes.
         */
        private const val MAX_TTS_CACHE_BYTES = 8L * 1024 * 1024
    }
}
