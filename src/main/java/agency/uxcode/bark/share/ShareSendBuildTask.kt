/*
 * Turns a ready entry into a ДляОтправки by loading its listed file names from cache.папка as
 * bytes, choosing Документ or Снимки by вид.
 */
package agency.uxcode.bark.share

import java.io.File

internal class ShareSendBuildTask(
    private val ready: Приём.Готово,
    private val cache: Поделились,
) {
    // reads the stored files back; any failure yields null
    fun execute(): ДляОтправки? =
        runCatching {
            val item = ready.что
            when (item.вид) {
                ВидПринятого.ДОКУМЕНТ -> ДляОтправки.Документ(
                    имя = item.имя,
                    байты = File(cache.папка, item.файлы.single()).readBytes(),
                )
                ВидПринятого.СНИМКИ -> ДляОтправки.Снимки(
                    кадры = item.файлы.map { file -> File(cache.папка, file).readBytes() },
                )
            }
        }.getOrNull()
}
