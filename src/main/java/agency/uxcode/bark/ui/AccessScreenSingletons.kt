package agency.uxcode.bark.ui

import agency.uxcode.bark.access.AccessRole
import agency.uxcode.bark.access.AccessUser
import androidx.compose.runtime.Composable

/**
 * Singleton lambda extracted from [AccessScreen]'s `@Preview` function.
 */
internal object AccessScreenSingletons {
    /**
     * The user's assigned role "field_manager" matches the id of the only sample role, so a role
     * lookup by id finds it. truthNotice and lockReason are null and every callback is a no-op, so
     * the preview has no notices, lock or actions.
     */
    val accessScreenPreview: @Composable () -> Unit = {
        val sampleUsers =
            listOf(
                AccessUser(
                    id = "1",
                    login = "starshiy",
                    name = "Соколов Артём",
                    assignedRoles = listOf("field_manager"),
                    isActive = true,
                    branchCode = "Z9",
                ),
            )
        val sampleRoles =
            listOf(
                AccessRole(
                    id = "field_manager",
                    label = "Полевой руководитель",
                    dataScope = "own_sites",
                ),
            )
        AccessScreen(
            users = sampleUsers,
            roles = sampleRoles,
            loading = false,
            loadError = "",
            e2eCode = null,
            actionError = null,
            truthNotice = null,
            lockReason = null,
            onSearch = {},
            onEditUser = {},
            onResetPassword = {},
            onAssignRole = { _, _ -> },
            onSetActive = { _, _ -> },
            onCreateUser = {},
            onRefresh = {},
            onBack = {},
            onOpenPermissionMap = {},
        )
    }
}
