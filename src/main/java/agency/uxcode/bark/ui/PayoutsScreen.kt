/*
 * Renders the list of people whose pay still has to be transferred, and lets the user mark one
 * transfer as paid with a method and an optional bank screenshot. The caller owns the page data,
 * the loading, upload and busy flags, the alerts, the proof file and the requisites sheet, and
 * gets user actions back through the callbacks. Only the choice of which person's form is open is
 * held inside the screen. While a person is chosen, the list is replaced by MarkPaidForm.
 * Confirming or cancelling the form clears that choice and asks the caller to forget the attached
 * proof.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.money.PendingPayout
import agency.uxcode.bark.money.PendingPayoutPart
import agency.uxcode.bark.money.PendingPayouts
import agency.uxcode.bark.money.TransferRequisites
import agency.uxcode.bark.money.естьРеквизиты
import agency.uxcode.bark.money.кудаПереводить
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkIconSide
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkMoney
import agency.uxcode.bark.ui.ds.BarkMoneyScale
import agency.uxcode.bark.ui.ds.BarkMoneyValue
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkText

import androidx.compose.foundation.Image
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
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
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

/**
 * Entry point of the payouts screen, fed by caller state. busyId and requisitesFor hold an
 * employee_id and are matched against each row, so only that person's buttons show a spinner. The
 * callbacks report intent only: nothing here changes page, problem, done or requisites, so the
 * caller must clear them (for example on onDismissDone or onCloseRequisites) for the screen to
 * change.
 */
@Composable
fun PayoutsScreen(
    page: PendingPayouts,
    isLoading: Boolean,
    isUploading: Boolean,
    busyId: String?,
    problem: String?,
    done: String?,
    proofAttached: Boolean,
    proofFileId: String?,
    proofBytes: ByteArray?,
    onPickProof: () -> Unit,
    onMarkPaid: (PendingPayout, String, String?) -> Unit,
    onForgetProof: () -> Unit,
    onDismissDone: () -> Unit,
    onDismissProblem: () -> Unit,
    onRequisites: ((PendingPayout) -> Unit)? = null,
    requisites: TransferRequisites? = null,
    requisitesFor: String? = null,
    onCloseRequisites: () -> Unit = {},
    onOpenPerson: ((PendingPayout) -> Unit)? = null,
    onBack: (() -> Unit)? = null,
) {
    // Человек, чей перевод сейчас отмечается; пока он выбран, вместо списка открыта форма.
    var selected by remember { mutableStateOf<PendingPayout?>(null) }

    // The sheet is emitted before the Surface, not inside the scrolling column, whenever the
    // caller passes requisites. It stays shown until the caller sets requisites back to null,
    // usually in response to onCloseRequisites.
    if (requisites != null) {
        RequisitesSheet(requisites = requisites, onClose = onCloseRequisites)
    }

    // Экран сам задаёт фон и сам прокручивает своё содержимое.
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        // Scrolling, padding and row spacing are applied once here, so every block below (back
        // bar, title, alerts, form or list) shares the same spacing and scrolls together.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            // The back bar appears only when the caller provides onBack; with null there is no way
            // back from this screen itself.
            if (onBack != null) {
                agency.uxcode.bark.ui.ds.BarkBackBar(text = null, onBack = onBack)
            }

            // The title is rendered on every pass, above the alerts, so it stays visible while the
            // form is open too.
            Text(
                text = "Переводы",
                style = BarkText.title,
                color = BarkColors.textStrong,
            )

            // Ошибка и успех показываются плашками, которые закрывает сам хозяин.
            if (problem != null) {
                // Shown for any non-null problem text; the body is the caller's string as is, and
                // "Понятно" only calls onDismissProblem, so the alert stays until the caller nulls
                // problem.
                BarkAlert(
                    tone = Bark.Tone.Error,
                    title = "Не получилось",
                    body = problem,
                    actionLabel = "Понятно",
                    onAction = onDismissProblem,
                )
            }
            // The success alert works the same way and can appear together with the error alert;
            // both sit above the form or list.
            if (done != null) {
                BarkAlert(
                    tone = Bark.Tone.Success,
                    title = "Отмечено",
                    body = done,
                    actionLabel = "Понятно",
                    onAction = onDismissDone,
                )
            }

            // Пока выбран человек, показывается только его форма, список скрыт.
            selected?.let { payout ->
                val busy = busyId == payout.employee_id
                // onConfirm clears the selection and the proof before calling onMarkPaid. The
                // method and file id were already read by the form at click time and arrive here
                // as arguments, so clearing first does not lose them. The payout passed on is the
                // one captured when the row was tapped, not a fresh copy from page.
                MarkPaidForm(
                    payout = payout,
                    isBusy = busy,
                    isUploading = isUploading,
                    proofAttached = proofAttached,
                    proofFileId = proofFileId,
                    proofBytes = proofBytes,
                    onPickProof = onPickProof,
                    onForgetProofInForm = onForgetProof,
                    onConfirm = { способ, fileId ->
                        selected = null
                        onForgetProof()
                        onMarkPaid(payout, способ, fileId)
                    },
                    onCancel = {
                        selected = null
                        onForgetProof()
                    },
                )
                // Ends the Column content early, so the when-block below is skipped and the list
                // is not composed while the form is open.
                return@Column
            }

            when {
                // Skeletons replace the list only when loading with nothing to show yet. A reload
                // with items already present keeps showing those items.
                isLoading && page.items.isEmpty() -> {
                    BarkSkeletonRow(index = 0)
                    BarkSkeletonRow(index = 1)
                }
                // Reached when not loading (or loading finished) and the page has no items, e.g.
                // after the last person was marked paid.
                page.items.isEmpty() -> {
                    BarkEmptyState(
                        title = "Переведено всё",
                        body = "Людей с непереведённой зарплатой не осталось. Здесь появится каждый, " +
                            "кому надо перевести, как только ведомость утвердят.",
                        art = BarkEmptyArt.Balance,
                    )
                }
                else -> {
                    // The total card comes first, then one PersonRow per item, in page order.
                    Total(page = page)
                    // По карточке на каждого человека, которому надо перевести.
                    page.items.forEach { payout ->
                        PersonRow(
                            payout = payout,
                            isBusy = busyId == payout.employee_id,
                            onMark = { selected = payout },
                            onRequisites = onRequisites,
                            requisitesFor = requisitesFor,
                            onOpenPerson = onOpenPerson,
                        )
                    }
                }
            }
        }
    }
}

