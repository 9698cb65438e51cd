/*
 * Shows an attachment before it is sent and offers the choice to send it, replace it or drop it.
 * The attachment can be a stack of photos, a video with an optional first frame, or a file with a
 * name and size. The selected frame index and the sending flag live only inside the screen. A
 * thumbnail strip reports taps, removals and the "+" tile back through callbacks. The top-level
 * helpers grow or shrink a photo stack up to a limit of ten, and build the Russian word forms,
 * durations and byte sizes shown on screen.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.calls.CallFormat
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconButton
import agency.uxcode.bark.ui.ds.BarkIconSize
import agency.uxcode.bark.ui.ds.BarkIconView
import agency.uxcode.bark.ui.ds.BarkText

import android.graphics.BitmapFactory

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign

import java.util.Locale

/**
 * Экран перед отправкой вложения: видно, что именно уйдёт, прежде чем
 * нажать «Отправить». Общий для съёмки и файлов: «Отправить» (primary, большая),
 * «Заменить» и «Убрать» — контуром рядом.
 * Вложение:
 *  - съёмка: ВложениеКПоказу.Снимок(кадры) / ВложениеКПоказу.Ролик(кадр, миллисекунды);
 *  - файлы: ВложениеКПоказу.Файл(имя, размер).
 */
