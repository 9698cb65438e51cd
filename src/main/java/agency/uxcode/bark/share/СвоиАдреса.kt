/*
 * Decides whether a content Uri belongs to another app by comparing its lowercased authority with
 * this package name and the app's declared provider authorities.
 */
package agency.uxcode.bark.share

import android.content.Context
import android.content.pm.PackageManager
import android.net.Uri

class СвоиАдреса(
    пакет: String,
    авторитеты: Set<String>
) {
    private val пакет = пакет.lowercase()
    private val авторитеты = авторитеты.map { it.lowercase() }.toSet()

    /**
     * Non-content schemes and empty authorities return false, so only content Uris can count as
     * foreign.
     */
    fun чужой(адрес: Uri): Boolean {
        if (адрес.scheme?.lowercase() != "content") return false

        val authority = адрес.authority?.substringAfterLast('@')?.trim()?.lowercase()
        if (authority.isNullOrEmpty()) return false

        // Matches "pkg" or "pkg.files" but not "pkgother".
        if (authority == пакет || authority.startsWith("$пакет.")) {
            return false
        }

        return authority !in авторитеты
    }

    companion object {
        fun из(context: Context): СвоиАдреса {
            // If the lookup throws, the set stays empty and only the package-name check applies.
            val авторитеты = runCatching {
                context.packageManager
                    .getPackageInfo(context.packageName, PackageManager.GET_PROVIDERS)
                    .providers
                    .orEmpty()
                    .flatMap { it.authority.orEmpty().split(*charArrayOf()) }
                    .map { it.trim() }
                    .filter { it.isNotEmpty() }
                    .toSet()
            }.getOrDefault(emptySet())

            return СвоиАдреса(context.packageName, авторитеты)
        }
    }
}
