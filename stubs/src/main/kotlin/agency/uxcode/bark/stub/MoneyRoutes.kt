/*
 * STAND-IN for the maker's backend (not the real server): accountable money, payouts, payslips,
 * the employee card. Amounts are kopecks. A person's balance is computed from the stub's own
 * records (StubState.balance): cash issued to them (seeded issues, cash requests issued, transfers
 * received and confirmed) less transfers they sent and claims accepted; submitted claims are
 * "under review", pending transfers "in transit". Each decision notifies the other side
 * (notifications + the websocket `notifications` frame). Request bodies are read by the DTO's
 * field name and by the name the app's caller uses where they differ (e.g. category_id,
 * amount_kopecks, file_ids, fn/sum_kopecks). Rights are the seed's role permissions. A cash request
 * is also posted as a card (entity "cash_request") into the requester's direct chat with the first
 * person who may decide it, the chat made if there is none.
 */
package agency.uxcode.bark.stub

import java.time.LocalDate
import kotlinx.serialization.json.JsonObject

object MoneyRoutes : Area {
    private val months = listOf("Январь", "Февраль", "Март", "Апрель", "Май", "Июнь", "Июль", "Август",
        "Сентябрь", "Октябрь", "Ноябрь", "Декабрь")

    override fun route(c: Call): Reply? {
        val s = c.state
        c.match("GET", "/accountable/me")?.let {
            val me = c.user
            if (me.person_id == null) fail(404, "not_found", "вы не подотчётное лицо")
            return Reply.json(j(
                "id" to me.person_id, "employee_id" to me.employee_id, "employee_name" to me.display_name,
                "level" to me.level, "is_active" to me.is_active, "balance" to s.balance(me),
                "oldest_unreported_days" to s.oldestUnreportedDays(me), "invariant_ok" to true, "invariant_text" to "", "invariant_delta" to 0,
            ))
        }
        c.match("GET", "/accountable/categories")?.let {
            c.user
            val items = s.seed.categories.filter { it.is_active }.sortedBy { it.sort_order }.map {
                j("id" to it.id, "code" to it.code, "title" to it.title, "kind" to it.kind, "needs_recipient" to it.needs_recipient,
                    "creates_debt" to it.creates_debt, "sort_order" to it.sort_order, "is_active" to it.is_active)
            }
            return slice(items)
        }
        c.match("POST", "/accountable/claims")?.let { return createClaim(c) }
        c.match("POST", "/accountable/claims/*/receipts")?.let { (id) ->
            val claim = ownClaim(c, id)
            if (claim.status != "draft") fail(409, "conflict", "отчёт уже отправлен, чек не добавить")
            val fileId = c.need(c.str("file_id"), "file_id", "нет снимка чека")
            if (s.files[fileId] == null) fail(404, "not_found", "снимок чека не найден", "загрузите его ещё раз")
            val fiscalSum = c.long("fiscal_sum", "sum_kopecks")
            // A snapshot linked bare when the draft was made gets its fiscal reading now.
            claim.receipts.firstOrNull { it.file_id == fileId && it.fiscal_sum == null && fiscalSum != null }
                ?.let { it.fiscal_sum = fiscalSum; return Reply.json(receiptOut(it)) }
            if (claim.receipts.any { it.file_id == fileId }) fail(409, "conflict", "этот чек уже приложен")
            val r = ReceiptRec(s.newId("rc"), claim.id, fileId, fiscalSum)
            claim.receipts += r
            return Reply.json(receiptOut(r), 201)
        }
        c.match("POST", "/accountable/claims/*/submit")?.let { (id) ->
            val claim = ownClaim(c, id)
            if (claim.status != "draft") fail(409, "conflict", "отчёт уже отправлен")
            submit(s, c.user, claim)
            return Reply.json(claimOut(s, claim))
        }
        c.match("GET", "/accountable/claims/*")?.let { (id) ->
            val claim = s.claims.firstOrNull { it.id == id } ?: fail(404, "not_found", "отчёт не найден")
            if (claim.employee_id != c.user.employee_id) s.require(c.user, "core.accountable.claim_accept")
            return Reply.json(claimOut(s, claim))
        }
        c.match("GET", "/accountable/issues")?.let {
            val p = subject(c, c.query["person_id"])
            return slice(s.issues.filter { it.employee_id == p.employee_id }.sortedByDescending { it.issued_at }
                .map { j("id" to it.id, "legal_entity_id" to it.legal_entity_id, "amount" to it.amount, "issued_at" to it.issued_at) })
        }
        c.match("GET", "/accountable/claims")?.let {
            val me = c.user
            val personId = c.query["person_id"]
            val whose: (ClaimRec) -> Boolean = when {
                personId != null -> subject(c, personId).employee_id.let { e -> { it.employee_id == e } }
                s.can(me, "core.accountable.claim_accept") -> { _ -> true }
                else -> { it -> it.employee_id == me.employee_id }
            }
            val status = c.query["status"]
            return slice(s.claims.filter { whose(it) && (status == null || it.status == status) }
                .sortedByDescending { it.created_at }.map { claimOut(s, it) })
        }
        c.match("POST", "/accountable/requests")?.let { return createRequest(c) }
        c.match("GET", "/accountable/requests")?.let {
            val me = c.user
            val status = c.query["status"]
            val list = if (c.query["box"] == "incoming") {
                s.require(me, "core.accountable.request_decide")
                s.requests.filter { it.employeeId != me.employee_id }
            } else {
                s.requests.filter { it.employeeId == me.employee_id }
            }
            return slice(list.filter { status == null || it.status == status }.sortedByDescending { it.createdAt }.map { requestOut(s, it) })
        }
        c.match("POST", "/accountable/requests/*/issue")?.let { (id) ->
            val r = decidable(c, id)
            val requester = s.employee(r.employeeId)!!
            s.issues += Issue(s.newId("iss"), r.employeeId, r.legalEntityId ?: s.seed.legal_entities.first().id, r.amount, nowIso())
            r.status = "issued"
            r.balanceAfter = s.unconfirmed(requester)
            s.notify(requester.id, "request_issued", "Деньги выданы", "Выдано ${s.rub(r.amount)}", r.purpose, "cash_request", r.id)
            return Reply.json(requestOut(s, r))
        }
        c.match("POST", "/accountable/requests/*/reject")?.let { (id) ->
            val reason = c.need(c.str("reason"), "reason", "впишите причину отказа")
            val r = decidable(c, id)
            r.status = "rejected"; r.rejectReason = reason
            s.employee(r.employeeId)?.let { s.notify(it.id, "request_rejected", "Отказ в выдаче", "Отказано: ${s.rub(r.amount)}", reason, "cash_request", r.id) }
            return Reply.json(requestOut(s, r))
        }
        c.match("POST", "/accountable/claims/*/accept")?.let { (id) ->
            val claim = reviewable(c, id)
            claim.status = "accepted"
            val owner = s.employee(claim.employee_id)!!
            s.notify(owner.id, "claim_accepted", "Отчёт принят", "Принят отчёт «${claim.title}»", s.rub(claim.amount), "claim", claim.id)
            return Reply.json(JsonObject(claimOut(s, claim) + j("balance_after" to s.unconfirmed(owner))))
        }
        c.match("POST", "/accountable/claims/*/reject")?.let { (id) ->
            val reason = c.need(c.str("reason"), "reason", "впишите причину")
            val claim = reviewable(c, id)
            claim.status = "rejected"; claim.reject_reason = reason
            val owner = s.employee(claim.employee_id)!!
            s.notify(owner.id, "claim_rejected", "Отчёт отклонён", "Отклонён отчёт «${claim.title}»", reason, "claim", claim.id)
            return Reply.json(JsonObject(claimOut(s, claim) + j("balance_after" to s.unconfirmed(owner))))
        }
        c.match("GET", "/accountable/persons")?.let {
            c.user
            var list = s.people.filter { it.person_id != null && it.is_active }.sortedBy { it.display_name }
            if (c.query["order"] == "age") list = list.sortedByDescending { s.oldestUnreportedDays(it) ?: -1 }
            return slice(list.map { p ->
                val unconfirmed = s.unconfirmed(p)
                j("id" to p.person_id, "employee_id" to p.employee_id, "employee_name" to p.display_name, "level" to p.level,
                    "balance" to s.balance(p), "soft_limit" to p.soft_limit,
                    "over_soft_limit" to p.soft_limit?.let { unconfirmed > it }, "oldest_unreported_days" to s.oldestUnreportedDays(p))
            })
        }
        c.match("POST", "/accountable/transfers")?.let { return startTransfer(c) }
        c.match("POST", "/accountable/transfers/*/confirm")?.let { (id) ->
            val t = incoming(c, id)
            if (t.status == "declined") fail(409, "conflict", "перевод уже отклонён")
            if (t.status == "pending") {
                t.status = "confirmed"; t.confirmedAt = nowIso()
                s.byPersonId(t.fromPersonId)?.let { s.notify(it.id, "transfer_confirmed", "Передача подтверждена", "${c.user.display_name} подтвердил получение ${s.rub(t.amount)}", t.basis, "transfer", t.id) }
            }
            return Reply.json(transferOut(s, t))
        }
        c.match("POST", "/accountable/transfers/*/decline")?.let { (id) ->
            val reason = c.need(c.str("reason"), "reason", "впишите причину")
            val t = incoming(c, id)
            if (t.status != "pending") fail(409, "conflict", "перевод уже решён")
            t.status = "declined"; t.declinedAt = nowIso(); t.declineReason = reason
            s.byPersonId(t.fromPersonId)?.let { s.notify(it.id, "transfer_declined", "Передача отклонена", "${c.user.display_name} не принял ${s.rub(t.amount)}", reason, "transfer", t.id) }
            return Reply.json(transferOut(s, t))
        }
        c.match("GET", "/accountable/transfers")?.let {
            val pid = c.user.person_id
            val status = c.query["status"]
            return slice(s.transfers.filter { (it.fromPersonId == pid || it.toPersonId == pid) && (status == null || it.status == status) }
                .sortedByDescending { it.createdAt }.map { transferOut(s, it) })
        }
        c.match("GET", "/payouts/pending")?.let { return pending(c) }
        c.match("POST", "/payouts/facts")?.let { return markPaid(c) }
        c.match("GET", "/payouts/*/requisites")?.let { (employeeId) ->
            s.require(c.user, "core.payout.mark_fact")
            val p = s.employee(employeeId) ?: fail(404, "not_found", "сотрудник не найден")
            val r = p.requisites ?: fail(404, "not_found", "реквизиты не заданы", "попросите сотрудника прислать реквизиты")
            return Reply.json(j("employee_id" to employeeId, "employee_name" to p.display_name, "method" to r.method, "bank_name" to r.bank_name,
                "card_number" to r.card_number, "phone" to r.phone, "recipient_name" to r.recipient_name, "bik" to r.bik,
                "settlement_account" to r.settlement_account))
        }
        c.match("GET", "/payslip/*")?.let { (employeeId) ->
            val me = c.user
            if (employeeId != me.employee_id) s.require(me, "core.payout.mark_fact", "core.user.manage")
            val year = c.query["year"]?.toIntOrNull() ?: LocalDate.now().year
            val month = c.query["month"]?.toIntOrNull() ?: LocalDate.now().monthValue
            return Reply.json(payslip(s, employeeId, year, month) ?: fail(404, "not_found", "расчётного листа за этот месяц нет"))
        }
        c.match("GET", "/employees/*/card")?.let { (employeeId) -> return card(c, employeeId) }
        return null
    }

