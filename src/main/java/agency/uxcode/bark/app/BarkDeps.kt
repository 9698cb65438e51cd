package agency.uxcode.bark.app

import agency.uxcode.bark.calls.CallCenter
import agency.uxcode.bark.chat.ChatDrafts
import agency.uxcode.bark.data.MoneyDao
import agency.uxcode.bark.money.MoneyRepository
import agency.uxcode.bark.outbox.OutboxService
import agency.uxcode.bark.share.Поделились

import java.io.File

/** Зависимости app-слоя — передаём через композицию целиком. */
class BarkDeps internal constructor(
    val dao: MoneyDao,
    val outbox: OutboxService,
    val repository: MoneyRepository,
    val attachmentsDir: File,
    val drafts: ChatDrafts,
    val ownerId: () -> String?,
    val employeeId: () -> String?,
    val displayName: () -> String,
    val roleText: () -> String,
    val avatarFileId: () -> String? = { null },   // fileId аватара-картинки
    val notifications: NotificationsHub,
    val chats: ChatHub,
    val calls: CallCenter,                          // журнал звонков
    val push: PushKit? = null,                      // push-доставка; null = без push
    val rights: () -> MoneyRights = { MoneyRights.unknown },
    val обновление: Обновление = Обновление(File(System.getProperty("java.io.tmpdir") ?: ".", "барк-обновления"), Int.MAX_VALUE, { false }),  // самообновление
    val чтоНового: РассказОбОбновлении = РассказОбОбновлении.пустой(),   // что нового
    internal val поделились: Поделились? = null,   // входящий шаринг; может отсутствовать
)
