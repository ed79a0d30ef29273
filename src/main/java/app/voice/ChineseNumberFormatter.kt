/*
 * Converts a signed decimal string into Chinese numerals, one character per list entry, and
 * toVoiceWords regroups those characters into spoken chunks using knownWords, a set built lazily
 * by calling convertToChinese itself. Integers of up to 12 digits are read in 万 and 亿 sections
 * with inserted zeros, while longer integers and every decimal are read digit by digit. For
 * example, 12345 reads 一万二千三百四十五 and splits into 一, 万, 二千, 三百, 四十五.
 */
package app.voice

import kotlin.math.min

/**
 * Converts decimal number strings into Chinese number words.
 */
object ChineseNumberFormatter {
    private val NUMBER_PATTERN = Regex("-?\\d+(\\.\\d+)?")
    private val LARGE_UNITS = arrayOf("", "万", "亿")
    private val SMALL_UNITS = arrayOf("", "十", "百", "千")
    /**
     * Holds each word toVoiceWords may emit: readings of 0 to 99, the 一十 forms that appear inside
     * later sections, single digits with 百 or 千, and the standalone 万, 亿 and 负.
     */
    private val knownWords: Set<String> by lazy {
        val digits = "零一二三四五六七八九"
        (0..99).map { convertToChinese(it.toString()).joinToString("") }.toSet() +
            (10..19).map { "一" + convertToChinese(it.toString()).joinToString("") } +
            (1..9).flatMap { listOf("${digits[it]}百", "${digits[it]}千") } + setOf("万", "亿", "负")
    }

    /** Splits the integer part greedily into the longest known words; the decimal part stays one word. */
    fun toVoiceWords(value: String): List<String> {
        val words = convertToChinese(value).joinToString("")
        val integerPart = words.substringBefore('点')
        val split = ArrayList<String>()
        var index = 0
        while (index < integerPart.length) {
            // Takes the longest known prefix of up to six characters; first throws when no prefix
            // is known.
            val match = (min(integerPart.length, index + 6) downTo index + 1)
                .first { integerPart.substring(index, it) in knownWords }
            split.add(integerPart.substring(index, match))
            index = match
        }
        if ('点' in words) {
            val decimals = words.substringAfter('点')
            require(decimals.length <= 3) { "Expected at most three voice decimal places" }
            split.add("点$decimals")
        }
        return split
    }

    fun convertToChinese(value: String): List<String> {
        require(NUMBER_PATTERN.matches(value)) { "Invalid voice number" }
        val unsigned = value.removePrefix("-")
        val parts = unsigned.split('.')
        val integer = parts[0].trimStart('0').ifEmpty { "0" }
        val output = StringBuilder()
        if (value.startsWith('-')) output.append('负')
        // LARGE_UNITS covers only three four-digit sections, so longer integers are read digit by
        // digit.
        if (integer.length > 12) {
            integer.forEach { output.append("零一二三四五六七八九"[it - '0']) }
        } else {
            var wroteSection = false
            var pendingZero = false
            // Sections are counted from the right and listed highest first, so 100000000 gives 1,
            // 0000, 0000 and reads 一亿; trailing zero sections only set pendingZero.
            val sections = integer.reversed().chunked(4).map { it.reversed() }.reversed()
            sections.forEachIndexed { sectionIndex, section ->
                val sectionValue = section.toInt()
                if (sectionValue == 0) {
                    if (wroteSection) pendingZero = true
                    return@forEachIndexed
                }
                // A zero is inserted after a written section when a zero section came between or
                // when this section starts with a zero, so 10005 reads 一万零五.
                if (wroteSection && (pendingZero || sectionValue < 1_000)) {
                    output.append('零')
                }
                appendSection(output, sectionValue, leadingBoundary = !wroteSection)
                output.append(LARGE_UNITS[sections.size - sectionIndex - 1])
                wroteSection = true
                pendingZero = false
            }
            if (!wroteSection) output.append('零')
        }
        if (parts.size == 2) {
            output.append('点')
            parts[1].forEach { output.append("零一二三四五六七八九"[it - '0']) }
        }
        return output.map { it.toString() }
    }

    private fun appendSection(
        output: StringBuilder,
        value: Int,
        leadingBoundary: Boolean,
    ) {
        val digits = value.toString()
        var pendingZero = false
        digits.forEachIndexed { index, digit ->
            val unit = digits.length - index - 1
            if (digit == '0') {
                pendingZero = true
                return@forEachIndexed
            }
            if (pendingZero) output.append('零')
            // Only a leading 10 to 19 section drops its 一: 15 reads 十五, but 100015 reads 十万零一十五.
            if (!leadingBoundary || digits.length != 2 || index != 0 || digit != '1') {
                output.append("零一二三四五六七八九"[digit - '0'])
            }
            output.append(SMALL_UNITS[unit])
            pendingZero = false
        }
    }
}
