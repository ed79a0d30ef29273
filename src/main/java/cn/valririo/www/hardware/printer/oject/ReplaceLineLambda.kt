/*
 * Expands a template line containing the token into one copy per replacement, each with the token
 * substituted, joined by newlines. With no replacements the token is just removed, and lines
 * without it pass through unchanged.
 */
package cn.valririo.www.hardware.printer.oject

internal class ReplaceLineLambda(
    private val token: String,
    private val replacements: List<String>
) : (String) -> CharSequence {
    override fun invoke(line: String): CharSequence {
        return if (token !in line) line else {
            if (replacements.isEmpty()) line.replace(token, "")
            else replacements.joinToString("\n", transform = ReplaceTokenLambda(line, token))
        }
    }
}
