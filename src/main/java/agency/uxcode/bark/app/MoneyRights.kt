package agency.uxcode.bark.app

// Флаги прав пользователя, вычисленные из набора permissions. `unknown` = набор ещё не узнали.
data class MoneyRights(
    val mayReport: Boolean,        // core.accountable.claim_create
    val mayAskMoney: Boolean,      // core.accountable.request_create — «взять денег»
    val mayDecideRequests: Boolean, // core.accountable.request_decide — решить чужие запросы «взять»
    val mayTransfer: Boolean,      // core.accountable.transfer
    val maySeeMoney: Boolean,      // core.accountable.view
    val maySeePayslip: Boolean,    // core.payslip.view_own
    val mayMarkDuty: Boolean,      // core.duty.mark
    val mayChat: Boolean,          // core.chat.view
    val mayAvito: Boolean,         // (hiring.assistant.operate || hiring.assistant.configure) && бот-чат 'avito'
    val mayAvitoWrite: Boolean,    // hiring.assistant.operate — может писать в Авито-диалоге
    val maySiteLeads: Boolean,     // Заявки с сайта: core.site_lead.view && бот-чат 'site_leads'
    val mayChatArchive: Boolean,   // core.chat_archive.view — раздел «Закрытые» в чате
    val mayViewDuty: Boolean,      // core.duty.view
    val mayAcceptClaims: Boolean,  // core.accountable.claim_accept
    val mayManageAccess: Boolean,  // core.user.manage
    val mayInvite: Boolean,        // core.user.invite
    val mayMarkPayouts: Boolean,   // core.payout.mark_fact — поставить «выплачено»
) {
    // «Видит ЧУЖИЕ деньги»: принимает чужие отчёты или смотрит подотчёт, не отчитываясь сам.
    val seesOthersMoney: Boolean get() = mayAcceptClaims || (maySeeMoney && !mayReport)

    // ни одного money-ключа — ЧИСТЫЙ сотрудник.
    val hasNoMoneyAtAll get() = !maySeeMoney && !mayReport && !mayAskMoney && !mayDecideRequests && !mayTransfer

    companion object {
        // Ключи permissions, по которым считаются флаги.
        const val REPORT = "core.accountable.claim_create"
        /**
         * Flags are set by exact, case-sensitive membership of these strings, so a renamed key
         * turns its flag false once any set is loaded. Duplicates in the set change nothing.
         */
        const val ASK = "core.accountable.request_create"
        const val DECIDE = "core.accountable.request_decide"
        const val TRANSFER = "core.accountable.transfer"
        const val SEE_MONEY = "core.accountable.view"
        const val PAYSLIP = "core.payslip.view_own"
        const val DUTY = "core.duty.mark"
        const val CHAT = "core.chat.view"
        const val CHAT_ARCHIVE = "core.chat_archive.view"
        const val DUTY_VIEW = "core.duty.view"
        const val SITE_LEAD_VIEW = "core.site_lead.view"
        const val ACCEPT_CLAIMS = "core.accountable.claim_accept"
        const val MANAGE_ACCESS = "core.user.manage"
        const val INVITE = "core.user.invite"
        const val MARK_PAYOUTS = "core.payout.mark_fact"
        // Авито-рубильники: operate и configure. Любой из них открывает Авито-раздел.
        const val ASSIST_OPERATE = "hiring.assistant.operate"
        /**
         * configure alone opens the Avito section (with the bot chat) but never makes
         * mayAvitoWrite true.
         */
        const val ASSIST_CONFIGURE = "hiring.assistant.configure"

        // Пока набор permissions не загружен: всё true, кроме Авито, заявок с сайта и архива чата.
        val unknown = MoneyRights(
            mayReport = true, mayAskMoney = true, mayDecideRequests = true,
            mayTransfer = true, maySeeMoney = true, maySeePayslip = true, mayMarkDuty = true,
            mayChat = true, mayAvito = false, mayAvitoWrite = false, maySiteLeads = false,
            mayChatArchive = false, mayViewDuty = true, mayAcceptClaims = true,
            mayManageAccess = true, mayInvite = true, mayMarkPayouts = true,
        )

        // Один mapping permission → флаг. НЕТ набора (null или пустой) → unknown.
        // botChats = типы доступных бот-чатов; Авито и заявки с сайта требуют свой бот-чат.
        fun of(permissions: Collection<String>?, botChats: Collection<String>? = null): MoneyRights {
            // An empty collection counts as not loaded, so a user whose set really is empty also
            // gets `unknown`, where most flags are true.
            if (permissions.isNullOrEmpty()) return unknown
            // Without botChats, mayAvito and maySiteLeads are always false, whatever grants are
            // held.
            val chats = botChats ?: emptyList()
            // Example: {"core.accountable.view"} with no botChats gives maySeeMoney true and
            // mayReport false, so seesOthersMoney is true and hasNoMoneyAtAll is false.
            // mayAvitoWrite ignores the bot chat, so operate alone makes it true even when
            // mayAvito is false.
            return MoneyRights(
                mayReport = REPORT in permissions,
                mayAskMoney = ASK in permissions,
                mayDecideRequests = DECIDE in permissions,
                mayTransfer = TRANSFER in permissions,
                maySeeMoney = SEE_MONEY in permissions,
                maySeePayslip = PAYSLIP in permissions,
                mayMarkDuty = DUTY in permissions,
                mayChat = CHAT in permissions,
                // operate ИЛИ configure открывают Авито-раздел, если есть бот-чат avito.
                mayAvito = (ASSIST_OPERATE in permissions || ASSIST_CONFIGURE in permissions) &&
                    chats.contains("avito"),
                // ПИСАТЬ в Avito-диалоге = operate.
                mayAvitoWrite = ASSIST_OPERATE in permissions,
                // Форма сайта — свой бот-чат (site_leads): нужен грант core.site_lead.view и сам чат.
                maySiteLeads = SITE_LEAD_VIEW in permissions && "site_leads" in chats,
                mayChatArchive = CHAT_ARCHIVE in permissions,
                mayViewDuty = DUTY_VIEW in permissions,
                mayAcceptClaims = ACCEPT_CLAIMS in permissions,
                mayManageAccess = MANAGE_ACCESS in permissions,
                mayInvite = INVITE in permissions,
                mayMarkPayouts = MARK_PAYOUTS in permissions,
            )
        }
    }
}
