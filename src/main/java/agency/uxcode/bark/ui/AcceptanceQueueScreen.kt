/*
 * Shows a queue of claims, each with Accept and Reject buttons, and keeps three pieces of local
 * state: the claim being rejected, the reason being typed and an error about that reason. Accept
 * goes straight to onAccept. Reject first opens a form in place of the list, and onReject runs
 * only when the confirmed reason is non-blank after trimming; the form then closes and the list
 * comes back. Each card gets its receipt status line from receiptNote, which flags a missing
 * receipt or a fiscal sum that differs from the claim amount. Loading, the busy claim and both
 * alert texts come from the caller.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.money.Claim
import agency.uxcode.bark.money.DeviceMoment
import agency.uxcode.bark.money.MoneyFormat
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkFieldHint
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkMoneyScale
import agency.uxcode.bark.ui.ds.BarkMoneyValue
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkBackBar
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkDecisionButtons
import agency.uxcode.bark.ui.ds.BarkTextField
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkMoney
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkThumb

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

/**
 * Queue of claims waiting to be accepted or rejected. A rejection is only sent with a written
 * reason.
 */
@Composable
fun AcceptanceQueueScreen(
    claims: List<Claim>,
    isLoading: Boolean,
    busyId: String?,
    problem: String?,
    /** Shown as a success alert when set. */
    done: String?,
    onAccept: (Claim) -> Unit,
    onReject: (Claim, reason: String) -> Unit,
    onBack: () -> Unit,
    media: MediaCache? = null,
) {
    // The claim whose rejection is being written, and that sentence as it is typed.
    var rejecting by remember { mutableStateOf<Claim?>(null) }
    // These values use remember, not rememberSaveable, so a half-typed reason is lost if the
    // activity is recreated. The one reason string serves every claim, so it is emptied whenever
    // the form opens, is cancelled or is confirmed.
    var reason by remember { mutableStateOf("") }
    // Set when a rejection is confirmed without a reason.
    var reasonError by remember { mutableStateOf<String?>(null) }

    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            BarkBackBar(onBack = onBack)

            Text("Очередь приёмки", color = BarkColors.textStrong, style = BarkText.title)

            // The error and success alerts can both show at once. They sit above every branch
            // below, including the reject form.
            problem?.let {
                BarkAlert(tone = Bark.Tone.Error, title = "Не получилось", body = it)
            }
            done?.let {
                BarkAlert(tone = Bark.Tone.Success, title = "Готово", body = it)
            }

            // The delegated state is copied into a local val so the when branch can smart-cast it
            // to non-null. The confirm lambda then captures this same claim.
            val open = rejecting
            when {
                // While a rejection is being written, the form replaces the list.
                open != null -> RejectForm(
                    claim = open,
                    reason = reason,
                    problem = reasonError,
                    onReason = {
                        reason = it
                        // Any edit clears the error.
                        reasonError = null
                    },
                    onCancel = {
                        rejecting = null
                        reasonError = null
                        reason = ""
                    },
                    onConfirm = {
                        val trimmed = reason.trim()
                        if (trimmed.isEmpty()) {
                            // Nothing is sent, and the form stays open with this error under the
                            // field. For example, a reason of "   " trims to "" and ends up here.
                            reasonError = "Напишите причину: её прочитает человек, который отчитывался"
                        } else {
                            // The caller receives the trimmed text, so "  нет чека " arrives as
                            // "нет чека". The form is then closed by clearing rejecting.
                            onReject(open, trimmed)
                            rejecting = null
                            reason = ""
                        }
                    },
                )

                // Skeletons only while loading with nothing to show yet.
                isLoading && claims.isEmpty() -> {
                    BarkSkeletonRow(index = 0)
                    BarkSkeletonRow(index = 1)
                }

                // This branch is reached only when the list is empty and isLoading is false.
                claims.isEmpty() -> BarkEmptyState(
                    title = "Чеков на решении нет",
                    body = "Всё принято. Новый чек появится здесь сразу, как человек в поле отчитается.",
                    art = BarkEmptyArt.Requests,
                )

                else -> claims.forEach { claim ->
                    ClaimCard(
                        claim = claim,
                        isBusy = busyId == claim.id,
                        onAccept = { onAccept(claim) },
                        onReject = {
                            rejecting = claim
                            reason = ""
                        },
                        media = media,
                    )
                }
            }
        }
    }
}

/**
 * One card per claim. The amount is on the left, and the weighted spacer pushes the thumbnail of
 * the first receipt to the right edge.
 */
