package app.voice

/** What the weighing voice is saying now, or null when it is silent. */
internal object VoiceState {
    @Volatile
    var text: String? = null

    fun reset() {
        text = null
    }
}
