/*
 * Renders the access screen: a searchable list of people, plus one panel chosen from local state,
 * which is the create form, the roles form, the actions card for a selected person, or the search
 * field with the list. Only UI state lives here: the selection, whose roles are being edited,
 * whether a person is being created, and a local notice. All data arrives as parameters, and every
 * change goes out through callbacks. Results such as an issued code or a revoke outcome come back
 * as new arguments on the next composition. Actions that need management rights get a fixed reason
 * instead of running when mayManage is false.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.access.AccessRole
import agency.uxcode.bark.access.AccessUser
import agency.uxcode.bark.access.AccessUserBody
import agency.uxcode.bark.access.областьСловами
import agency.uxcode.bark.access.почемуНельзяЗавести
import agency.uxcode.bark.access.ролиСловами
import agency.uxcode.bark.access.состояниеДоступа
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkAlert
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkCheckbox
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkEmptyArt
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkFieldHint
import agency.uxcode.bark.ui.ds.BarkHint
import agency.uxcode.bark.ui.ds.BarkHintStage
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkLinkButton
import agency.uxcode.bark.ui.ds.BarkListRow
import agency.uxcode.bark.ui.ds.BarkNotice
import agency.uxcode.bark.ui.ds.BarkSkeletonRow
import agency.uxcode.bark.ui.ds.BarkText
import agency.uxcode.bark.ui.ds.BarkTextField
import agency.uxcode.bark.ui.ds.barkHint

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

/** Причина, по которой действие недоступно без прав на управление людьми. */
private const val ЧЬЯ_ЭТО_РАБОТА =
    "Заводить людей и назначать роли может администратор. Вы раздаёте вход тем, кого уже завели."

/**
 * «Доступы»: список людей приложения, их коды входа, роли и доступ.
 * Выбор человека открывает действия в той же карточке; выданный код
 * показывается прямо там, без переключения экранов.
 */
