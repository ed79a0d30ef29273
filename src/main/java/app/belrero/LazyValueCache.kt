/*
 * Creates the value on the first get, using double-checked locking on a volatile field. Only the
 * first call's arg reaches creator; args passed to later calls are ignored.
 */
package app.belrero

/**
 * 懒加载缓存，首次调用时由 creator 创建值
 */
open class LazyValueCache<T, A>(
    private val creator: (A) -> T
) {
    @Volatile
    private var value: T? = null

    fun get(arg: A): T {
        return value ?: synchronized(this) {
            value ?: creator(arg).also { value = it }
        }
    }
}
