package agency.uxcode.bark.net

import kotlinx.coroutines.flow.MutableStateFlow

/**
 * Вид текущей связи по возможностям сети по умолчанию (см. [NetworkMonitor.linkOf]).
 */
enum class NetworkLink {
    /** Вид связи ещё не определён — начальное значение. */
    UNKNOWN,

    /** Сети нет. */
    NONE,

    /** Wi-Fi или Ethernet (или иной немобильный транспорт) с валидированным интернетом. */
    WIFI,

    /** Wi-Fi или Ethernet без валидированного интернета. */
    WIFI_NO_INTERNET,

    /** Мобильная сеть с валидированным интернетом. */
    CELLULAR,

    /** Мобильная сеть без валидации. */
    CELLULAR_UNVALIDATED,
    ;

    companion object {
        /**
         * Written only by NetworkMonitor. Stays UNKNOWN if start never runs or the connectivity
         * service is absent.
         */
        internal val current = MutableStateFlow(UNKNOWN)
    }
}