@Composable
fun AccessScreen(
    users: List<AccessUser>,
    roles: List<AccessRole>,
    isLoading: Boolean,
    query: String,
    problem: String?,
    issued: Pair<String, String>?,
    /** Ссылка для входа по только что выданному коду. */
    issuedLink: String? = null,
    /** Может ли текущий человек заводить людей, менять роли и доступ. */
    mayManage: Boolean = true,
    /** Итог отзыва: имя и число погашенных кодов; null — показывать нечего. */
    revoked: Pair<String, Int>?,
    busyId: String?,
    onQuery: (String) -> Unit,
    onIssue: (AccessUser) -> Unit,
    onRevoke: (AccessUser) -> Unit,
    onSetRoles: (AccessUser, List<String>) -> Unit,
    onSetActive: (AccessUser, Boolean) -> Unit,
    onCreate: (AccessUserBody) -> Unit,
    onDismissIssued: () -> Unit,
    onDismissRevoked: () -> Unit,
    onOpenProfile: () -> Unit,
) {
    // Holds the person whose actions card is open; null shows the list. It is remembered without
    // keys, so it keeps the AccessUser object as it was when tapped, and flags read later, such as
    // is_active for the access toggle, come from that snapshot rather than from a refreshed users
    // list.
    var selected by remember { mutableStateOf<AccessUser?>(null) }
    // Holds the person whose role form is open. The role button in the actions card clears
    // selected before setting this, so after that path only this one is non-null.
    var rolesFor by remember { mutableStateOf<AccessUser?>(null) }
    // When true, the create form takes priority over every other panel. createProblem holds a
    // reason text from a blocked button and stays as a dismissible notice until closed.
    var creating by remember { mutableStateOf(false) }
    var createProblem by remember { mutableStateOf<String?>(null) }

    // The Box lets the hint stage overlay the bottom edge of the scrolling column instead of
    // taking space in it.
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        Box(modifier = Modifier.fillMaxSize()) {
            // The whole column scrolls, so a long list or form scrolls together with the header
            // and the alerts above it.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Bark.Space.screenH, vertical = Bark.Space.x6),
                verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
            ) {
                // The weighted spacer pushes the profile link to the far end of the header row.
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Доступы", style = BarkText.title, color = BarkColors.textStrong)
                    Spacer(Modifier.weight(1f))
                    BarkLinkButton(
                        text = "Профиль",
                        icon = BarkIcon.User,
                        onClick = onOpenProfile,
                    )
                }

                // The caller's problem text is shown above whichever panel is active, so an error
                // from create, issue or revoke stays visible after the panel that caused it has
                // closed.
                if (problem != null) BarkAlert(Bark.Tone.Error, "Не получилось", problem)
                createProblem?.let {
                    BarkNotice(it, onDismiss = { createProblem = null })
                }
                // While a person is selected this top card is hidden. The code can then appear
                // only inside that person's own card when the names match, so the same code is
                // never drawn twice.
                if (issued != null && selected == null) {
                    ВыданныйКод(
                        имя = issued.first,
                        код = issued.second,
                        ссылка = issuedLink,
                        onDismiss = onDismissIssued,
                    )
                }
                // A count above zero means at least one code was cancelled. For example, (name, 1)
                // gives the success alert asking for a new code, and (name, 0) gives the warning
                // that explains only closing access removes entry.
                if (revoked != null) {
                    val (имя, погашено) = revoked
                    BarkAlert(
                        tone = if (погашено > 0) Bark.Tone.Success else Bark.Tone.Warning,
                        title = if (погашено > 0) "Код отозван" else "Отзывать было нечего",
                        body = if (погашено > 0) {
                            "Прежний код больше не работает. Чтобы $имя вошёл, выдайте новый."
                        } else {
                            "Живого кода не было: либо им уже вошли, либо его не выдавали. " +
                                "Забрать вход у вошедшего можно только закрыв доступ."
                        },
                        actionLabel = "Понятно",
                        onAction = onDismissRevoked,
                    )
                }

                // Local copies of the delegated states let the when branches smart-cast them to
                // non-null; properties declared with by cannot be smart-cast.
                val chosen = selected
                val ranks = rolesFor
                // Null while management is allowed; otherwise the fixed reason is handed to the
                // buttons as their disabledReason.
                val noAccess = if (mayManage) null else ЧЬЯ_ЭТО_РАБОТА
                // Branch order sets priority: create form, then roles form, then the selected
                // person's actions, then the list.
                when {
                    // creating is reset before onCreate is called, so the form closes whatever the
                    // caller's create does; a failure can only surface through problem.
                    creating -> ФормаЗаведения(
                        роли = roles,
                        onОтмена = { creating = false },
                        onГотово = { тело ->
                            creating = false
                            onCreate(тело)
                        },
                    )
                    // rolesFor is cleared before onSetRoles, so the screen returns to the list at
                    // once and the saved roles show up when the caller passes new users.
                    ranks != null -> ФормаРолей(
                        человек = ranks,
                        роли = roles,
                        onОтмена = { rolesFor = null },
                        onГотово = { выбранные ->
                            rolesFor = null
                            onSetRoles(ranks, выбранные)
                        },
                    )
                    chosen != null -> {
                        // The loading state shows only when the caller's in-flight id is this
                        // person's, so work on someone else does not spin these buttons.
                        val busy = busyId == chosen.id
                        // Код и ссылка показываются, только если выданы именно этому человеку.
                        val код = if (issued != null && issued.first == chosen.display_name) {
                            issued.second
                        } else {
                            null
                        }
                        // Both values depend on the same name match, and issued?.first also covers
                        // a null issued. For example, with issued ("A", "123"), a link, and chosen
                        // "A", the card gets code and link; with chosen "B" both are null and the
                        // normal actions appear.
                        val link = if (issuedLink != null && issued?.first == chosen.display_name) {
                            issuedLink
                        } else {
                            null
                        }
                        // onИсчез both closes the card and tells the caller to drop the issued
                        // code. onIssue keeps the card open so the returned code appears inside
                        // it. Revoke, roles and access close the card first; the access toggle
                        // sends the negation of the snapshot's is_active.
                        Действия(
                            человек = chosen,
                            mayManage = mayManage,
                            onBlocked = { причина -> createProblem = причина },
                            роли = roles,
                            isBusy = busy,
                            issued = код,
                            issuedLink = link,
                            onИсчез = {
                                selected = null
                                onDismissIssued()
                            },
                            onIssue = { onIssue(chosen) },
                            onRevoke = {
                                selected = null
                                onRevoke(chosen)
                            },
                            onRoles = {
                                selected = null
                                rolesFor = chosen
                            },
                            onActive = {
                                selected = null
                                onSetActive(chosen, !chosen.is_active)
                            },
                        )
                    }
                    else -> {
                        // The screen does not filter users itself. Each edit goes to onQuery, and
                        // the list below shows users exactly as the caller passes them.
                        BarkTextField(
                            label = "Поиск",
                            value = query,
                            onValueChange = onQuery,
                            placeholder = "фамилия",
                        )
                        // The blocked handler routes the disabled reason into createProblem, which
                        // is shown as a notice near the top of the screen.
                        BarkButton(
                            text = "Завести человека",
                            kind = BarkButtonKind.Stroke,
                            size = BarkButtonSize.Regular,
                            icon = BarkIcon.Add,
                            disabledReason = noAccess,
                            onBlocked = { причина -> createProblem = причина },
                            onClick = { creating = true },
                        )

                        // Skeleton rows appear only while loading with nothing to show yet; if
                        // loading while users is not empty, the current list stays visible. The
                        // empty-state text depends on whether the query is blank.
                        if (isLoading && users.isEmpty()) {
                            repeat(2) { BarkSkeletonRow(index = it) }
                        } else if (users.isEmpty()) {
                            BarkEmptyState(
                                title = "Никого не нашлось",
                                body = if (query.isBlank()) {
                                    "В системе пока никого нет, кроме вас."
                                } else {
                                    "Под «$query» никто не подошёл. " +
                                        "Проверьте написание или сотрите запрос."
                                },
                                art = BarkEmptyArt.People,
                            )
                        } else {
                            // Rows are separated by inset dividers, with none before the first
                            // row. A lock icon marks a person without access, and a warning tone
                            // marks a person with no roles.
                            BarkCard {
                                users.forEachIndexed { index, человек ->
                                    if (index > 0) BarkDivider(inset = true)
                                    val status = состояниеДоступа(человек)
                                    val icon = if (человек.is_active) BarkIcon.User else BarkIcon.Lock
                                    BarkListRow(
                                        title = человек.display_name,
                                        subtitle = status,
                                        icon = icon,
                                        iconTone = if (человек.roles.isEmpty()) {
                                            Bark.Tone.Warning
                                        } else {
                                            null
                                        },
                                        onClick = { selected = человек },
                                    )
                                }
                            }
                        }
                    }
                }
            }
            // Drawn after the column, so the hint stage sits on top of it at the bottom centre.
            BarkHintStage(modifier = Modifier.align(Alignment.BottomCenter))
        }
    }
}