    fun slice(items: List<Any>) = Reply.json(j("items" to items, "total" to items.size))

    /** The person a money query names (person id or employee id), default the caller; others need a money-desk right. */
    private fun subject(c: Call, id: String?): Person {
        val me = c.user
        if (id == null || id == me.person_id || id == me.employee_id) return me
        c.state.require(me, "core.accountable.claim_accept", "core.accountable.request_decide", "core.payout.mark_fact")
        return c.state.byPersonId(id) ?: c.state.employee(id) ?: fail(404, "not_found", "подотчётное лицо не найдено")
    }

    private fun receiptOut(r: ReceiptRec) = j("id" to r.id, "expense_claim_id" to r.expense_claim_id, "file_id" to r.file_id, "fiscal_sum" to r.fiscal_sum)

    fun claimOut(s: StubState, cl: ClaimRec) = j(
        "id" to cl.id, "title" to cl.title, "amount" to cl.amount, "status" to cl.status,
        "category_title" to s.category(cl.category_id)?.title, "created_at" to cl.created_at,
        "person_name" to s.employee(cl.employee_id)?.display_name, "no_receipt" to cl.no_receipt, "spent_at" to cl.spent_at,
        "receipts" to cl.receipts.map(::receiptOut), "legal_entity_id" to cl.legal_entity_id, "employee_id" to cl.employee_id,
        "reject_reason" to cl.reject_reason,
    )

