package agency.uxcode.bark.ui

import agency.uxcode.bark.app.Обновление
import androidx.compose.runtime.State
import agency.uxcode.bark.app.СостояниеОбновления
import agency.uxcode.bark.app.УстановщикApk
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconSide
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkProgressBar
import agency.uxcode.bark.ui.ds.BarkText
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.SubcomposeLayout
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import kotlinx.coroutines.launch

/**
 * The lambda is read from State at call time, then invoked.
 */
internal suspend fun runShown(показана: State<() -> Unit>) = показана.value()
internal suspend fun downloadUpdate(обновление: Обновление) = обновление.скачать()
internal fun postponeUpdate(обновление: Обновление) = обновление.отложить()

/** Главные кнопки экрана; по умолчанию `null`. */
val LocalГлавныеКнопки = staticCompositionLocalOf<ГлавныеКнопки?> { null }

/**
 * Статус обновления — полоса внизу экрана.
 *
 * @param onWhatsNew тап по ссылке «Что нового», которая появляется,
 *   когда у релиза есть заметки. `null` — ссылки нет.
 */
@Composable
fun ПолосаОбновления(
    обновление: Обновление,
    modifier: Modifier = Modifier,
    onWhatsNew: (() -> Unit)? = null,
    /** Высота, в которую полоса должна целиком влезть; `null` — просто в колонку. */
    потолок: Dp? = null,
) {
    val tick = обновление.состояние
    if (tick is СостояниеОбновления.Нет) return
    val scope = rememberCoroutineScope()
    val ctx = LocalContext.current
    // This is not keyed to the state, so it survives state changes. It is cleared only by the next
    // install tap.
    val message = remember { mutableStateOf<String?>(null) }

    // Ссылка «Что нового» нужна только релизу с заметками.
    val release = when (val t = tick) {
        is СостояниеОбновления.Найдено -> t.выпуск
        is СостояниеОбновления.Готово -> t.выпуск
        else -> null
    }
    val notes = release?.notes.orEmpty()
    // The link is dropped both for releases without notes and for notes that are only whitespace.
    val whatsNew = onWhatsNew?.takeIf { notes.isNotBlank() }

    val полоса: @Composable (Boolean, Modifier) -> Unit = { сСсылкой, место ->
        Column(место.fillMaxWidth().background(BarkColors.surface)) {
            BarkDivider()
            Column(
                Modifier.fillMaxWidth()
                    .padding(horizontal = Bark.Space.x4, vertical = Bark.Space.x3),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
            ) {
                when (val t = tick) {
                    is СостояниеОбновления.Найдено -> Строка(
                        "Есть новая версия ${t.выпуск.versionName}${размерСловами(t.выпуск.size)}",
                        "Скачать",
                        { scope.launch { обновление.скачать() } },
                        обновление::отложить,
                        whatsNew.takeIf { сСсылкой },
                    )
                    is СостояниеОбновления.Качается -> {
                        // `toInt` truncates, so 0.999 shows as 99 % and only 1.0 shows as 100 %.
                        Text(
                            "Загружаю новую версию, ${(t.доля * 100.0).toInt()} %",
                            color = BarkColors.textSub,
                            style = BarkText.caption,
                        )
                        BarkProgressBar(t.доля)
                    }
                    is СостояниеОбновления.Готово -> Строка(
                        "Версия ${t.выпуск.versionName} готова к установке",
                        "Установить",
                        {
                            // An old error must not linger after a new attempt.
                            message.value = null
                            // Without permission there is no install attempt on this tap. The user
                            // returns from settings and taps again.
                            if (!УстановщикApk.разрешено(ctx)) {
                                УстановщикApk.открытьНастройкиРазрешения(ctx)
                                message.value =
                                    "Разрешите телефону ставить приложения от «Барка» и нажмите «Установить» ещё раз"
                            } else {
                                // The result becomes the message; `null` hides it.
                                message.value = УстановщикApk.поставить(ctx, t.файл)
                            }
                        },
                        обновление::отложить,
                        whatsNew.takeIf { сСсылкой },
                    )
                    // This branch is never reached after the early return above. It keeps the
                    // `when` exhaustive.
                    СостояниеОбновления.Нет -> Unit
                }
                message.value?.let {
                    Text(
                        it,
                        color = BarkColors.error,
                        style = BarkText.caption,
                        textAlign = TextAlign.Start,
                    )
                }
            }
        }
    }

    // Two steps only make sense when there is both a ceiling and a link to drop. Otherwise there
    // is nothing to choose between.
    if (потолок != null && whatsNew != null) {
        // Сначала вариант со ссылкой; не влезает — без неё (он показывается всегда).
        ПерваяВлезающая(
            ступеней = 2,
            потолок = потолок,
            modifier = modifier,
            последняяВсегда = true,
        ) { i -> полоса(i == 0, Modifier) }
    } else {
        // Without a ceiling, the link is shown whenever it exists, even if the bar grows tall.
        полоса(whatsNew != null, modifier)
    }
}

/** Доля высоты окна, отдаваемая нижним полосам. */
const val ДОЛЯ_ПОТОЛКА: Float = 0.35f

