/*
 * Lists this app's private storage directories and tests whether a file path lies inside any of
 * them, comparing both canonical and raw path forms.
 */
package agency.uxcode.bark.share

import android.content.Context
import android.os.Environment

import java.io.File

object СвоиПапки {
    fun из(context: Context): List<File> {
        // If the device-protected context fails, this is null and listOfNotNull drops it.
        val protectedStorageRoot = runCatching {
            File(context.createDeviceProtectedStorageContext().dataDir.path)
        }.getOrNull()

        return listOfNotNull(
            File(context.applicationInfo.dataDir),
            File(Environment.getDataDirectory(), "data/${context.packageName}"),
            context.filesDir,
            context.cacheDir,
            context.noBackupFilesDir,
            context.codeCacheDir,
            protectedStorageRoot
        )
    }

    fun внутри(путь: String, папок: List<File>): Boolean {
        // Strips the " (deleted)" suffix Linux appends to links of removed files, then resolves
        // symlinks.
        val target = настоящий(File(путь.removeSuffix(" (deleted)")))
        return папок.any { root ->
            val canonicalRoot = настоящий(root)
            // The appended slash stops "/data/data/pkg" from matching "/data/data/pkg2/x"; raw
            // comparisons cover paths whose canonical form differs.
            target == canonicalRoot ||
                target.startsWith("$canonicalRoot/") ||
                путь == root.path ||
                путь.startsWith("${root.path}/")
        }
    }

    private fun настоящий(файл: File): String {
        // Falls back to the absolute path when canonicalisation throws.
        return runCatching { файл.canonicalPath }.getOrDefault(файл.absolutePath).trimEnd(*charArrayOf())
    }
}
