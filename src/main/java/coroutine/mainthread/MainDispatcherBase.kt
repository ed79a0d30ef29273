package coroutine.mainthread

import jg.l0_2
import jg.r1_2

/**
 * Sealed, so only subclasses in this module and package can extend it.
 */
sealed class MainDispatcherBase : r1_2(), l0_2