    private fun ownClaim(c: Call, id: String): ClaimRec =
        c.state.claims.firstOrNull { it.id == id && it.employee_id == c.user.employee_id } ?: fail(404, "not_found", "отчёт не найден")

    private fun submit(s: StubState, me: Person, claim: ClaimRec) {
        claim.status = "submitted"
        s.notifyAll("core.accountable.claim_accept", me.id, "claim_submitted", "Отчёт на проверку",
            "${me.display_name}: «${claim.title}»", s.rub(claim.amount), "claim", claim.id)
    }

    private fun createClaim(c: Call): Reply {
        val s = c.state
        val me = c.user
        s.require(me, "core.accountable.claim_create")
        if (me.employee_id == null) fail(409, "conflict", "вы не подотчётное лицо")
        val category = s.category(c.str("expense_category_id", "category_id"))
            ?: fail(422, "validation_error", "выберите статью расхода", fields = mapOf("expense_category_id" to "нет такой статьи"))
        val amount = c.long("amount", "amount_kopecks")?.takeIf { it > 0 }
            ?: fail(422, "validation_error", "сумма должна быть больше нуля", fields = mapOf("amount" to "больше нуля"))
        val le = c.str("legal_entity_id")
        if (le != null && s.legalEntity(le) == null) fail(422, "validation_error", "нет такого юрлица", fields = mapOf("legal_entity_id" to "нет такого"))
        val fileIds = c.strs("receipt_file_ids", "file_ids") ?: emptyList()
        fileIds.forEach { if (s.files[it] == null) fail(404, "not_found", "снимок чека не найден", "загрузите его ещё раз") }
        val claim = ClaimRec(
            s.newId("cl"), me.employee_id, category.id, le ?: s.seed.legal_entities.first().id,
            c.str("title")?.takeIf { it.isNotBlank() } ?: category.title, amount, "draft", nowIso(), c.str("site_id"),
            c.bool("no_receipt") ?: false, c.str("spent_at"),
        )
        fileIds.forEach { claim.receipts += ReceiptRec(s.newId("rc"), claim.id, it, null) }
        s.claims += claim
        if (c.bool("submit") == true) submit(s, me, claim)
        return Reply.json(claimOut(s, claim), 201)
    }