@Composable
fun AttachmentPreviewScreen(
    вложение: ВложениеКПоказу,
    подпись: String,
    onSend: () -> Unit,
    onReplace: () -> Unit,
    onCancel: () -> Unit,
    /** Только для снимка: плитка «+» в полосе эскизов. */
    onAddMore: (() -> Unit)? = null,
    /** Только для снимка: убрать один кадр из стопки. */
    onRemovePhoto: ((Int) -> Unit)? = null,
    /** Надпись кнопки замены. */
    заменитьНадпись: String = "Заменить",
) {
    // Pressing Отправить sets this to true, and nothing here sets it back. The send button
    // therefore shows its loading state for as long as this screen stays composed.
    var sending by remember { mutableStateOf(false) }
    // Какой кадр крупно показан — палец выбирает эскиз из полосы.
    var выбран by remember { mutableStateOf(0) }
    // The header and the bottom panel take their natural height, and the preview box in between
    // takes all the remaining height.
    Column(Modifier.fillMaxSize().background(BarkColors.bg)) {
        // Шапка: отмена и что именно уйдёт.
        Row(
            Modifier.fillMaxWidth().padding(Bark.Space.x3),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            BarkIconButton(
                icon = BarkIcon.Cancel,
                contentDescription = "Не отправлять",
                onClick = onCancel,
            )
            // The two weighted spacers split the free width equally, so the title sits midway
            // between the cancel button and the fixed spacer on the right.
            Spacer(Modifier.weight(1f))
            // For a stack of 3 frames this reads «Отправить 3 снимка». A single frame, or an empty
            // stack, falls through to «Отправить снимок».
            Text(
                when (вложение) {
                    is ВложениеКПоказу.Снимок ->
                        if (вложение.кадры.size > 1) "Отправить ${вложение.кадры.size} ${снимковСловом(вложение.кадры.size)}" else "Отправить снимок"
                    is ВложениеКПоказу.Ролик -> "Отправить видео"
                    is ВложениеКПоказу.Файл -> "Отправить файл"
                },
                color = BarkColors.textStrong,
                style = BarkText.value,
            )
            Spacer(Modifier.weight(1f))
            Spacer(Modifier.size(Bark.Hit.min))
        }
        Box(
            Modifier.weight(1f).fillMaxWidth().padding(Bark.Space.x3),
            contentAlignment = Alignment.Center,
        ) {
            // The value is copied into a local so that the smart cast to each attachment kind
            // holds inside its branch.
            when (val превью = вложение) {
                is ВложениеКПоказу.Снимок -> {
                    val кадры = превью.кадры
                    // The state index is clamped to the current stack without being written back.
                    // If a 5-frame stack with index 4 shrinks to 3 frames, frame 2 is shown. An
                    // empty stack gives the range 0..0, so getOrNull returns null and the error
                    // text appears.
                    val показан = выбран.coerceIn(0, (кадры.size - 1).coerceAtLeast(0))
                    val bytes = кадры.getOrNull(показан)
                    // The frame is decoded again only when the attachment or the shown index
                    // changes. If decodeByteArray cannot read the bytes it returns null, and the
                    // text below is shown instead of an image.
                    val bmp = remember(вложение, показан) {
                        bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
                    }
                    Column(Modifier.fillMaxSize()) {
                        Box(
                            Modifier.weight(1f).fillMaxWidth(),
                            contentAlignment = Alignment.Center,
                        ) {
                            if (bmp != null) Image(
                                bitmap = bmp.asImageBitmap(),
                                contentDescription = "Снимок, который уйдёт",
                                modifier = Modifier.fillMaxSize(),
                                contentScale = ContentScale.Fit,
                            ) else Text(
                                "Снимок не открылся. Снимите ещё раз или выберите другой кадр.",
                                color = BarkColors.textSub,
                                textAlign = TextAlign.Center,
                                style = BarkText.caption,
                            )
                        }
                        // The strip appears only when there is more than one frame to choose from,
                        // or when a way to add more frames was passed in.
                        if (кадры.size > 1 || onAddMore != null) ПолосаМиниатюр(
                            кадры = кадры,
                            выбран = показан,
                            onChoose = { выбран = it },
                            onAddMore = onAddMore,
                            onRemove = onRemovePhoto?.let { remove ->
                                { номер: Int ->
                                    remove(номер)
                                    // The check uses the list captured by this composition, that
                                    // is, the stack before the removal. Take 4 frames with frame 2
                                    // selected and remove frame 0: the index becomes 1, so the
                                    // same picture stays selected. Take 4 frames with frame 3
                                    // selected and remove frame 1: the index becomes 2, which is
                                    // the new last frame. If the removed frame is the selected
                                    // middle one, the index stays and the next frame moves into
                                    // its place.
                                    if (номер < выбран || выбран >= кадры.size - 1) {
                                        выбран = (выбран - 1).coerceAtLeast(0)
                                    }
                                }
                            },
                        )
                    }
                }
                is ВложениеКПоказу.Ролик -> {
                    // Without a frame, the branch falls back to a video icon placed above the
                    // rounded duration.
                    val frame = превью.кадр
                    if (frame != null) {
                        // Рамка по пропорциям кадра, вписанная в доступное место.
                        BoxWithConstraints(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                            // The frame is fitted to the full width first, and then to the height
                            // if it comes out too tall. A 1920×1080 frame (ratio about 1.78) in a
                            // 360×500 dp area gets 360×202.5 dp. In a 360×150 dp area it is
                            // limited by height and gets about 266.7×150 dp.
                            val ratio = frame.width.toFloat() / frame.height.toFloat()
                            var frameW = maxWidth
                            var frameH = maxWidth / ratio
                            if (frameH > maxHeight) {
                                frameH = maxHeight
                                frameW = maxHeight * ratio
                            }
                            // The box matches the picture's own size, so the duration badge lands
                            // in the picture's bottom-right corner and not in the corner of the
                            // whole preview area.
                            Box(Modifier.size(frameW, frameH), contentAlignment = Alignment.TopStart) {
                                Image(
                                    bitmap = frame.asImageBitmap(),
                                    contentDescription = "Первый кадр ролика, который уйдёт",
                                    modifier = Modifier.fillMaxSize(),
                                    contentScale = ContentScale.Fit,
                                )
                                // The badge sits on a 70%-opaque backdrop so that it stays
                                // readable over any frame.
                                Text(
                                    длительностьСловами(превью.миллисекунды),
                                    modifier = Modifier
                                        .align(Alignment.BottomEnd)
                                        .padding(Bark.Space.x2)
                                        .background(BarkColors.cameraBackdrop.copy(alpha = 0.7f), CircleShape)
                                        .padding(horizontal = Bark.Space.x2, vertical = Bark.Space.x1),
                                    color = BarkColors.onCamera,
                                    style = BarkText.caption,
                                )
                            }
                        }
                    } else Column(
                        verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        BarkIconView(BarkIcon.VideoCall, size = BarkIconSize.Hero, tint = BarkColors.primary)
                        Text("Видео", color = BarkColors.textStrong, style = BarkText.value)
                        Text(
                            длительностьСловами(превью.миллисекунды),
                            color = BarkColors.textSub,
                            style = BarkText.caption,
                        )
                    }
                }
                is ВложениеКПоказу.Файл -> Column(
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.x3),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    // A file has no picture, so the screen shows only an attachment icon, the file
                    // name and its size in readable units.
                    BarkIconView(BarkIcon.Attach, size = BarkIconSize.Hero, tint = BarkColors.primary)
                    Text(
                        превью.имя,
                        color = BarkColors.textStrong,
                        textAlign = TextAlign.Center,
                        style = BarkText.value,
                    )
                    Text(
                        размерФайлаСловами(превью.размер),
                        color = BarkColors.textSub,
                        style = BarkText.caption,
                    )
                }
            }
        }
        Column(
            Modifier.fillMaxWidth().background(BarkColors.surface).padding(Bark.Space.x3),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
        ) {
            // With an empty caption the line is left out completely, rather than showing a bare
            // «Подпись:».
            if (подпись.isNotEmpty()) Text(
                "Подпись: $подпись",
                color = BarkColors.textSub,
                style = BarkText.caption,
            )
            // The loading flag is set before onSend runs, so the button already shows loading on
            // the next recomposition.
            BarkButton(
                text = "Отправить",
                kind = BarkButtonKind.Primary,
                size = BarkButtonSize.Large,
                icon = BarkIcon.Send,
                loading = sending,
                modifier = Modifier.fillMaxWidth(),
                onClick = { sending = true; onSend() },
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                verticalAlignment = Alignment.Top,
            ) {
                BarkButton(
                    text = заменитьНадпись,
                    kind = BarkButtonKind.Stroke,
                    modifier = Modifier.weight(1f),
                    onClick = onReplace,
                )
                // Убрать calls the same onCancel as the header's cancel icon, so both ways out
                // behave the same.
                BarkButton(
                    text = "Убрать",
                    kind = BarkButtonKind.Stroke,
                    modifier = Modifier.weight(1f),
                    onClick = onCancel,
                )
            }
        }
    }
}

