package agency.uxcode.bark.net

import agency.uxcode.bark.diag.DiagLog
import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Наблюдатель сети. Два дела:
 *  • есть ли интернет вообще;
 *  • момент «телефон снова в сети» — по нему вызываются действия из [onBecameOnline].
 *
 * Кроме того, [start] отслеживает вид связи сети по умолчанию в [NetworkLink.current].
 */
internal class NetworkMonitor(context: Context) {
    private val manager = context.applicationContext
        .getSystemService(ConnectivityManager::class.java)

    /**
     * Stays true if the connectivity service is unavailable, because start then returns early.
     */
    private val connected = AtomicBoolean(true) // до проверки считаем, что сеть есть
    private val callbacks = mutableListOf<() -> Unit>()

    /** Состояние каждой сети отдельно. */
    private val networks = HashMap<Network, Boolean>() // сеть → валидирована ли

    val isConnected: Boolean get() = connected.get()

    /** Оставить действие, которое выполнится при снова появившейся сети. */
    fun onBecameOnline(action: () -> Unit) {
        synchronized(callbacks) { callbacks.add(action) }
    }

    fun start() {
        val cm = manager ?: return
        connected.set(hasInternet(cm))
        watchLink(cm)

        val request = NetworkRequest.Builder()
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
            .build()

        cm.registerNetworkCallback(
            request,
            object : ConnectivityManager.NetworkCallback() {
                // Null keeps a validation flag already learned from onCapabilitiesChanged instead
                // of resetting it.
                override fun onAvailable(network: Network) = noted(network, validated = null)

                // Сеть сообщила, валидирована ли она.
                override fun onCapabilitiesChanged(
                    network: Network,
                    caps: NetworkCapabilities,
                ) = noted(network, caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))

                override fun onLost(network: Network) {
                    synchronized(networks) {
                        networks.remove(network)
                        // Stays connected while another tracked network remains or the active
                        // network still has internet.
                        connected.set(networks.isNotEmpty() || hasInternet(cm))
                    }
                }
            },
        )
    }

    /**
     * @param validated что об этой сети уже известно. `null` — только что появилась,
     * валидирована она или нет, пока неизвестно; тогда остаётся прежнее значение.
     */
    private fun noted(network: Network, validated: Boolean?) {
        val became = synchronized(networks) {
            val before = connected.get()
            val wasValidated = networks[network]
            // A null report keeps the earlier flag. A never-seen network starts as unvalidated, so
            // a later validated report for it counts as coming back online.
            val now = validated ?: wasValidated ?: false
            networks[network] = now
            // Any report for a network counts as connected, validated or not.
            connected.set(true)
            // «Снова в сети»: до этого связи не было, или известная
            // невалидированная сеть стала валидированной.
            !before || wasValidated == false && now
        }
        // Called after the networks lock is released, so actions never run while it is held.
        if (became) notifyOnline()
    }

    private fun hasInternet(cm: ConnectivityManager): Boolean {
        val active = cm.activeNetwork ?: return false
        val caps = cm.getNetworkCapabilities(active) ?: return false
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    // Обёрнуто: не падать на сервисе.
    private fun watchLink(cm: ConnectivityManager) = runCatching { subscribeLink(cm) }
        .onFailure {
            DiagLog.write("[Связь] вид связи не отслеживается: ${it.javaClass.simpleName}")
        }
        .let {}

    private fun subscribeLink(cm: ConnectivityManager) {
        // Первичный снимок сразу — коллбэк придёт только при смене.
        NetworkLink.current.value = linkOf(
            cm.activeNetwork?.let { cm.getNetworkCapabilities(it) },
        )

        cm.registerDefaultNetworkCallback(object : ConnectivityManager.NetworkCallback() {
            // Текущая сеть по умолчанию.
            @Volatile
            private var главная: Network? = null

            override fun onCapabilitiesChanged(network: Network, caps: NetworkCapabilities) {
                главная = network
                NetworkLink.current.value = linkOf(caps)
            }

            override fun onLost(network: Network) {
                // Потеря не той сети, что сейчас по умолчанию, вид связи не меняет.
                val m = главная
                // A null default means no default network has been seen yet; the loss is then
                // taken as going offline.
                if (m != null && m != network) return
                главная = null
                NetworkLink.current.value = NetworkLink.NONE
            }
        })
    }

    private fun notifyOnline() {
        // Берём действия под замком, вызываем без него.
        val actions = synchronized(callbacks) { callbacks.toList() }
        // Actions run on the calling callback thread in registration order. A throwing action
        // stops the ones after it.
        actions.forEach { it() }
    }

    companion object {
        /** Вид связи по её возможностям. */
        fun linkOf(caps: NetworkCapabilities?): NetworkLink {
            // No capabilities, for example no active network, means NONE.
            if (caps == null) return NetworkLink.NONE
            val validated = caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
            val wifi = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            val cellular = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            // Ни Wi-Fi, ни мобильная — оцениваем как Wi-Fi.
            return when {
                wifi -> if (validated) NetworkLink.WIFI else NetworkLink.WIFI_NO_INTERNET
                cellular -> if (validated) NetworkLink.CELLULAR else NetworkLink.CELLULAR_UNVALIDATED
                // Any other transport is classed by validation alone, as Wi-Fi.
                validated -> NetworkLink.WIFI
                else -> NetworkLink.WIFI_NO_INTERNET
            }
        }
    }
}