    private fun reviewable(c: Call, id: String): ClaimRec {
        c.state.require(c.user, "core.accountable.claim_accept")
        val claim = c.state.claims.firstOrNull { it.id == id } ?: fail(404, "not_found", "отчёт не найден")
        if (claim.status != "submitted") fail(409, "conflict", "отчёт не ждёт проверки (${claim.status})")
        return claim
    }

    private fun requestOut(s: StubState, r: CashRequestRec): JsonObject {
        val requester = s.employee(r.employeeId)
        val cat = s.category(r.categoryId)
        return j(
            "id" to r.id, "requester_employee_id" to r.employeeId, "requester_name" to requester?.display_name,
            "site_id" to r.siteId, "site_name" to s.site(r.siteId)?.name, "expense_category_id" to r.categoryId,
            "category_code" to cat?.code, "category_title" to cat?.title, "legal_entity_id" to r.legalEntityId,
            "amount" to r.amount, "purpose" to r.purpose, "status" to r.status, "reject_reason" to r.rejectReason,
            "created_at" to r.createdAt, "balance_after" to r.balanceAfter,
        )
    }

    private fun createRequest(c: Call): Reply {
        val s = c.state
        val me = c.user
        s.require(me, "core.accountable.request_create")
        val employeeId = me.employee_id ?: fail(409, "conflict", "вы не подотчётное лицо")
        val category = s.category(c.str("expense_category_id", "category_id", "categoryId"))
            ?: fail(422, "validation_error", "выберите статью расхода", fields = mapOf("expense_category_id" to "нет такой статьи"))
        val amount = c.long("amount", "amount_kopecks", "amountKopecks")?.takeIf { it > 0 }
            ?: fail(422, "validation_error", "сумма должна быть больше нуля", fields = mapOf("amount" to "больше нуля"))
        val r = CashRequestRec(
            s.newId("rq"), employeeId, category.id, amount, c.str("purpose") ?: "",
            c.str("site_id", "siteId") ?: me.site_id, c.str("legal_entity_id"), nowIso(),
        )
        s.requests += r
        s.notifyAll("core.accountable.request_decide", me.id, "request_new", "Просят деньги",
            "${me.display_name} просит ${s.rub(amount)}", r.purpose, "cash_request", r.id)
        // The card with «Выдать» / «Отказать» goes to the direct chat with the one who issues money (the owner in the seed).
        s.people.firstOrNull { it.id != me.id && it.is_active && s.can(it, "core.accountable.request_decide") }?.let { issuer ->
            val chat = ChatRoutes.directWith(s, me, issuer.id) ?: ChatRec(s.newId("ch"), "direct", null, null).also { chat ->
                listOf(me.id, issuer.id).forEach { chat.members[it] = Member(nowIso()) }
                s.chats += chat
            }
            val body = "Прошу ${s.rub(amount).replace(",00 ₽", " ₽")}" + (r.purpose.takeIf { it.isNotBlank() }?.let { ": $it" } ?: "")
            s.addMessage(chat, me.id, body = body, entity = "cash_request", entityId = r.id)
            s.announce(chat, exceptPushTo = me.id)
        }
        return Reply.json(requestOut(s, r), 201)
    }

