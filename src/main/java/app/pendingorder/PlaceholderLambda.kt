/*
 * Acts as a Long-to-CharSequence function that returns "?" for any id.
 */
package app.pendingorder

object PlaceholderLambda : (Long) -> CharSequence {
    fun placeholderText(id: Long): CharSequence {
        return "?"
    }

    override fun invoke(p1: Long): CharSequence {
        return placeholderText(p1)
    }
}