/** [ДОЛЯ_ПОТОЛКА] от высоты окна, в dp. */
@Composable
fun третьОкна(): Dp {
    // The container height is in px. For example, 2400 px at density 3 → 840 px → 280 dp.
    return with(LocalDensity.current) { (LocalWindowInfo.current.containerSize.height * ДОЛЯ_ПОТОЛКА).toDp() }
}

/**
 * Рисует первую из [ступеней] ступеней, что целиком влезает в [потолок], иначе — последнюю,
 * если [последняяВсегда].
 *
 * Пробы меряются без ограничения высоты; выбранная ступень — под реальными ограничениями
 * без минимальной высоты.
 */
@Composable
fun ПерваяВлезающая(
    ступеней: Int,
    потолок: Dp,
    modifier: Modifier = Modifier,
    последняяВсегда: Boolean = false,
    /** Вызывается, когда выбранная ступень показана (не при пробах). */
    onПоказана: () -> Unit = {},
    ступень: @Composable (Int) -> Unit,
) {
    // The effect launched below stays alive across recompositions, so it must read the latest
    // callback, not the one it captured.
    val показана by rememberUpdatedState(onПоказана)
    SubcomposeLayout(modifier) { constraints ->
        val пробные = constraints.copy(minHeight = 0, maxHeight = Int.MAX_VALUE)
        val max = потолок.roundToPx()

        // Пробы скрыты от семантики, чтобы их не видели службы доступности.
        var лучший = -1
        for (i in 0 until ступеней) {
            // Each step gets its own slot id, so probes never reuse one another's composition.
            val проба = subcompose("проба-$i") {
                Box(Modifier.clearAndSetSemantics { }, contentAlignment = Alignment.TopStart) {
                    ступень(i)
                }
            }
            // Probes are measured with unbounded height, so this compares the full natural height
            // with the ceiling. A probe that emits nothing counts as height 0 and always fits.
            if ((проба.maxOfOrNull { it.measure(пробные).height } ?: 0) <= max) {
                лучший = i
                break
            }
        }

        // If no step fits, the last one is shown anyway, even though it overflows the ceiling.
        if (лучший < 0 && последняяВсегда) лучший = ступеней - 1
        // With nothing chosen, the layout takes no space and shows nothing.
        if (лучший < 0) return@SubcomposeLayout layout(0, 0) {}

        // The shown step gets its own slot, separate from the probe slots, so only this
        // composition runs the effect below.
        val place = subcompose("показ") {
            ступень(лучший)
            LaunchedEffect(Unit) { показана() }
        }
        // The parent's minimum height is dropped so a short step is not stretched. Width and
        // maximum height stay as given.
        val w = place.map { it.measure(constraints.copy(minHeight = 0)) }
        val width = w.maxOfOrNull { it.width } ?: 0
        val height = w.maxOfOrNull { it.height } ?: 0
        layout(width, height) { w.forEach { it.place(0, 0) } }
    }
}

@Suppress("LongParameterList")
@Composable
private fun Строка(
    text: String,
    label: String,
    primary: () -> Unit,
    later: () -> Unit,
    whatsNew: (() -> Unit)? = null,
) {
    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(Bark.Space.x2), Alignment.CenterVertically) {
        Text(text, Modifier.weight(1f), color = BarkColors.textStrong, style = BarkText.caption)
        BarkLinkButton("Позже", onClick = later)
    }
    if (whatsNew != null) {
        BarkLinkButton(
            "Что нового",
            tone = Bark.Tone.Information,
            icon = BarkIcon.ChevronRight,
            iconSide = BarkIconSide.Trailing,
            onClick = whatsNew,
        )
    }
    // Основная кнопка на всю ширину полосы.
    BarkButton(
        label,
        Modifier.fillMaxWidth(),
        BarkButtonKind.Primary,
        onClick = primary,
    )
}

/** ", 41 МБ" для строки «Есть новая версия». Размер неизвестен — пусто. */
private fun размерСловами(байт: Long): String {
    if (байт <= 0) return ""
    // Divides by 2^20 bytes, and `%.0f` rounds. For example, 43 000 000 bytes → 41.0 → ", 41 МБ".
    return ", %.0f МБ".format(байт / 1_048_576.0)
}

/**
 * Потолок для нижних полос: [ДОЛЯ_ПОТОЛКА] от высоты окна, но не выше места
 * между низом каркаса (за вычетом панели и зазора) и низом главных кнопок.
 *
 * @param низКаркаса `null` — неизвестен, тогда просто доля окна.
 * @param низГлавных `null` — неизвестен, тогда просто доля окна.
 * @return потолок, не меньше нуля.
 */
fun потолокНижнихПолос(
    высотаОкна: Int,
    низКаркаса: Int?,
    панель: Int,
    низГлавных: Int?,
    зазор: Float,
): Float {
    val цельноВысота = высотаОкна * ДОЛЯ_ПОТОЛКА
    // Без обеих границ — просто доля окна.
    if (низКаркаса == null || низГлавных == null) return цельноВысота
    // For example, a 2000 px window gives 700. With bottom 1800, panel 200, buttons' bottom 1000
    // and gap 16, the space is 584, so the result is 584. Negative space becomes 0.
    return minOf(цельноВысота, низКаркаса - панель - низГлавных - зазор).coerceAtLeast(0f)
}