/**
 * Shows a freshly issued one-time code, an optional button that shares the login link, and a
 * dismiss button. LocalContext is read during composition because the click lambda that starts the
 * share sheet cannot read composition locals itself.
 */
@Composable
private fun ВыданныйКод(
    имя: String,
    код: String,
    ссылка: String?,
    onDismiss: () -> Unit,
) {
    val context = androidx.compose.ui.platform.LocalContext.current
    BarkCard {
        Column(
            verticalArrangement = Arrangement.spacedBy(Bark.Space.x2),
        ) {
            Text("Код для входа в приложение", style = BarkText.caption, color = BarkColors.textSub)
            Text(
                text = код,
                style = BarkText.subtitle,
                color = BarkColors.textStrong,
                textAlign = TextAlign.Start,
            )
            Text(
                "Код одноразовый, живёт трое суток, и показать его второй раз нельзя — " +
                    "только выпустить новый.",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )
            // Кнопка отправки появляется, только если есть ссылка для входа.
            if (!ссылка.isNullOrBlank()) {
                // Inside this branch the link has already passed the isNullOrBlank check, so it is
                // non-null here and is handed to the share function together with the person's
                // name.
                BarkButton(
                    text = "Отправить ссылку",
                    modifier = Modifier.barkHint(BarkHint.InviteLink),
                    size = BarkButtonSize.Large,
                    icon = BarkIcon.Send,
                    onClick = { поделитьсяСсылкой(context, имя, ссылка) },
                )
                Text(
                    "Он нажмёт её и войдёт — набирать код не придётся.",
                    style = BarkText.caption,
                    color = BarkColors.textSub,
                )
            }
            // Dismissing calls whatever the caller passed. From the top card this is
            // onDismissIssued; from the actions card it also closes the card.
            BarkButton(
                text = "Понятно",
                kind = BarkButtonKind.Ghost,
                size = BarkButtonSize.Regular,
                onClick = onDismiss,
            )
        }
    }
}

