/*
 * Sealed base type that is both a main coroutine dispatcher and a Delay.
 */
package coroutine.mainthread

import kotlinx.coroutines.Delay as l0_2
import kotlinx.coroutines.MainCoroutineDispatcher as r1_2

sealed class MainDispatcherBase : r1_2(), l0_2
