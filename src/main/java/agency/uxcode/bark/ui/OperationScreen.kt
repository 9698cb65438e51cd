/*
 * Shows one local operation as a scrollable Compose screen: a back bar and title, then either an
 * error state when the operation is null, or a summary card, a receipt card, an optional problem
 * alert and action buttons. The receipt is drawn from an in-memory bitmap, with upload progress
 * from ХодОтправки.доли looked up by localId over it, or else fetched by file id through
 * MediaCache. Which buttons appear follows canComplete and canRetry. Summary lays out the amount,
 * status, the stepper position from шагДорожки and time facts drawn by Fact.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.outbox.ХодОтправки
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkMoneyScale
import agency.uxcode.bark.ui.ds.BarkMoneyValue
import agency.uxcode.bark.ui.ds.BarkOperationStatus
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkTextField
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkErrorState
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkProgressBar
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkMoney
import agency.uxcode.bark.ui.ds.BarkStatusBadge
import agency.uxcode.bark.ui.ds.BarkStepper
import agency.uxcode.bark.ui.ds.BarkDivider

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import kotlin.math.abs

/**
 * A local operation as the user sees it: summary, receipt, and the actions
 * to send, retry or remove it.
 */
@Composable
fun OperationScreen(
    operation: OperationView?,
    problem: String?,
    onComplete: (amount: String) -> Unit,
    onRetry: () -> Unit,
    onRemove: () -> Unit,
    onBack: () -> Unit,
    media: MediaCache? = null,
) {
    // Held with remember, not rememberSaveable, so the typed text is lost when this composable
    // leaves composition. It is passed to onComplete as raw text, unparsed; when amountKopecks is
    // known the field is hidden and onComplete receives the empty string.
    var amount by remember { mutableStateOf("") }

    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.sectionGap),
        ) {
            BarkBackBar(onBack = onBack)
            Text("Операция", style = BarkText.title, color = BarkColors.textStrong)

            // A null operation ends the column after the error state, so no summary, receipt,
            // alert or buttons render.
            if (operation == null) {
                BarkErrorState(
                    title = "Операция не найдена",
                    detail = "Возможно, её уже приняли и убрали с устройства.",
                )
                // Returns only from the Column content lambda, which stops adding children there.
                return@Column
            }

            Summary(operation)

            // Upload progress for this operation, drawn over the receipt snapshot.
            val shares by ХодОтправки.доли.collectAsState()
            // A missing entry gives null, and then no progress bar is drawn over the receipt.
            val thisShare = shares[operation.localId]
            val receipt = operation.receipt
            if (receipt != null) {
                BarkCard(title = "Чек") {
                    // The box aligns to TopStart, but the bar sets its own BottomCenter alignment,
                    // and its x3 padding keeps it inside the image's lower edge.
                    Box(contentAlignment = Alignment.TopStart) {
                        Image(
                            bitmap = receipt,
                            contentDescription = "Снимок чека",
                            modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp),
                            contentScale = ContentScale.Fit,
                        )
                        if (thisShare != null) {
                            BarkProgressBar(
                                state = thisShare,
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .padding(Bark.Space.x3),
                            )
                        }
                    }
                }
            }
            // Requires receipt to be null, so this card and the bitmap card never both appear.
            // Without a MediaCache a receipt held only as a file id is not shown at all.
            if (operation.receipt == null && operation.receiptFileId != null && media != null) {
                BarkCard(title = "Чек") {
                    ChatImage(
                        fileId = operation.receiptFileId,
                        cache = media,
                        modifier = Modifier.fillMaxWidth().heightIn(max = 320.dp),
                    )
                }
            }

            // Shown whatever the operation's state, but only for a non-null operation because of
            // the early return.
            if (problem != null) {
                BarkAlert(tone = Bark.Tone.Error, title = "Не получилось", body = problem)
            }

            // canComplete and canRetry are checked separately, so if both are true both button
            // groups render.
            if (operation.canComplete) {
                Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
                    // The amount is asked for only when the operation has none, for example when
                    // the receipt gave no sum.
                    if (operation.amountKopecks == null) {
                        BarkTextField(
                            label = "Сумма",
                            value = amount,
                            onValueChange = { amount = it },
                            placeholder = "как на чеке",
                            keyboardType = KeyboardType.Decimal,
                        )
                    }
                    BarkButton(
                        text = "Отправить",
                        icon = BarkIcon.Send,
                        size = BarkButtonSize.Large,
                        onClick = { onComplete(amount) },
                    )
                }
            }
            if (operation.canRetry) {
                Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
                    BarkButton(
                        text = "Отправить ещё раз",
                        icon = BarkIcon.Retry,
                        size = BarkButtonSize.Large,
                        onClick = onRetry,
                    )
                    BarkButton(
                        text = "Удалить операцию",
                        kind = BarkButtonKind.Danger,
                        icon = BarkIcon.Remove,
                        size = BarkButtonSize.Large,
                        onClick = onRemove,
                    )
                }
            }
        }
    }
}

