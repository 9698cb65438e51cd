/*
 * Shows a full-screen list of expense categories for a report, with one scrollable card of
 * tappable rows and a ghost button below it that calls onBack. Two private helpers build each
 * row's subtitle and icon. They check the category's flags and compare its id with the previous
 * choice. The only state held here is the scroll position; the picked category leaves through the
 * callbacks, so the caller owns the selection.
 */
package agency.uxcode.bark.ui

import agency.uxcode.bark.data.CategoryRow
import agency.uxcode.bark.ui.ds.Bark
import agency.uxcode.bark.ui.ds.BarkButton
import agency.uxcode.bark.ui.ds.BarkButtonKind
import agency.uxcode.bark.ui.ds.BarkButtonSize
import agency.uxcode.bark.ui.ds.BarkCard
import agency.uxcode.bark.ui.ds.BarkColors
import agency.uxcode.bark.ui.ds.BarkDivider
import agency.uxcode.bark.ui.ds.BarkEmptyState
import agency.uxcode.bark.ui.ds.BarkIcon
import agency.uxcode.bark.ui.ds.BarkListRow
import agency.uxcode.bark.ui.ds.BarkText

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

/**
 * "На что расход" — pick the category for a report. One tap on a row
 * calls [onPick] with that category. [chosen] marks the row picked last
 * time as a small hint, not a default: nothing here pre-selects.
 */
@Composable
fun CategoryPicker(
    categories: List<CategoryRow>,
    chosen: CategoryRow?,
    onPick: (CategoryRow) -> Unit,
    onBack: () -> Unit,
) {
    // Surface fills the screen with the app background, so the scrolling Column draws over a solid
    // colour.
    Surface(modifier = Modifier.fillMaxSize(), color = BarkColors.bg) {
        // verticalScroll comes before padding, so the padding scrolls with the content; spacedBy
        // puts the row gap between the title, the card and the button.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(
                    horizontal = Bark.Space.screenH,
                    vertical = Bark.Space.x6,
                ),
            verticalArrangement = Arrangement.spacedBy(Bark.Space.rowGap),
        ) {
            Text(
                text = "На что расход",
                color = BarkColors.textStrong,
                style = BarkText.title,
            )
            // An empty list swaps the card for an empty-state message, but the back button below
            // still shows.
            if (categories.isEmpty()) {
                BarkEmptyState(
                    "Справочник ещё не приехал",
                    "Он придёт, как только появится связь. Отчёт можно отправить и без категории — финотдел проставит её сам.",
                )
            } else {
                // One card holding the rows, joined by dividers.
                BarkCard {
                    Column {
                        // A divider goes only before rows after the first, so n rows get n-1
                        // dividers; two categories give one divider.
                        categories.forEachIndexed { index, category ->
                            if (index > 0) BarkDivider()
                            // Each click lambda captures its own category, so a tap reports the
                            // row that was shown.
                            BarkListRow(
                                title = category.title,
                                subtitle = subtitle(category, chosen),
                                icon = categoryIcon(category),
                                onClick = { onPick(category) },
                            )
                        }
                    }
                }
            }
            // Leaves the category as it was.
            BarkButton(
                text = "Не менять",
                kind = BarkButtonKind.Ghost,
                size = BarkButtonSize.Large,
                onClick = onBack,
            )
        }
    }
}

// Debt-creating categories are flagged up front; otherwise the last-used
// pick is marked.
private fun subtitle(category: CategoryRow, chosen: CategoryRow?): String? = when {
    // The debt check runs first, so a debt category that was also picked last time shows the debt
    // note instead of the last-pick hint.
    category.createsDebt -> "станет вашим долгом и будет удерживаться из зарплаты"

    // When chosen is null the safe call yields null, so a row matches only if its own id is null
    // too.
    category.id == chosen?.id -> "выбрано в прошлый раз"
    else -> null
}

// A warning for debt, a person when a recipient is needed, cash otherwise.
private fun categoryIcon(category: CategoryRow): BarkIcon = when {
    // Order matters: a category that both creates debt and needs a recipient, like c1 in the
    // preview, gets the warning icon.
    category.createsDebt -> BarkIcon.Warning
    category.needsRecipient -> BarkIcon.User
    else -> BarkIcon.Cash
}

@Preview(showBackground = true, backgroundColor = 0xFFF7F7F6)
@Composable
private fun CategoryPickerPreview() {
    BarkTheme {
        // With chosen null no row gets the last-pick hint; c1 shows the debt subtitle and warning
        // icon, c2 no subtitle and the cash icon.
        CategoryPicker(
            categories = listOf(
                CategoryRow(
                    "c1", "Риелтор при покупке — наценка", "",
                    needsRecipient = true, createsDebt = true, sortOrder = 0,
                ),
                CategoryRow("c2", "Представительские", "", false, false, 1),
            ),
            chosen = null,
            onPick = {},
            onBack = {},
        )
    }
}