/**
 * Отдаёт ссылку входа системному листу «Поделиться»; кому и куда её
 * отправить, выбирает пользователь.
 */
private fun поделитьсяСсылкой(контекст: android.content.Context, имя: String, ссылка: String) {
    // A plain-text ACTION_SEND carries the link as its text, with a subject that includes the
    // person's name, so mail clients fill both fields.
    val send = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
        type = "text/plain"
        putExtra(android.content.Intent.EXTRA_TEXT, ссылка)
        putExtra(android.content.Intent.EXTRA_SUBJECT, "Вход в «Барк» для $имя")
    }
    // createChooser shows the picker every time instead of letting a default app take the link
    // silently.
    контекст.startActivity(
        android.content.Intent.createChooser(send, "Отправить ссылку $имя"),
    )
}

/**
 * Either replaces everything below the name with the fresh code, or shows the access status, roles
 * in words and the action buttons. Issuing and revoking are not gated by mayManage, but changing
 * roles and opening or closing access are. isBusy shows loading on issue, revoke and access.
 */
@Composable
private fun Действия(
    человек: AccessUser,
    mayManage: Boolean,
    onBlocked: (String) -> Unit,
    роли: List<AccessRole>,
    isBusy: Boolean,
    issued: String?,
    issuedLink: String?,
    onИсчез: () -> Unit,
    onIssue: () -> Unit,
    onRevoke: () -> Unit,
    onRoles: () -> Unit,
    onActive: () -> Unit,
) {
    BarkCard {
        Column(
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            Text(человек.display_name, style = BarkText.label, color = BarkColors.textStrong)
            // Только что выданный код показывается вместо действий.
            if (issued != null) {
                ВыданныйКод(
                    имя = человек.display_name,
                    код = issued,
                    ссылка = issuedLink,
                    onDismiss = onИсчез,
                )
            } else {
                // Status and role texts come from the shared helpers in the access package, the
                // same helper the list row uses for its subtitle.
                val статус = состояниеДоступа(человек)
                Text(статус, style = BarkText.caption, color = BarkColors.textSub)
                val рольСловами = ролиСловами(человек, роли)
                Text(рольСловами, style = BarkText.caption, color = BarkColors.textSub)

                val noAccess = if (mayManage) null else ЧЬЯ_ЭТО_РАБОТА
                // A live invite changes the label to issuing a new code, because the caller's
                // issue replaces the existing code.
                BarkButton(
                    text = if (человек.invite_live) "Выдать новый код" else "Выдать код",
                    size = BarkButtonSize.Regular,
                    loading = isBusy,
                    icon = BarkIcon.Lock,
                    onClick = onIssue,
                )
                // Отозвать можно только живой код.
                if (человек.invite_live) {
                    // Shown only while invite_live is true, so the revoke outcome with zero
                    // cancelled codes can arise only from stale data.
                    BarkButton(
                        text = "Отозвать код",
                        kind = BarkButtonKind.Stroke,
                        size = BarkButtonSize.Regular,
                        loading = isBusy,
                        onClick = onRevoke,
                    )
                }
                BarkButton(
                    text = "Изменить роли",
                    kind = BarkButtonKind.Stroke,
                    size = BarkButtonSize.Regular,
                    disabledReason = noAccess,
                    onBlocked = onBlocked,
                    onClick = onRoles,
                )
                // Closing access is drawn as a danger button; reopening uses the ordinary stroke
                // style.
                BarkButton(
                    text = if (человек.is_active) "Закрыть доступ" else "Открыть доступ",
                    kind = if (человек.is_active) BarkButtonKind.Danger else BarkButtonKind.Stroke,
                    size = BarkButtonSize.Regular,
                    loading = isBusy,
                    disabledReason = noAccess,
                    onBlocked = onBlocked,
                    onClick = onActive,
                )
                // Back uses the same handler as dismissing a code, so it also clears any issued
                // code held by the caller.
                BarkButton(
                    text = "Назад",
                    kind = BarkButtonKind.Ghost,
                    size = BarkButtonSize.Regular,
                    onClick = onИсчез,
                )
            }
        }
    }
}