@Composable
private fun Summary(operation: OperationView) {
    BarkCard {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
            // Negated absolute value, so a stored 12500 or -12500 both display as -12500 kopecks,
            // shown as an outgoing sum. A null amount shows the Unknown placeholder instead.
            val value = operation.amountKopecks?.let { BarkMoneyValue.Known(-abs(it)) }
                ?: BarkMoneyValue.Unknown("сумма не указана")
            BarkMoney(value = value, scale = BarkMoneyScale.Prominent)
            Row(modifier = Modifier.fillMaxWidth()) {
                Text(operation.title, style = BarkText.label, color = BarkColors.textStrong)
                // The weighted spacer takes all spare width, pushing the status badge to the right
                // edge.
                Spacer(Modifier.weight(1f))
                BarkStatusBadge(operation.status)
            }
            operation.categoryTitle?.let { Text(it, style = BarkText.caption, color = BarkColors.textSub) }
            // A null result from шагДорожки leaves out the stepper; otherwise the pair is split
            // into the current step and the muted flag.
            шагДорожки(operation.status)?.let { (step, muted) ->
                BarkStepper(
                    steps = listOf("Снято", "Отправлено", "Принято"),
                    current = step,
                    muted = muted,
                )
            }
            BarkDivider()
            // The device time is always listed; the cashier time and the blocked reason appear
            // only when non-null.
            Fact("Вы отчитались", TimeText.dayAndClock(operation.deviceTs))
            operation.cashierTimeText?.let { Fact("На чеке", it) }
            operation.blockedReason?.let { Fact("Почему стоит", it) }
        }
    }
}

@Composable
private fun Fact(name: String, value: String) {
    // SpaceBetween puts name and value at opposite edges on one line; a value too long to fit
    // wraps onto its own row.
    FlowRow(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
    ) {
        Text(name, style = BarkText.caption, color = BarkColors.textSub)
        Text(value, style = BarkText.value, color = BarkColors.textStrong)
    }
}

/** Where the operation stands on its journey — or which failed dot it should light. */
fun шагДорожки(status: BarkOperationStatus): Pair<Int, Boolean>? = when (status) {
    // Draft, Sending, AtFinance and Accepted map to 0, 1, 2 and 3 in that order against the three
    // step labels, all not muted.
    BarkOperationStatus.Draft -> 0 to false
    BarkOperationStatus.Sending -> 1 to false
    BarkOperationStatus.AtFinance -> 2 to false
    BarkOperationStatus.Accepted -> 3 to false
    // Rejected reuses AtFinance's position 2 but muted, so the stepper stops at the step where
    // acceptance failed.
    BarkOperationStatus.Rejected -> 2 to true
    // Returned and InTransit give null, so Summary shows no stepper for them. The when has no
    // else, so each status must be listed here for it to compile.
    BarkOperationStatus.Returned,
    BarkOperationStatus.InTransit,
    -> null
}

/**
 * Both previews wrap a shared composable from ComposableSingletonsOperationScreenKt in BarkTheme
 * and differ only in whether they render draft or failed.
 */
@Preview @Composable private fun OperationDraftPreview() =
    BarkTheme { ComposableSingletonsOperationScreenKt.draft() }

@Preview @Composable private fun OperationFailedPreview() =
    BarkTheme { ComposableSingletonsOperationScreenKt.failed() }
