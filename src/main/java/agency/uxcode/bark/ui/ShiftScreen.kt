/*
 * Draws the guard's shift screen from whatever `vm.state` holds and renders nothing of its own
 * logic. A top bar sits over a scrolling column, and the column picks one block per state:
 * placeholder rows while loading, an off-duty block with check-in, an on-duty block with patrol
 * and hand-over buttons, or one of two empty states. A success alert for `vm.toast` follows the
 * state block, and the hint stage is laid over the bottom edge. Location capture, patrol marking,
 * blocked-tap messages and profile navigation are handed back to the caller through callbacks,
 * while presence confirmation and check-out call the view model directly.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.app.ShiftViewModel
import agency.uxcode.bark.chat.MediaCache
import agency.uxcode.bark.shift.DutyAssignment
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkHint
import agency.uxcode.bark.ui.ds.BarkHintStage
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkInlineHint
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTopAction
import agency.uxcode.bark.ui.ds.BarkTopBar
import agency.uxcode.bark.ui.ds.barkHint

import android.Manifest
import android.content.pm.PackageManager

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat

/**
 * Экран вахтёра. Одно назначение — один экран.
 *
 * Логики здесь нет: она в [ShiftViewModel]. Экран только рисует состояние.
 */
@Composable
fun ShiftScreen(
    vm: ShiftViewModel,
    /** Сейчас можно отметить обход. */
    canPatrol: Boolean,
    /** Почему нельзя, если нельзя. */
    patrolBlockedReason: String?,
    /** Наряд → ЗАСТУПИТЬ. Координаты снимает владелец экрана. */
    onCheckIn: (DutyAssignment) -> Unit,
    /** Доступ к геолокации уже запрашивали. Иначе экран предупредит, что телефон сейчас спросит. */
    спрашивалиТочку: Boolean = false,
    onPatrol: () -> Unit,
    onBlocked: (String) -> Unit,
    onOpenProfile: () -> Unit,
    onOpenPresence: (() -> Unit)? = null,
    faceName: String? = null,
    faceFileId: String? = null,
    media: MediaCache? = null,
) {
    // Корень отдаёт фон сам.
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        // Один контур на весь экран: стадия подсказок лежит поверх содержимого.
        Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
            // The outer column stacks the fixed top bar over the scrolling column, so only the
            // content below the bar scrolls.
            Column(modifier = Modifier.fillMaxSize()) {
                // Шапка: заголовок раздела слева, лицо справа.
                BarkTopBar(
                    title = "Смена",
                    actions = buildList {
                        // The presence icon is added only when the caller supplies
                        // `onOpenPresence`, and the face action is always added, so the bar has
                        // one or two actions.
                        if (onOpenPresence != null) add(BarkTopAction.Icon(
                            icon = BarkIcon.Group, label = "Присутствие на постах",
                            onClick = onOpenPresence))
                        add(BarkTopAction.Face(faceName, faceFileId, media,
                            "Профиль и выход", onOpenProfile))
                    },
                )
                // Every block emitted inside this column, including the siblings emitted by
                // `OffBlock` and `OnDutyBlock`, is separated by `sectionGap`.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
                    verticalArrangement = Arrangement.spacedBy(Bark.Space.sectionGap),
                ) {
                // `s` is smart-cast in each branch, so `Off` exposes its assignment and `OnDuty`
                // is passed whole to its block.
                when (val s = vm.state) {
                    // Loading shows two skeleton rows with indices 0 and 1 rather than a spinner.
                    ShiftViewModel.State.Loading -> {
                        BarkSkeletonRow(index = 0)
                        BarkSkeletonRow(index = 1)
                    }
                    is ShiftViewModel.State.Off -> OffBlock(s.assignment, vm,
                        спрашивалиТочку, onCheckIn)
                    is ShiftViewModel.State.OnDuty -> OnDutyBlock(s, vm, canPatrol,
                        patrolBlockedReason, onPatrol, onBlocked)
                    // Unassigned and UnknownPost give different advice: the first says to call the
                    // site supervisor, the second says to find a signal and reopen the screen.
                    ShiftViewModel.State.Unassigned -> BarkEmptyState(
                        title = "Вас пока не поставили на пост",
                        body = "Позвоните старшему объекта: заступление появится, " +
                            "как только он поставит вас в график.",
                        art = BarkEmptyArt.Period,
                    )
                    ShiftViewModel.State.UnknownPost -> BarkEmptyState(
                        title = "Пост неизвестен",
                        body = "Приложение ни разу не получало ваше назначение. " +
                            "Поймайте связь и откройте этот экран ещё раз.",
                    )
                }
                // The toast is rendered after the state block in whatever state is current, and a
                // null toast adds nothing.
                vm.toast?.let {
                    BarkAlert(
                        tone = Bark.Tone.Success,
                        title = it,
                        body = "Старший увидит отметку, как только она доедет.",
                    )
                }
                }  // /Column скролла
            }
            // Стадия подсказок, внизу поверх контура.
            BarkHintStage(Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * Emits a title column, an optional permission notice and the check-in button as direct children
 * of the caller's column, so they are spaced by `sectionGap`, while the title and place lines use
 * the tighter `x2` gap.
 */
@Composable
private fun OffBlock(
    assignment: DutyAssignment,
    model: ShiftViewModel,
    askedForPoint: Boolean,
    onCheckIn: (DutyAssignment) -> Unit,
) {
    // The place line joins the non-null names with " · ": site "A" with post "B" gives "A · B", a
    // null post gives just "A", and both null gives an empty text.
    Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
        Text(text = "Вы не на посту", color = BarkColors.textStrong, style = BarkText.title)
        // Объект и пост назначения, ещё до кнопки.
        Text(
            text = listOfNotNull(assignment.site_name, assignment.post_name).joinToString(" · "),
            color = BarkColors.textSub, style = BarkText.body,
        )
    }
    // Без доступа к точке предупреждаем до тапа: если уже спрашивали — отметка уйдёт без точки,
    // иначе телефон сейчас спросит.
    if (!естьДоступКТочке()) {
        // The notice depends on two inputs: permission granted shows nothing, permission missing
        // and already asked shows the warning alert, and permission missing and never asked shows
        // the inline hint.
        if (askedForPoint) {
            BarkAlert(
                tone = Bark.Tone.Warning,
                title = "Доступ к месту закрыт",
                body = "Заступить можно и так, но отметка уйдёт без точки — старший не " +
                    "увидит, что вы были на посту. Доступ включается в настройках телефона.",
                icon = BarkIcon.Place,
            )
        } else {
            BarkInlineHint("Сейчас телефон спросит доступ к месту: он нужен только для этой " +
                "отметки, между сменами координат не собираем.")
        }
    }
    // The tap passes this exact assignment to `onCheckIn`, and the spinner follows
    // `model.isMarking`. The `barkHint` modifier tags the button with `DutyCheckIn` for the hint
    // stage.
    BarkButton(
        text = "Заступить",
        onClick = { onCheckIn(assignment) },
        loading = model.isMarking,
        kind = BarkButtonKind.Primary,
        size = BarkButtonSize.Confirm,
        icon = BarkIcon.Shift,
        modifier = Modifier.fillMaxWidth().barkHint(BarkHint.DutyCheckIn),
    )
}