/**
 * Edits one person's roles as a set of codes, starting from their current roles, and sends the
 * result back as a full replacement list.
 */
@Composable
private fun ФормаРолей(
    человек: AccessUser,
    роли: List<AccessRole>,
    onОтмена: () -> Unit,
    onГотово: (List<String>) -> Unit,
) {
    // Keyed on the person's id, so opening the form for someone else starts again from that
    // person's roles instead of keeping the previous ticks.
    var selected by remember(человек.id) {
        mutableStateOf(человек.roles.toSet())
    }
    BarkCard {
        Column(
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            Text("Роли: ${человек.display_name}", style = BarkText.label, color = BarkColors.textStrong)
            Text(
                "Роли заменяются целиком. Снятая роль исчезает сразу.",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )

            // Each checkbox adds or removes its code from the set, so ticking twice leaves a
            // single entry.
            for (role in роли) {
                BarkCheckbox(
                    text = role.title,
                    checked = role.code in selected,
                    hint = областьСловами(role.scope),
                    onCheckedChange = { checked ->
                        selected = if (checked) selected + role.code else selected - role.code
                    },
                )
            }
            // An empty selection only shows a warning; saving an empty list is still allowed.
            if (selected.isEmpty()) {
                BarkAlert(
                    tone = Bark.Tone.Warning,
                    title = "Ролей не выбрано",
                    body = "Вход у человека останется, но программа откроется пустой.",
                )
            }
            // The result follows the order of the roles list and keeps only codes that appear
            // there. For example, roles [a, b, c] with selection {c, a, x} sends [a, c]; x is
            // dropped.
            BarkButton(
                text = "Сохранить роли",
                size = BarkButtonSize.Large,
                onClick = { onГотово(роли.map { it.code }.filter { it in selected }) },
            )
            BarkButton(
                text = "Отмена",
                kind = BarkButtonKind.Ghost,
                size = BarkButtonSize.Regular,
                onClick = onОтмена,
            )
        }
    }
}

/**
 * Collects a display name, a login and starting roles, validates them, and sends a body for a new
 * person. Its state is remembered without keys. When creating turns false the form leaves
 * composition and its state is discarded, so reopening it starts blank.
 */
