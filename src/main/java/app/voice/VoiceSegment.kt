/*
 * Splits a formatted announcement at its one number placeholder into text and number segments.
 */
package app.voice

sealed class VoiceSegment {
    data class Text(val value: String) : VoiceSegment()
    data class Number(val value: String) : VoiceSegment()

    companion object {
        fun segment(formatted: String, number: String): List<VoiceSegment> {
            val parts = formatted.split("{weighing_voice_number}")
            require(parts.size == 2) { "Expected one voice number placeholder" }
            // Blank text is dropped, so a template starting with the placeholder yields only
            // Number and Text.
            return listOf(Text(parts[0].trim()), Number(number), Text(parts[1].trim()))
                .filterNot { it is Text && it.value.isEmpty() }
        }
    }
}