    private fun decidable(c: Call, id: String): CashRequestRec {
        c.state.require(c.user, "core.accountable.request_decide")
        val r = c.state.requests.firstOrNull { it.id == id } ?: fail(404, "not_found", "запрос не найден")
        if (r.status != "pending") fail(409, "conflict", "запрос уже решён (${r.status})")
        return r
    }

    private fun transferOut(s: StubState, t: TransferRec): JsonObject {
        val from = s.byPersonId(t.fromPersonId)
        val to = s.byPersonId(t.toPersonId)
        return j(
            "id" to t.id, "from_person_id" to t.fromPersonId, "from_employee_name" to from?.display_name,
            "to_person_id" to t.toPersonId, "to_employee_name" to to?.display_name, "amount" to t.amount, "status" to t.status,
            "basis" to t.basis, "transferred_at" to t.createdAt, "confirmed_at" to t.confirmedAt, "declined_at" to t.declinedAt,
            "decline_reason" to t.declineReason, "created_at" to t.createdAt,
            "sender_balance_after" to from?.let { s.unconfirmed(it) }, "receiver_balance_after" to to?.let { s.unconfirmed(it) },
        )
    }

    private fun startTransfer(c: Call): Reply {
        val s = c.state
        val me = c.user
        s.require(me, "core.accountable.transfer")
        val from = me.person_id ?: fail(409, "conflict", "вы не подотчётное лицо")
        val toId = c.need(c.str("to_person_id", "toPersonId"), "to_person_id", "кому передать?")
        val to = s.byPersonId(toId)?.takeIf { it.is_active } ?: fail(404, "not_found", "получатель не найден")
        if (to.id == me.id) fail(422, "validation_error", "нельзя передать деньги самому себе")
        val amount = c.long("amount", "amount_kopecks")?.takeIf { it > 0 }
            ?: fail(422, "validation_error", "сумма должна быть больше нуля", fields = mapOf("amount" to "больше нуля"))
        val free = s.unconfirmed(me) - s.transfers.filter { it.fromPersonId == from && it.status == "pending" }.sumOf { it.amount }
        if (amount > free) fail(422, "insufficient_funds", "на руках только ${s.rub(free)}", "уменьшите сумму")
        val t = TransferRec(s.newId("tr"), from, toId, amount, c.str("basis"), nowIso())
        if (c.bool("confirm_immediately") == true) { t.status = "confirmed"; t.confirmedAt = t.createdAt }
        s.transfers += t
        s.notify(to.id, "transfer_incoming", "Вам передают деньги", "${me.display_name} передаёт ${s.rub(amount)}", t.basis, "transfer", t.id)
        return Reply.json(transferOut(s, t), 201)
    }