/** Есть ли уже разрешение на геолокацию. Только читаем, ни о чём не просим. */
@Composable
private fun естьДоступКТочке(): Boolean {
    // The context comes from the composition, which is why this check has to be `@Composable`.
    val context = LocalContext.current
    // Either permission is enough, so coarse-only access counts as granted. The result is not
    // remembered, so each recomposition reads the current grant again.
    return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED ||
        ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) ==
        PackageManager.PERMISSION_GRANTED
}

/**
 * Lays out, in order: the optional presence confirmation, the status column, the patrol button,
 * the hand-over button and the list of marked patrols.
 */
@Composable
private fun OnDutyBlock(
    duty: ShiftViewModel.State.OnDuty,
    model: ShiftViewModel,
    canPatrol: Boolean,
    patrolBlockedReason: String?,
    onPatrol: () -> Unit,
    onBlocked: (String) -> Unit,
) {
    // Ждут подтверждения присутствия: предупреждение и кнопка.
    duty.awaitingCheckId?.let {
        // Only whether `awaitingCheckId` is non-null matters here. Its value is not read, and
        // `confirmPresence()` takes no arguments.
        BarkAlert(
            tone = Bark.Tone.Warning,
            title = "Подтвердите, что вы на месте",
            body = "Одно нажатие. Пропуск нарушением не станет — старший разберётся сам.",
            icon = BarkIcon.Time,
        )
        BarkButton(
            text = "Я на месте",
            onClick = { model.confirmPresence() },
            loading = model.isMarking, kind = BarkButtonKind.Primary, size = BarkButtonSize.Confirm,
            icon = BarkIcon.Shift, modifier = Modifier.fillMaxWidth(),
        )
    }
    // The status lines share the tighter `x2` gap inside this column instead of `sectionGap`.
    Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x2)) {
        Text(text = "Вы на посту", color = BarkColors.textStrong, style = BarkText.title)
        // With a null `startedAtMs` the "since" line is dropped entirely. Otherwise the time is
        // formatted by `TimeText.clockWithDay`.
        duty.startedAtMs?.let {
            Text(text = "с ${TimeText.clockWithDay(it)}",
                color = BarkColors.textSub, style = BarkText.body)
        }
        // Объект и пост, под статусом.
        Text(
            text = listOfNotNull(duty.siteName, duty.postName).joinToString(" · "),
            color = BarkColors.textSub, style = BarkText.body,
        )
        // Геозона: метры показываем только когда вне зоны.
        duty.zone?.let {
            // Inside the zone the text is "Вы на объекте" in `textSub`. Outside with a distance of
            // 120 it is "Вы не на объекте, до него 120 м" in `error`, and outside with a null
            // distance the suffix is omitted.
            val tekst = if (it.inside) "Вы на объекте"
                else "Вы не на объекте" + (it.distance?.let { d -> ", до него $d м" } ?: "")
            Text(
                text = tekst, style = BarkText.body,
                color = if (it.inside) BarkColors.textSub else BarkColors.error,
            )
        }
        // `isPending` marks a record that is still on the phone and not yet sent, so the hint
        // stays until the state says otherwise.
        if (duty.isPending) {
            BarkInlineHint("Отметка ещё на телефоне. Уйдёт, как появится связь.")
        }
    }
    // When `canPatrol` is true no reason is passed. When it is false, `patrolBlockedReason` goes
    // to the button along with `onBlocked`.
    BarkButton(
        text = "Отметить обход",
        onClick = onPatrol,
        // Тап по заблокированной кнопке отвечает причиной, а не молчит.
        disabledReason = if (canPatrol) null else patrolBlockedReason,
        onBlocked = onBlocked,
        loading = model.isMarking,
        kind = BarkButtonKind.Primary,
        size = BarkButtonSize.Confirm,
        icon = BarkIcon.Place,
        modifier = Modifier.fillMaxWidth(),
    )
    // Hand-over goes straight to `model.checkOut()` without an owner callback. It shares
    // `isMarking` with the other buttons, so all of them show loading together.
    BarkButton(
        text = "Сдать смену",
        onClick = { model.checkOut() },
        loading = model.isMarking,
        kind = BarkButtonKind.Stroke,
        size = BarkButtonSize.Large,
        icon = BarkIcon.Logout,
        modifier = Modifier.fillMaxWidth(),
    )

    // Отмеченные обходы — рядом со сменой.
    if (duty.patrols.isNotEmpty()) {
        // The divider and list appear only when there is at least one patrol, and each string
        // becomes its own line in list order.
        BarkDivider()
        Column(verticalArrangement = Arrangement.spacedBy(Bark.Space.x1)) {
            Text(text = "Вы отметили", color = BarkColors.textStrong, style = BarkText.value)
            duty.patrols.forEach {
                Text(text = it, color = BarkColors.textSub, style = BarkText.body)
            }
        }
    }
}