/**
 * Полоса эскизов под крупным кадром: тап выбирает, крестик убирает, «+»
 * добавляет, пока стопка не дошла до потолка.
 */
@Composable
private fun ПолосаМиниатюр(
    кадры: List<ByteArray>,
    выбран: Int,
    onChoose: (Int) -> Unit,
    onAddMore: (() -> Unit)?,
    onRemove: ((Int) -> Unit)?,
) {
    LazyRow(
        Modifier.fillMaxWidth().padding(vertical = Bark.Space.x2),
        horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
    ) {
        // Items have no keys, so after a removal each position simply shows whatever frame now
        // sits at that index.
        itemsIndexed(кадры) { i, _ ->
            val отмечен = i == выбран
            // Remember compares keys with equals, and a ByteArray compares by identity. A
            // thumbnail is therefore decoded again only when a different array object sits at this
            // position.
            val image = remember(кадры[i]) {
                BitmapFactory.decodeByteArray(кадры[i], 0, кадры[i].size)?.asImageBitmap()
            }
            val shape = RoundedCornerShape(Bark.Radius.control)
            Box(
                Modifier
                    .size(Bark.Hit.min)
                    .clip(shape)
                    .background(BarkColors.surface)
                    .border(
                        width = if (отмечен) Bark.Stroke.focus else Bark.Stroke.hairline,
                        color = if (отмечен) BarkColors.primary else BarkColors.stroke,
                        shape = shape,
                    )
                    .clickable(
                        onClickLabel = "Показать кадр ${i + 1}",
                        onClick = { onChoose(i) },
                    ),
                contentAlignment = Alignment.TopEnd,
            ) {
                // If the bytes cannot be decoded, the tile keeps its background, border and remove
                // cross, but shows no picture.
                if (image != null) Image(
                    bitmap = image,
                    contentDescription = "Кадр ${i + 1}",
                    modifier = Modifier.size(Bark.Hit.min),
                    contentScale = ContentScale.Crop,
                )
                // The remove cross sits in the top-right corner of each tile, because the outer
                // box aligns its content to TopEnd.
                if (onRemove != null) Box(
                    Modifier
                        .padding(Bark.Space.x1)
                        .background(BarkColors.cameraBackdrop.copy(0.8f), CircleShape)
                        .clickable(
                            onClickLabel = "Убрать кадр ${i + 1}",
                            onClick = { onRemove(i) },
                        )
                        .padding(Bark.Space.x1),
                    contentAlignment = Alignment.Center,
                ) { BarkIconView(BarkIcon.Cancel, size = BarkIconSize.Glyph, tint = BarkColors.onCamera) }
            }
        }
        // The "+" tile disappears once the stack holds ПОТОЛОК_СНИМКОВ frames. With 9 frames it
        // still shows; with 10 it does not.
        if (onAddMore != null && кадры.size < ПОТОЛОК_СНИМКОВ) item {
            Box(
                Modifier
                    .size(Bark.Hit.min)
                    .clip(RoundedCornerShape(Bark.Radius.control))
                    .background(BarkColors.surface)
                    .border(Bark.Stroke.hairline, BarkColors.stroke, RoundedCornerShape(Bark.Radius.control))
                    .clickable(
                        onClickLabel = "Добавить ещё снимок",
                        onClick = { onAddMore() },
                    ),
                contentAlignment = Alignment.Center,
            ) { BarkIconView(BarkIcon.Add, size = BarkIconSize.Control, tint = BarkColors.primary) }
        }
    }
}

/** Не больше стольких снимков в одной стопке. */
internal const val ПОТОЛОК_СНИМКОВ = 10