/** «январь 2026 · 2 человека»; без периода — «Переводить нечего». */
fun периодСловами(page: PendingPayouts): String {
    // Without a period title the whole line becomes "Переводить нечего" and the item count is not
    // shown. Otherwise the count comes from page.items.size, e.g. the preview's "лето 2026" with 2
    // items gives "лето 2026 · " followed by plural's wording for 2.
    val title = page.period_title ?: return "Переводить нечего"
    return "$title · ${plural(page.items.size, "человек", "человека", "человек")}"
}

/** «Непереведённое есть ещё за 2 месяца до этого».
 *  null — хвостов нет и строка просто не нужна. */
fun хвостыСловами(page: PendingPayouts): String? {
    // Zero or negative counts mean no tail, and the caller hides the line. In the preview
    // earlier_periods = 1, so the sentence is built with plural's wording for 1.
    if (page.earlier_periods <= 0) return null
    return "Непереведённое есть ещё за ${plural(page.earlier_periods, "месяц", "месяца", "месяцев")} до этого"
}

/** «2 расчёта на разных объектах, перевод один» — один перевод покрывает несколько расчётов. */
fun расчётыСловами(человек: PendingPayout): String =
    "${plural(человек.parts.size, "расчёт", "расчёта", "расчётов")} на разных объектах, " +
        "перевод один"

