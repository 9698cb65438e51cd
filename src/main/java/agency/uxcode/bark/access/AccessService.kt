package agency.uxcode.bark.access

import agency.uxcode.bark.money.ListSlice
import agency.uxcode.bark.net.ApiClient
import kotlinx.serialization.builtins.ListSerializer

/**
 * User directory (`GET /users`), role catalogue (`GET /users/roles`),
 * per-user role grants, activation and invitations.
 * [query] is forwarded as the `q` query param.
 */
object AccessService {

    /** `GET /users?q=...`. A null or blank [query] sends no `q` param. */
    suspend fun loadUsers(query: String? = null): List<AccessUser> {
        // This endpoint is decoded as a `ListSlice` wrapper, unlike `/users/roles`, which is
        // decoded as a bare list.
        val response: ListSlice<AccessUser> = ApiClient.get(
            "/users",
            ListSlice.serializer(AccessUser.serializer()),
            buildMap {
                // A null, empty or whitespace-only query leaves the map empty, so no `q` is sent.
                // Any other query is sent untrimmed, so " ann " keeps its spaces.
                query?.takeIf { it.isNotBlank() }?.let { put("q", it) }
            },
        )
        // Callers get only `items` from this single request. Nothing else carried by the slice is
        // passed back.
        return response.items
    }

    /** `GET /users/roles`: the role catalogue. */
    suspend fun loadRoles(): List<AccessRole> =
        ApiClient.get("/users/roles", ListSerializer(AccessRole.serializer()))

    /** `POST /users`, returns the created user. */
    suspend fun createUser(body: AccessUserBody): AccessUser =
        ApiClient.post(
            "/users", AccessUser.serializer(),
            ApiClient.json.encodeToString(AccessUserBody.serializer(), body),
        )

    /** `PUT /users/{id}/roles`: returns the updated user. */
    suspend fun setRoles(userId: String, roles: List<String>): AccessUser =
        ApiClient.put(
            "/users/$userId/roles", AccessUser.serializer(),
            ApiClient.json.encodeToString(AccessRolesBody.serializer(), AccessRolesBody(roles)),
        )

    /** `PATCH /users/{id}`, enable/disable, returns the updated user. */
    suspend fun setActive(userId: String, isActive: Boolean): AccessUser =
        ApiClient.patch(
            "/users/$userId", AccessUser.serializer(),
            ApiClient.json.encodeToString(AccessActiveBody.serializer(), AccessActiveBody(isActive)),
        )

    /** `POST /users/{id}/invite`, issues an invitation. */
    suspend fun issueInvite(userId: String): AccessInvite =
        ApiClient.post("/users/$userId/invite", AccessInvite.serializer())

    /** `POST /users/{id}/invite/revoke`, revokes invitations. */
    suspend fun revokeInvite(userId: String): AccessInviteRevoked =
        ApiClient.post("/users/$userId/invite/revoke", AccessInviteRevoked.serializer())
}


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
