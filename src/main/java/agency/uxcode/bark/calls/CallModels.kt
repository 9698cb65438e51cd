/*
 * Derives a call's direction and display title from its stage. Connecting and Live take the
 * caller-supplied iAmCaller flag, while Ended uses its own outgoing flag.
 */
package agency.uxcode.bark.calls

/**
 * Исходящий ли это звонок.
 */
fun CallCenter.Stage.isOutgoing(iAmCaller: Boolean): Boolean =
  when (this) {
    is CallCenter.Stage.Outgoing -> true
    is CallCenter.Stage.Incoming -> false
    is CallCenter.Stage.Connecting -> iAmCaller
    is CallCenter.Stage.Live -> iAmCaller
    is CallCenter.Stage.Ended -> outgoing
    CallCenter.Stage.Idle -> false
  }

/** Заголовок звонка для показа. */
fun CallCenter.Stage.displayName(iAmCaller: Boolean): String =
  when (this) {
    // Idle has no call, so its title is empty; Ended falls back to a generic word when its call is
    // null.
    CallCenter.Stage.Idle -> ""
    is CallCenter.Stage.Outgoing -> звонок.titleFor(true)
    is CallCenter.Stage.Incoming -> звонок.titleFor(false)
    is CallCenter.Stage.Connecting -> звонок.titleFor(iAmCaller)
    is CallCenter.Stage.Live -> звонок.titleFor(iAmCaller)
    is CallCenter.Stage.Ended -> звонок?.titleFor(outgoing) ?: "Звонок"
  }