/** Итог: сколько осталось перевести, за какой период и хвосты прошлых месяцев. */
@Composable
private fun Total(page: PendingPayouts) {
    // Shows page.total_amount exactly as delivered rather than summing the items. In the preview
    // 30 000 + 49 000 matches the given 79 000, but the screen would not notice a mismatch.
    BarkCard {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
            Text(
                text = "Осталось перевести",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )
            BarkMoney(
                value = BarkMoneyValue.Known(page.total_amount),
                scale = BarkMoneyScale.Prominent,
            )
            // The period line always renders, falling back to "Переводить нечего" when the title
            // is missing.
            Text(
                text = периодСловами(page),
                style = BarkText.caption,
                color = BarkColors.textSub,
            )
            // Прошлые хвосты — отдельной строкой и цветом ошибки.
            хвостыСловами(page)?.let { строка ->
                Text(
                    text = строка,
                    style = BarkText.caption,
                    color = BarkColors.error,
                )
            }
        }
    }
}

/** Один человек в списке — карточка с суммой, реквизитами и отметкой перевода. */
@Composable
private fun PersonRow(
    payout: PendingPayout,
    isBusy: Boolean,
    onMark: () -> Unit,
    onRequisites: ((PendingPayout) -> Unit)? = null,
    requisitesFor: String? = null,
    onOpenPerson: ((PendingPayout) -> Unit)? = null,
) {
    // All rows of the card share the x2 spacing of this inner Column.
    BarkCard {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
        // The amount is the person's combined sum across parts, shown as a known value.
        BarkMoney(
            value = BarkMoneyValue.Known(payout.amount),
            scale = BarkMoneyScale.Prominent,
        )

        // Имя — ссылка на человека, если её есть куда открыть; иначе простой текст.
        if (onOpenPerson != null) {
            // Tapping the name passes the whole payout to onOpenPerson, so the caller decides
            // where it leads.
            BarkLinkButton(
                text = payout.employee_name,
                icon = BarkIcon.ChevronRight,
                iconSide = BarkIconSide.Trailing,
                onClick = { onOpenPerson(payout) },
            )
        } else {
            // Plain name when the caller supplies no person screen.
            Text(
                text = payout.employee_name,
                style = BarkText.label,
                color = BarkColors.textStrong,
            )
        }

        // Куда переводить; без реквизитов — цветом ошибки.
        val куда = кудаПереводить(payout)
        // The destination text comes from кудаПереводить. The colour switches to error whenever
        // естьРеквизиты is false, so missing details stand out even though the text is still
        // shown.
        Text(
            text = куда,
            style = BarkText.body,
            color = if (естьРеквизиты(payout)) BarkColors.textSub else BarkColors.error,
        )

        // Кому уходят деньги, если получатель известен.
        payout.recipient_name?.let { получатель ->
            Text(
                text = "Получатель: $получатель",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )
        }

        // Сколько перечисляют одним переводом: «2 расчёта на разных объектах, перевод один».
        if (payout.parts.size > 1) {
            // Only drawn for two or more parts. A single part adds nothing beyond the amount, and
            // расчётыСловами would read oddly with 1.
            Text(
                text = расчётыСловами(payout),
                style = BarkText.caption,
                color = BarkColors.textSub,
            )
        }

        // Реквизиты — только если они есть и экран умеет их показать.
        if (естьРеквизиты(payout) && onRequisites != null) {
            // The spinner shows while requisitesFor equals this person's employee_id, i.e. while
            // the caller is fetching that person's details. Other rows keep their normal button.
            BarkButton(
                text = "Реквизиты для перевода",
                modifier = Modifier.fillMaxWidth(),
                kind = BarkButtonKind.Stroke,
                size = BarkButtonSize.Regular,
                loading = requisitesFor == payout.employee_id,
                onClick = { onRequisites(payout) },
            )
        }

        // Tapping only sets the screen's selected person through onMark. Nothing is sent until the
        // form's confirm button is pressed. isBusy shows a spinner here while the caller is
        // processing this person.
        agency.uxcode.bark.ui.ds.BarkButton(
            text = "Отметить перевод",
            modifier = Modifier.fillMaxWidth(),
            kind = agency.uxcode.bark.ui.ds.BarkButtonKind.Primary,
            size = BarkButtonSize.Regular,
            loading = isBusy,
            onClick = onMark,
        )
        }
    }
}

