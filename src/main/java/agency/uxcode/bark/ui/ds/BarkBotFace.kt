/*
 * Maps a bot code to its face drawable, defaulting to Generic.
 */
package agency.uxcode.bark.ui.ds

import agency.uxcode.bark.R

enum class BarkBotFace(val код: String, val res: Int) {
    Assistant("assistant", R.drawable.bot_assistant),
    Avito("avito", R.drawable.bot_avito),
    SiteLeads("site_leads", R.drawable.bot_site_leads),
    /** Универсальный: неизвестный код. */
    Generic("", R.drawable.bot_generic);

    companion object {
        /**
         * Entries with an empty code never match, so null, empty or unknown codes return Generic.
         */
        fun поКоду(код: String?): BarkBotFace =
            entries.firstOrNull { it.код.isNotEmpty() && it.код == код } ?: Generic
    }
}
