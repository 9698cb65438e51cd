package agency.uxcode.bark.net

import kotlinx.serialization.Serializable

/**
 * Property names are the JSON keys, so renaming one breaks decoding. Lists missing from the
 * payload decode as empty, which makes can() and хожуВЧат() false and roleText the unassigned
 * label.
 */
@Serializable
data class AuthUser(
    val id: String,
    val display_name: String,
    val roles: List<String> = emptyList(),
    val role_titles: List<String> = emptyList(),
    val permissions: List<String> = emptyList(),
    val bot_chats: List<String> = emptyList(),  // Коды чатов бота, доступных пользователю
    val hidden_fields: List<String> = emptyList(),
    val employee_id: String? = null,
    val avatar_file_id: String? = null
) {
    // Проверка роли field_manager
    val isFieldManager: Boolean
        get() = roles.contains("field_manager")
    
    // Получение текстового представления роли для отображения
    val roleText: String
        get() = if (role_titles.isEmpty()) "Роль не назначена" else role_titles.joinToString(", ")
    
    // Проверка прав
    fun can(permission: String): Boolean = permissions.contains(permission)
    
    // Проверка доступа к чату бота по коду
    fun хожуВЧат(код: String): Boolean = bot_chats.contains(код)
}
