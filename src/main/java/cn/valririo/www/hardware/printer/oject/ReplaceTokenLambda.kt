/*
 * Function object replacing every occurrence of the token in a fixed line with the given value.
 */
package cn.valririo.www.hardware.printer.oject

internal class ReplaceTokenLambda(private val line: String, private val token: String) : (String) -> CharSequence {
    override fun invoke(attr: String): CharSequence = line.replace(token, attr)
}