@Composable
private fun ФормаЗаведения(
    роли: List<AccessRole>,
    onОтмена: () -> Unit,
    onГотово: (AccessUserBody) -> Unit,
) {
    var displayName by remember { mutableStateOf("") }
    var login by remember { mutableStateOf("") }
    var selected by remember { mutableStateOf(setOf<String>()) }
    var loginProblem by remember { mutableStateOf<String?>(null) }

    BarkCard {
        Column(
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            Text("Завести человека", style = BarkText.label, color = BarkColors.textStrong)
            Text(
                "Вход в приложение он получит кодом, который вы выдадите следом",
                style = BarkText.caption,
                color = BarkColors.textSub,
            )

            // Editing either field clears the current error, so an old reason never sits under
            // text that has since changed.
            BarkTextField(
                label = "Как зовут",
                value = displayName,
                onValueChange = {
                    displayName = it
                    loginProblem = null
                },
                placeholder = "Иванов Пётр",
            )
            // The field shows loginProblem as an error hint. Any reason returned by the validation
            // helper lands here, including one about the name.
            BarkTextField(
                label = "Имя для входа",
                value = login,
                onValueChange = {
                    login = it
                    loginProblem = null
                },
                placeholder = "латиницей, без пробелов",
                error = loginProblem?.let { BarkFieldHint.Error(it, "без этого человека не завести") }
                    ?: BarkFieldHint.None,
            )

            // Роли выбираются сразу при заведении человека.
            for (role in роли) {
                // Role selection works as in the roles form: a set of codes toggled by each
                // checkbox.
                BarkCheckbox(
                    text = role.title,
                    checked = role.code in selected,
                    hint = областьСловами(role.scope),
                    onCheckedChange = { checked ->
                        selected = if (checked) selected + role.code else selected - role.code
                    },
                )
            }

            // Both fields are trimmed before validation and again before sending, so surrounding
            // spaces never reach the caller. A non-null reason stops the submit and is shown on
            // the login field; otherwise the roles are sent in list order.
            BarkButton(
                text = "Завести и выдать код",
                size = BarkButtonSize.Large,
                onClick = {
                    val beyond = почемуНельзяЗавести(displayName.trim(), login.trim())
                    if (beyond != null) {
                        loginProblem = beyond
                    } else {
                        onГотово(
                            AccessUserBody(
                                login = login.trim(),
                                display_name = displayName.trim(),
                                roles = роли.map { it.code }.filter { it in selected },
                            ),
                        )
                    }
                },
            )
            BarkButton(
                text = "Отмена",
                kind = BarkButtonKind.Ghost,
                size = BarkButtonSize.Regular,
                onClick = onОтмена,
            )
        }
    }
}

/**
 * Previews one active person with no roles and no live code, so the row shows the user icon in
 * warning tone. mayManage keeps its default of true and issuedLink stays null.
 */
@BarkPreview
@Composable
private fun AccessPreview() = BarkTheme {
    AccessScreen(
        users = listOf(
            AccessUser(
                id = "1",
                login = "ivanov",
                display_name = "Иванов Пётр",
                is_active = true,
                invite_live = false,
                roles = emptyList(),
            ),
        ),
        roles = listOf(
            AccessRole(
                code = "senior_surgeon",
                title = "Старший хирург",
                scope = """{"facility_id":"47de2256-eb5a-4b49-8636-34da4e64048a"}""",
            ),
        ),
        isLoading = false,
        query = "",
        problem = null,
        issued = null,
        revoked = null,
        busyId = null,
        onQuery = {},
        onIssue = {},
        onRevoke = {},
        onSetRoles = { _, _ -> },
        onSetActive = { _, _ -> },
        onCreate = {},
        onDismissIssued = {},
        onDismissRevoked = {},
        onOpenProfile = {},
    )
}

/** Превью экрана «Доступы» на белом фоне, шириной телефона. */
@Preview(showBackground = true, widthDp = 360, heightDp = 800)
private annotation class BarkPreview
