package agency.uxcode.bark.net

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

object ProfileService {

    /**
     * Ставит файл [fileId] аватаром текущего пользователя.
     * Возвращает id файла аватара.
     */
    suspend fun setAvatar(fileId: String): String {
        // JsonObject escapes fileId, so quotes in it cannot break the JSON.
        val body = JsonObject(mapOf("file_id" to JsonPrimitive(fileId))).toString()
        val result: МоёЛицо = ApiClient.put(
            "/users/me/avatar", МоёЛицо.serializer(),
            body,
        )
        // Returns the id the server reports, which may differ from fileId.
        return result.avatar_file_id ?: fileId
    }

    suspend fun removeAvatar() =
        ApiClient.deleteNoContent("/users/me/avatar")

    /**
     * Удаляет учётную запись текущего пользователя.
     */
    suspend fun закрытьСвоюЗапись() =
        ApiClient.deleteNoContent("/users/me")
}