@Composable
private fun ClaimCard(
    claim: Claim,
    isBusy: Boolean,
    onAccept: () -> Unit,
    onReject: () -> Unit,
    media: MediaCache? = null,
) {
    BarkCard {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
            Row(verticalAlignment = Alignment.Top) {
                BarkMoney(value = BarkMoneyValue.Known(claim.amount), scale = BarkMoneyScale.Prominent)
                Spacer(Modifier.weight(1f))
                // Photo of the first receipt, if there is one.
                BarkThumb(fileId = claim.receipts.firstOrNull()?.file_id, media = media)
            }
            // When person_name is null, a generic label is shown instead.
            Text(
                claim.person_name ?: "Отчитавшийся",
                color = BarkColors.textStrong,
                style = BarkText.label,
            )
            Text(claim.title, color = BarkColors.textSub, style = BarkText.caption)
            // spent_at is used when present, otherwise created_at. Null parts are dropped before
            // joining. For example, a category "Такси" with no usable time gives just "Такси", and
            // with neither part the line is hidden.
            val meta = listOfNotNull(
                claim.category_title,
                DeviceMoment.millis(claim.spent_at ?: claim.created_at)?.let(TimeText::dayAndClock),
            ).joinToString(" · ")
            if (meta.isNotEmpty()) {
                Text(meta, color = BarkColors.textSub, style = BarkText.caption)
            }

            // "No receipt" is said out loud rather than left blank.
            val noteText = receiptNote(claim)
            // The Boolean in the pair chooses the error colour over the subdued one.
            Text(
                noteText.first,
                color = if (noteText.second) BarkColors.error else BarkColors.textSub,
                style = BarkText.caption,
            )

            // Both buttons take the same isBusy, so both show loading while that claim is being
            // processed.
            BarkDecisionButtons(
                leading = {
                    BarkButton(
                        text = "Принять",
                        icon = BarkIcon.Done,
                        size = BarkButtonSize.Regular,
                        loading = isBusy,
                        modifier = Modifier.weight(1f),
                        onClick = onAccept,
                    )
                },
                trailing = {
                    BarkButton(
                        text = "Отклонить",
                        kind = BarkButtonKind.Stroke,
                        size = BarkButtonSize.Regular,
                        loading = isBusy,
                        modifier = Modifier.weight(1f),
                        onClick = onReject,
                    )
                },
            )
        }
    }
}

/** What the receipt says, in one sentence, and whether it should be shown as a problem. */
fun receiptNote(claim: Claim): Pair<String, Boolean> {
    // This flag is checked first, so it wins even if receipts are attached.
    if (claim.no_receipt) return "Отмечено «без чека»" to true
    // Only the first receipt is considered. Further receipts never affect the note.
    val receipt = claim.receipts.firstOrNull() ?: return "Чек не приложен" to true
    val fiscal = receipt.fiscal_sum
    // A receipt without a fiscal sum is reported neutrally, not as a problem.
    if (fiscal == null) return "Чек приложен, фискальных признаков нет" to false
    // The fiscal sum is compared to the claim amount with ==. For example, a fiscal 1500 against
    // an amount of 1500 gives the matching note and false. A fiscal 1490 gives the mismatch note
    // with that sum and true.
    return if (fiscal == claim.amount) {
        "Чек приложен, сумма сходится" to false
    } else {
        "На чеке ${MoneyFormat.moneyWithSign(fiscal)} — не сходится с заявкой" to true
    }
}

/** Form that asks for a rejection reason before the rejection is sent. */
@Composable
private fun RejectForm(
    claim: Claim,
    reason: String,
    problem: String?,
    onReason: (String) -> Unit,
    onCancel: () -> Unit,
    onConfirm: () -> Unit,
) {
    BarkCard {
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap)) {
            Text("Почему не принимаем", color = BarkColors.textStrong, style = BarkText.label)
            Text(
                "Эту строку человек и прочитает у себя на экране",
                color = BarkColors.textSub,
                style = BarkText.caption,
            )
            // This field is fully controlled: its text is the screen's reason, and each edit goes
            // through onReason, which also clears the error.
            BarkTextField(
                label = "Причина",
                value = reason,
                onValueChange = onReason,
                placeholder = "например: нужен чек с суммой, на снимке не видно",
                hint = problem?.let {
                    // The error hint appears only while the screen holds a reason error. Otherwise
                    // BarkFieldHint.None is used.
                    BarkFieldHint.Error(what = it, next = "без причины отказ не уходит")
                } ?: BarkFieldHint.None,
            )
            // This button only calls onConfirm. The blank check and the actual sending happen in
            // the screen's lambda.
            BarkButton(
                text = "Отклонить",
                kind = BarkButtonKind.Danger,
                size = BarkButtonSize.Large,
                onClick = onConfirm,
            )
            // Cancel makes the screen clear the claim, the reason and the error, which brings back
            // the list.
            BarkButton(
                text = "Отмена",
                kind = BarkButtonKind.Stroke,
                size = BarkButtonSize.Regular,
                onClick = onCancel,
            )
        }
    }
}

/**
 * The preview passes an empty list with isLoading false, so it renders the empty state.
 */
@Preview(name = "queue", widthDp = 360, heightDp = 760)
@Composable
private fun AcceptanceQueuePreview() {
    BarkTheme {
        AcceptanceQueueScreen(
            claims = emptyList(),
            isLoading = false,
            busyId = null,
            problem = null,
            done = null,
            onAccept = {},
            onReject = { _, _ -> },
            onBack = {},
        )
    }
}
