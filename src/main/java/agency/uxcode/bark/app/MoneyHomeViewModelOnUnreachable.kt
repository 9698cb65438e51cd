package agency.uxcode.bark.app

import agency.uxcode.bark.net.BarkError
import agency.uxcode.bark.net.NetworkLink

/** Значения не нужны: важен лишь сам факт изменения сети или ошибки. */
internal suspend fun onUnreachable(
    link: NetworkLink,
    unreachable: BarkError.Unreachable,
    unreachable1: BarkError.Unreachable
) {
}
