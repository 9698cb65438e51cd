package agency.uxcode.bark.ui

import agency.uxcode.bark.access.AccessRole
import agency.uxcode.bark.access.AccessUser
import androidx.compose.runtime.Composable

/**
 * Singleton lambda extracted from [AccessScreen]'s `@Preview` function.
 */
internal object AccessScreenSingletons {
    /**
     * The user's assigned role "field_manager" matches the code of the only sample role, so a role
     * lookup by code finds it. issued and revoked are null and every callback is a no-op, so
     * the preview has no notices or actions.
     */
    val accessScreenPreview: @Composable () -> Unit = {
        val sampleUsers =
            listOf(
                AccessUser(
                    id = "1",
                    login = "starshiy",
                    display_name = "Соколов Артём",
                    roles = listOf("field_manager"),
                    is_active = true,
                ),
            )
        val sampleRoles =
            listOf(
                AccessRole(
                    code = "field_manager",
                    title = "Полевой руководитель",
                    scope = "own_sites",
                ),
            )
        AccessScreen(
            users = sampleUsers,
            roles = sampleRoles,
            isLoading = false,
            problem = "",
            issued = null,
            revoked = null,
            busyId = null,
            query = "",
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
}