    private fun incoming(c: Call, id: String): TransferRec =
        c.state.transfers.firstOrNull { it.id == id && it.toPersonId == c.user.person_id } ?: fail(404, "not_found", "перевод не найден")

    private fun paid(s: StubState, line: PayrollLine) = s.payoutFacts.filter { it.payrollEmployeeId == line.id }.sumOf { it.amount }

    private fun pending(c: Call): Reply {
        val s = c.state
        s.require(c.user, "core.payout.mark_fact")
        val latest = s.latestPeriod()
        val year = c.query["year"]?.toIntOrNull() ?: latest?.first
        val month = c.query["month"]?.toIntOrNull() ?: latest?.second
        if (year == null || month == null) return Reply.json(j("items" to emptyList<Any>(), "total_amount" to 0, "earlier_periods" to 0))
        val open = s.payroll(year, month).flatMap { p -> p.lines.map { it to it.total_payout - paid(s, it) } }.filter { it.second > 0 }
        val items = open.groupBy { it.first.employee_id }.map { (employeeId, parts) ->
            val p = s.employee(employeeId)
            val r = p?.requisites
            j("employee_id" to employeeId, "employee_name" to (p?.display_name ?: employeeId), "amount" to parts.sumOf { it.second },
                "method" to r?.method, "bank_name" to r?.bank_name, "last4" to r?.card_number?.filter { it.isDigit() }?.takeLast(4),
                "recipient_name" to r?.recipient_name,
                "parts" to parts.map { (line, rest) -> j("payroll_employee_id" to line.id, "amount" to rest) })
        }
        val earlier = s.seed.payroll.filter { it.year * 12 + it.month < year * 12 + month }
            .filter { p -> p.lines.any { it.total_payout - paid(s, it) > 0 } }.map { it.year to it.month }.distinct().size
        return Reply.json(j(
            "period_year" to year, "period_month" to month, "period_title" to "${months[month - 1]} $year", "items" to items,
            "total_amount" to open.sumOf { it.second }, "earlier_periods" to earlier,
        ))
    }

    private fun markPaid(c: Call): Reply {
        val s = c.state
        s.require(c.user, "core.payout.mark_fact")
        val lineId = c.need(c.str("payroll_employee_id"), "payroll_employee_id", "нет строки ведомости")
        val line = s.seed.payroll.flatMap { it.lines }.firstOrNull { it.id == lineId } ?: fail(404, "not_found", "строка ведомости не найдена")
        val amount = c.long("amount")?.takeIf { it > 0 } ?: fail(422, "validation_error", "сумма должна быть больше нуля")
        val rest = line.total_payout - paid(s, line)
        if (amount > rest) fail(422, "validation_error", "к выплате осталось ${s.rub(rest)}", fields = mapOf("amount" to "больше остатка"))
        val p = s.employee(line.employee_id)
        val fact = PayoutFactRec(s.newId("pf"), line.id, line.employee_id, amount,
            p?.requisites?.card_number?.filter { it.isDigit() }?.takeLast(4), c.str("method_used"), c.str("proof_file_id"))
        s.payoutFacts += fact
        p?.let { s.notify(it.id, "payout_paid", "Зарплата", "Выплачено ${s.rub(amount)}", null, "payout", fact.id) }
        return Reply.json(factOut(fact), 201)
    }

    private fun factOut(f: PayoutFactRec) = j("id" to f.id, "payroll_employee_id" to f.payrollEmployeeId, "employee_id" to f.employeeId, "amount" to f.amount, "last4" to f.last4)