/** Сколько кадров ещё влезет до потолка (не меньше одного). */
internal fun свободноКадров(прежнее: ВложениеКПоказу?): Int =
    (прежнее as? ВложениеКПоказу.Снимок)
        ?.let { (ПОТОЛОК_СНИМКОВ - it.кадры.size).coerceAtLeast(1) }
        ?: ПОТОЛОК_СНИМКОВ

/**
 * Добавить в стопку свежие кадры, пустые отбросив. Что не влезло до потолка,
 * не берём и говорим об этом в сообщении.
 */
internal fun добавитьКадры(прежнее: ВложениеКПоказу?, кадры: List<ByteArray>): ИтогНабора {
    // Empty arrays are dropped before counting, so they never take up room in the stack.
    val принято = кадры.filter { it.isNotEmpty() }
    // If nothing usable is left, the previous attachment is returned unchanged along with a
    // message.
    if (принято.isEmpty())
        return ИтогНабора(прежнее, "Снимок не открылся. Снимите ещё раз или выберите другой кадр.")
    // When the previous attachment is a video, a file or null, it counts as an empty stack. Adding
    // photos then starts a fresh stack that replaces it.
    val текущие = (прежнее as? ВложениеКПоказу.Снимок)?.кадры ?: emptyList()
    val свободно = ПОТОЛОК_СНИМКОВ - текущие.size
    // A full stack keeps the previous attachment as it is and only explains the limit.
    if (свободно <= 0)
        return ИтогНабора(
            прежнее,
            "Больше 10 снимков за раз не шлём. Отправьте эти, а следующие — вторым сообщением.",
        )
    // With 7 frames in the stack and 5 new ones, свободно is 3. The first 3 new frames are taken,
    // and this message says that the rest were left out.
    val сообщение = if (принято.size > свободно) {
        "Взял первые $свободно: за раз уходит не больше 10 снимков, они лежат на телефоне, пока не уйдут."
    } else null
    // New frames go after the existing ones, so the existing order and the index numbers stay the
    // same.
    return ИтогНабора(
        ВложениеКПоказу.Снимок(текущие + принято.take(свободно)),
        сообщение,
    )
}

/** Убрать кадр по номеру; единственный кадр и номер вне стопки не трогаем. */
internal fun убратьКадр(снимок: ВложениеКПоказу.Снимок, номер: Int): ВложениеКПоказу =
    if (снимок.кадры.size > 1 && номер in снимок.кадры.indices)
        /**
         * A new list is built without the frame at номер. The value passed in is left unchanged.
         */
        ВложениеКПоказу.Снимок(снимок.кадры.filterIndexed { i, _ -> i != номер })
    else снимок

/** Число снимков словом после него: 1 снимок, 2 снимка, 5 снимков — для надписи отправки. */
internal fun снимковСловом(количество: Int): String = when {
    // The teens check has to come before the last-digit checks. With it, 11 and 112 give
    // «снимков», while 21 gives «снимок» and 22 gives «снимка».
    количество % 100 in 11..14 -> "снимков"
    количество % 10 == 1 -> "снимок"
    количество % 10 in 2..4 -> "снимка"
    else -> "снимков"
}

// Миллисекунды округляем до целых секунд.
private fun длительностьСловами(миллисекунды: Int): String =
    CallFormat.duration((maxOf(0, миллисекунды) + 500) / 1000)

/** Сколько весит файл человечьими словами: 800 Б, 48 КБ, 3,2 МБ. */
internal fun размерФайлаСловами(байт: Int): String {
    // A negative size is shown as «0 Б».
    val b = maxOf(0, байт)
    // Under 1024 bytes the exact count is shown, for example 800 becomes «800 Б».
    if (b < 1024) return "$b Б"
    // The units step by 1024. For example, 50 000 bytes is about 48.83 КБ, which is shown as «48
    // КБ».
    val кб = b / 1024.0
    // Values under 1024 КБ stay in kilobytes. Values from 10 upward are cut to a whole number
    // rather than rounded.
    if (кб < 1024) return дробью(кб, "КБ")
    // Megabytes are the largest unit, so even the biggest Int (about 2 048 МБ) is still shown in
    // МБ. For example, 3 370 000 bytes is about 3.21 МБ, which is shown as «3,2 МБ».
    return дробью(кб / 1024.0, "МБ")
}

// 3.214 МБ → «3,2 МБ», 48.6 КБ → «48 КБ», 9.9 КБ → «9,9 КБ».
private fun дробью(значение: Double, единица: String): String =
    if (значение < 10) "${"%.1f".format(Locale.ROOT, значение).replace('.', ',')} $единица"
    else "${значение.toInt()} $единица"