/**
 * Реквизиты для перевода: поля, копирование одной кнопкой и установленные
 * банковские приложения.
 */
@Composable
private fun RequisitesSheet(
    requisites: TransferRequisites,
    onClose: () -> Unit,
) {
    // The context is needed both for looking up bank apps and for the copy and open actions below.
    val context = LocalContext.current
    // Flips to true after the first copy and stays true for as long as this sheet remains
    // composed, so the button keeps saying "Скопировано".
    var copied by remember { mutableStateOf(false) }
    // Установленные банковские приложения ищутся один раз за показ листа.
    val apps = remember { agency.uxcode.bark.money.BankApps.installed(context) }

    // The sheet is a card with its own spacing, not a modal, and every element in it is laid out
    // in one column.
    BarkCard {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
            // Heading, then the sensitivity note, then name and optional fields, in a fixed
            // top-down order.
            Text(
                text = "Куда переводить",
                style = BarkText.label,
                color = BarkColors.textStrong,
            )

            // Предупреждение стоит до кнопки копирования.
            Text(
                text = "Номер помечен как чувствительный: подсказка над клавиатурой его не покажет.",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )

            // The person's name is always shown; the recipient line below only adds a different
            // holder.
            Text(
                text = requisites.employee_name,
                style = BarkText.label,
                color = BarkColors.textStrong,
            )

            // Получатель — только если он не совпадает с самим человеком.
            if (requisites.recipient_name != null &&
                requisites.recipient_name != requisites.employee_name
            ) {
                // Skipped when recipient_name is null or equals employee_name, so the same name
                // never appears twice.
                Text(
                    text = "Получатель: ${requisites.recipient_name}",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            }
            // Each field is optional and rendered only when present, so a card-only or phone-only
            // record shows just that line.
            requisites.card_number?.let { Поле(имя = "Номер карты", значение = it) }
            requisites.phone?.let { Поле(имя = "Телефон", значение = it) }
            requisites.bank_name?.let { Поле(имя = "Банк", значение = it) }

            // The copy button exists only when getToCopy returns a value. Its label comes from
            // getCopyTitle until the first tap, after which it says "Скопировано". The copied text
            // is that same value.
            requisites.getToCopy()?.let { значение ->
                BarkButton(
                    text = if (copied) "Скопировано" else requisites.getCopyTitle(),
                    modifier = Modifier.fillMaxWidth(),
                    kind = BarkButtonKind.Primary,
                    size = BarkButtonSize.Regular,
                    onClick = {
                        agency.uxcode.bark.money.BankApps.copySensitive(
                            context = context,
                            label = "Реквизиты для перевода",
                            text = значение,
                        )
                        copied = true
                    },
                )
            }

            // The "Открыть банк" section is hidden entirely when no bank apps were found, instead
            // of showing an empty heading.
            if (apps.isNotEmpty()) {
                Text(
                    text = "Открыть банк",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
                // One outline button per found app, in the order BankApps.installed returned them,
                // each opening that app.
                apps.forEach { app ->
                    BarkButton(
                        text = app.title,
                        modifier = Modifier.fillMaxWidth(),
                        kind = BarkButtonKind.Stroke,
                        size = BarkButtonSize.Regular,
                        onClick = { agency.uxcode.bark.money.BankApps.open(context, app) },
                    )
                }
            }

            // Closing only calls onClose; the sheet disappears when the caller drops requisites.
            BarkButton(
                text = "Закрыть",
                modifier = Modifier.fillMaxWidth(),
                kind = BarkButtonKind.Ghost,
                size = BarkButtonSize.Regular,
                onClick = onClose,
            )
        }
    }
}

/** Подпись мелко, значение крупно. */
@Composable
private fun Поле(имя: String, значение: String) {
    // Used by the requisites sheet for card number, phone and bank, with a small caption on top
    // and a larger value below.
    Column {
        Text(text = имя, style = BarkText.caption, color = BarkColors.textSub)
        Text(text = значение, style = BarkText.label, color = BarkColors.textStrong)
    }
}

/**
 * Отметка перевода одному человеку: способ, снимок из банка и подтверждение.
 */
@Composable
private fun MarkPaidForm(
    payout: PendingPayout,
    isBusy: Boolean,
    isUploading: Boolean,
    proofAttached: Boolean,
    proofFileId: String?,
    proofBytes: ByteArray?,
    onPickProof: () -> Unit,
    onForgetProofInForm: () -> Unit,
    onConfirm: (String, String?) -> Unit,
    onCancel: () -> Unit,
) {
    // Способ из записи человека, иначе карта; сбрасывается при смене человека.
    var method by remember(payout.employee_id) { mutableStateOf(payout.method ?: "card") }

    // The form repeats the person's name, amount and destination so the user sees what is being
    // confirmed without the list.
    BarkCard {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
            // The heading matches the row button that opened this form.
            Text(
                text = "Отметить перевод",
                style = BarkText.label,
                color = BarkColors.textStrong,
            )

            // Пояснение — один раз здесь, не на каждой строке.
            Text(
                text = "Деньги переводятся в банковском приложении. Здесь только отметка.",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )

            // Name and amount come straight from the payout captured at selection.
            Text(
                text = payout.employee_name,
                style = BarkText.label,
                color = BarkColors.textStrong,
            )
            BarkMoney(
                value = BarkMoneyValue.Known(payout.amount),
                scale = BarkMoneyScale.Prominent,
            )

            // Same destination text as the row, but in caption style and without the error colour
            // when details are missing.
            Text(
                text = кудаПереводить(payout),
                style = BarkText.caption,
                color = BarkColors.textSub,
            )

            // The method row follows; only "card" and "sbp" can be chosen here, though a stored
            // payout.method with another value would start with neither button highlighted.
            Text(
                text = "Как перевели",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )
            // Два равнозначных способа — две кнопки одинаковой ширины.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Bark.Space.x2),
                verticalAlignment = Alignment.Top,
            ) {
                // Weight 1f on both buttons splits the row evenly. The button matching the current
                // method is Primary and the other is Stroke, e.g. a payout with method null starts
                // with "Карта" highlighted.
                agency.uxcode.bark.ui.ds.BarkButton(
                    text = "Карта",
                    modifier = Modifier.weight(1f),
                    kind = if (method == "card") {
                        agency.uxcode.bark.ui.ds.BarkButtonKind.Primary
                    } else {
                        agency.uxcode.bark.ui.ds.BarkButtonKind.Stroke
                    },
                    size = BarkButtonSize.Regular,
                    onClick = { method = "card" },
                )
                // Перевод по номеру телефона хранится как «sbp».
                agency.uxcode.bark.ui.ds.BarkButton(
                    text = "Телефон",
                    modifier = Modifier.weight(1f),
                    kind = if (method == "sbp") {
                        agency.uxcode.bark.ui.ds.BarkButtonKind.Primary
                    } else {
                        agency.uxcode.bark.ui.ds.BarkButtonKind.Stroke
                    },
                    size = BarkButtonSize.Regular,
                    onClick = { method = "sbp" },
                )
            }

            // Без снимка из банка перевод потом нечем подтвердить.
            //
            // Превью декодируется из байт снимка заново при каждой их смене.
            val preview = remember(proofBytes) {
                // decodeByteArray returns null for bytes it cannot decode, and that null sends the
                // form to the "attach" branch as if no proof were present. The remember key is the
                // array itself, so a new array decodes again and an array reused with changed
                // contents does not.
                proofBytes?.let { android.graphics.BitmapFactory.decodeByteArray(it, 0, it.size) }
                    ?.asImageBitmap()
            }
            // The preview branch depends only on decodable bytes, not on proofFileId.
            if (preview != null) {
                // Height is capped at 180 dp with Fit scaling, so tall screenshots shrink to fit
                // rather than being cropped.
                Image(
                    bitmap = preview,
                    contentDescription = "Приложенный снимок перевода",
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(max = 180.dp)
                        .clip(RoundedCornerShape(Bark.Radius.card)),
                    contentScale = ContentScale.Fit,
                )
                // Replacing reuses onPickProof; the spinner follows isUploading while the new file
                // uploads.
                BarkButton(
                    text = "Заменить снимок",
                    modifier = Modifier.fillMaxWidth(),
                    kind = agency.uxcode.bark.ui.ds.BarkButtonKind.Stroke,
                    size = BarkButtonSize.Regular,
                    loading = isUploading,
                    onClick = onPickProof,
                )
                // Removing calls the caller's forget callback, which is expected to null
                // proofBytes and so switch back to the attach branch.
                agency.uxcode.bark.ui.ds.BarkLinkButton(
                    text = "Убрать снимок",
                    onClick = onForgetProofInForm,
                )
            } else {
                // Same pick callback and upload spinner as the replace button, shown when there is
                // no preview.
                BarkButton(
                    text = "Приложить снимок перевода",
                    modifier = Modifier.fillMaxWidth(),
                    kind = agency.uxcode.bark.ui.ds.BarkButtonKind.Stroke,
                    size = BarkButtonSize.Regular,
                    loading = isUploading,
                    onClick = onPickProof,
                )
                // A hint only: confirming is still allowed without a screenshot.
                Text(
                    text = "Без снимка подтвердить перевод потом будет нечем",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            }
            // Sends the current method and proofFileId. With no upload finished the id is null and
            // is passed on as such. The spinner follows isBusy, which the screen derives from
            // busyId for this person.
            agency.uxcode.bark.ui.ds.BarkButton(
                text = "Выплачено",
                modifier = Modifier.fillMaxWidth(),
                kind = agency.uxcode.bark.ui.ds.BarkButtonKind.Primary,
                size = BarkButtonSize.Large,
                loading = isBusy,
                onClick = { onConfirm(method, proofFileId) },
            )
            // Cancel returns to the list and clears the proof through the screen's onCancel,
            // without calling onMarkPaid.
            agency.uxcode.bark.ui.ds.BarkButton(
                text = "Отмена",
                modifier = Modifier.fillMaxWidth(),
                kind = agency.uxcode.bark.ui.ds.BarkButtonKind.Stroke,
                size = BarkButtonSize.Regular,
                onClick = onCancel,
            )
        }
    }
}

