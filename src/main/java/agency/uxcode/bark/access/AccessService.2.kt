package agency.uxcode.bark.access

/** Названия ролей человека из справочника; неизвестный код роли остаётся как есть */
fun ролиСловами(человек: AccessUser, роли: List<AccessRole>): String {
    if (человек.roles.isEmpty()) return "Ролей нет: вход откроется в пустую программу"
    // Codes missing from the directory are shown raw; duplicate codes repeat.
    val названия = человек.roles.map { code -> роли.find { it.code == code }?.title ?: code }
    return "Роли: ${названия.joinToString(", ")}"
}

/**
 * Any scope other than own_sites or self, including an empty or unknown one, reads as "sees
 * everything".
 */
fun областьСловами(scope: String): String =
    when (scope) {
        "own_sites" -> "видит только свои объекты"
        "self" -> "видит только себя"
        else -> "видит всё"
    }

/** Строчка статуса под именем: закрыт, выдан код, уже вошёл или ещё не входил */
fun состояниеДоступа(человек: AccessUser): String =
    when {
        // Checked first, so a closed account never shows a live code even when invite_live is
        // still set.
        !человек.is_active -> "доступ закрыт"
        человек.invite_live -> "код на руках …${человек.invite_hint ?: ""}"
        человек.last_login_at != null -> "вход использован"
        else -> "вход ещё не использован"
    }

/**
 * Почему форму «Дать доступ» пока нельзя отправить — или null, если можно.
 */
fun почемуНельзяЗавести(имя: String, вход: String): String? =
    when {
        // Only the first empty field is reported.
        имя.isBlank() -> "Впишите, как зовут человека: это имя увидят все в переписке."
        вход.isBlank() -> "Впишите имя для входа: по нему человек войдёт в программу за компьютером."
        else -> null
    }