    fun payslip(s: StubState, employeeId: String, year: Int, month: Int): JsonObject? {
        val lines = s.payroll(year, month).flatMap { p -> p.lines.filter { it.employee_id == employeeId }.map { p to it } }
        if (lines.isEmpty()) return null
        val p = s.employee(employeeId)
        val parts = lines.map { (pr, l) ->
            j("payroll_id" to pr.id, "payroll_employee_id" to l.id, "legal_entity_id" to pr.legal_entity_id,
                "legal_entity_name" to (s.legalEntity(pr.legal_entity_id)?.name ?: ""), "site_name" to l.site_name,
                "status" to pr.status, "number" to l.number, "hours_fact" to l.hours_fact, "hours_norm" to l.hours_norm,
                "hours_filled" to l.hours_fact.isNotBlank(), "accruals_total" to l.accruals_total, "official_paid" to l.official_paid,
                "official_rest" to l.official_rest, "advance_total" to l.advance_total, "total_payout" to l.total_payout,
                "tariff_lines" to l.tariff_lines, "deductions" to l.deductions)
        }
        val total = lines.sumOf { it.second.total_payout }
        val paid = lines.sumOf { paid(s, it.second) }
        return j(
            "employee_id" to employeeId, "employee_name" to (p?.display_name ?: ""), "period_year" to year, "period_month" to month,
            "parts" to parts,
            "debts" to s.seed.debts.filter { it.employee_id == employeeId }.map {
                j("debt_type" to it.debt_type, "debt_type_title" to it.debt_type_title, "description" to it.description,
                    "initial_amount" to it.initial_amount, "outstanding" to it.outstanding, "schedule_value" to it.schedule_value,
                    "schedule_note" to it.schedule_note)
            },
            "advances" to lines.filter { it.second.advance_total > 0 }.map { (pr, l) ->
                j("period_year" to year, "period_month" to month, "amount" to l.advance_total,
                    "legal_entity_name" to (s.legalEntity(pr.legal_entity_id)?.name ?: ""))
            },
            "total_note" to "К выплате ${s.rub(total)}, выплачено ${s.rub(paid)}",
        )
    }

    private fun card(c: Call, employeeId: String): Reply {
        val s = c.state
        val me = c.user
        if (employeeId != me.employee_id) s.require(me, "core.accountable.claim_accept", "core.payout.mark_fact", "core.user.manage")
        val p = s.employee(employeeId) ?: fail(404, "not_found", "сотрудник не найден")
        val year = c.query["year"]?.toIntOrNull()
        val month = c.query["month"]?.toIntOrNull()
        val period = if (year != null && month != null) year to month
            else s.seed.payroll.filter { pr -> pr.lines.any { it.employee_id == employeeId } }.maxByOrNull { it.year * 12 + it.month }?.let { it.year to it.month }
        val slip = period?.let { payslip(s, employeeId, it.first, it.second) }
        val b = if (p.person_id != null) s.balance(p) else null
        return Reply.json(j(
            "employee" to j("id" to employeeId, "display_name" to p.display_name, "phone_normalized" to p.phone, "city" to p.city,
                "status" to p.status, "site_name" to s.site(p.site_id)?.name, "guard_category" to p.guard_category,
                "has_debt" to s.seed.debts.any { it.employee_id == employeeId && it.outstanding > 0 }),
            "accountable" to b?.let { j("balance" to j("issued" to it["issued"], "confirmed" to it["confirmed"],
                "unconfirmed_balance" to it["unconfirmed_balance"], "not_reported" to it["not_reported"])) },
            "payslip" to slip, "payslip_year" to slip?.let { period.first }, "payslip_month" to slip?.let { period.second },
            "payouts" to s.payoutFacts.filter { it.employeeId == employeeId }.map(::factOut),
            "shifts" to s.shifts.filter { it.employeeId == employeeId }.sortedByDescending { it.startedAt }.take(10).map { sh ->
                val site = s.site(sh.siteId)
                j("id" to sh.id, "site_name" to (site?.name ?: ""), "site_timezone" to site?.timezone,
                    "post_name" to site?.posts?.firstOrNull { it.id == sh.postId }?.name, "started_at" to sh.startedAt,
                    "ended_at" to sh.endedAt, "is_open" to (sh.endedAt == null))
            },
        ))
    }
}