/**
 * The preview feeds one single-part person with no method and one two-part person with "card". The
 * second row shows the calculations line, and earlier_periods = 1 makes the tail line appear on
 * the total card.
 */
@Preview(name = "Переводы", group = "Банк", showBackground = true, widthDp = 360)
@Composable
private fun PayoutsPreview() = BarkTheme(forceDark = false) {
    // All callbacks are no-ops, and requisites are left at their defaults so the sheet stays
    // hidden.
    PayoutsScreen(
        page = PendingPayouts(
            items = listOf(
                PendingPayout(
                    employee_id = "e1",
                    employee_name = "Андрей",
                    amount = 30_000,
                    parts = listOf(PendingPayoutPart(payroll_employee_id = "p1", amount = 30_000)),
                ),
                PendingPayout(
                    employee_id = "e2",
                    employee_name = "Бахытжан",
                    amount = 49_000,
                    method = "card",
                    parts = listOf(
                        PendingPayoutPart(payroll_employee_id = "p2", amount = 20_000),
                        PendingPayoutPart(payroll_employee_id = "p3", amount = 29_000),
                    ),
                ),
            ),
            total_amount = 79_000,
            period_title = "лето 2026",
            earlier_periods = 1,
        ),
        isLoading = false,
        isUploading = false,
        busyId = null,
        problem = null,
        done = null,
        proofAttached = false,
        proofFileId = null,
        proofBytes = null,
        onPickProof = {},
        onMarkPaid = { _, _, _ -> },
        onForgetProof = {},
        onDismissDone = {},
        onDismissProblem = {},
    )
}
